/*
 * Runs a plain-text editor screen over a web-based editor view and writes its content to a text
 * file in a per-user folder. A document record and its file are loaded from the database and
 * handed to the web view. Callbacks from the web view update the cached HTML, recount characters
 * and post EventBus messages. A save is requested through the web view, and a main-thread Handler
 * tracks its outcome with a 5-second timeout. saveType (-1 idle, 0 close, 1 save button, 2 app
 * sent to background) decides whether the screen finishes, shows toasts or stays quiet, and
 * SAVETYPEMSG resets it to -1.
 */
package com.telririx.doclib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.doc.DocWebView;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.doc.callback.OnDocCallbackListener;
import com.telririx.doclib.web.doc.data.ImgEditData;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the web view's callback listener in setListener, so the OnDocCallbackListener
 * methods below run when the editor page reports back.
 */
public class TxtEditorActivity extends BaseSecureActivity implements OnDocCallbackListener {

    private RelativeLayout rlSave;
    private RelativeLayout rlClose;
    private RelativeLayout rlRedo;
    private RelativeLayout rlUndo;
    private RelativeLayout relativeWeb;

    private DocWebView webDoc;
    private TextView tvDocNum;

    private long docId;
    private Docs doc;
    private File file;
    /**
     * Built by save() and read later by the writer thread in goWriteTxt, so a save must pass
     * through save() before executeHtml can write.
     */
    private String outPath;
    /**
     * Set before each save() call and read again when the save completes or fails; it stays
     * non-negative only while a save is in flight.
     */
    private int saveType = -1;

    /**
     * Reused by the layout listener; each layout pass replaces it with a fresh Message before
     * sending.
     */
    private Message msg;

    private static final int SETHTMLSUCCESS = 20001;
    private static final int WORDSNUM = 20002;
    private static final int DOCHANDLE = 20003;
    private static final int UPDATEDOC = 20004;
    private static final int SAVETYPEMSG = 20005;
    private static final int SAVEFAIL = 20006;
    private static final int SAVEDAOMSG = 20007;
    private static final int SAVESUCCESS = 20008;
    private static final int SETWORDSVIS = 20009;

    /**
     * Flags set only from Handler messages or save paths: isSetHtml gates inputHtml, isDocHandle
     * gates save(), isUpdateDoc throttles content events, and isSaveDoc marks a save still waiting
     * for HTML.
     */
    private boolean isSetHtml = false;
    private boolean isDocHandle = false;
    private boolean isUpdateDoc = false;
    private boolean isSaveDoc = false;

    /**
     * Latest HTML reported by the web view; worker threads read it for counting and writing.
     */
    private String currentHtml = "";

    private DocEventMsg docEventMsg;
    private DaoManager daoManager;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEDOC: // 可编辑
                    isUpdateDoc = false;
                    break;

                case DOCHANDLE: // 加载完成
                    isDocHandle = true;
                    break;

                case WORDSNUM: // 字数
                    try {
                        tvDocNum.setText("全文:" + msg.arg1);
                    } catch (Exception e) {
                    }
                    break;

                case SETHTMLSUCCESS:
                    isSetHtml = true;
                    break;

                case SAVEFAIL: // 保存超时检测
                    // isSaveDoc still true after the 5-second delay means goWriteTxt never ran for
                    // this save, because goWriteTxt clears the flag and removes this message.
                    if (isSaveDoc) { // 保存失败
                        titleDisMiss();
                        // Background saves (type 2) fail without a toast, since no loading box was
                        // shown for them.
                        if (saveType != 2) {
                            ToastUtils.show(TxtEditorActivity.this, "保存失败");
                        }
                        this.sendEmptyMessage(SAVETYPEMSG);
                        this.sendEmptyMessage(SAVEDAOMSG);
                    }
                    isSaveDoc = false;
                    break;

                case SAVEDAOMSG: // 数据库缓存
                    // Setting status 0 makes the next save() write the file again even if it
                    // already exists.
                    daoManager.updateDocStatus(docId, 0);
                    break;

                case SAVESUCCESS:
                    // Only a save requested through save() notifies listeners with type 8002, and
                    // only a close (type 0) then finishes the screen.
                    if (saveType >= 0) {
                        sendDocMsg(8002, null);
                    }
                    if (saveType == 0) {
                        finish();
                    }
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;

                case 1001:
                    ToastUtils.show(TxtEditorActivity.this, msg.obj.toString());
                    break;

                case 1002: // 关闭加载框
                    titleDisMiss();
                    break;

                case SAVETYPEMSG: // 清除保存操作
                    saveType = -1;
                    break;

                case SETWORDSVIS: // 字数显示
                    if (msg.arg1 == 0) {
                        tvDocNum.setVisibility(View.GONE);
                    } else {
                        tvDocNum.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() { // 键盘弹出处理
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            relativeWeb.getWindowVisibleDisplayFrame(r);
            final int screenHeight = relativeWeb.getRootView().getHeight();
            final int heightDifference = screenHeight - r.bottom;
            // A gap above 250 pixels between the root height and the visible frame bottom counts
            // as the soft keyboard being open. For example, root 2000 and bottom 1200 give 800, so
            // the count is shown after 200 ms; a gap of 0 hides it after 100 ms.
            boolean visible = heightDifference > 250;
            long delay = 0;
            int vis;
            if (visible) { // 键盘弹出，显示字数
                vis = 1;
                delay = 200;
            } else {
                vis = 0;
                delay = 100;
            }
            msg = new Message();
            msg.what = SETWORDSVIS;
            msg.arg1 = vis;
            handler.sendMessageDelayed(msg, delay);
        }
    };

    @Override
    public void onClick(View view) {
        // Save keeps the screen open (type 1); close saves and then finishes (type 0). Undo and
        // redo are forwarded to the web view.
        if (view.getId() == R.id.rlSave) { // 保存
            saveType = 1;
            save();
        } else if (view.getId() == R.id.rlClose) {
            saveType = 0;
            save();
        } else if (view.getId() == R.id.rlRedo) { // 重做
            webDoc.redo();
        } else if (view.getId() == R.id.rlUndo) { // 回退
            webDoc.undo();
        }
    }

    @Override
    public void setContentView() {
        // Registered before the layout is inflated so the stop callback is in place from the
        // start.
        initBackgroundCallBack();
        setContentView(R.layout.activity_txt_editor);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initViews() {
        relativeWeb = findViewById(R.id.relativeWeb);

        rlSave = findViewById(R.id.rlSave);
        rlClose = findViewById(R.id.rlClose);
        rlRedo = findViewById(R.id.rlRedo);
        rlUndo = findViewById(R.id.rlUndo);

        webDoc = findViewById(R.id.webDoc);
        tvDocNum = findViewById(R.id.tvDocNum);
    }

    @Override
    public void initDatas() {
        // A missing extra gives id 0, which only passes if the database holds a doc with that id;
        // otherwise setDocHtml shows an error and finishes.
        docId = getIntent().getLongExtra("docId", 0);
        daoManager = DaoManager.getInstance(this);
        // Clears the shared static copy so stale data from an earlier document is not seen while
        // this one loads.
        DaoManager.docData = "";
    }

    @Override
    public void setDatas() {
        setDocHtml();
        // The character count starts hidden until the keyboard listener reports it open.
        tvDocNum.setVisibility(View.GONE);
    }

    /**
     * Loads the doc and its file, publishes them as JSON in DaoManager.docData and pushes the HTML
     * into the web view. A missing doc or file finishes the screen.
     */
    private void setDocHtml() {
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        file = daoManager.getFile(doc.getFileId());
        if (file == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        String docHtml = daoManager.readFileJson(file);
        DocData docData = new DocData();
        docData.setHtml(docHtml);
        docData.setTitle(doc.getTitle());
        DaoManager.docData = new Gson().toJson(docData);
        if (!StringUtils.isEmpty(docHtml)) {
            webDoc.setHTML(docHtml);
        } else {
            handler.sendEmptyMessageDelayed(SETHTMLSUCCESS, 300);
        }
    }

    @Override
    public void setListener() {
        rlSave.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlUndo.setOnClickListener(this);
        relativeWeb.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Routes the web page's JavaScript callbacks to this activity's OnDocCallbackListener
        // methods.
        JsDocCallbackReceiver.create().setOnDocCallbackListener(this);
    }

    @Override
    public void executeHtml(String html) {
        this.currentHtml = html;
        if (!StringUtils.isEmpty(html)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendDocMsg(8001, html);
                }
            }).start();
        }
        goCountWords();
        if (saveType >= 0) {
            goWriteTxt();
        }
    }

    private void goWriteTxt() {
        // Clearing isSaveDoc and removing SAVEFAIL first stops the timeout from reporting a
        // failure for a save that reached this point.
        isSaveDoc = false;
        handler.removeMessages(SAVEFAIL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    currentHtml = StringUtils.isEmpty(currentHtml) ? "" : currentHtml;
                    // Each <br> is swapped for a text marker before HtmlToStr runs and turned back
                    // into a newline afterwards, so line breaks survive as real newlines in the
                    // file.
                    String txtStr = HtmlUtils.HtmlToStr(currentHtml.replaceAll("<br>", "&enter"));
                    txtStr = txtStr.replaceAll("&enter", "\n");
                    txtStr = !StringUtils.isEmpty(txtStr) ? txtStr : "";
                    // The final false argument is passed to FileUtils.writeFile as its append
                    // flag, so the text is not added to any earlier file content.
                    FileUtils.writeFile(outPath, txtStr, false);
                    handler.sendEmptyMessageDelayed(SAVESUCCESS, 100);
                } catch (Exception ignore) {
                    // On failure, saveType is cleared at once, status is reset to 0 after 100 ms
                    // so a retry writes again, and the toast follows after 500 ms.
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = "保存失败";
                    handler.sendMessageDelayed(msg, 500);
                }
                // The loading box is dismissed 300 ms later whether or not the write succeeded.
                handler.sendEmptyMessageDelayed(1002, 300);
            }
        }).start();

    }


    @Override
    public void executeCallback(String callback) {

    }

    @Override
    public void exportBase64(String base64, String type) {

    }

    @Override
    public void exportErr(String errMsg) {

    }

    @Override
    public void executeUploadImg(String src) {

    }

    @Override
    public void executeDelImg(String src) {

    }

    @Override
    public void executeEditImg(ImgEditData imgEditData) {

    }

    @Override
    public void inputHtml(final String html) {
        this.currentHtml = html;
        if (!isDocHandle) {
            handler.sendEmptyMessageDelayed(DOCHANDLE, 300);
        }
        if (!isSetHtml) {
            return;
        }
        // isUpdateDoc stays true for 100 ms after an event, so rapid edits send at most one
        // content update per window, though the count is still refreshed.
        if (isUpdateDoc) {
            return;
        }
        if (!StringUtils.isEmpty(html)) {
            isUpdateDoc = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendDocMsg(8001, html);
                }
            }).start();
            handler.sendEmptyMessageDelayed(UPDATEDOC, 100);
        }
        goCountWords();
    }

    /**
     * Builds and posts an EventBus DocEventMsg. Type codes used here: 8001 content update, 8002
     * saved, 8003 closed and discarded. Empty HTML leaves the doc data null, and the save flag is
     * true whenever saveType is not -1.
     */
    private void sendDocMsg(int type, String html) {
        DocData docData = null;
        if (!StringUtils.isEmpty(html)) {
            docData = new DocData();
            docData.setHtml(html);
            if (doc != null) {
                docData.setTitle(doc.getTitle());
            }
        }
        DocEventMsg docEventMsg = new DocEventMsg();
        docEventMsg.setType(type);
        docEventMsg.setDocId(docId);
        docEventMsg.setSave(saveType > -1);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }

    @Override
    public void setHtmlSuccess(String html) {
        // Called once the web view has shown the HTML; input events are accepted only after the
        // 300 ms delayed SETHTMLSUCCESS.
        this.currentHtml = html;
        goCountWords();
        handler.sendEmptyMessageDelayed(SETHTMLSUCCESS, 300);
    }

    /**
     * The displayed number is the length in characters of the plain text from HtmlToStr, not a
     * word count. If HtmlToStr gives "ab c", the label shows 4.
     */
    private void goCountWords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int wordNum = 0;
                    if (!StringUtils.isEmpty(currentHtml)) {
                        String disStr = HtmlUtils.HtmlToStr(currentHtml);
                        if (!StringUtils.isEmpty(disStr)) {
                            wordNum = disStr.length();
                        }
                    }
                    Message msg = new Message();
                    msg.what = WORDSNUM;
                    msg.arg1 = wordNum;
                    handler.sendMessage(msg);
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    private void initBackgroundCallBack() {
        // Activity.registerActivityLifecycleCallbacks needs Android Q; it reports only this
        // activity, so a stop here triggers a background save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    onUserLeaveHint();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        saveType = 2;
        save();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled, so a held key does not start repeated saves; it is
        // consumed so the screen closes only through the save path.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            saveType = 0;
            save();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Guards run in order: login, then doc loaded and editor ready, then title set. Each early
     * exit clears saveType.
     */
    private void save() {

        setLoginUser();

        if (UserContants.userBean == null) { // 登陆提醒
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType == 2) { // app退入后台
                return;
            }
            login();
            return;
        }

        // Re-read on every call so a title saved from the dialog is seen on the retry.
        doc = daoManager.getDoc(docId);

        if (doc == null || !isDocHandle) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            return;
        }

        if (doc.getIsTitle() == 0) { // 名称编辑
            if (saveType != 2) {
                addEditDialog(doc.getTitle());
            } else {
                handler.sendEmptyMessage(SAVETYPEMSG);
            }

        } else {

            // The target path is <base>/user_<userId>/<docTitle><suffix>, with the folder created
            // on demand.
            outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
            if (!FileUtils.isFolderExist(outPath)) {
                FileUtils.makeFolders(outPath);
            }
            outPath += doc.getDocTitle() + KeyUtils.getDocSuffix(doc.getType());
            // A write happens only when the record is marked unsaved (status 0) or the file is
            // missing; otherwise close just finishes.
            if (doc.getStatus() == 0 || !FileUtils.isFileExist(outPath)) { // 保存
                isSaveDoc = true;
                if (saveType != 2) { // 不等于app退到后台
                    showLoadingTitle("保存中...");
                }
                // Requests the HTML from the web view. The 5-second SAVEFAIL acts as a timeout
                // that goWriteTxt cancels.
                webDoc.getHtml("saveHtml");
                handler.sendEmptyMessageDelayed(SAVEFAIL, 5000);
            } else {
                if (saveType == 0) { // 退出activity
                    finish();
                }
                handler.sendEmptyMessage(SAVETYPEMSG);
            }
        }

    }

    public BasePopupView inputPopupView;

    public void addEditDialog(final String docName) {

        // Prefix from the doc type, used in the dialog title, hint and messages.
        final String name = KeyUtils.getDocPrefix(doc.getType());

        // autoDismiss(false) keeps the dialog open on bad input; it is dismissed only after a
        // title is accepted.
        inputPopupView = new XPopup.Builder(this).hasStatusBarShadow(false)
                .dismissOnBackPressed(false).autoDismiss(false).isDestroyOnDismiss(true)
                .autoOpenSoftInput(true).asInputConfirm(name + "名称", null, docName, name + "名称",
                        new OnInputConfirmListener() {

                            @Override
                            public void onConfirm(String text) {
                                String title = text;
                                if(!StringUtils.isEmpty(title)){
                                    // A title is rejected only when another doc of the same type
                                    // group already uses it; keeping the current doc's own title
                                    // is allowed.
                                    Docs reDoc = daoManager.getDocByTitle(title, KeyUtils.getDocTypes(doc.getType()));
                                    if (reDoc == null ||
                                            reDoc.getID().longValue() == docId) {

                                        if (inputPopupView != null) {
                                            inputPopupView.dismiss();
                                        }
                                        daoManager.saveDocTitle(docId, title);
                                        // Saving starts again with the same saveType, now that the
                                        // title is stored.
                                        save();
                                    } else {
                                        ToastUtils.show(TxtEditorActivity.this, name + "名称已存在");
                                    }
                                } else {
                                    ToastUtils.show(TxtEditorActivity.this, "请输入" + name + "名称");
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Cancelling while closing discards the document. Cancelling a
                                // plain save leaves the dialog's result unused.
                                if (saveType == 0) { // 退出弹框，则丢弃文档
                                    giveUp();
                                }
                            }
                        }, 0, 20).setConfirmText("保存").setCancelText(saveType == 0 ? "放弃" : "取消").show();

    }

    private void login() {
        // The label is fixed when the dialog is built: closing offers discard, any other save just
        // cancels.
        final String finalCancel = saveType == 0 ? "放弃" : "取消";
        new XPopup.Builder(TxtEditorActivity.this).asConfirm("登录提醒",
                "您未登录，请先进行登录", finalCancel, "去登录", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(CommonUtils.lcls);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        if (finalCancel.equals("放弃")) { // 放弃
                            giveUp();
                        }
                    }
                }, false).show();
    }

    /**
     * 放弃当前文档并删除
     */
    private void giveUp() {
        // Clears saveType, moves the doc to the recycle state in the database, posts the close
        // event 8003 and finishes the screen.
        handler.sendEmptyMessage(SAVETYPEMSG);
        daoManager.recycleDoc(docId);
        sendDocMsg(8003, null); // 关闭文档
        finish();
    }

}
