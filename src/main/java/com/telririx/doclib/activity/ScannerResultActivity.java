/*
 * Shows OCR-recognised lines in an embedded web editor and a hidden plain-text view, then lets the
 * user save them as a text document, generate a DOCX or PDF, insert them into another document, or
 * copy them. The intent's word list is loaded into the editor once. After that, the editor reports
 * its HTML through the JsDocCallbackReceiver callbacks, which refresh currentHtml, the plain text
 * and the character count. Saving and generating both request HTML with webDoc.getHtml("saveHtml")
 * and continue in executeHtml. Delayed handler messages clear the busy flags or report failure if
 * no reply arrives in time. Background threads strip tags and write files, then pass UI updates
 * back through the handler.
 */
package com.telririx.doclib.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.BaiduWordBean;
import com.telririx.doclib.bean.OcrBaiduWordsBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.event.OcrEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.GenerateDocsView;
import com.telririx.doclib.web.doc.DocWebView;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.doc.callback.OnDocCallbackListener;
import com.telririx.doclib.web.doc.data.ImgEditData;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the editor's JS callback listener and as the DOCX/PDF dialog listener, so
 * editor replies and the user's format choice both arrive here.
 */
public class ScannerResultActivity extends BaseSecureActivity implements OnDocCallbackListener , GenerateDocsView.OnGenerateDocListener {
    private TextView tvSaveTxt,tvGenerateDoc,tvCopy,tvDocNum/*字数显示*/,tvTxt;
    private ClipboardManager mClipboardManager;
    /**
     * docId stays 0 until a document row is created; the code checks docId>0 before loading it.
     * folderId falls back to 1 when the intent has none.
     */
    private long docId=0,folderId;
    /**
     * currentHtml holds the last HTML the editor reported. text is its plain form with spaces and
     * line breaks removed, and serves only to decide whether there is content at all.
     */
    private String currentHtml="",outPath,text="";
    private OcrBaiduWordsBean ocrBaiduWordsBean;
    /**
     * isSaveDaoTxt blocks a second save while one runs. isSaveTxt marks an explicit save whose
     * file write has not yet confirmed. isGenerate marks a pending generate request. isUpdateTxt
     * throttles writes triggered by typing.
     */
    private boolean isSaveDaoTxt=false,isSaveTxt=false,isGenerate=false,isUpdateTxt=false;
    public BasePopupView inputPopupView;
    /**
     * Used only by the layout listener, which assigns a new Message on every pass because a queued
     * Message cannot be sent again.
     */
    private Message msg;
    private DaoManager daoManager;
    private GenerateDocsView generateDocsView;
    private Docs txtDoc;
    private RelativeLayout relativeWeb;
    private DocWebView webDoc;
    /**
     * Handler codes; 1001 (toast obj) and 1002 (dismiss the loading title) are used as literals.
     */
    private static final int WORDSNUM=20001,SETTXT=20002,SAVETXT=20003,SAVEFAIL=20004,SAVEDAOMSG=20005,GENERATEDOC=20006,UPDATETXT=20007,SETWORDSVIS=20008;
    private int scanType;
    /**
     * Bound to the looper of the thread that builds the activity; worker threads post their
     * results here so views are only touched on that thread.
     */
    private Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // arg1 is 1 when the layout listener judged the soft keyboard open and 0
                // otherwise, so the count label is visible only while typing.
                case SETWORDSVIS:
                    if (msg.arg1==0){
                        //软键盘已收起
                        tvDocNum.setVisibility(View.GONE);
                    }else{
                        //软键盘已打开
                        tvDocNum.setVisibility(View.VISIBLE);
                    }
                    break;
                case WORDSNUM:
                    try{
                        // arg1 is the character count computed by goCountWords.
                        tvDocNum.setText("全文:"+msg.arg1);
                    }catch (Exception e){

                    }
                    break;
                case SETTXT:
                    // obj is tag-stripped editor text with line breaks marked as &enter. The view
                    // gets real newlines while the field drops the markers, so "ab&entercd" shows
                    // on two lines but text becomes "abcd".
                    text=(String)msg.obj;
                    tvTxt.setText(text.replaceAll("&enter","\n"));
                    text=text.replaceAll("&enter","");
                    break;
                // Arrives 500 ms after save starts; clearing isSaveDaoTxt lets the user save again
                // even if the file write has not finished.
                case SAVETXT:
                    isSaveDaoTxt=false;
                    break;
                // Arrives 5 s after save. If isSaveTxt is still true, no successful write was
                // confirmed, so loading is dismissed, failure is shown and SAVEDAOMSG resets the
                // doc status. A successful write removes this message first.
                case SAVEFAIL:
                    if (isSaveTxt){
                        titleDisMiss();
                        ToastUtils.show(ScannerResultActivity.this,"保存失败");
                        handler.sendEmptyMessage(SAVEDAOMSG);
                    }
                    isSaveTxt=false;
                    break;
                case SAVEDAOMSG:
                    daoManager.updateDocStatus(docId,0);
                    break;
                // Fallback 1 s after a generate tap: if executeHtml never arrives, the flag clears
                // so the button responds again.
                case GENERATEDOC:
                    isGenerate=false;
                    break;
                // Ends the 100 ms throttle window opened in goWriteTxt.
                case UPDATETXT:
                    isUpdateTxt=false;
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                case 1001:
                    ToastUtils.show(ScannerResultActivity.this,msg.obj.toString());
                    break;
                default:break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scanner_result);
    }

    @Override
    public void initViews() {
        tvSaveTxt=findViewById(R.id.tvSaveTxt);
        tvGenerateDoc=findViewById(R.id.tvGenerateDoc);
        tvCopy=findViewById(R.id.tvCopy);
        webDoc=findViewById(R.id.webDoc);
        tvDocNum=findViewById(R.id.tvDocNum);
        tvTxt=findViewById(R.id.tvTxt);
        relativeWeb=findViewById(R.id.relativeWeb);
        // Built once here but only displayed as a popup by showGenerateDialog.
        generateDocsView=new GenerateDocsView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.scanner_rest));
        // If "words" is absent, setTxt leaves the editor and the text view empty.
        ocrBaiduWordsBean=(OcrBaiduWordsBean)getIntent().getSerializableExtra("words");
        folderId=getIntent().getLongExtra("folderId",1L);
        // scanType decides the buttons shown in setDatas and what generating does: 1 creates a new
        // DOCX/PDF, 2 returns the HTML for insertion and closes.
        scanType=getIntent().getIntExtra("scanType",1);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        daoManager=DaoManager.getInstance(this);
        // Resets the static docData held on DaoManager before this screen starts editing.
        DaoManager.docData="";
    }

    @Override
    public void setDatas() {
        // The plain-text view stays hidden but still supplies the text copied by tvCopy.
        tvTxt.setVisibility(View.GONE);
        // For scanType values other than 1 or 2, the VIP icon is kept and the button visibilities
        // stay as the layout defines them.
        int imgsrc=R.mipmap.icon_create_docs_vip;
        if (scanType==1){
            tvCopy.setVisibility(View.GONE);
            tvSaveTxt.setVisibility(View.VISIBLE);
            tvGenerateDoc.setText(getString(R.string.generate_doc));
        }else if (scanType==2){
            imgsrc=R.mipmap.icon_doc;
            tvCopy.setVisibility(View.VISIBLE);
            tvSaveTxt.setVisibility(View.GONE);
            tvGenerateDoc.setText(getString(R.string.insert_doc));
        }
        Drawable drawable= ContextCompat.getDrawable(this,imgsrc);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tvGenerateDoc.setCompoundDrawables(null,drawable,null,null);
        tvDocNum.setVisibility(View.GONE);
        setTxt();
    }

    /**
     * Builds two forms of the OCR lines: each line passed through HtmlUtils.changeStr and followed
     * by a literal backslash-n (two characters) for the editor's insert call, and the raw lines
     * followed by real newlines for the text view. For lines "a" and "b", text becomes "a\nb\n".
     */
    private void setTxt(){
        String html="";
        int size;
        if (ocrBaiduWordsBean!=null){
            if (ocrBaiduWordsBean.getWords_result()!=null && ocrBaiduWordsBean.getWords_result().size()>0){
                size=ocrBaiduWordsBean.getWords_result().size();
                // Reset so the loop does not append to earlier content.
                text="";
                for (int i=0;i<size;i++){
                    html+= HtmlUtils.changeStr(((BaiduWordBean)ocrBaiduWordsBean.getWords_result().get(i)).getWords())+"\\n";
                    text+=((BaiduWordBean)ocrBaiduWordsBean.getWords_result().get(i)).getWords()+"\n";
                }
                webDoc.insertText(html,1,false);
                tvTxt.setText(text);
            }
        }
    }

    @Override
    public void setListener() {
        tvSaveTxt.setOnClickListener(this);
        tvGenerateDoc.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        generateDocsView.setOnGenerateDocListener(this);
        // Watches layout changes to detect the soft keyboard, which drives the count label's
        // visibility.
        relativeWeb.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Routes the editor's JS callbacks (inputHtml, executeHtml, setHtmlSuccess) to this
        // activity.
        JsDocCallbackReceiver.create().setOnDocCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tvSaveTxt){
            goSaveTxt();
        }else if (v.getId()==R.id.tvGenerateDoc){
            // Further taps are ignored until executeHtml or the 1 s GENERATEDOC fallback clears
            // isGenerate.
            if (isGenerate)
                return;
            
            setLoginUser();
            if (UserContants.userBean==null){
                login(CommonUtils.lcls);
                return;
            }
            // Only the scanType 1 path, which creates a new document, needs VIP; inserting does
            // not.
            if (scanType==1){
                if (!isVip()){
                    showVipDialog("此功能VIP用户独享","OCR");
                    return;
                }
            }
            if (StringUtils.isEmpty(text)){
                ToastUtils.show(this,"内容不能为空");
                return;
            }
            isGenerate=true;
            // The HTML reply arrives in executeHtml, which sees isGenerate set and carries on with
            // the generate flow.
            webDoc.getHtml("saveHtml");
            handler.sendEmptyMessageDelayed(GENERATEDOC,1000);
        }else if (v.getId()==R.id.tvCopy){
            //复制
            ClipData data=ClipData.newPlainText("碎米文档",tvTxt.getText());
            // The copied text is the plain-text view's content, which keeps the line breaks.
            mClipboardManager.setPrimaryClip(data);
            ToastUtils.show(this,"复制成功");
        }
    }

    /**
     * Treats more than 250 px between the root view height and the bottom of the visible window
     * frame as an open keyboard. With a root of 2000 and a frame bottom of 1200, the difference is
     * 800, so the keyboard counts as open; with a bottom of 1950, the difference is 50, so it
     * counts as closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener
            =new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            relativeWeb.getWindowVisibleDisplayFrame(r);
            int screenHeight = relativeWeb.getRootView().getHeight();
            // r.bottom是状态栏高度+内容区域高度
            int heightDifference = screenHeight - r.bottom;

            long delay;
            int showSoftInput;
            if (heightDifference > 250) {
                showSoftInput=1;
                //软键盘显示
                delay=200;
            }else{
                //软键盘隐藏
                showSoftInput=0;
                delay=100;
            }
            msg=new Message();
            msg.what=SETWORDSVIS;
            msg.arg1=showSoftInput;
            handler.sendMessageDelayed(msg,delay);
        }
    };

    private void showGenerateDialog(){
        // Back does not close this dialog, only an outside touch does; picking a format calls
        // onGenerateDocx or onGeneratePdf.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(generateDocsView)
                .show();
    }

    /*保存为txt文件*/
    private void goSaveTxt(){
        // Requires a logged-in user and non-empty text. A document that already has a title is
        // saved directly; otherwise the user is asked for a name, with a KeyUtils default, and
        // createTxt runs.
        setLoginUser();
        if (UserContants.userBean==null){
            login(CommonUtils.lcls);
            return;
        }
        if (StringUtils.isEmpty(text)){
            ToastUtils.show(this,"保存文本内容不能为空");
            return;
        }
        if (isSaveDaoTxt)
            return;

        // Reloads txtDoc from the database whenever a row exists, so the title check uses stored
        // state.
        if (docId>0)
            txtDoc=daoManager.getDoc(docId);
        // When getIsTitle() is 1, the name prompt is skipped and the stored title is reused.
        if (txtDoc!=null)
            if (txtDoc.getIsTitle()==1){
                save();
                return;
            }

        final String docname= KeyUtils.getDocPrefix(10);
        String docTitle= KeyUtils.getDocName(10);

        // autoDismiss is off, so the popup stays open until onConfirm dismisses it after a valid,
        // unused name.
        inputPopupView= new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(docname+"名称", null,
                        docTitle, docname+"名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Here text is the typed name, which shadows the field. A
                                // non-empty name already used by a type-10 document is rejected
                                // and the popup stays open.
                                if (!StringUtils.isEmpty(text))
                                    if (daoManager.getDocByTitle(text,KeyUtils.getDocTypes(10))!=null){
                                        ToastUtils.show(ScannerResultActivity.this,docname+"名称已存在");
                                        return;
                                    }
                                if(!StringUtils.isEmpty(text)){
                                    if (inputPopupView!=null)
                                        inputPopupView.dismiss();
                                    createTxt(text);
                                }else{
                                    ToastUtils.show(ScannerResultActivity.this,"请输入"+docname+"名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, 0,20)
                .setConfirmText("保存").setCancelText("取消")
                .show();
    }

    /**
     * On first save this creates a type-10 row in folderId; on later saves it renames the existing
     * row. Either way it stores currentHtml, posts event 8002 and calls save() to write the file.
     */
    private void createTxt(String docTitle){
        if ((StringUtils.isEmpty(docTitle)))
            return;
        // Set before save() so save does not show the loading title a second time.
        isSaveDaoTxt=true;
        showLoadingTitle("保存中...");

        if (txtDoc==null){
            docId=daoManager.createDoc(docTitle,folderId,10);
            txtDoc=daoManager.getDoc(docId);
            addHandle("txt_create");
        }else{
            daoManager.saveDocTitle(docId,docTitle);
        }

        DocData docData=new DocData();
        docData.setTitle(docTitle);
        docData.setHtml(currentHtml);
        daoManager.updateDoc(docId,docData,true);
        sendUpdteUI();
        save();
    }

    /**
     * Builds outPath as the root base path plus "/user_<userId>/", creates the folder if missing,
     * then appends the title and the type's suffix. The file itself is written when the requested
     * HTML reaches executeHtml and goWriteTxt(1).
     */
    private void save(){
        if (!isSaveDaoTxt){
            showLoadingTitle("保存中...");
            isSaveDaoTxt=true;
        }
        // createTxt already sets txtDoc; this covers the direct path for an already titled
        // document.
        if (txtDoc==null)
            txtDoc=daoManager.getDoc(docId);
        outPath=txtDoc.getFile().getRootFile().getBasePath()+"/user_"+DaoManager.userId+"/";
        if (!FileUtils.isFolderExist(outPath))
            FileUtils.makeFolders(outPath);
        outPath+=txtDoc.getDocTitle()+ KeyUtils.getDocSuffix(txtDoc.getType());
        isSaveTxt=true;
        webDoc.getHtml("saveHtml");
        handler.sendEmptyMessageDelayed(SAVETXT,500);
        handler.sendEmptyMessageDelayed(SAVEFAIL,5*1000);
    }

    /**
     * Posts a type-8002 DocEventMsg carrying docId on the default EventBus.
     */
    private void sendUpdteUI(){
        DocEventMsg msg=new DocEventMsg();
        msg.setType(8002);
        msg.setDocId(docId);
        EventBus.getDefault().post(msg);
    }

    /**
     * Reply to getHtml("saveHtml") from a generate tap, save() or onBack. It always refreshes the
     * text and forces a file write. A pending generate cancels its 1 s fallback and then either
     * posts the HTML as an OcrEventMsg of type 20002 and closes (scanType 2) or opens the format
     * dialog.
     */
    @Override
    public void executeHtml(final String html) {
        currentHtml=html;
        setEditorTxt();
        goWriteTxt(1);
        if (isGenerate){
            isGenerate=false;
            handler.removeMessages(GENERATEDOC);
            if (scanType==2){
                OcrEventMsg msg=new OcrEventMsg();
                msg.setType(20002);
                msg.setInsertHtml(currentHtml);
                EventBus.getDefault().post(msg);
                finish();
            }else{
                showGenerateDialog();
            }
        }
    }

    /**
     * isSave 1 means an explicit save that always writes; 0 means a typing update, skipped inside
     * the isUpdateTxt window. Nothing is written before a text document exists.
     */
    private void goWriteTxt(final int isSave){
        if (isUpdateTxt&&isSave==0)
            return;

        if (txtDoc==null)
            return;

        if(!StringUtils.isEmpty(currentHtml)){
            isUpdateTxt=true;
            // Off the UI thread, posts a type-8001 DocEventMsg with the save flag and current
            // HTML, then converts the HTML to text and overwrites the file at outPath (append
            // false).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DocData docData=new DocData();
                    docData.setHtml(currentHtml);
                    docData.setTitle(txtDoc.getTitle());
                    DocEventMsg docEventMsg=new DocEventMsg();
                    docEventMsg.setType(8001);
                    docEventMsg.setDocId(txtDoc.getID());
                    docEventMsg.setSave(true);
                    docEventMsg.setDocData(docData);
                    EventBus.getDefault().post(docEventMsg);

                    // Marks <br> as &enter before stripping tags so the line breaks survive
                    // HtmlToStr, then turns the marks back into newlines.
                    String html=currentHtml.replaceAll("<br>","&enter");
                    String hfl= HtmlUtils.HtmlToStr(html);
                    hfl=hfl.replaceAll("&enter","\n");
                    // Nothing is written when no text remains; 1002 dismisses the loading title.
                    if (StringUtils.isEmpty(hfl)){
                        ToastUtils.show(ScannerResultActivity.this,"保存文本内容不能为空");
                        handler.sendEmptyMessageDelayed(1002,200);
                        return;
                    }
                    FileUtils.writeFile(outPath,hfl,false);
                    // Only an explicit save reports success, and it also cancels the 5 s SAVEFAIL
                    // timeout.
                    if (isSaveTxt){
                        sendMsg("保存文本成功");
                        isSaveTxt=false;
                        handler.removeMessages(SAVEFAIL);
                    }
                }
            }).start();
            // Clears isUpdateTxt 100 ms later. Typing-triggered writes inside that window are
            // dropped, not queued.
            handler.sendEmptyMessageDelayed(UPDATETXT,100);
        }
    }

    private void sendMsg(String msgStr){
        // Dismisses loading at 200 ms and toasts at 300 ms, so the toast follows the closed
        // loading view; safe to call from worker threads since only the handler touches views.
        handler.sendEmptyMessageDelayed(1002,200);
        Message msg=new Message();
        msg.what=1001;
        msg.obj=msgStr;
        handler.sendMessageDelayed(msg,300);
    }

    @Override
    public void inputHtml(final String html) {
        currentHtml=html;
        goCountWords();
        setEditorTxt();
        goWriteTxt(0);
    }

    private void setEditorTxt(){
        // Strips tags off the UI thread and removes every ASCII space ("a b" becomes "ab"),
        // keeping line breaks as &enter for SETTXT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html=currentHtml.replaceAll("<br>","&enter");
                String str= HtmlUtils.HtmlToStr(html);
                str=str.replaceAll(" ","");
                handler.sendMessage(handler.obtainMessage(SETTXT,str));
            }
        }).start();
    }

    @Override
    public void executeDelImg(String src) {

    }

    @Override
    public void executeEditImg(ImgEditData imgData) {

    }

    @Override
    public void exportBase64(String filename, String base64) {

    }

    @Override
    public void executeUploadImg(String imgBase) {

    }

    @Override
    public void setHtmlSuccess(String html) {
        currentHtml=html;
        goCountWords();
    }

    @Override
    public void exportErr(String html) {

    }

    @Override
    public void executeCallback(String callback) {

    }

    private void goCountWords(){
        // The count is the length of whatever HtmlToStr returns for currentHtml, and 0 when the
        // HTML or the result is empty; any exception drops the update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str;
                int num=0;
                try{
                    if(!StringUtils.isEmpty(currentHtml)){
                        str= HtmlUtils.HtmlToStr(currentHtml);
                        if(!StringUtils.isEmpty(str)){
                            num=str.length();
                        }
                    }
                    Message msg=new Message();
                    msg.what=WORDSNUM;
                    msg.arg1=num;
                    handler.sendMessage(msg);
                }catch (Exception e){

                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the base class never handles menu selections.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial back press (repeat count 0) goes to onBack and is consumed; repeats
        // fall through to super.
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack(){
        // With no text, closes at once. With a saved document, requests HTML so executeHtml writes
        // the latest edits, then closes after 100 ms. With unsaved text, asks before discarding.
        if (StringUtils.isEmpty(text)){
            finish();
        }else{
            if (txtDoc!=null){
                webDoc.getHtml("saveHtml");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },100);
            }else{
                new XPopup.Builder(this).asConfirm("操作提醒", "确定要放弃此次文档扫描？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onGenerateDocx() {
        // Type 3 is logged as "docx_create" in createDoc.
        createDoc(3);
    }

    @Override
    public void onGeneratePdf() {
        // Type 7 is logged as "pdf_create" in createDoc.
        createDoc(7);
    }

    private void createDoc(int docType){
        // Creates an untitled row of the given type in folderId, stores currentHtml (flag false,
        // unlike createTxt's true), posts 8002, opens TxtEditorActivity with the new docId and
        // closes this screen.
        docId=daoManager.createDoc(null,folderId,docType);
        addHandle(docType==7?"pdf_create":"docx_create");
        intent=new Intent(this,TxtEditorActivity.class);
        intent.putExtra("docId",docId);
        DocData docData=new DocData();
        docData.setHtml(currentHtml);
        daoManager.updateDoc(docId,docData,false);
        sendUpdteUI();
        Jump(intent);
        finish();
    }

    @Override
    public void ResumeDatas() {

    }
}
