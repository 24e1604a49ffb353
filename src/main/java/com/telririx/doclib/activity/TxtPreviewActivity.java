/*
 * Shows a stored document or one of its saved history versions as HTML in a web view, and for a
 * history version lets a logged-in VIP user restore it over the live document. The intent's docId
 * or hId picks the mode in setDatas, and setHtml loads the stored JSON through DaoManager,
 * converts it and hands it to the page's editor script. A restore goes from the menu through a
 * confirm dialog to onDialogConfirm, which writes the plain text to the user's folder. It then
 * passes control to the main-thread handler, where the database update, the change event and the
 * closing toast happen.
 */
package com.telririx.doclib.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.doc.DocPreviewWebView;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

/**
 * 文档预览
 */

public class TxtPreviewActivity extends BaseSecureActivity {
    private DocPreviewWebView webDocPreview;
    /**
     * Both are read from the intent with a default of 0. A positive docId wins over hId, and hId >
     * 0 alone marks history mode, which also turns on the restore menu.
     */
    private long docId, hId;
    private DaoManager daoManager;
    private Docs doc;
    private HistoryDocs hDoc;
    private File file;
    /**
     * Created only in history mode; it holds the history HTML and title that the restore writes to
     * disk and passes to recoveryDoc.
     */
    private DocData docData;
    private String title;
    private final static int RECOVERYDOC = 20001;
    private String outPath;
    private Message msg;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_txt_preview);
    }

    @Override
    public void initViews() {
        webDocPreview=findViewById(R.id.webDocPreview);
    }

    @Override
    public void initDatas() {
        docId=getIntent().getLongExtra("docId",0);
        hId=getIntent().getLongExtra("hId",0);
        title=getIntent().getStringExtra("title");
        if(!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        if(docId>0){
            setDoc();
        }else if(hId>0){
            setHistoryDoc();
        }
    }

    private void setDoc(){
         doc = daoManager.getDoc(docId);
        if(doc==null){
            ToastUtils.show(this,"数据错误!");
            finish();
            return;
        }
        setHtml(doc.getFileId());
    }

    private void setHistoryDoc(){
         hDoc = daoManager.getHistoryDoc(hId);
        if(hDoc==null){
            ToastUtils.show(this,"数据错误!");
            finish();
            return;
        }
        docData = new DocData();
        // Loads the live document this version belongs to. When it is null the title is not
        // copied, and a later restore does nothing.
        doc=daoManager.getDoc(hDoc.getDocId());
        setHtml(hDoc.getFileId());
    }


    /**
     * 设置数据并解析出HTML
     * @param fileId
     */
    private void setHtml(long fileId){
        file = daoManager.getFile(fileId);
        String json="";
        if(file==null){
            ToastUtils.show(this,"数据错误!");
            finish();
            return;
        }
        // Same docId/hId test as setDatas, so the read method matches the record the file id came
        // from.
        if(docId>0){//时时文档
            json=daoManager.readFileJson(file);
        }else if(hId>0){//历史文档
            json=daoManager.readHistoryFileJson(file);
            // The raw history JSON is kept for the restore, while only the display copy goes
            // through changeHtml.
            docData.setHtml(json);
            if(doc!=null){
                docData.setTitle(doc.getTitle());
            }
        }
        String html = HtmlUtils.changeHtml(json);
        // Gson turns the HTML into a quoted JSON string literal with quotes and line breaks
        // escaped, so it can be embedded as the argument of the JavaScript call.
        webDocPreview.exec("RICHEditor.setHTML("+new Gson().toJson(html)+");");
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for a history version; for a live document nothing is added.
        if(hId>0){
            getMenuInflater().inflate(R.menu.menu_preview, menu);
            MenuItem item = menu.findItem(R.id.action_recy);
            if(item!=null){
                // Two trailing spaces pad the title, and both spans cover the whole padded text.
                SpannableString sp = new SpannableString(item.getTitle() + "  ");
                //设置字体大小（相对默认大小的倍数）
                sp.setSpan(new RelativeSizeSpan(1.1f), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置前景色
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.color363636)), 0, sp.length(), 0);
                item.setTitle(sp);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home) {
            finish();
        }else if(item.getItemId()==R.id.action_recy){
            // A null userBean after setLoginUser sends the user to login instead of starting a
            // restore.
            setLoginUser();
            if(UserContants.userBean==null){
                login(CommonUtils.lcls);
                return true;
            }
            if(hDoc!=null){
                if(!isVip()){
                    showVipDialog("此功能VIP用户独享","H");
                }else{
                    // dialogType 1 tells onDialogConfirm that this confirmation is for the
                    // restore.
                    dialogType=1;
                    showDialog("恢复提醒","确定要恢复当前版本内容",null,null,0);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDialogConfirm() {
        if(dialogType==1){
            // Re-read here so the restore targets the live document as it is now, not the copy
            // loaded at start.
            doc = daoManager.getDoc(hDoc.getDocId());
            if(doc!=null){
                showLoadingTitle("恢复数据中...");
                // For a document titled T the target becomes the root base path, then "user_" plus
                // the user id and a slash, then T plus the suffix for the document type.
                outPath = doc.getFile().getRootFile().getBasePath()+"user_"+DaoManager.userId+"/";
                if(!FileUtils.isFolderExist(outPath)){
                    FileUtils.makeFolders(outPath);
                }
                String suffix = KeyUtils.getDocSuffix(doc.getType());
                outPath+=doc.getDocTitle()+suffix;
                //创建历史版本
                String type = KeyUtils.getHistoryType(doc.getType());
                if(!StringUtils.isEmpty(type)){
                    addHandle(type);
                }
                try {
                    // The <br> tags are swapped for a placeholder before tags are stripped and
                    // turned into newlines afterwards, so line breaks survive HtmlToStr. For
                    // example "a<br>b" becomes "a&enterb", stays that way after stripping, then
                    // ends as "a\nb".
                    String html = docData.getHtml().replaceAll("<br>", "&enter");
                    String content = HtmlUtils.HtmlToStr(html).replaceAll("&enter", "\n");
                    if(StringUtils.isEmpty(content)){
                        content="";
                    }
                    // With append set to false, any file already at outPath is overwritten.
                    FileUtils.writeFile(outPath,content,false);
                    // The database update waits for the RECOVERYDOC message, delivered 100 ms
                    // later on the handler's thread.
                    handler.sendEmptyMessageDelayed(RECOVERYDOC,100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the loading title is dismissed at 300 ms and the failure toast
                    // follows at 500 ms.
                    handler.sendEmptyMessageDelayed(1002,300);
                    msg = new Message();
                    msg.what = 1001;
                    msg.obj = "恢复失败";
                    handler.sendMessageDelayed(msg,500);
                }
            }
        }
    }


    /**
     * Built while the activity object is constructed, so Looper.myLooper() is the main looper and
     * every message runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1001 shows msg.obj as a toast, 1002 dismisses the loading title, and RECOVERYDOC
            // completes the restore.
            switch (msg.what){
                case 1001:
                    String text = msg.obj.toString();
                    if(!StringUtils.isEmpty(text)){
                        ToastUtils.show(TxtPreviewActivity.this,text);
                    }
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                case RECOVERYDOC:
                    // Without docData the message re-posts itself every 100 ms until docData is
                    // set.
                    if(docData!=null){
                        if(doc!=null){
                            // The live document goes to saveHistoryDoc first, then recoveryDoc
                            // applies hDoc and docData to its id. Event type 8005 carries that id
                            // to subscribers.
                            daoManager.saveHistoryDoc(doc);
                            //保存数据并退出
                            daoManager.recoveryDoc(doc.getID(),hDoc,docData);
                            DocEventMsg docEventMsg = new DocEventMsg();
                            docEventMsg.setType(8005);
                            docEventMsg.setDocId(doc.getID());
                            EventBus.getDefault().post(docEventMsg);
                        }
                        handler.sendEmptyMessageDelayed(1002,0);
                        // Here msg is the handleMessage parameter, not the field. The success
                        // toast is queued before finish() runs.
                        msg = new Message();
                        msg.what = 1001;
                        msg.obj = "恢复成功";
                        handler.sendMessageDelayed(msg,100);
                        finish();
                    }else {
                        handler.sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    }
                    break;

            }
        }
    };




}
