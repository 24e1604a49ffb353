/*
 * Edits one note in a web-view rich-text editor. The note's HTML comes either from the local
 * database or, when a chapter id is passed in, from a server details request followed by a
 * download of the stored HTML file. Footer, more-menu and JS-bridge callbacks forward formatting
 * commands to the web view or open other screens. Server responses and timers all go into one
 * Handler, keyed by message codes, which updates shared fields such as note, see, isSetHtml and
 * the throttle flags. Saves, image additions and deletions are not written here: they are posted
 * as EventBus messages with numeric type codes, and save or delete results come back through
 * onMessageEvent.
 */
package org.privevio.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cytara.word.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.ChapterDelBean;
import org.privevio.lib.bean.ChapterSeeBean;
import org.privevio.lib.bean.EditChapterBean;
import org.privevio.lib.bean.OcrTokenDataBean;
import org.privevio.lib.bean.WlBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.NoteImages;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.event.NoteImageEventMsg;
import org.privevio.lib.event.NoteSaveEventMsg;
import org.privevio.lib.event.OcrScanEventMsg;
import org.privevio.lib.event.QiniuEventMsg;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.WlUtils;
import org.privevio.listener.EditorMoreListener;
import org.privevio.service.BackgroundService;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import org.privevio.view.EditorInfoView;
import org.privevio.view.MoreEditorView;
import org.privevio.web.EditorFooterView;
import org.privevio.web.EditorWebView;
import org.privevio.web.bean.ImgEditBean;
import org.privevio.web.listener.EditCallback;
import org.privevio.web.listener.EditFooterListener;
import org.privevio.web.listener.JsCallbackReceiver;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * setListener registers this activity as the footer listener, the JS-bridge edit callback and the
 * more-view listener, so all three kinds of callback arrive here.
 */
public class EditorActivity extends BaseActivity implements EditFooterListener, EditCallback, EditorMoreListener {
    //编辑器图片文件夹路径
    private static final String editorFilePath = JQApplication.AppPath + "/editor/";
    //摄影文件夹路径
    private static final String cameraFilePath = JQApplication.AppPath + "/camera/";
    //图片编辑临时文件
    private static final String editFilePath = JQApplication.AppPath + "/editimage/";

    /**
     * Codes 2001–2009 are used both as activity request codes and as Handler message codes.
     * SCAN_REQUEST has both roles: it starts the history and OCR screens, and as a delayed message
     * it clears insertOcrNoteBool.
     */
    private static final int DOODLE_REQUEST = 2001;
    private static final int SCAN_REQUEST = 2002;
    private static final int EDITIMAGE_REQUEST = 2003;
    /**
     * Handled by dismissing the loading popup; usually sent with a delay so the editor can finish
     * rendering first.
     */
    private static final int DISSPROGRESS = 2004;
    private static final int SHOWTOAST = 2005;
    /**
     * Moves focus from the hidden EditText to the web view; see setDatas.
     */
    private static final int EDITREQUESTFOCUS = 2006;
    /**
     * Sets isSetHtml, which lets content and save callbacks through.
     */
    private static final int SETHTMLSUCCESS = 2007;
    /**
     * Sent 5 s after each save attempt to clear isShare, so a late save confirmation cannot open
     * the share preview.
     */
    private static final int ISSHARENOTE = 2008;//是否是分享笔记
    /**
     * Sent 200 ms after a save confirmation; opens the preview only if isShare is still true.
     */
    private static final int SHARENOTE = 2009;//点击分享后

    /**
     * INPUTNOTE and SAVENOTE are the delayed messages that clear the noteUpdateStatus and
     * noteSaveStatus throttles.
     */
    private static final int INPUTNOTE = 3001;//写入笔记
    private static final int SAVENOTE = 3002;//保存笔记

    /**
     * apiName holds one of these values so onSuccess and onFailure can tell which request answered
     * when the body type alone does not identify it.
     */
    private static final String editNoteDetails = "editNoteDetails";//获取章节信息
    private static final String getFileHtml = "getFileHtml";//获取Html

    /**
     * Gap below the visible frame while no keyboard is shown (for example a navigation bar);
     * subtracted from the measured keyboard height.
     */
    private int bottomHeight = 0;

    /**
     * Local database id of the note; 0 until a local row is known. It is mirrored into
     * BackgroundService.noteId.
     */
    private long noteId;//笔记id
    /**
     * Non-zero only when launched with an OCR scan, whose text setDatas loads into the editor.
     */
    private long ocrScanId;//扫描id
    /**
     * A photo path passed in by the launcher; setDatas compresses and inserts it.
     */
    private String cameraImgPath;//摄影图片路径

    /*网页*/
    private EditorFooterView editorFooter;//底部编辑栏
    private EditorWebView webEditor;//网页编辑器

    private LinearLayout layoutWeb;
    private EditText etRequ;//隐藏获取焦点框

    /******************图片处理***************************/
    private List<String> doodleImgs;
    /**
     * Replaced wholesale by every picker result and by each goCompress success; addPicture and
     * replacePicture read it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Saved by selectPhoto before opening the picker and read back in replacePicture when request
     * 910 returns.
     */
    private String selectImgId;//替换图片时选择前记下的图片id

    private MoreEditorView moreEditorView;//更多
    /******************更多浮窗**************************/
    private BasePopupView moreEditorPopupView;//更多浮窗
    /**
     * Reused for every info popup; onInfo fills it from the server data when loaded, otherwise
     * from local data.
     */
    private EditorInfoView editorInfoView;//笔记信息
    private BasePopupView infoPopupView;//笔记信息浮窗
    private BasePopupView editPopupView;//编辑图片浮窗
    private BasePopupView loginPopupView;//登录提示浮窗
    private BasePopupView networkPopupView;//网络提示浮窗
    private BasePopupView deletePopupView;//删除浮窗
    /**
     * Shown by onExportWord below Android 6.0.
     */
    private BasePopupView versionPopupView;//安卓Word导出版本弹窗提醒
    /******************数据库***************************/
    private DaoManager daoManager;
    /**
     * Stays null for a chapter with no local copy until handler case 2 finds the row by its new
     * id.
     */
    private Note note;//笔记对象
    private NoteEventMsg noteEventMsg;
    private NoteImageEventMsg noteImageEventMsg;
    private List<NoteImages> listNoteImages;//图片对象
    private OcrScan ocrScan;
    /**
     * True for 50 ms after a content update is posted, so inputHtml posts at most one update per
     * window.
     */
    private boolean noteUpdateStatus = false;//笔记更新状态
    /**
     * True for 1 s after a save is processed, so executeHtml drops repeated save requests in that
     * window.
     */
    private boolean noteSaveStatus = false;//笔记保存状态
    /**
     * 0 is a plain save, 1 saves and then closes (back key, home arrow, empty-note delete), and 3
     * is a share or JS-requested save. executeHtml reads it, then resets it to 0.
     */
    private int saveType = 0;//保存类型
    /**
     * Last HTML reported by the editor; export, delete and sendDelSave check it instead of
     * querying the web view.
     */
    private String currentHtml = "";//当前笔记内容
    /**
     * Cleared after each response or failure so a later reply is not credited to the wrong
     * request.
     */
    private String apiName = "";//接口名称
    /**
     * 1 marks the note private. onSee sets it before the server replies, and it is flipped back if
     * the privacy request fails.
     */
    private int see = 0;
    private String seeChapter = "seeChapter";
    /**
     * False until the editor confirms its HTML (setHtmlSuccess or the empty-note path). While
     * false, inputHtml and executeHtml ignore content, and setNoteUpload keeps retrying.
     */
    private boolean isSetHtml = false;
    /**
     * Shared by onSuccess and showToast; each call assigns a new Message before sending it.
     */
    private Message msg;
    private long chapterId;//章节ID
    private EditChapterBean editChapterBean;//章节对象
    private OcrTokenDataBean ocrTokenDataBean;//Ocrtoken
    /**
     * Set by the share menu item. It is cleared by the 5 s ISSHARENOTE timer, by any blocked share
     * path, or when SHARENOTE opens the preview.
     */
    private boolean isShare = false;
    private ChapterDelBean chapterDelBean;
    private WlBean wlBean;
    private ChapterSeeBean chapterSeeBean;//笔记隐私接口对象
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread. Every case below runs there, including replies sent from the OkHttp and
     * download threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISSPROGRESS://关闭loading
                    titleDisMiss();
                    break;
                // Hiding and unfocusing the helper field keeps it from taking focus back from the
                // web view.
                case EDITREQUESTFOCUS:
                    webEditor.requestFocus();
                    etRequ.setVisibility(View.GONE);
                    etRequ.setFocusable(false);
                    break;
                case SHOWTOAST:
                    ToastUtils.show(EditorActivity.this, msg.obj.toString());
                    break;
                case SETHTMLSUCCESS:
                    isSetHtml = true;
                    break;
                case ISSHARENOTE:
                    isShare = false;
                    break;
                // Preview needs a server chapter id, so unsynced notes only get the loading popup
                // dismissed.
                case SHARENOTE:
                    if (isShare) {
                        isShare = false;
                        if (chapterId > 0) {
                            intent = new Intent(EditorActivity.this, PreviewActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("title", "预览");
                            intent.putExtra("chapterId", chapterId);
                            intent.putExtra("noteId", noteId);
                            Jump(intent);
                        }
                        handler.sendEmptyMessageDelayed(DISSPROGRESS, 200);
                    }
                    break;
                // Runs 1 s after an OCR insert in onMessageEvent; until then, repeated 8011 events
                // for the same note are ignored.
                case SCAN_REQUEST://scan识别笔记
                    insertOcrNoteBool = false;
                    break;
                // Reply to editNoteDetails. Only stateCode 0 with data continues loading; every
                // other outcome ends with a toast and, except for the recycle-bin case, finish().
                case 1://获取章节信息
                    editChapterBean = (EditChapterBean) msg.obj;
                    if (editChapterBean != null) {
                        // Before choosing which HTML to show, the local row gets the server's
                        // title, title status, visibility and contents id through setSyncNote;
                        // SyncServiceChapter then chooses.
                        if (editChapterBean.getStateCode() == 0 && editChapterBean.getData() != null) {
                            //更新数据库
                            daoManager.setSyncNote(editChapterBean.getData().getId(), editChapterBean.getData().getTitleStatus(), editChapterBean.getData().getTitle(), editChapterBean.getData().getSee(), editChapterBean.getData().getContentsId());
                            SyncServiceChapter(editChapterBean.getData());
                            // Only a server value of 1 turns the switch on; otherwise see keeps
                            // its default 0.
                            if (editChapterBean.getData().getSee() == 1) {
                                see = 1;
                                moreEditorView.setSecretStatus(true);
                            }
                        } else if (editChapterBean.getStateCode() == 20003) {//笔记不存在
                            // 20003 (note deleted): posts event 8007 with the chapter id. The
                            // local row is archived to history and deleted only when it belongs to
                            // the signed-in user.
                            noteEventMsg = new NoteEventMsg();
                            noteEventMsg.setSyncId(chapterId);
                            noteEventMsg.setType(8007);
                            EventBus.getDefault().post(noteEventMsg);
                            if (note != null && note.getUserInfo() != null && note.getUserInfo().getUnionID().equals(UserContants.userBean.getUnionid())) {//如果下载有历史需要保存
                                daoManager.saveHistoryNote(note);
                                daoManager.deleteNote(note);
                            }
                            titleDisMiss();
                            ToastUtils.show(EditorActivity.this, "笔记已被删除");
                            finish();
                        } else if (editChapterBean.getStateCode() == 20008) {//移到回收站
                            // 20008 (moved to recycle bin): sendDelNote posts the delete event,
                            // saves and closes the screen.
                            titleDisMiss();
                            ToastUtils.show(EditorActivity.this, "笔记已被移到回收站");
                            sendDelNote();
                        } else {
                            // Any other state code shows the server's message and closes.
                            titleDisMiss();
                            ToastUtils.show(EditorActivity.this, editChapterBean.getMsg());
                            finish();
                        }
                    } else {
                        titleDisMiss();
                        ToastUtils.show(EditorActivity.this, "请求数据失败");
                        finish();
                    }
                    break;
                // Downloaded HTML, from either the OkHttp path in getHtml or the getFileHtml
                // request. This case depends on editChapterBean from case 1, because both download
                // paths start from SyncServiceChapter.
                case 2://获取笔记信息
                    wlBean = (WlBean) msg.obj;
                    if (wlBean != null) {
                        if (!StringUtils.isEmpty(wlBean.getHtml())) {
                            // syncLocal merges the server chapter and HTML into the local database
                            // and returns the local id; a value of 0 or less is treated as a
                            // failed sync.
                            noteId = daoManager.syncLocal(note, editChapterBean.getData(), wlBean.getHtml());//本地服务器同步数据库信息
                            //更新笔记
                            if (noteId > 0) {
                                // A chapter that had no local copy gets its Note loaded here using
                                // the id just returned.
                                if (note == null) {
                                    note = daoManager.findNote(noteId);
                                }
                                BackgroundService.noteId = noteId;
                            } else {
                                ToastUtils.show(EditorActivity.this, "数据请求失败");
                                finish();
                                return;
                            }
                            // The synced version is stored as a history snapshot before it is
                            // displayed.
                            daoManager.saveHistoryNote(note);
                            setHTML(note.getHtml());
                            sendEmptyMessageDelayed(DISSPROGRESS, 200);
                        } else {
                            titleDisMiss();
                            ToastUtils.show(EditorActivity.this, "数据丢失");
                            finish();
                        }
                    } else {
                        titleDisMiss();
                        ToastUtils.show(EditorActivity.this, "数据丢失");
                        finish();
                    }
                    break;
                // Reply to the privacy toggle. On a non-zero state or a null body, see is flipped
                // back and the switch reset: for example, a rejected change to 1 returns see to 0
                // and turns the switch off.
                case 3://笔记隐私
                    chapterSeeBean = (ChapterSeeBean) msg.obj;
                    if (chapterSeeBean != null) {
                        if (chapterSeeBean.getStateCode() == 0) {//更新成功
                            daoManager.setNoteSee(note, see);
                        } else {
                            ToastUtils.show(EditorActivity.this, chapterSeeBean.getMsg());
                            see = see == 1 ? 0 : 1;
                            moreEditorView.setSecretStatus(see == 0 ? false : true);
                        }
                    } else {
                        ToastUtils.show(EditorActivity.this, "保存失败");
                        see = see == 1 ? 0 : 1;
                        moreEditorView.setSecretStatus(see == 0 ? false : true);
                    }
                    break;
                // The server message is shown whatever the outcome; the local delete flow runs
                // only on stateCode 0.
                case 4://删除笔记
                    chapterDelBean = (ChapterDelBean) msg.obj;
                    if (chapterDelBean != null) {
                        ToastUtils.show(EditorActivity.this, chapterDelBean.getMsg());
                        if (chapterDelBean.getStateCode() == 0) {//删除笔记成功
                            sendDelNote();
                        }
                    }
                    break;
                // A valid token is cached in UserContants with the current time as its timestamp,
                // then onPermission is retried and now finds the token fresh.
                case 5://OcrToken
                    ocrTokenDataBean = (OcrTokenDataBean) msg.obj;
                    if (ocrTokenDataBean != null && ocrTokenDataBean.getStateCode() == 0 && ocrTokenDataBean.getData() != null) {
                        UserContants.ocrToken = ocrTokenDataBean.getData();
                        UserContants.ocrToken.setTimestamp(System.currentTimeMillis());
                        // Lifetime in ms, one hour shorter than the server's expire_in seconds;
                        // for example, expire_in 86400 gives (86400 − 3600) × 1000 = 82 800 000
                        // ms.
                        CommonUtils.OCR_EXPIRE_IN = ((UserContants.ocrToken.getExpire_in() - 3600) * 1000);
                        onPermission();
                    }
                    break;
                case INPUTNOTE://是否正在写入数据状态计时器
                    noteUpdateStatus = false;
                    break;
                case SAVENOTE://是否保存状态计时器
                    noteSaveStatus = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses between the local copy and a download. With no local note it always downloads;
     * otherwise it downloads only when the server's update time is more than 30 ahead of the local
     * one, in the units both timestamps share. For example, server 1000 and local 960 give 40 >
     * 30, so it downloads.
     */
    private void SyncServiceChapter(ChapterBean chapterBean) {
        if (note != null) {
            if (TimeUtils.dateToTimestamp(chapterBean.getUpdateTime()) - note.getUpdateTime() > 30) {//比较时间
                SyncHtmlToLocal(chapterBean);
            } else {
                // For a note whose sync status is 1, the current HTML is stored in
                // DaoManager.recordHtml before display.
                if (note.getSyncStatus() == 1) {//此篇章有过新建状态
                    DaoManager.recordHtml = note.getHtml();
                }
                setHTML(note.getHtml());
                handler.sendEmptyMessageDelayed(DISSPROGRESS, 200);
            }
        } else {
            SyncHtmlToLocal(chapterBean);
        }
    }

    /**
     * Does nothing unless the chapter carries file and base-URL data. The API client is pointed at
     * that base URL either way.
     */
    private void SyncHtmlToLocal(ChapterBean chapterBean) {
        if (chapterBean.getFile() != null && chapterBean.getFile().getBase_url() != null) {
            initOtherApi(chapterBean.getFile().getBase_url().getBaseUrl());
            // When the base URL contains a fixed host prefix, the file is fetched directly with
            // OkHttp; otherwise it goes through otherApiService, with the current time passed as
            // the extra argument.
            if (chapterBean.getFile().getBase_url().getBaseUrl().indexOf("http://api.notes.example/") > -1) {
                getHtml(chapterBean);
            } else {
                // apiName routes a reply whose body is not a WlBean to handler case 2.
                apiName = getFileHtml;
                sendParams(otherApiService.getFileHtml(chapterBean.getFile().getFileUrl(), System.currentTimeMillis()), 0);
            }
        }
    }

    /**
     * Fetches base URL + file URL with a plain GET. Both the success and failure callbacks deliver
     * message 2, so a failure reaches case 2 with a null obj and shows "数据丢失".
     */
    private void getHtml(ChapterBean chapterBean) {
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //新建一个Request对象
        Request request = new Request.Builder()
                .url(chapterBean.getFile().getBase_url().getBaseUrl() + chapterBean.getFile().getFileUrl())
                .get()
                .build();
        //发送异步请求，获取服务器返回的数据
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, which is why the results travel
        // through the handler rather than touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//数据获取失败
                Message msg = new Message();
                msg.what = 2;//获取笔记信息
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {//数据获取成功
                final Message msg = new Message();
                msg.what = 2;//获取笔记信息
                WlBean wlBean = new WlBean();
                // Reads the whole body as a string before any rewriting.
                String strHtml = response.body().string();
                // Each image source that HtmlUtils.getImgStr extracts is located, and the tag
                // around it is swapped for the editor's image markup from getImgHtml.
                List<String> listStr = HtmlUtils.getImgStr(strHtml);
                try {
                    for (int i = 0, size = listStr.size(); i < size; i++) {//替换元素源标签
                        int imgIndex = strHtml.indexOf(listStr.get(i));
                        // If an "<a" appears before the image, the span from it through the next
                        // "</a>" (+4 for its length) is replaced. Otherwise the span is the
                        // enclosing "<img" through the next ">".
                        int indexStart = strHtml.lastIndexOf("<a", imgIndex);
                        int indexEnd;
                        if (indexStart == -1) {
                            indexStart = strHtml.lastIndexOf("<img", imgIndex);
                            indexEnd = strHtml.indexOf(">", imgIndex) + 1;
                        } else {
                            indexEnd = strHtml.indexOf("</a>", imgIndex) + 4;
                        }
                        // String.replace swaps every occurrence of that span, so duplicate copies
                        // of the same tag are rewritten together.
                        strHtml = strHtml.replace(strHtml.substring(indexStart, indexEnd), getImgHtml(listStr.get(i)));
                    }
                    // Newlines are stripped after rewriting.
                    strHtml = strHtml.replaceAll("\n", "");
                } catch (Exception e) {
                    // Any exception during rewriting (for example a substring with a −1 index)
                    // replaces the whole content with an error div.
                    strHtml = "<div>数据错误</div>";
                } finally {
                    // The finally block always appends "<br>" and sends message 2, so the handler
                    // gets an answer whether or not rewriting succeeded.
                    wlBean.setHtml(strHtml + "<br>");
                    msg.obj = wlBean;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds the editor's image wrapper. The id is the file name between the last "/" before the
     * final dot and that dot: "dir/abc123.png" gives ids "img-div-abc123" and "img-abc123", with
     * alt "abc123".
     */
    private String getImgHtml(String path) {
        int suffixEnd = path.lastIndexOf(".");
        // A path with no dot makes suffixEnd −1 and substring throws; getHtml's catch handles
        // that.
        String imgId = path.substring(path.lastIndexOf("/", suffixEnd) + 1, suffixEnd);
        return "<div class=\"img-wap-cover paragraph\" id=\"img-div-" + imgId + "\"><img class=\"img-wap\" src=\"" + path
                + "\" id=\"img-" + imgId + "\" alt=\"" + imgId + "\"/></div>";
    }


    /*********************生命周期function************************/
    @Override
    public void setContentView() {
        // Registered before the layout is set, so the stop callback is in place for the whole life
        // of the screen.
        initBackgroundCallBack();
        setContentView(R.layout.activity_editor);
    }

    @Override
    public void initViews() {
        editorFooter = (EditorFooterView) findViewById(R.id.editorFooter);
        webEditor = (EditorWebView) findViewById(R.id.webEditor);
        layoutWeb = (LinearLayout) findViewById(R.id.layoutWeb);
        etRequ = (EditText) findViewById(R.id.etRequ);
        // The more and info popups are built once here and reused; the other popups are built on
        // demand.
        moreEditorView = new MoreEditorView(this);
        moreEditorPopupView = (BasePopupView) new XPopup.Builder(this)
                .asCustom(moreEditorView);
        editorInfoView = new EditorInfoView(this);
        infoPopupView = (BasePopupView)new XPopup.Builder(this)
                .asCustom(editorInfoView);
    }

    @Override
    public void initDatas() {
        // Launch extras are read before getDoodle runs, because getDoodle compares the doodle's
        // note id with noteId.
        cameraImgPath = getIntent().getStringExtra("cameraImgPath");//摄影图片路径
        noteId = getIntent().getLongExtra("noteId", 0);
        ocrScanId = getIntent().getLongExtra("ocrScanId", 0);
        chapterId = getIntent().getLongExtra("chapterId", 0);//章节ID
        // Global flags read by BackgroundService; onDestroy clears them again.
        BackgroundService.isEditor = true;
        // Clears DaoManager's static recordHtml and saveType for this editing session.
        DaoManager.recordHtml = "";
        DaoManager.saveType = 0;
        moreEditorView.setChapterId(chapterId);
        // Paired with unregister in onDestroy; onMessageEvent receives every posted event type.
        EventBus.getDefault().register(this);
        setBgColor();
        FileUtils.makeDirs(editorFilePath);
        FileUtils.makeDirs(cameraFilePath);
        FileUtils.makeDirs(editFilePath);
        daoManager = DaoManager.getInstance(this);
        // Doodle images in the launch intent are inserted only when their noteId matches this
        // note.
        getDoodle(getIntent());
        // With a chapter id, the local copy is looked up by sync id and a details request goes
        // out; handler cases 1 and 2 do the rest. Without one, the local note loads at once.
        if (chapterId > 0) {
            note = daoManager.findSyncNote(chapterId);
            if (note != null) {
                noteId = note.getId();
            }
            loadingPopupView.setTitle("数据请求中...");
            showTitleLoading();

            apiName = editNoteDetails;
            sendParams(apiAskService.editNoteDetails(chapterId), 0);
        } else {
            setNote();
        }
        // Can still be 0 here for a chapter with no local copy; handler case 2 updates it after
        // sync.
        BackgroundService.noteId = noteId;
        delWlCopy();
    }

    /**
     * 删除wl_copy文件夹
     */
    private void delWlCopy() {
        // Deletes only the plain files directly inside the wl_copy folder, on a new thread;
        // subfolders are left alone.
        File file = new File(WlUtils.wlCopyPath);
        if (file.exists() && file.isDirectory()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = file.listFiles();
                    if (files == null) return;
                    for (File f : files) {
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Without a positive noteId or a matching row, nothing is loaded. An empty note skips setHTML,
     * clears DaoManager.editAfterHtml, and marks the editor ready after 100 ms.
     */
    private void setNote() {
        if (noteId > 0) {
            note = daoManager.findNote(noteId);
            if (note != null) {
                if (!StringUtils.isEmpty(note.getHtml())) {
                    setHTML(note.getHtml());
                    //获取所有对象图片
                    listNoteImages = note.getNoteImages();
                    String imgUploadKey = "";
                    // Images with a local file but no remote image get setNoteUpload for their
                    // key; that call waits until the editor HTML is set.
                    for (int i = 0, len = listNoteImages.size(); i < len; i++) {
                        if (listNoteImages.get(i).getImage() == null && listNoteImages.get(i).getLocalImage() != null) {
                            imgUploadKey = listNoteImages.get(i).getKey();
                            setNoteUpload(imgUploadKey);
                        }
                    }
                } else {
                    DaoManager.editAfterHtml = "";
                    handler.sendEmptyMessageDelayed(SETHTMLSUCCESS, 100);
                }
            }
        }
    }

    private String backgroundColor;

    /**
     * Theme colour for the upload progress overlay. The last six characters of the colour string
     * get a "#": "#ff313236" becomes "#313236". Strings shorter than 7 characters, or any lookup
     * error, fall back to "#313236".
     */
    private void setBgColor() {
        try {
            backgroundColor = getString(SharedUtils.getThemeColor(this));
            if (StringUtils.isEmpty(backgroundColor) || backgroundColor.length() < 7) {
                backgroundColor = "#313236";
            } else {
                backgroundColor = "#" + backgroundColor.substring(backgroundColor.length() - 6);
            }
        } catch (Exception e) {
            backgroundColor = "#313236";
        }
    }

    @Override
    public void setDatas() {
        // A camera image passed in at launch is compressed and then inserted through addPicture.
        if (!StringUtils.isEmpty(cameraImgPath)) {
            goCompress(cameraImgPath);
        }
        if (ocrScanId > 0) {
            setOcrScanHtml();
        }
        // Focus is given to the keyboard only when nothing is pending insertion and the note
        // exists with either empty HTML, or empty text and no "<img".
        if (StringUtils.isEmpty(cameraImgPath) && ocrScanId == 0 && (doodleImgs == null || doodleImgs.size() == 0) && note != null && (StringUtils.isEmpty(note.getHtml()) || (StringUtils.isEmpty(note.getDesc()) && note.getHtml().toLowerCase().indexOf("<img") < 0))) {
            Log.e("requestFocus", "requestFocus");
            // The hidden EditText takes focus first to raise the keyboard; EDITREQUESTFOCUS hands
            // focus to the web view 800 ms later. The early return skips the footer menu height
            // setup.
            etRequ.requestFocus();
            handler.sendEmptyMessageDelayed(EDITREQUESTFOCUS, 800);
            return;
        } else {
            etRequ.setVisibility(View.GONE);
            etRequ.setEnabled(false);
        }
        if (editorFooter != null) {
            // Sizes the footer menu to the keyboard height stored by the layout listener.
            editorFooter.setMenuHeight(SharedUtils.getSoftHeight(this));
        }
    }

    //ocr添加文本和图片
    private void setOcrScanHtml() {
        // The OCR scan replaces the whole document when its text is HTML, or is inserted as text
        // with type 1. The event-driven insert in onMessageEvent uses insertHTML and type 0
        // instead.
        ocrScan = daoManager.findOcrScan(ocrScanId);
        if (ocrScan != null && !StringUtils.isEmpty(ocrScan.getDesc())) {
            if (HtmlUtils.isHtml(ocrScan.getDesc())) {
                setHTML(ocrScan.getDesc());
            } else {//普通字符串
                insertText(ocrScan.getDesc(), 1);
            }
        }
    }

    @Override
    public void setListener() {
        // Registers this activity to receive the editor's JavaScript callbacks.
        JsCallbackReceiver.create().setEditCallback(this);
        editorFooter.setFooterListener(this);
        moreEditorView.setMoreListener(this);
        // Keyboard height detection runs on every global layout pass of the web container.
        layoutWeb.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {//返回保存
            // executeHtml reads saveType when the editor returns the HTML, so saveType must be set
            // before the request; 1 makes it close the screen after saving.
            saveType = 1;
            webEditor.getHtml("saveHtml");
        } else if (itemId == R.id.action_more) {//更多
            // A gap over 200 px means the keyboard is up, so it is hidden before the popup opens.
            if (heightDif > 200) {
                hideInput();
            }
            if (moreEditorPopupView != null) {
                moreEditorPopupView.show();
            }
        } else if (itemId == R.id.action_share) {//分享
            isShare = true;
            saveType = 3;
            webEditor.getHtml("saveHtml");
        }
        return true;
    }

    /**
     * Last measured gap between the root view's bottom and the visible frame; above 250 it is
     * treated as keyboard height.
     */
    private int heightDif = 0;//软件盘高度
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Visible-frame measurement: the visible area's bottom compared with the root view's
            // height.
            Rect r = new Rect();

            layoutWeb.getWindowVisibleDisplayFrame(r);

            int heightDiffer = layoutWeb.getRootView().getHeight() - r.bottom;

            // A gap over 250 px is taken as the keyboard. Only the first keyboard pass after a
            // non-keyboard pass stores a height. For example, root 2400, visible bottom 1500 and
            // bottomHeight 120 store 900 − 120 = 780.
            if (heightDiffer > 250) {//是键盘高度
                // Called on every keyboard layout pass, including repeats.
                removeEdit();
                if (heightDif > 250) {//两次都是键盘高度
                    return;
                }
                SharedUtils.setSoftHeight(EditorActivity.this, heightDiffer - bottomHeight);
                setSoftHeight();
            } else {//非键盘高度
                // Small gaps are remembered as the bar height to subtract from a later keyboard
                // measurement.
                bottomHeight = heightDiffer;
            }
            heightDif = heightDiffer;
        }
    };

    /*************************menu编辑键盘框*********************************/
    //1、调取键盘
    @Override
    public void setKeyBoard(int type) {
        // Type 1 fixes the editor height before hiding the keyboard, so the web view keeps its
        // size while the keyboard goes away. Other types toggle the keyboard and release the fixed
        // height 600 ms later.
        if (type == 1) {
            lockHeight();
            hideInput();
        } else {
            toggleInput();
            unLockHeight();
        }
    }

    /**
     * The formatting callbacks from here down to setBackgroundColor keep no state; each forwards
     * directly to the web editor.
     */
    @Override
    public void undo() {
        webEditor.undo();
    }

    @Override
    public void redo() {
        webEditor.redo();
    }

    @Override
    public void setBold() {
        webEditor.setBold();
    }

    @Override
    public void setItalic() {
        webEditor.setItalic();
    }

    @Override
    public void setUnderline() {
        webEditor.setUnderline();
    }

    @Override
    public void setStrikeThrough() {
        webEditor.setStrikeThrough();
    }

    @Override
    public void setFontSize(int type) {
        webEditor.setFontSize(type);
    }

    @Override
    public void setTextColor(String type) {
        webEditor.setTextColor(type);
    }

    @Override
    public void setJustifyLeft() {
        webEditor.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() {
        webEditor.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() {
        webEditor.setJustifyRight();
    }

    @Override
    public void setOrderedList() {
        webEditor.setOrderedList();
    }

    @Override
    public void setUnorderedList() {
        webEditor.setUnorderedList();
    }

    @Override
    public void setIndent() {
        webEditor.setIndent();
    }

    @Override
    public void setOutdent() {
        webEditor.setOutdent();
    }

    @Override
    public void setTodo() {
        webEditor.setTodo();
    }

    @Override
    public void setBackgroundColor() {
        webEditor.setBackgroundColor();
    }


/*****************************菜单事件*****************************************/


    //导出笔记
    private void exportDoc(final int type) {
        // Export needs a signed-in VIP user and a note with text or at least one "<img".
        if (UserContants.userBean == null) {
            login();
            return;
        }
        if (!isVip()) {
            vipDialog(VipRechargeActivity.class, "此功能VIP用户独享", "_E");
            return;
        }
        if (StringUtils.isEmpty(HtmlUtils.HtmlToStr(currentHtml)) && currentHtml.toLowerCase().indexOf("<img") < 0) {//内容为空
            ToastUtils.show(this, "笔记内容为空！");
            return;
        }
        // exporting blocks repeat taps until the delayed runnable has opened the preview.
        if (exporting)
            return;
        exporting = true;
        loadingPopupView.setTitle("保存笔记中...");
        showTitleLoading();
        saveType = 0;
        // Content is flushed with "inputHtml" (saveType 0), and the preview opens 600 ms later so
        // the update has time to be stored first.
        webEditor.getHtml("inputHtml");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                intent = new Intent(EditorActivity.this, PreviewActivity.class);
                intent.putExtra("type", type);
                // Type 1 is Word, 2 is image, 3 is PDF; anything else gets the plain preview
                // title.
                intent.putExtra("title", type == 3 ? "导出PDF" : type == 1 ? "导出Word" : type == 2 ? "导出图片" : "预览");
                intent.putExtra("noteId", noteId);
                intent.putExtra("chapterId", chapterId);
                Jump(intent);
                exporting = false;
                if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
                    moreEditorPopupView.dismiss();
                }
            }
        }, 600);
        // The loading popup closes after 1 s, independently of the 600 ms preview launch.
        handler.sendEmptyMessageDelayed(DISSPROGRESS, 1000);
    }


    //6、笔记历史
    @Override
    public void onHistory() {
        // Requires sign-in and network. The history screen opens with SCAN_REQUEST, and a restore
        // comes back in onActivityResult with result code SCAN_REQUEST.
        if (UserContants.userBean == null) {//登录提示
            login();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }
        if (note != null) {
            intent = new Intent(EditorActivity.this, HistoryNoteActivity.class);
            intent.putExtra("noteId", note.getId());
            intent.putExtra("type", 2);
            Jump(intent, SCAN_REQUEST);
        } else {
            ToastUtils.show(this, "此笔记暂无本地历史");
        }
        if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
            moreEditorPopupView.dismiss();
        }
    }

    /*************************提示*************************/
    private void login() {
        // During a save-and-exit (saveType 1) the cancel button reads "放弃" and discards the note
        // through giveUp; otherwise it simply closes the prompt. onCancel tests the label string
        // to tell the two apart.
        final String cancel = saveType == 1 ? "放弃" : "取消";
        loginPopupView = (BasePopupView) new XPopup.Builder(EditorActivity.this)
                .asConfirm("登录提示", "您未登录，请先进行登录", cancel, "去登录",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Jump(LoginActivity.class);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                if (cancel.equals("放弃")) {
                                    giveUp();
                                }
                            }
                        }, false);
        loginPopupView.show();
        hideInput();
    }

    /**
     * Posts type 8005 for this note id, then closes without saving.
     */
    private void giveUp() {
        noteEventMsg = new NoteEventMsg();
        noteEventMsg.setType(8005);
        noteEventMsg.setNoteId(noteId);
        EventBus.getDefault().post(noteEventMsg);
        finish();
    }

    /**
     * Built on first use and reused after that.
     */
    private void showNoNetWork() {
        if (networkPopupView != null) {
            networkPopupView.show();
            return;
        }
        networkPopupView = (BasePopupView) new XPopup.Builder(this)
                .asConfirm("网络异常", "请保持网络畅通！",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        });
        networkPopupView.show();
    }

    /**
     * initApi runs each time the base class calls ResumeDatas.
     */
    @Override
    public void ResumeDatas() {
        initApi();
    }

    /*************************js call*******************************/
    //JS更新笔记内容
    @Override
    public void inputHtml(final String html) {
        // Ignored until the editor has confirmed its HTML, so the initial load is not echoed back
        // as an edit.
        if (!isSetHtml)
            return;
        // Updated even inside the throttle window, so export and delete checks always see the
        // newest HTML.
        currentHtml = html;
        if (noteUpdateStatus)
            return;
        // Posts type 8001 with the HTML and note id from a new thread. A second call within 50 ms
        // updates currentHtml only; for example, calls 20 ms apart post once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NoteEventMsg noteEventMsg = new NoteEventMsg();
                noteEventMsg.setType(8001);
                noteEventMsg.setHtml(html);
                noteEventMsg.setNoteId(noteId);
                EventBus.getDefault().post(noteEventMsg);
            }
        }).start();
        noteUpdateStatus = true;
        handler.sendEmptyMessageDelayed(INPUTNOTE, 50);
    }

    //设置笔记内容成功
    @Override
    public void setHtmlSuccess(String html) {
        this.currentHtml = html;
        // isSetHtml turns true 300 ms after the editor confirms, through SETHTMLSUCCESS.
        handler.sendEmptyMessageDelayed(SETHTMLSUCCESS, 300);
    }

    /**
     * One main-thread subscriber for all event types; it dispatches on the runtime class, and most
     * events are ignored unless they carry this note's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object msg) {
        if (msg instanceof OcrScanEventMsg) {
            OcrScanEventMsg ocrScanEventMsg = (OcrScanEventMsg) msg;
            if (ocrScanEventMsg == null)
                return;
            if (ocrScanEventMsg.getNoteId() != noteId)
                return;
            if (ocrScanEventMsg.getType() == 8011) {//关联笔记
                // insertOcrNoteBool lets only one 8011 insert through until the SCAN_REQUEST
                // message clears it 1 s later.
                if (!insertOcrNoteBool) {//防止重复插入
                    insertOcrNoteBool = true;
                    ocrScan = daoManager.findOcrScan(ocrScanEventMsg.getOcrScanId());
                    if (ocrScan != null && !StringUtils.isEmpty(ocrScan.getDesc())) {
                        if (HtmlUtils.isHtml(ocrScan.getDesc())) {
                            insertHTML(ocrScan.getDesc());
                        } else {
                            insertText(ocrScan.getDesc(), 0);
                        }
                    }
                    handler.sendEmptyMessageDelayed(SCAN_REQUEST, 1000);
                }
            }
        } else if (msg instanceof QiniuEventMsg) {
            QiniuEventMsg qiniuEventMsg = (QiniuEventMsg) msg;
            // Upload events with no key, or with a key containing ".wl", are ignored; the rest
            // update the matching image in the editor.
            if (qiniuEventMsg == null || StringUtils.isEmpty(qiniuEventMsg.getKey()) || qiniuEventMsg.getKey().indexOf(".wl") > -1)
                return;
            if (qiniuEventMsg.getType() == 8014) {//上传失败
                setUploadFail(qiniuEventMsg.getKey());
                showToast("请检查网络");
            } else if (qiniuEventMsg.getType() == 8015) {//上传进度
                // The backgroundColor from setBgColor is passed as the progress overlay colour.
                setUploadProgress(qiniuEventMsg.getKey(), qiniuEventMsg.getPercent(), backgroundColor);
            }

        } else if (msg instanceof NoteSaveEventMsg) {
            NoteSaveEventMsg noteSaveEventMsg = (NoteSaveEventMsg) msg;
            if (noteSaveEventMsg == null)
                return;
            if (noteSaveEventMsg.getNoteId() != noteId)
                return;
            switch (noteSaveEventMsg.getType()) {
                case 8003://保存笔记
                    // The success toast is shown only while the editor is active and no share is
                    // pending.
                    if (BackgroundService.isEditor && !isShare) {
                        ToastUtils.show(EditorActivity.this, "保存成功");
                    }
                    // For a note created here, chapterId is adopted from the saved row once it has
                    // a sync id, which makes tag editing and the share preview available.
                    if (chapterId <= 0) {
                        note = daoManager.findNote(noteId);
                        if (note.getSyncId() > 0) {
                            chapterId = note.getSyncId();
                            moreEditorView.setChapterId(chapterId);
                        }
                    }
                    // A share-triggered save continues 200 ms later in the SHARENOTE case.
                    if (isShare) {
                        handler.sendEmptyMessageDelayed(SHARENOTE, 200);
                    }
                    break;
                case 8007://删除笔记
                    ToastUtils.show(EditorActivity.this, "此篇笔记已被其他机器删除");
                    finish();
                    break;
                case 8006:
                    break;
            }

        }

    }

    /*****************************下面开始请求api********************************/
    //1、平台图像处理Api
    private boolean insertOcrNoteBool = false;

    /**
     * Opens the OCR scanner when a token with a URL is cached and is younger than OCR_EXPIRE_IN
     * ms. Otherwise it requests a token, and handler case 5 calls this method again.
     */
    @Override
    protected void onPermission() {
        if (UserContants.ocrToken != null && !StringUtils.isEmpty(UserContants.ocrToken.getGeneral_basic_url()) && System.currentTimeMillis() - UserContants.ocrToken.getTimestamp() <= CommonUtils.OCR_EXPIRE_IN) {
            intent = new Intent(this, ScanOcrActivity.class);
            intent.putExtra("scanType", 1);
            // With no local note, contentsId 1 is sent.
            intent.putExtra("contentsId", note != null ? note.getContentsId() : 1L);
            intent.putExtra("noteId", noteId);
            Jump(intent, SCAN_REQUEST);
        } else {//access_token失效 重新获取token
            getOcrToken(1);
        }
    }


    /**
     * The type value is passed through to sendParams as the request type.
     */
    private void getOcrToken(int type) {//获取平台ACCESS_TOKEN
        sendParams(apiAskService.ocrToken(), type);
    }

    @Override
    public void onSuccess(retrofit2.Response response, int type) {
        super.onSuccess(response, type);
        // A new Message starts with what = 0; the instanceof chain sets codes 1–5.
        msg = new Message();
        if (response.body() instanceof EditChapterBean) {
            msg.what = 1;
        } else if (response.body() instanceof WlBean) {
            msg.what = 2;
        } else if (response.body() instanceof ChapterSeeBean) {
            msg.what = 3;
        } else if (response.body() instanceof ChapterDelBean) {
            msg.what = 4;
        } else if (response.body() instanceof OcrTokenDataBean) {
            msg.what = 5;
        }
        msg.obj = response.body();
        // A body that matched none of the checked types is routed by apiName instead: for example,
        // a getFileHtml reply whose body is not a WlBean is still handled as case 2.
        if (msg.what == 0) {
            if (apiName.equals(getFileHtml)) {
                msg.what = 2;
            } else if (apiName.equals(editNoteDetails)) {
                msg.what = 1;
            } else if (apiName.equals(seeChapter)) {
                msg.what = 3;
            }
        }
        handler.sendMessage(msg);
        apiName = "";
    }

    @Override
    public void onFailure(String msgStr, int type) {
        super.onFailure(msgStr, type);
        // Failing to load the details or the HTML file closes the screen. A failed privacy change
        // reverts see and the switch, as in handler case 3.
        if (apiName.equals(editNoteDetails)) {
            ToastUtils.show(this, "请求数据失败");
            finish();
        } else if (apiName.equals(getFileHtml)) {
            ToastUtils.show(this, "请求数据失败");
            finish();
        } else if (apiName.equals(seeChapter)) {
            ToastUtils.show(this, "保存失败");
            see = see == 1 ? 0 : 1;
            moreEditorView.setSecretStatus(see == 0 ? false : true);
        }

        apiName = "";
    }

    /** 更多*/
    //显示安卓版本提示弹窗
    private void verDialog() {
        // Informational only; the confirm button does nothing.
        versionPopupView = (BasePopupView) new XPopup.Builder(this).asConfirm("系统提醒", "当前手机系统版本过低，请升级系统到含android 6.0以上使用",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
        versionPopupView.show();
    }

    //notify更新笔记状态事件
    private void sendDelNote() {
        // Event 8004 names the note by its local id when one exists, otherwise by chapter id.
        // setMiddenContents receives the same event object.
        NoteEventMsg noteEventMsg = new NoteEventMsg();
        noteEventMsg.setType(8004);
        if (noteId > 0) {
            noteEventMsg.setNoteId(noteId);
        } else {
            noteEventMsg.setSyncId(chapterId);
        }
        EventBus.getDefault().post(noteEventMsg);
        daoManager.setMiddenContents(noteEventMsg);
        // sendDelSave always calls finish(), so every delete path closes the editor.
        sendDelSave();
    }

    private void sendDelSave() {
        // With a local note, a type 8003 save (saveType 3) is posted with the last known HTML
        // before closing.
        if (note != null) {//更新导出信息、分享信息
            NoteEventMsg noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8003);
            noteEventMsg.setSaveType(3);
            noteEventMsg.setNoteId(noteId);
            noteEventMsg.setHtml(currentHtml);
            EventBus.getDefault().post(noteEventMsg);
        }
        finish();
    }

    protected void onPause() {
        super.onPause();
        // Restores the footer and returns the web view to weighted height (0 height, weight 1)
        // when leaving.
        editorFooter.initSet();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webEditor.getLayoutParams();
        linearParams.height = 0;
        linearParams.weight = 1;
    }

    //设置键盘栏大小
    private void setSoftHeight() {
        // Re-sizes the footer menu to the newly stored keyboard height, then releases any fixed
        // editor height.
        editorFooter.initSet();
        editorFooter.setMenuHeight(SharedUtils.getSoftHeight(this));
        unLockHeight();
    }

    //延时恢复编辑器自适应高度
    public void unLockHeight() {
        // After 600 ms the web view goes back to height 0 with weight 1, so it fills the remaining
        // space again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webEditor.getLayoutParams();
                linearParams.height = 0;
                linearParams.weight = 1;
            }
        }, 600);
    }

    //固定编辑器高度
    public void lockHeight() {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webEditor.getLayoutParams();
        // Without a keyboard (gap under 250), the candidate is the current height minus the
        // keyboard height. The current height is kept if screen height minus twice the keyboard
        // height is at least the candidate. For example, screen 2400, keyboard 800, view 1600:
        // candidate 800, 2400 − 1600 = 800, so it stays 1600. With view 2000: candidate 1200 >
        // 800, so 1200.
        if (heightDif < 250) {
            int height = webEditor.getHeight() - SharedUtils.getSoftHeight(this);
            if (BaseApplication.height - SharedUtils.getSoftHeight(this) * 2 >= height) {
                linearParams.height = webEditor.getHeight();
            } else {
                linearParams.height = height;
            }
        } else {
            linearParams.height = webEditor.getHeight();
        }
        // Weight 0 lets the fixed height apply in the LinearLayout.
        linearParams.weight = 0;
    }

    /*******************************activityResults*************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results carry picker, replace, doodle and image-edit data. History restores arrive
        // with result code SCAN_REQUEST instead of RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 covers both camera and gallery inserts.
                case 188://图片选择
                    if (data == null)
                        return;
                    selectList = PictureSelector.obtainSelectorList(data);
                    addPicture();
                    break;
                // 910 returns from the picker opened through the "替换图片" choice; selectImgId names
                // the image being replaced.
                case 910://替换图片
                    replacePicture(data);
                    break;
                case DOODLE_REQUEST://图片涂鸦
                    if (data == null)
                        return;
                    getDoodle(data);
                    break;
                case EDITIMAGE_REQUEST://编辑完图片页面返回
                    handleEditorImage(data);
                    break;
            }
        } else {
            if (requestCode == SCAN_REQUEST && resultCode == SCAN_REQUEST) {//恢复历史
                if (data != null) {//有历史笔记信息从历史传来
                    long hisNoteId = data.getLongExtra("historyNoteId", 0);
                    if (hisNoteId > 0) {
                        HistoryNote historyNote = daoManager.findHistoryNote(hisNoteId);
                        if (historyNote != null) {
                            loadingPopupView.setTitle("数据正在恢复中...");
                            showTitleLoading();
                            // Edits are ignored until the editor confirms the restored HTML.
                            isSetHtml = false;
                            setHTML(historyNote.getHtml());
                            // The current version is saved to history before the restore
                            // overwrites it, so it can itself be restored later.
                            daoManager.saveHistoryNote(note.getId(), note.getSyncId());//保存本地历史
                            daoManager.recoveryNote(hisNoteId, note.getId());//恢复本地数据
                            handler.sendEmptyMessageDelayed(DISSPROGRESS, 1000);
                        }
                    }
                }
            }
        }
    }

    /**************成功后事件*****************************/
    //编辑完图片页面返回
    private void handleEditorImage(Intent data) {
        // Only an actually edited image is swapped. It gets a fresh key in the editor and is
        // posted as a new note image.
        if (data.getBooleanExtra("image_is_edit", false)) {
            String key = KeyUtils.getKey();
            String imgId = data.getStringExtra("imgId");
            String newPath = data.getStringExtra("compress_output");
            setImage(newPath, imgId, key);
            executeDelImg(imgId);
            addNoteImage(key, newPath);
        }
    }

    //图片涂鸦图片数组传输
    private void getDoodle(Intent data) {
        // Used with both the launch intent and the doodle result. Images are inserted only when
        // the doodle's note id equals noteId, each after compression.
        long doodleNoteId = data.getLongExtra("noteId", 0);
        doodleImgs = data.getStringArrayListExtra("doodleImgs");
        if (doodleImgs != null && doodleImgs.size() > 0 && doodleNoteId == noteId) {
            for (int i = 0, len = doodleImgs.size(); i < len; i++) {
                goCompress(doodleImgs.get(i));
            }
        }
    }

    //替换编辑器图片
    private void replacePicture(Intent data) {
        // Only the first picked item is used. Its path is tried in order: the compressed path,
        // then the sandbox path on Android 10+, or the original path on earlier versions.
        selectList = PictureSelector.obtainSelectorList(data);
        String imgId = selectImgId;
        String key = KeyUtils.getKey();
        if (selectList != null && selectList.size() > 0) {
            Iterator<LocalMedia> iterator = selectList.iterator();
            if (iterator.hasNext()) {//只取第一张
                LocalMedia media = iterator.next();
                String path = media.getCompressPath();
                if (StringUtils.isEmpty(path)) {
                    if (SdkVersionUtils.isQ()) {
                        if (!StringUtils.isEmpty(media.getSandboxPath())) {
                            path = media.getSandboxPath();
                        }
                    } else {
                        if (!StringUtils.isEmpty(media.getPath())) {
                            path = media.getPath();
                        }
                    }
                }
                // When no usable path is found, the editor and database are left unchanged.
                if (!StringUtils.isEmpty(path)) {
                    setImage(path, imgId, key);
                    executeDelImg(imgId);
                    addNoteImage(key, path);
                }
            }
        }
    }

    //添加图片
    private void addPicture() {
        // Each picked image gets its own key, is inserted with type 1, and is posted as a note
        // image.
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                String key = KeyUtils.getKey();
                String path = media.getCompressPath();
                if (StringUtils.isEmpty(path)) {
                    if (SdkVersionUtils.isQ()) {
                        if (!StringUtils.isEmpty(media.getSandboxPath())) {
                            path = media.getSandboxPath();
                        }
                    } else {
                        if (!StringUtils.isEmpty(media.getPath())) {
                            path = media.getPath();
                        }
                    }
                }
                if (!StringUtils.isEmpty(path)) {
                    insertImage(path, key, 1);//添加img标签
                    addNoteImage(key, path);
                }
            }
        }
    }

    //添加图片
    private void addNoteImage(String key, String path) {
        // Type 8012 carries the note id, local file path and key for the new image.
        noteImageEventMsg = new NoteImageEventMsg();
        noteImageEventMsg.setType(8012);
        noteImageEventMsg.setNoteId(noteId);
        noteImageEventMsg.setImgPath(path);//文件图片地址
        noteImageEventMsg.setKey(key);//文件key
        EventBus.getDefault().post(noteImageEventMsg);
    }

    /**
     * Compresses a single file into editorFilePath; files under 100 KB are not compressed. The
     * result reuses addPicture through a one-item selectList, which replaces any earlier
     * selection.
     */
    private void goCompress(final String path) {
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(editorFilePath)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path);
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String source, File file) {
                        if (file != null) {//删除原始图片
                            // The source file is deleted only when compression produced a new file
                            // and the source path contains "org.privevio". Files elsewhere are
                            // left in place.
                            if (!file.getAbsolutePath().equals(path) && path.indexOf("org.privevio") > -1) {
                                FileUtils.deleteFile(path);
                            }
                            // selectList is rebuilt so addPicture inserts only the compressed
                            // file.
                            selectList = new ArrayList<>();
                            LocalMedia media = new LocalMedia();
                            media.setCompressPath(file.getAbsolutePath());
                            selectList.add(media);
                            addPicture();
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        // On failure the image is not inserted; only the stack trace is printed.
                        e.printStackTrace();
                    }
                }).launch();
    }

    /**
     * 选图、拍照结果压缩到 editorFilePath，小于 60kb 的图片不压缩
     */
    private CompressFileEngine editorCompressEngine() {
        // Picker compression engine. Each source gets a callback with its compressed path, or null
        // when that source fails.
        return new CompressFileEngine() {
            @Override
            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                Luban.with(context).load(source).ignoreBy(60).setTargetDir(editorFilePath)
                        .setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                call.onCallback(source, null);
                            }
                        }).launch();
            }
        };
    }

    /****************************camera 识别 涂鸦 选择的跳转*************************************/
    @Override
    public void onCamera() {//拍照
        // Results come back as request 188 and follow the same addPicture path as gallery picks.
        PictureSelector.create(EditorActivity.this)
                .openCamera(SelectMimeType.ofImage())
                .setOutputCameraDir(cameraFilePath)// 自定义拍照保存路径,当前app目录下
                .setCompressEngine(editorCompressEngine())//图片压缩后输出目录
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .forResultActivity(188);
    }

    //ocr图片识别
    @Override
    public void onScan() {
        // Only requests permissions here; the OCR flow continues in onPermission.
        initPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    //涂鸦
    @Override
    public void onDraw() {
        // The doodle screen receives noteId, and getDoodle checks it when DOODLE_REQUEST returns.
        intent = new Intent(this, DoodleActivity.class);
        intent.putExtra("doodleType", 1);
        intent.putExtra("noteId", noteId);
        Jump(intent, DOODLE_REQUEST);
    }

    @Override
    public void selectPhoto(int code, int model, String imgId, boolean isCamera) {
        // The picker allows 1–5 images in the given selection mode. The code is 188 for inserting
        // and 910 for replacing, and imgId is kept for replacePicture.
        selectImgId = imgId;
        PictureSelector.create(EditorActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.getInstance())
                .setMaxSelectNum(5)
                .setMinSelectNum(1)
                .setImageSpanCount(3)
                .setSelectionMode(model)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isDisplayCamera(isCamera)
                .isSelectZoomAnim(true)
                .setOutputCameraDir(cameraFilePath)// 自定义拍照保存路径,当前app目录下
                .setCompressEngine(editorCompressEngine())//图片压缩后输出目录
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .isGif(false)
                .isOpenClickSound(false)
                .forResult(code);
    }

    @Override
    public void insertImage(String url, String imgId, int type) {
        // imgId is used as both the element id and the second id argument.
        webEditor.insertImage(url, imgId, imgId, type);
    }

    @Override
    public void removeEdit() {
        webEditor.removeEdit();
    }

    @Override
    public void getHtml(String type) {
        // Editor-initiated HTML requests are saved as type 3.
        saveType = 3;
        webEditor.getHtml(type);
    }

    @Override
    public void setImage(String path, String imgId, String newImgId) {
        webEditor.setImage(path, imgId, newImgId);
    }

    @Override
    public void setHTML(final String html) {
        // WebView methods must run on the UI thread, so the call is posted there whichever thread
        // calls setHTML.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webEditor.setHTML(html);
            }
        });
    }

    //插入HTML
    @Override
    public void insertHTML(String html) {
        webEditor.insertHTML(html);
    }

    @Override
    public void insertText(String html, int type) {
        webEditor.insertText(html, type);
    }

    @Override
    public void setUploadProgress(String id, double num, String color) {
        // The percent is multiplied by 100 before reaching the editor, so 0.42 becomes 42.
        webEditor.setUploadProgress(id, num * 100, color);
    }

    @Override
    public void removeProgress() {
        webEditor.removeProgress();
    }

    @Override
    public void setUploadFail(String id) {
        webEditor.setUploadFail(id);
    }

    @Override
    public void setNoteUpload(final String id) {
        // Before the editor's HTML is set, the call retries every 150 ms with no limit until
        // isSetHtml turns true.
        if (isSetHtml) {
            webEditor.setNoteUpload(id);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNoteUpload(id);
                }
            }, 150);
        }
    }

    @Override
    public void executeDelImg(String imgId) {

    }

    @Override
    public void executeCallback(final String params) {
        // JavaScript callbacks arrive off the UI thread, so the footer update is posted to it.
        // Empty status strings are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(params))
                    return;
                if (editorFooter != null)
                    editorFooter.setEditStatus(params);
            }
        });
    }

    @Override
    public void executeEditImg(final ImgEditBean imgEditBean) {
        // Option 0 opens the image editor; any other choice starts a single-image replace (request
        // 910) with the camera allowed.
        editPopupView = (BasePopupView) new XPopup.Builder(this)
                .asCenterList("编辑图片", new String[]{"编辑图片", "替换图片"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (position == 0) {
                            goEditPicture(imgEditBean);
                        } else {
                            selectPhoto(910, 1, imgEditBean.getId(), true);
                        }
                    }
                });
        editPopupView.show();
    }

    /**
     * Source order: a stored local file is edited directly; a database record without one is
     * downloaded when its URL is http(s). Without a record, a data:image URI is decoded to a JPEG
     * and an http(s) URL is downloaded; anything else shows a format error.
     */
    private void goEditPicture(ImgEditBean imgEditBean) {
        NoteImages noteImages = daoManager.findNoteImage(imgEditBean.getId());
        if (noteImages != null) {
            if (noteImages.getLocalImage() != null) {
                JumpEdit(noteImages.getLocalImage().getImgUrl(), imgEditBean.getId());
            } else {
                if (imgEditBean.getImgUrl().toLowerCase().trim().startsWith("http://") || imgEditBean.getImgUrl().toLowerCase().trim().startsWith("https://")) {
                    saveImage(imgEditBean);
                } else {
                    showToast("图片格式错误");
                }
            }
        } else {
            if (!StringUtils.isEmpty(imgEditBean.getImgUrl())) {
                if (imgEditBean.getImgUrl().toLowerCase().trim().startsWith("data:image/")) {//保存本地,跳到编辑页面
                    String imgPath = editorFilePath + KeyUtils.getKey() + ".jpeg";
                    try {
                        FileUtils.makeDirs(imgPath);
                        // Everything after the first comma of the data URI is Base64-decoded and
                        // written to a new JPEG named by a fresh key.
                        byte[] bytes = Base64.decode(imgEditBean.getImgUrl().substring(imgEditBean.getImgUrl().indexOf(",") + 1), Base64.DEFAULT);
                        FileOutputStream fos = new FileOutputStream(new File(imgPath));
                        fos.write(bytes);
                        fos.close();
                        // The editor opens only if the file exists after writing; a write or
                        // decode exception shows the same format error.
                        if (FileUtils.isFileExist(imgPath)) {
                            JumpEdit(imgPath, imgEditBean.getId());
                        } else {
                            showToast("图片格式错误");
                        }
                    } catch (Exception e) {
                        showToast("图片格式错误");
                    }
                } else if (imgEditBean.getImgUrl().toLowerCase().trim().startsWith("http://") || imgEditBean.getImgUrl().toLowerCase().trim().startsWith("https://")) {
                    saveImage(imgEditBean);
                } else {
                    showToast("图片格式错误");
                }
            } else {
                showToast("图片格式错误");
            }

        }
    }

    private void saveImage(ImgEditBean imgEditBean) {
        loadingPopupView.setTitle("保存图片中...");
        showTitleLoading();
        try {
            // Downloads to a new random-key JPEG with "Accept-Encoding: identity". Download
            // callbacks only show toasts through the handler.
            final String imgPath = editorFilePath + KeyUtils.getKey() + ".jpeg";
            FileDownloader.getImpl().create(imgEditBean.getImgUrl())
                    .addHeader("Accept-Encoding", "identity")
                    .setPath(imgPath)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            if (FileUtils.isFileExist(imgPath)) {
                                // The downloaded path is recorded on the image row so later edits
                                // use the local file.
                                daoManager.setNoteImage(imgEditBean.getId(), imgPath, null);
                                JumpEdit(imgPath, imgEditBean.getId());
                            } else {
                                showToast("保存失败,网络图片不存在");
                            }
                            handler.sendEmptyMessageDelayed(DISSPROGRESS, 100);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A failed download deletes the partial file. The error, warn and
                            // completed callbacks all dismiss loading 100 ms later.
                            FileUtils.deleteFile(imgPath);
                            showToast("保存失败,网络图片不存在");
                            handler.sendEmptyMessageDelayed(DISSPROGRESS, 100);
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            showToast("保存失败,网络图片不存在");
                            handler.sendEmptyMessageDelayed(DISSPROGRESS, 100);
                        }
                    }).start();
        } catch (Exception e) {
            showToast("保存失败,网络图片不存在");
        }
    }

    /**
     * Goes through the handler so it can be called from download and other non-UI callbacks.
     */
    private void showToast(String msgStr) {
        msg = new Message();
        msg.what = SHOWTOAST;
        msg.obj = msgStr;
        handler.sendMessage(msg);
    }

    private void JumpEdit(String path, String imgId) {
        Intent intent = new Intent(EditorActivity.this, EditImageActivity.class);
        intent.putExtra("file_path", path);
        // The edited image is written to editFilePath/imgId.jpeg.
        intent.putExtra("extra_output", editFilePath + imgId + ".jpeg");
        intent.putExtra("imgId", imgId);
        // compress_output is sent as the editorFilePath folder; handleEditorImage reads the same
        // key back as the new file's path.
        intent.putExtra("compress_output", editorFilePath);
        Jump(intent, EDITIMAGE_REQUEST);
    }

    @Override
    public void executeUploadImg(String key) {
        // Type 8016 with the image key.
        noteImageEventMsg = new NoteImageEventMsg();
        noteImageEventMsg.setType(8016);
        noteImageEventMsg.setKey(key);
        EventBus.getDefault().post(noteImageEventMsg);
    }

    @Override
    public void executeHtml(String html) {
        // Main save path. Nothing is saved before the editor is ready or within 1 s of the
        // previous save, and both cases clear the pending save type and share.
        if (!isSetHtml) {
            saveType = 0;
            isShare = false;
            return;
        }
        currentHtml = html;
        String content = HtmlUtils.HtmlToStr(html);
        if (noteSaveStatus) {
            saveType = 0;
            isShare = false;
            return;
        }
        // The save event (type 8003 with saveType) is posted before the network, login and share
        // checks, so those checks only decide what follows the save.
        noteEventMsg = new NoteEventMsg();
        noteEventMsg.setType(8003);
        noteEventMsg.setHtml(html);
        noteEventMsg.setNoteId(noteId);
        noteEventMsg.setSaveType(saveType);
        EventBus.getDefault().post(noteEventMsg);
        // A share without network is cancelled after saving; isShare is then cleared by the
        // ISSHARENOTE timer only if the save confirmation does not come first.
        if (saveType == 3 && !NetworkUtils.isNetworkConnected(this)) {//分享
            saveType = 0;
            showNoNetWork();
            return;
        }
        if (saveType == 1 || saveType == 3) {
            // Exiting with an empty note finishes without a login prompt; sharing it is refused
            // with a toast.
            if (StringUtils.isEmpty(content) && html.toLowerCase().indexOf("<img") <= -1) {//此篇内容为空
                if (isShare) {
                    ToastUtils.show(EditorActivity.this, "笔记无内容，不能进行分享");
                    isShare = false;
                    return;
                }
            } else {
                // A non-empty note that is being exited or shared requires sign-in; the login
                // prompt's "放弃" option can then discard it.
                if (UserContants.userBean == null) {//登录提示
                    login();
                    saveType = 0;
                    isShare = false;
                    return;
                }
            }
        }
        // The 1 s throttle starts only once the save has passed all checks.
        noteSaveStatus = true;
        handler.sendEmptyMessageDelayed(SAVENOTE, 1000);
        if (saveType == 1) {
            finish();
        }
        saveType = 0;
        if (isShare) {
            //分享字数、图片数限制
            List<String> listStrs = HtmlUtils.getImgStr(currentHtml);
            // Non-VIP share limits: text length at or above the stored word limit, or image count
            // at or above the image limit, is blocked. For example, a limit of 500 blocks exactly
            // 500 characters.
            if (!StringUtils.isEmpty(content) && content.length() >= SharedUtils.getShareWordNum(EditorActivity.this) && !isVip()) {
                isShare = false;
                int num = SharedUtils.getShareWordNum(EditorActivity.this);
                vipDialog(VipRechargeActivity.class, num + "个字以上分享，需升级VIP独享", "_S");
                return;
            } else if (listStrs.size() >= SharedUtils.getShareImgNum(EditorActivity.this) && !isVip()) {
                isShare = false;
                int num = SharedUtils.getShareImgNum(EditorActivity.this);
                vipDialog(VipRechargeActivity.class, num + "张图片以上分享，需升级VIP独享", "_S");
                return;
            } else {
                loadingPopupView.setTitle("保存笔记中...");
                showTitleLoading();
            }
        }
        // Loading closes after 2 s, and the pending share flag expires after 5 s.
        handler.sendEmptyMessageDelayed(DISSPROGRESS, 2000);
        handler.sendEmptyMessageDelayed(ISSHARENOTE, 5000);

    }

    /****************************底部弹窗**************************************/

    /**
     * 显示笔记信息
     */
    @Override
    public void onInfo() {
        if (note == null)
            return;
        if (moreEditorPopupView != null) {
            moreEditorPopupView.dismiss();
        }
        // Creation time comes from the server data when loaded, otherwise from the local update
        // time. The word count is the plain-text length. Images are counted from stored records,
        // or from the HTML when none exist. Views default to 0.
        editorInfoView.setData(editChapterBean != null && editChapterBean.getData() != null ? editChapterBean.getData().getCreateTime() : TimeUtils.timestampToDate(note.getUpdateTime()),
                TimeUtils.timestampToDate(note.getUpdateTime()),
                note.getDesc() != null ? note.getDesc().length() : 0,
                note.getNoteImages().size() > 0 ? note.getNoteImages().size() : HtmlUtils.getImgStr(note.getHtml()).size(),
                editChapterBean != null && editChapterBean.getData() != null ? editChapterBean.getData().getBroNum() : 0
        );
        if (infoPopupView != null && infoPopupView.isDismiss()) {
            infoPopupView.show();
        }
    }

    /**
     * 编辑页隐私设置
     */
    @Override
    public void onSee(int see) {
        // A repeat of the current value is ignored. Without sign-in, the switch is reset to its
        // previous position (requesting 1 resets it to off) and see is unchanged.
        if (this.see == see)
            return;
        if (UserContants.userBean == null) {
            login();
            moreEditorView.setSecretStatus(see == 1 ? false : true);
            return;
        }
        if (note == null)
            return;
        // Synced notes change on the server; see is set now and reverted by handler case 3 or
        // onFailure if the request fails. Local-only notes are written directly.
        if (note.getSyncId() > 0) {
            apiName = seeChapter;
            this.see = see;
            sendParams(apiAskService.noteSee(note.getSyncId(), see), 1);
        } else {
            daoManager.setNoteSee(note, see);
            this.see = see;
        }
    }

    /**
     * 笔记文件移动
     */
    @Override
    public void onMoreFile() {
        // Requires sign-in and a local note; the move screen receives both the local and server
        // ids.
        if (UserContants.userBean == null) {
            login();
            return;
        }
        if (note == null) {
            return;
        }
        intent = new Intent(this, MoveNoteFileActivity.class);
        intent.putExtra("noteId", note.getId());
        intent.putExtra("chapterId", chapterId);
        Jump(intent);
        if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
            moreEditorPopupView.dismiss();
        }
    }

    /**
     * 编辑页添加标签
     */
    @Override
    public void onTag() {
        // Tags need a server chapter id, so unsynced notes only close the popup.
        if (chapterId > 0) {
            intent = new Intent(this, AddNoteTagActivity.class);
            intent.putExtra("chapterId", chapterId);
            Jump(intent);
        }
        if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
            moreEditorPopupView.dismiss();
        }
    }

    /**
     * 笔记导出word
     */
    @Override
    public void onExportWord() {
        // Word export is offered only on Android 6.0 (API 23) and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            verDialog();
        } else {
            exportDoc(1);
        }
    }

    /**
     * 笔记导出图片
     */
    @Override
    public void onExportImage() {
        exportDoc(2);
    }

    /**
     * 笔记导出pdf
     */
    @Override
    public void onExportPdf() {
        exportDoc(3);
    }

    /**
     * 编辑页删除笔记
     */
    @Override
    public void onDel() {
        // Requires sign-in and a loaded note; deletion happens only after delDialog is confirmed.
        if (UserContants.userBean == null) {
            login();
            return;
        }
        if (note == null) {
            return;
        }
        if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
            moreEditorPopupView.dismiss();
        }
        delDialog();
    }

    //删除确认弹窗
    private void delDialog() {
        deletePopupView = (BasePopupView) new XPopup.Builder(this).asConfirm("删除提醒", "确定要删除此笔记吗？",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        delNote();
                    }
                });
        deletePopupView.show();
    }

    /**
     * An empty note (no text and no "<img") is closed through the save-and-exit path instead of
     * being deleted. A synced note is deleted on the server, with the reply in handler case 4. A
     * local-only note goes straight to sendDelNote.
     */
    private void delNote() {
        if (StringUtils.isEmpty(HtmlUtils.HtmlToStr(currentHtml)) && currentHtml.toLowerCase().indexOf("<img") < 0) {//内容为空
            //获取笔记内容异步
            saveType = 1;
            webEditor.getHtml("saveHtml");
        } else {
            if (note.getSyncId() > 0) {
                sendParams(apiAskService.noteDel(note.getSyncId()), 1);
            } else {
                sendDelNote();
            }
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Flushes the current content without closing. On Android 10+ this also runs from
        // onActivityStopped.
        webEditor.getHtml("inputHtml");//按home键更新笔记
    }

    //返回键依次关闭浮窗，最后保存退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost visible popup, one per press, in the order checked below. With
        // none open, it saves with saveType 1, and executeHtml then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//当监听到返回键就执行
            if (vipPopupView != null && vipPopupView.isShow()) {
                vipPopupView.dismiss();
                return true;
            }
            if (moreEditorPopupView != null && moreEditorPopupView.isShow()) {
                moreEditorPopupView.dismiss();
                return true;
            }
            if (editPopupView != null && editPopupView.isShow()) {
                editPopupView.dismiss();
                return true;
            }
            if (infoPopupView != null && infoPopupView.isShow()) {
                infoPopupView.dismiss();
                return true;
            }
            if (loginPopupView != null && loginPopupView.isShow()) {
                loginPopupView.dismiss();
                return true;
            }
            if (networkPopupView != null && networkPopupView.isShow()) {
                networkPopupView.dismiss();
                return true;
            }
            if (deletePopupView != null && deletePopupView.isShow()) {
                deletePopupView.dismiss();
                return true;
            }
            if (versionPopupView != null && versionPopupView.isShow()) {
                versionPopupView.dismiss();
                return true;
            }
            saveType = 1;
            webEditor.getHtml("saveHtml");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flags set in initDatas so BackgroundService no longer sees an open editor.
        BackgroundService.isEditor = false;
        BackgroundService.noteId = 0;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by exportDoc and cleared only by its delayed preview runnable.
     */
    private boolean exporting = false;

    private void initBackgroundCallBack() {
        // The activity's own lifecycle callback registration exists only from Android 10. Through
        // it, every stop of this screen flushes content via onUserLeaveHint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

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
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /*********************OnClick**********************************/
    @Override
    public void onClick(View v) {

    }
}
