/*
 * Runs a Markdown editor whose document is kept in sync with cloud services. saveDoc posts a
 * create request, and fetchRemoteDoc pulls the stored document state. onReceiveSuccess turns every
 * successful response into a Message, and messageHandler branches on the body's bean type.
 * Failures reach onReceiveError, which branches on the "key" entry of the tag map that went with
 * the request. The load path falls back in steps: doc info, then doc details, then
 * showDataLoadErrorAndExit. A failed create instead reloads the document. filterContent rewrites
 * local compressed images into Base64 placeholders, but only for editors opened with the
 * isExtSquire extra.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.lib.R;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.config.DeveloperConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.markextlib.utils.MarkDataHandleUtils;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MarkUtils;

import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.OnNewCompressListener;

/**
 * Cloud-backed Markdown editor. Every network response is repackaged by onReceiveSuccess and handled on
 * messageHandler, which branches on the body's type.
 */
public class MarkdownEditActivity extends BaseMarkdownEditActivity  implements VipTipsView.OnVipListener {

    /**
     * Holds the most recent success Message; onReceiveSuccess replaces it on every response.
     */
    public Message message;//用于向handler传递数据
    /**
     * These three keys go into each request's tag through buildParamMap, and onReceiveError
     * compares against them to choose a fallback.
     */
    public static final String CREATE_DOC_KEY="CREATEDOC";
    public static final String DOC_INFO_KEY="OSSDOCINFO";
    public static final String DOC_DETAILS_KEY="DOCINFO";

    public CreateDocBean createDocBean;
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;

    /**
     * These codes are set as Message.what from the response body's class; messageHandler switches
     * on them.
     */
    public static final int MSG_CREATE_DOC = 20001;//创建云端文档回调
    public static final int MSG_DOC_INFO = 20002;//查询云端文档信息回调（从OSS拉取）
    public static final int MSG_DOC_DETAILS_INFO = 20003;//查询云端文档详情（从数据服务器拉取）
    /**
     * Read from the launching intent in initViews2. When false, filterContent returns the content
     * unchanged.
     */
    public Boolean isExtSquire=false;

    @Override
    public void initViews2() {
        isExtSquire= getIntent().getBooleanExtra("isExtSquire",false);
        setTargetClass(QuickLoginActivity.class);
        updateHasContent(SharedUtils.isCloud(this));
        loadUserInfo();
        aigcBean.setContentProducer(DeveloperConfig.developerNames.get("a1"));
    }
    /**
     * Second stage of the load fallback, reached when the doc-info request fails or returns no
     * body. With no logged-in user it gives up at once and exits with a load error.
     */
    private void loadDocInfo(){
        if(UserConfig.currentUser!=null){
            Call<DocDetailsBean> call=askService.getDocDetails(doc.getCloudId());
            requestWithLoading(call,"", 0,buildParamMap(DOC_DETAILS_KEY,""));
        }else{
            showDataLoadErrorAndExit();
        }
    }



    /**
     * Created in createToolbars. showVipTips reads the four text fields below, so callers must set
     * them before calling it.
     */
    public VipTipsView vipTipsView;//会员提醒
    public String vipTipTitle="非会员提醒";
    public String vipTipMessage="此功能会员用户独享使用";
    public String vipTipSubtitle="";
    public String vipJoinButtonText="加入会员";
    @Override
    public void onOpenVip() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "HR");
        startActivity(intent);
    }

    @Override
    public void onDrawClicked() {

    }

    @Override
    public void onBuy() {

    }

    /**
     * 显示会员提醒框
     */
    private void showVipTips(){
        // Calls on vipTipsView must come after createToolbars, since the view is null until then.
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTipTitle,vipTipMessage,vipTipSubtitle,vipJoinButtonText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    private void loadUserInfo(){
        if(UserConfig.currentUser!=null&&!TextUtils.isEmpty(UserConfig.currentUser.getUnionid())){
            setContentPropagator(UserConfig.currentUser.getUnionid());
        }
    }

    /**
     * Sends nothing when there is no user or the unionid is empty, so neither the fallback chain
     * nor the error exit runs in that case.
     */
    @Override
    public void fetchRemoteDoc(){
        if(UserConfig.currentUser!=null&&!TextUtils.isEmpty(UserConfig.currentUser.getUnionid())){
            Call<DocBean> call = secondaryAskService.getDocDetails(UserConfig.currentUser.getUnionid(),doc.getKey(), System.currentTimeMillis());
            requestWithLoading(call,"", 0,buildParamMap(DOC_INFO_KEY,""));
        }
    }

    @Override
    public void onShareItemClick(String type, ShareIconBean shareIconBean) {
        try {
            // The tag is cast to Integer. Any exception, such as a null or non-Integer tag, is
            // swallowed, so no share record is written.
            RecordUtils.addRecord(this,"share",(Integer)shareDocView.getTag());
        }catch (Exception e){
        }
    }

    /**
     * 历史点击
     */
    @Override
    public void onHistoryClicked() {
        // Non-members get the default texts restored and the VIP prompt shown, and the call
        // returns without reaching super.onHistoryClicked or recording history.
        if(UserUtils.getActiveUserVip()==null){//非会员
            vipTipTitle="非会员提醒";
            vipTipMessage="此功能会员用户独享使用";
            vipTipSubtitle="";
            vipJoinButtonText="加入会员";
            showVipTips();
            return;
        }
        super.onHistoryClicked();
        RecordUtils.addRecord(this,"history",doc.getType());
    }

    @Override
    public void createToolbars() {
        super.createToolbars();
        wordsNumView.findToolView(cc.norsavio.marklib.R.id.llTopMenu).setBackgroundColor(ContextCompat.getColor(this,R.color.barBackground));
        // Scan and draw entries are hidden from the add-image tool, which matches the empty
        // onScanClicked and onDrawClicked bodies.
        addImageView.setHide(MarkBaseView.Type.SCAN);
        addImageView.setHide(MarkBaseView.Type.DRAW);
        vipTipsView=new VipTipsView(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void onScanClicked() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void onReceiveSuccess(Response response, int urlCode, Object tag) {
        // Bodies of any type other than the three beans leave what at 0, which messageHandler ignores.
        // Failed or empty responses go to onReceiveError with the same tag.
        super.onReceiveSuccess(response, urlCode, tag);
        if(response.isSuccessful()&&response.body()!=null){
            // A fresh Message is created each time, because a Message already sent belongs to the
            // queue until it is handled.
            message=new Message();
            Map<String,Object> objMap=new HashMap<>();
            objMap.put("body",response.body());
            objMap.put("tag",tag);
            message.obj=objMap;
            //判断回调数据类型
            if(response.body() instanceof CreateDocBean){
                message.what=MSG_CREATE_DOC;
            }else if(response.body() instanceof DocBean){
                message.what=MSG_DOC_INFO;
            } else if(response.body() instanceof DocDetailsBean){
                message.what=MSG_DOC_DETAILS_INFO;
            }
            messageHandler.sendMessage(message);
        }else{
            onReceiveError(null, urlCode, tag);
        }
    }

    /**创建文档
     * @param saveType 触发保存事件类型
     */
    @Override
    public void saveDoc(SaveTypeEnum saveType){
        // The name falls back to a timestamped default when empty and is cut to 35 characters
        // otherwise. For example, a 40-character name is sent as its first 35 characters.
        requestParams = new HashMap<>();
        requestParams.put("k", doc.getKey());
        requestParams.put("name", TextUtils.isEmpty(doc.getName())? KeyUtils.appendTimestamp("文档"):doc.getName().length()<=35?doc.getName(): doc.getName().substring(0,35));
        requestParams.put("type", doc.getType()+"");
        NorsavioFolder folder = DaoManager.getInstance(this).getFolderById(doc.getFolderId());
        // Folder id "1" is used when the folder is not found or its cloud id is null or not positive.
        requestParams.put("folderId", (folder==null||folder.getCloudId()==null||folder.getCloudId()<=0)? 1L+"":folder.getCloudId()+"");
        Call<CreateDocBean> call = askService.createDoc(requestParams);
        // saveType travels inside the tag map, so the create handler can read it back through
        // "value" and save again with the same type.
        requestWithLoading(call,"保存中...",3,buildParamMap(CREATE_DOC_KEY,saveType));
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
     * and not on the network thread.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                //新建文档回调
                case MSG_CREATE_DOC:
                    Map<String,Object> objMap= (Map<String,Object>) msg.obj;
                    // This flag becomes true only for state code 0 with non-null data. It then
                    // passes the local doc id and the returned id to updateDocValue.
                    Boolean isTure=false;
                    if(objMap!=null){
                        if(objMap.containsKey("body")){
                            createDocBean= (CreateDocBean) objMap.get("body");
                            if(createDocBean!=null&&createDocBean.getStateCode()==0&&createDocBean.getData()!=null){//创建了新的文档
                                isTure=true;
                                DaoManager.getInstance(MarkdownEditActivity.this).updateDocValue(doc.getId(),createDocBean.getData().getId());
                            }
                        }
                        //文档已有ID时按原保存类型再次保存
                        if(doc.getCloudId()!=null&&doc.getCloudId()>0&&objMap.containsKey("tag")){
                            Map<String,SaveTypeEnum> tagMap= ( Map<String,SaveTypeEnum>) objMap.get("tag");
                            if(tagMap!=null&&tagMap.containsKey("value")){
                                saveDocument(tagMap.get("value"));
                            }
                        }
                    }
                    // An empty body, a non-zero state code or null data all lead to reloading the
                    // document.
                    if(!isTure){
                        reloadDocument();
                    }
                    break;
                //刷新云端文档回调
                case MSG_DOC_INFO:
                    Map<String,Object> objMap2= (Map<String,Object>) msg.obj;
                    Boolean isTure2=false;
                    if(objMap2!=null){
                        if(objMap2.containsKey("body")){
                            docBean= (DocBean) objMap2.get("body");
                            if(docBean!=null){
                                //重新给滚动条定位
                                isTure2=true;
                                // A non-null DocBean is enough here; unlike the details branch, no
                                // state code is checked.
                                restoreScrollPosition(docBean.getPosition(),docBean.getMkey());
                            }
                        }
                    }
                    // A null body hands over to loadDocInfo, which is the same fallback
                    // onReceiveError uses for DOC_INFO_KEY.
                    if(!isTure2){//改为从数据服务器加载文档详情
                        loadDocInfo();
                    }
                    break;
                // 从服务器加载文档描述信息
                case MSG_DOC_DETAILS_INFO:
                    Map<String,Object> objMap3= (Map<String,Object>) msg.obj;
                    boolean isTrue3 = false;
                    if(objMap3!=null){
                        if(objMap3.containsKey("body")){
                            docDetailsBean= (DocDetailsBean) objMap3.get("body");
                            if(docDetailsBean!=null && docDetailsBean.getStateCode()==0 && docDetailsBean.getData()!=null){
                                //重新给滚动条定位
                                isTrue3=true;
                                restoreScrollPosition(docDetailsBean.getData().getPosition(),docDetailsBean.getData().getMkey());
                            }
                        }
                    }
                    // The details request is the last source, so a non-zero state code or missing
                    // data ends in the error exit.
                    if(!isTrue3) {
                        showDataLoadErrorAndExit();
                    }
                    break;
            }
        }
    };

    @Override
    public void onLogin() {
    }

    /**
     * Only onSuccess acts: it passes the absolute path of a non-null compressed file to
     * saveLocalPicture. Start and error callbacks are ignored.
     */
    public class ResultCompressListener implements OnNewCompressListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String source, File compressFile) {
            if (compressFile != null) {
                String zipPath=compressFile.getAbsolutePath();
                saveLocalPicture(zipPath);
            }
        }

        @Override
        public void onError(String source, Throwable e) {
        }
    }

    /*
    * 1.把图片压缩到本地，转化为base64文件
    * 2.用压缩后的图片描述替换原图片的描述
    * **/
    @Override
    public String filterContent(String filterContent) {
        if(!isExtSquire){
            return filterContent;
        }
        String markDown = MarkUtils.toNormalizedLines(filterContent);
        if(TextUtils.isEmpty(markDown)){
            return "";
        }
        // Each picture map holds the whole image markup under 0, the alt text under 1 and the URL
        // under 2, as the replacements below use them.
        List<Map<Integer,String>> pictures=MarkUtils.extractMarkdownImages(markDown,true);
        //初始化压缩的图片的路径
        if(pictures!=null&&pictures.size()>0){
            String zipPath=filesPath+"/assets/doc/pic/compress/";
            int size=pictures.size();
            OnNewCompressListener compressListener =new ResultCompressListener();
            for (int index=0;index<size;index++){
                Map<Integer,String> picMap=pictures.get(index);
                if(picMap!=null&&picMap.size()>0){
                    if(picMap.containsKey(Integer.parseInt("2"))&&!TextUtils.isEmpty(picMap.get(Integer.parseInt("2")))){
                        String altValue="";
                        if(picMap.containsKey(Integer.parseInt("1"))&&!TextUtils.isEmpty(picMap.get(Integer.parseInt("1")))){
                            altValue=picMap.get(Integer.parseInt("1"));
                        }
                        String picUrl=picMap.get(Integer.parseInt("2"));
                        // Only images with empty alt text whose URL contains the compress folder
                        // are rewritten. Images that already have alt text are left as they are.
                        if(TextUtils.isEmpty(altValue)&&!TextUtils.isEmpty(picUrl)&&picUrl.indexOf(zipPath)>-1){
                            if(FileUtils.isFile(picUrl)){
                                // For example, "![](…/assets/doc/pic/compress/a.png)" with an
                                // existing file becomes "![<uuid>.BASE64](<uploading url>)". The
                                // file status is marked false, and the picture is saved as Base64
                                // under that uuid.
                                String uuid = MarkDataHandleUtils.compressImage(MarkdownEditActivity.this,picUrl,compressListener);
                                setFileStatus(uuid+".BASE64",false);
                                saveImageAsBase64(picUrl,uuid,true);
                                String replaceText="![" + uuid + ".BASE64" + "]("+ SharedExtMarkUtils.getUpLoadingImageUrl(this) + ")";//需要替换的描述
                                // String.replace changes every occurrence, so identical image
                                // markup elsewhere in the text is rewritten too.
                                markDown=markDown.replace(picMap.get(Integer.parseInt("0")),replaceText);
                            }else{
                                // Markup that points to a file that no longer exists is deleted
                                // from the text.
                                markDown=markDown.replace(picMap.get(Integer.parseInt("0")), "");
                            }
                        }
                    }else if(picMap.containsKey(Integer.parseInt("0"))&&!TextUtils.isEmpty(picMap.get(Integer.parseInt("0")))){
                        markDown=markDown.replace(picMap.get(Integer.parseInt("0")), "");
                    }
                }
            }
        }
        return markDown;
    }

    @Override
    public void onReceiveError(Throwable t, int requestCode, Object rawTag){
        // The tag is assumed to be the map from buildParamMap. A null tag, a missing or empty key,
        // or an unknown key does nothing.
        if(rawTag!=null){
            Map<String, Object> tag = (Map<String, Object>) rawTag;
            if(tag.containsKey("key")){
                String key = (String) tag.get("key");
                if(!TextUtils.isEmpty(key)){
                    if(key.equals(CREATE_DOC_KEY)){//创建文档失败
                        reloadDocument();
                    }else if(key.equals(DOC_INFO_KEY)){//拉取云端文档失败
                        loadDocInfo();
                    }else if(key.equals(DOC_DETAILS_KEY)) { // 从服务器加载文档描述信息失败
                        showDataLoadErrorAndExit();
                    }
                }
            }
        }
    }
}
