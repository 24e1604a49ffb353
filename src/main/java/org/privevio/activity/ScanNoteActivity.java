/*
 * Shows OCR text in a rich-text editor page loaded into a WebView and lets the user copy it or
 * turn it into a note. Recognised lines passed in the intent are inserted into the editor and
 * saved back to the scan record. Without them, the record's stored description is shown instead.
 * Every editor call goes through execScript, which retries every 100 ms until the page has
 * finished loading. Creating a note asks the page for its HTML; the page answers through
 * executeCallback, which posts EventBus updates and then opens, links or creates a note before
 * finishing with a result code derived from scanType.
 */
package org.privevio.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.OcrBaiduWordsBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.event.OcrScanEventMsg;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.UserContants;

/**
 * 本地OCR 扫描转笔记
 */
public class ScanNoteActivity extends BaseActivity {
    private static final String SETUP_HTML = "file:///android_asset/editor.html";
    private static final String LOLLIPOP_SETUP_HTML = "file:///android_asset/editor.lollipop.html";
    private static final String JS_CALLBACK = "EQ";
    /**
     * Set only in onPageFinished, and true only when the finished URL is one of the two editor
     * pages; execScript waits on it.
     */
    private boolean isReady = false;
    private WebView webEditor;
    private TextView tvTxt,tvCopy,tvCreateNote;
    private ClipboardManager mClipboardManager;
    private String textCopy="",currentText;
    private Message msg;
    private OcrScanEventMsg ocrScanEventMsg;
    // 扫描类型
    private int scanType=0;
    private OcrScan ocrScan;
    /**
     * contentsId keeps its initial 1 in this class, so new notes are created under contents id 1.
     */
    private long noteId,ocrScanId,contentsId=1;
    private DaoManager daoManager;
    private String text="";
    private OcrBaiduWordsBean ocrBaiduWords;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCopy: //复制
                // Copies the plain-text view, which holds the lines separated by real newlines.
                mClipboardManager.setPrimaryClip(ClipData.newPlainText("简签文档", tvTxt.getText()));
                ToastUtils.show(this,"复制成功");
                break;
            case R.id.tvCreateNote: //创建笔记
                // Login is checked before VIP, so a logged-out user sees the login prompt rather
                // than the VIP dialog.
                if(UserContants.userBean == null){ //未登录
                    login(LoginActivity.class);
                    return;
                }
                if(!isVip()){//未充值会员
                    vipDialog(VipRechargeActivity.class,"此功能VIP用户独享","_O");
                    return;
                }
                // The callback id "saveHtml" passed here is what executeCallback checks before
                // going on to addSeeNote.
                execScript("RICHEditor.getHtml('saveHtml');");
                break;
        }
    }
    // 添加笔记 查看笔记
    private void addSeeNote(){
        // With scanType 1 the note already exists. The event is posted with its id, then a second
        // event of type 8011 carries both the scan id and the note id.
        if(scanType == 1){ //有笔记可查看
            ocrScanEventMsg.setNoteId(noteId);
            EventBus.getDefault().post(ocrScanEventMsg);
            OcrScanEventMsg msg = new OcrScanEventMsg();
            msg.setOcrScanId(ocrScanId);
            msg.setNoteId(noteId);
            msg.setType(8011);
            EventBus.getDefault().post(msg);
        }else{
            // Otherwise a note is created only when the scan record is not yet linked (note id
            // zero or less). A returned id of zero or less skips the event and the editor.
            if(ocrScan != null && ocrScan.getNoteId() <= 0){ //无关联笔记 添加笔记
                noteId = daoManager.createNote(contentsId);
                if(noteId > 0){
                    ocrScanEventMsg.setNoteId(noteId);
                    EventBus.getDefault().post(ocrScanEventMsg);
                    intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("noteId",noteId);
                    intent.putExtra("ocrScanId",ocrScanId);
                    Jump(intent);
                }
            }
        }

        // The result code follows scanType: 0 gives 1, 1 gives 2 and 2 gives 3, whether or not a
        // note was created.
        setResult(scanType +1);
        finish();
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scan_note);
    }

    @Override
    public void initViews() {
        tvCopy = (TextView)findViewById(R.id.tvCopy);
        tvCreateNote = (TextView)findViewById(R.id.tvCreateNote);
        webEditor = (WebView)findViewById(R.id.webEditor);
        tvTxt = (TextView)findViewById(R.id.tvTxt);
    }
    @Override
    public void initDatas() {
        ocrScanId = getIntent().getLongExtra("ocrScanId",0);
        ocrBaiduWords = (OcrBaiduWordsBean)getIntent().getSerializableExtra("words");
        scanType = getIntent().getIntExtra("scanType",0);
        noteId = getIntent().getLongExtra("noteId",0);
        setTitle(getString(R.string.ocr_note_name));

        EventBus.getDefault().register(this);
        mClipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        setWebViewParams();
        // Devices below Android M get the lollipop variant of the editor page.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            webEditor.loadUrl(LOLLIPOP_SETUP_HTML);
        }else{
            webEditor.loadUrl(SETUP_HTML);
        }
        daoManager = DaoManager.getInstance(this);
        // ocrScanEventMsg is only built when a scan id was passed. executeCallback checks it for
        // null, so without a scan id the editor's HTML is never posted and no note is made.
        if(ocrScanId > 0){
            ocrScan = daoManager.findOcrScan(ocrScanId);
            ocrScanEventMsg = new OcrScanEventMsg();
            ocrScanEventMsg.setOcrScanId(ocrScanId);
        }
        setNoteBtn();
    }
    //设置笔记按钮文字
    private void setNoteBtn(){
        // The VIP icon is the default. Only scanType 2 with a linked note switches to the note
        // icon and the "see note" text; scanType 2 without a scan record, or any other scanType,
        // keeps the layout text.
        int resid = R.mipmap.icon_create_notes_vip;
        if(scanType == 0 ){
            tvCreateNote.setText(getString(R.string.ocr_note));
        }else if(scanType == 1){
            tvCreateNote.setText(getString(R.string.add_ocr_note));
        }else if(scanType == 2){
            if(ocrScan != null){
                if(ocrScan.getNoteId() > 0){
                    resid = R.mipmap.icon_note;
                    tvCreateNote.setText(getString(R.string.see_ocr_note));
                }else{
                    tvCreateNote.setText(getString(R.string.ocr_note));
                }
            }
        }
        Drawable drawable = ContextCompat.getDrawable(this,resid);
        // setCompoundDrawables needs explicit bounds, so the drawable's own minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCreateNote.setCompoundDrawables(null,drawable,null,null);
    }
    //加载富文本内容
    private void setWebViewParams(){
        webEditor.getSettings().setJavaScriptEnabled(true);
        webEditor.addJavascriptInterface(this, JS_CALLBACK);
        webEditor.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webEditor.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webEditor.getSettings().setDatabaseEnabled(true);
        webEditor.getSettings().setDomStorageEnabled(true);
        webEditor.getSettings().setUseWideViewPort(true);
        webEditor.getSettings().setLoadWithOverviewMode(true);
        webEditor.getSettings().setPluginState(WebSettings.PluginState.ON);
        webEditor.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The URL is compared ignoring case; a finished load of any other URL clears the
                // flag.
                isReady = url.equalsIgnoreCase(SETUP_HTML)|| url.equalsIgnoreCase(LOLLIPOP_SETUP_HTML);
            }
        });
    }

    @Override
    public void setDatas() {
        if(ocrBaiduWords != null && ocrBaiduWords.getWords_result() != null && ocrBaiduWords.getWords_result().size() > 0){//百度OCR空格替换，并且换行
            String txt="";
            int size = ocrBaiduWords.getWords_result().size();
            for (int i = 0; i < size; i++) {
                // text passes each line through changeStr and joins the lines with a literal
                // backslash-n, so it can sit inside the single-quoted script string. textCopy
                // keeps real newlines for the view and clipboard, and txt joins the lines with no
                // separator for the summary.
                text += HtmlUtils.changeStr(ocrBaiduWords.getWords_result().get(i).getWords())+"\\n";
                textCopy += ocrBaiduWords.getWords_result().get(i).getWords()+"\n";
                txt +=ocrBaiduWords.getWords_result().get(i).getWords();
            }
            currentText = txt;
            // Goes through execScript, so the insert waits until the editor page is ready.
            execScript("RICHEditor.insertText('"+text+"',1);");
            tvTxt.setText(textCopy);
            if(!StringUtils.isEmpty(txt)){
                txt = txt.trim();
                // The summary is trimmed and, when longer than 50 characters, cut to its first 49;
                // a 120-character text is stored as 49 characters.
                if(txt.length() > 50) txt = txt.substring(0,49);
            }

            //保存到笔记本
            if(ocrScan != null)daoManager.updateOcrScan(ocrScan,null,txt,text,ocrScan.getNoteId(),false);
        }else{
            if(ocrScan != null){//离线OCR
                tvTxt.setText(HtmlUtils.HtmlToStr(ocrScan.getDesc()));
                // Stored HTML becomes the editor content; plain text is inserted the same way as
                // fresh OCR lines.
                if(HtmlUtils.isHtml(ocrScan.getDesc())){
                    execScript("RICHEditor.setHTML('"+HtmlUtils.changeHtml(ocrScan.getDesc())+"');");
                }else{
                    execScript("RICHEditor.insertText('"+ HtmlUtils.changeStr(ocrScan.getDesc())+"',1);");
                }
            }
        }
    }

    //是否初始化完成
    private void execScript(final String finalJs){
        if(isReady){
            final String js = "javascript:"+finalJs;
            // evaluateJavascript exists from KitKat; earlier versions run the script by loading a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webEditor.evaluateJavascript(js, null);
            } else {
                webEditor.loadUrl(js);
            }
        }else{
            // Until the page is ready, the same script is retried every 100 ms; onDestroy removes
            // pending retries.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execScript(finalJs);
                }
            },100);
        }
    }
    @Override
    public void setListener() {
        tvCopy.setOnClickListener(this);
        tvCreateNote.setOnClickListener(this);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void executeCallback(final String callbackId,final String params) {
        Log.e(callbackId,params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both "inputHtml" and "saveHtml" refresh the shared event and the plain-text
                // view; only "saveHtml" continues to the save step.
                if(callbackId.equals("inputHtml") || callbackId.equals("saveHtml")){
                    if(ocrScanEventMsg!= null && !StringUtils.isEmpty(params)){
                        String html = HtmlUtils.HtmlToStr(params);
                        // All spaces are removed, so text made only of spaces counts as empty in
                        // the save check.
                        currentText = html.replaceAll(" ","");
                        ocrScanEventMsg.setHtml(params);
                        // Type 8001 marks an event that carries the editor's latest HTML.
                        ocrScanEventMsg.setType(8001);
                        EventBus.getDefault().post(ocrScanEventMsg);
                        // Views may only be touched on the main thread.
                        runOnUiThread(() -> tvTxt.setText(html.replaceAll(" ","")));
                        if(callbackId.equals("saveHtml")){
                            if(!StringUtils.isEmpty(currentText)){// 有内容
                                // Non-empty text goes on to link, open or create the note, then
                                // sets the result and finishes.
                                addSeeNote();
                            }else{
                                // Empty text is reported through the main-thread handler as
                                // message 10007, which shows a toast.
                                msg = new Message();
                                msg.obj = "内容不能为空";
                                msg.what = 10007;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10007:// 提示
                    ToastUtils.show(ScanNoteActivity.this,msg.obj.toString());
                    break;
                case 10006:// 返回
                    // Clears the guard set in onKeyDown before finishing.
                    backbool = false;
                    back();
                    break;
            }
        }
    };

    //Event 事件分发
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 10006 and 10007 messages and execScript retries so none run after destroy,
        // then unregisters the EventBus registration made in initDatas.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ocr_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //如果是Home按键
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button finishes at once, without the 100 ms delay used for the back
            // key.
            back();
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK   && event.getRepeatCount() == 0) {
            // The back key first closes an open VIP popup. When no login popup is showing, it
            // schedules message 10006 after 100 ms, and backbool stops repeated presses from
            // queueing more than one.
            if (vipPopupView != null && vipPopupView.isShow()) {
                vipPopupView.dismiss();
            } else if( loginPopupView==null||loginPopupView.isDismiss()){
                if(!backbool)handler.sendEmptyMessageDelayed(10006, 100);
                backbool=true;
            }
            // Returning true consumes the back key in every branch, so the system never finishes
            // the activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // 返回
    private void back(){
        finish();
    }
}
