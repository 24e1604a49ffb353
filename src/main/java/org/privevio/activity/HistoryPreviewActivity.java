/*
 * Shows one saved history version of a note in a WebView and restores it into a chapter on
 * request. initDatas loads the local asset page, looks up the HistoryNote and its current Note,
 * and queues a script that fills the editor once the page has loaded. The recovery menu item, for
 * VIP users and after a confirmation, runs recoveryNote. Type 2 and purely local notes are settled
 * at once in DaoManager. A cloud-synced note is first checked with noteExits and, if it sits in
 * another chapter, moved with noteMove. Network replies reach the main-thread handler through
 * onSuccess, and each completed path ends in back(), which returns result 2002 with the history
 * id.
 */
package org.privevio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterExitsBean;
import org.privevio.lib.bean.ChapterMoveBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.dao.Note;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;

import retrofit2.Response;

public class HistoryPreviewActivity extends BaseActivity {

    private WebView webPreview;

    private ProgressBar pbCash;

    /**
     * Id of the version shown, taken from the intent; 0 when absent, in which case nothing is
     * loaded.
     */
    private long historyNoteId;

    private HistoryNote historyNote;

    /**
     * Current local note this version belongs to; null when that note no longer exists locally,
     * and recovery then creates a new one.
     */
    private Note note;

    private DaoManager daoManager;

    private int type;

    private long contentsId; //当前激活章节id

    /**
     * Last noteExits reply; setNoteRecovery reads its chapter id, so it must be stored before that
     * method runs.
     */
    private ChapterExitsBean chapterExitsBean;

    private ChapterMoveBean chapterMoveBean;

    private Message msg;

    private static final String SETUP_HTML = "file:///android_asset/preview.html"; //预览页面

    /**
     * Name under which this activity is exposed to page scripts, so the page can call
     * EQ.executeCallback.
     */
    private static final String JS_CALLBACK = "EQ";

    /**
     * Set only by onPageFinished, and true only for the asset page; execScript holds scripts back
     * until it is true.
     */
    private boolean isReady = false;


    /**
     * Increments the stored recovery count by one, then returns result 2002 with historyNoteId,
     * the code pair HistoryNoteActivity checks before restoring or forwarding.
     */
    private void back() {
        SharedUtils.setHistoryRecoveryNum(this, SharedUtils.getHistoryRecoveryNum(this) + 1); //记录当前次数
        intent = new Intent();
        intent.putExtra("historyNoteId", historyNoteId);
        setResult(2002, intent);
        finish();
    }

    /**
     * 当前笔记存在云端  恢复前先校验云端是否有 然后判断是用恢复内容覆盖还是直接切换
     */
    private void setNoteRecovery() {
        // Called only after noteExits answers with state 0; without a local note nothing happens.
        if (note != null) {
            DaoManager.recordHtml = "";
            // If the server already has the note in the target chapter, only local records change.
            // Otherwise the server move must succeed first, and handler case 2 then does the same
            // updates.
            if (chapterExitsBean.getData().getContentsId() == contentsId) { //章节相同
                daoManager.setNoteContents(note, contentsId, TimeUtils.getCurrentTime());
                daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
                daoManager.setOcrScanContentsId(note.getId(), contentsId);
                daoManager.saveHistoryNote(note.getId(), note.getSyncId());
                back();
                // No request follows on this path, so the loading indicator is dismissed here.
                disMiss();
            } else {
                // The reply arrives as handler case 2, which dismisses the loading indicator.
                sendParams(apiAskService.noteMove(historyNote.getSyncId(), contentsId), 0); //请求移动笔记
            }
        }
    }

    /**
     * 云端笔记已被删除时进入此处
     */
    private void setNoSyncRecovery() {
        if (note != null) {
            // The server copy is gone, so subscribers get event 8007 with the local and sync ids,
            // and clearNoteSync files the note under contentsId as unsynced.
            NoteEventMsg eventMsg = new NoteEventMsg();
            eventMsg.setType(8007);
            eventMsg.setNoteId(note.getId());
            eventMsg.setSyncId(note.getSyncId());
            EventBus.getDefault().post(eventMsg);
            daoManager.clearNoteSync(note, contentsId);
            daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
            daoManager.saveHistoryNote(note.getId(), note.getSyncId());
            daoManager.setOcrScanContentsId(note.getId(), contentsId);
            DaoManager.recordHtml = "";
        } else { //本地笔记不存在时新建笔记
            // Creates an empty note in the target chapter and moves the history versions from the
            // old local id to the new one, so they follow the new note.
            long localId = daoManager.createNote(contentsId);
            note = daoManager.findNote(localId);
            daoManager.setHistoryNoteLocalId(historyNote.getLocalId(), localId);
            daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
            DaoManager.recordHtml = "";
        }
        // Both branches close the screen with the result.
        back();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_history_preview);
    }

    @Override
    public void initViews() {
        webPreview = findViewById(R.id.webPreview);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.preview_name));
        historyNoteId = getIntent().getLongExtra("historyNoteId", 0);
        type = getIntent().getIntExtra("type", 0);
        contentsId = getIntent().getLongExtra("contentsId", 1);
        daoManager = DaoManager.getInstance(this);
        // Configured before loadUrl so scripts and the EQ interface are in place when the page
        // runs.
        setWebViewParams();
        // Hidden until onPageStarted shows it.
        pbCash.setVisibility(View.GONE);
        setProgressStyle();
        // Loading is asynchronous; isReady stays false until onPageFinished reports this URL.
        webPreview.loadUrl(SETUP_HTML);
        if (historyNoteId > 0) {
            //查询历史笔记
            historyNote = daoManager.findHistoryNote(historyNoteId);
            if (historyNote != null) {
                note = daoManager.findNote(historyNote.getLocalId());
                if (!StringUtils.isEmpty(historyNote.getTitle())) {
                    setTitle(historyNote.getTitle());
                }
                // Queued rather than run at once: the html, after HtmlUtils.changeHtml, is
                // embedded in a single-quoted script literal that execScript sends once the page
                // is ready.
                execScript("RICHEditor.setHtml('" + HtmlUtils.changeHtml(historyNote.getHtml()) + "')");
            }
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 执行js脚本
     *
     * @param js
     */
    private void execScript(final String js) {
        // If the page is not ready, the script is re-posted every 100 ms. For example, if the page
        // finishes at 250 ms, the tries at 100 and 200 ms re-post and the try at 300 ms runs.
        if (isReady) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //js脚本
                    String mProcessJs = "javascript:" + js;
                    // evaluateJavascript exists from API 19; older versions run the script through
                    // a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webPreview.evaluateJavascript(mProcessJs, null);
                    } else {
                        webPreview.loadUrl(mProcessJs);
                    }
                }
            });
        } else {
            // Posted on this activity's handler, so onDestroy's removeCallbacksAndMessages also
            // drops pending retries.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execScript(js);
                }
            }, 100);
        }
    }


    /**
     * 设置加载进度条的样式
     */
    @SuppressLint("NewApi")
    private void setProgressStyle() {
        // 设置背景
        GradientDrawable drawBg = new GradientDrawable();
        // Background and progress layers use the same theme colour with a 2-pixel corner radius.
        drawBg.setCornerRadius(2);
        drawBg.setColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        // 设置进度
        GradientDrawable drawProgress = new GradientDrawable();
        drawProgress.setCornerRadius(2);
        drawProgress.setColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        // A horizontal ClipDrawable with left gravity draws only a left share matching the level
        // that ProgressBar sets from its progress; at 40 of 100, the left 40% is drawn.
        ClipDrawable clipDrawable = new ClipDrawable(drawProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        //初始化LayerDrawable
        Drawable[] drawables = new Drawable[]{drawBg, clipDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // ProgressBar finds its layers by these ids; without the progress id the clip would not
        // follow the progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        pbCash.setProgressDrawable(layerDrawable);
    }

    /**
     * 设置webview各项参数
     */
    private void setWebViewParams() {
        //设置可JS调用
        webPreview.getSettings().setJavaScriptEnabled(true);
        // 注入函数
        webPreview.addJavascriptInterface(this, JS_CALLBACK);
        //支持本地缓存
        webPreview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webPreview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webPreview.getSettings().setDatabaseEnabled(true);
        webPreview.getSettings().setDomStorageEnabled(true);
        webPreview.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        webPreview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webPreview.getSettings().setPluginState(WebSettings.PluginState.ON); // 支持插件
        webPreview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The comparison is case-insensitive against the full asset URL; any other page
                // leaves isReady false.
                isReady = url.equalsIgnoreCase(SETUP_HTML);
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);//页面开始加载的时候，显示progressbar控件
            }
        });
        webPreview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100.
                pbCash.setProgress(newProgress);//获取加载进度，随时改变
            }
        });
    }

    @JavascriptInterface
    public void executeCallback(final String cmd, String content) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_recovery:
                // historyNote is null when the intent had no id or the version was not found.
                if (historyNote == null) {
                    ToastUtils.show(this, "历史笔记不存在！");
                } else {

                    // Recovery is limited to VIP users; others get the recharge dialog.
                    if (!isVip()) { //非vip用户
                        vipDialog(VipRechargeActivity.class, "此功能VIP用户独享", "_H");
                    } else {
                        recoveryDialog();
                    }
                }
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    private void recoveryDialog() {
        new XPopup.Builder(this)
                .asConfirm("恢复笔记提醒", "确定要恢复该版本历史笔记？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                recoveryNote();
                            }
                        }).show();
    }

    private void recoveryNote() {
        // Type 2 changes nothing locally and needs no network; the caller chain receives the id
        // and handles the restore.
        if (type == 2) {
            back();//关闭界面 返回数据
        } else {
            // The network check comes first, before any DaoManager change or loading indicator.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(this, "请保持网络畅通");
                return;
            }
            // The loading indicator shown here is dismissed by the handler or by onFailure.
            if (historyNote.getSyncId() > 0) { //当前笔记存在云端
                show();
                sendParams(apiAskService.noteExits(historyNote.getSyncId()), 0); //恢复前先校验有没有被被人删除
            } else {
                if (note == null) { //本地笔记不存在时新建笔记
                    // Same re-creation as in setNoSyncRecovery when the local note is gone.
                    long localId = daoManager.createNote(contentsId);
                    note = daoManager.findNote(localId);
                    daoManager.setHistoryNoteLocalId(historyNote.getLocalId(), localId);
                    daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
                    back();
                } else {
                    // Keeps the note's own update time, while the cloud paths stamp the current
                    // time.
                    daoManager.setNoteContents(note, contentsId, note.getUpdateTime());
                    daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
                    daoManager.setOcrScanContentsId(note.getId(), contentsId);
                    daoManager.saveHistoryNote(note.getId(), note.getSyncId());
                    back();
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to noteExits.
                case 1: //笔记是否存在
                    chapterExitsBean = (ChapterExitsBean) msg.obj;
                    if (chapterExitsBean != null) {
                        // State 0 means the server still has the note; 20003 is treated as deleted
                        // on the server. A null body or any other code does nothing further.
                        if (chapterExitsBean.getStateCode() == 0) {
                            setNoteRecovery();
                        } else if (chapterExitsBean.getStateCode() == 20003) {
                            //如果云端被删除了
                            disMiss();
                            setNoSyncRecovery();
                        }
                    }
                    break;
                case 2: //移动笔记
                    chapterMoveBean = (ChapterMoveBean) msg.obj;
                    // The move counts only with state 0, but the loading indicator is dismissed
                    // either way.
                    if (chapterMoveBean != null && chapterMoveBean.getStateCode() == 0) {
                        //设置笔记本id
                        if (note != null) {
                            daoManager.setNoteContents(note, contentsId, TimeUtils.getCurrentTime());
                            daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), contentsId); //设置历史笔记内容id
                            daoManager.setOcrScanContentsId(note.getId(), contentsId);
                            daoManager.saveHistoryNote(note.getId(), note.getSyncId());
                            back();
                        }
                    }
                    disMiss();
                    break;
            }
        }

    };

    @Override
    public void onSuccess(Response response, int flag) {
        super.onSuccess(response, flag);
        msg = new Message();
        // Maps the reply type to a message code and moves the work to the main-thread handler; any
        // other body type leaves what at 0, which the handler ignores.
        if (response.body() instanceof ChapterExitsBean) {
            msg.what = 1;
        } else if (response.body() instanceof ChapterMoveBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }


    @Override
    public void onFailure(String errorMsg, int flag) {
        super.onFailure(errorMsg, flag);
        // Only the loading indicator is cleared, so the screen stays open and recovery can be
        // tried again.
        disMiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies and pending execScript retries so none of them touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
