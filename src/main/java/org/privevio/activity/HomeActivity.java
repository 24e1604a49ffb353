/*
 * Hosts the main three-tab screen (notes, files, labels) and turns local note edits into server
 * sync calls. Editors and services post events on the default EventBus. The two subscribers here
 * update the local database through DaoManager, start uploads, and fire create, save or destroy
 * requests. Every network reply passes through onSuccess or onFailure, which wrap the body in a
 * Message so the main-thread handler can apply it and then notify the fragments and the file and
 * label sub-screens. Fields such as note, noteEventMsg and apiName describe the most recent sync
 * request, so a reply is read against them.
 */
package org.privevio.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.word.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;
import com.wangjie.rapidfloatingactionbutton.widget.CircleButtonProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.adapter.HomePagerAdapter;
import org.privevio.fragment.FileFragment;
import org.privevio.fragment.HomeFragment;
import org.privevio.fragment.LabelFragment;
import org.privevio.fragment.NoteFragment;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterDestroyBean;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.bean.ChapterSaveBean;
import org.privevio.lib.bean.CreateChapterBean;
import org.privevio.lib.bean.LabelListsBean;
import org.privevio.lib.bean.OcrTokenDataBean;
import org.privevio.lib.bean.OrderStatusBean;
import org.privevio.lib.bean.UserBean;
import org.privevio.lib.bean.UserSessionBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryRecordImage;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.NoteImages;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.dialog.NoticeDialog;
import org.privevio.lib.dialog.UpDialog;
import org.privevio.lib.event.ExpiredEventMsg;
import org.privevio.lib.event.FileEventMsg;
import org.privevio.lib.event.FileNoteEnventMsg;
import org.privevio.lib.event.LabelEventMsg;
import org.privevio.lib.event.LoginEventMsg;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.event.NoteImageEventMsg;
import org.privevio.lib.event.NoteSaveEventMsg;
import org.privevio.lib.event.OcrScanEventMsg;
import org.privevio.lib.event.OrderEventMsg;
import org.privevio.lib.event.QiniuEventMsg;
import org.privevio.lib.event.QiniuRecordEventMsg;
import org.privevio.lib.event.ServiceEventMsg;
import org.privevio.lib.listener.OnNoticeListener;
import org.privevio.lib.listener.UpListener;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.InstallUtils;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.NativeUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.QiniuUpload;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.StrUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.HomeHeaderActionBarListener;
import org.privevio.service.BackgroundService;
import org.privevio.view.HomeHeaderActionBarView;
import org.privevio.view.LabelView;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener, HomeHeaderActionBarListener, OnRapidFloatingButtonSeparateListener, UpListener, OnNoticeListener {
    /**
     * Pending floating-button action that onPermission carries out. startAct sets it to NOTE,
     * SCAN, DOODLE or CAMERA. The initial NOT makes onPermission return without opening anything,
     * for example after the permission request made at startup or after privacy consent.
     */
    private String TAG = "NOT";
    /**
     * Camera output folder under the app path; camera() creates it before opening the camera.
     */
    private static final String cameraFilePath = JQApplication.AppPath + "/camera/";
    /**
     * Set to one of the three chapter constants just before a create, save or destroy call, so
     * onSuccess and onFailure know a note sync was in flight; both clear it after every reply.
     */
    private String apiName = ""; //接口请求名称
    /**
     * Set when the user chose scan but the OCR token had to be fetched first. Handler case 1 opens
     * the scan screen once the token arrives and clears the flag; onFailure also clears it.
     */
    private boolean JumpScanBool = false;
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Debounce for the floating menu: startAct ignores taps while this is true, and the CREATE
     * message resets it one second later.
     */
    private boolean createing = false;
    /**
     * Handler message codes. They stay apart from 1 to 7, which onSuccess uses for response types,
     * and from 10006, which ends the double-back window.
     */
    private static final int CREATE = 2001;
    private static final int BINDSERVICE = 3001;
    private static final int STARTSERVICE = 3002;
    private static final int CANCELACTIONMODE = 3003;
    private static final int CREATENOTE = 3005;
    private static final int NETWORKNO = 3004;
    private RapidFloatingActionLayout rfaContainer;
    private RapidFloatingActionButton rfabtnCreate;
    private TabLayout indicator;
    private ViewPager viewPager;
    private HomeHeaderActionBarView homeHeaderActionBarView;
    private RelativeLayout indicatorBg;
    //悬浮按钮核心Helper类
    private RapidFloatingActionHelper rfabHelper;
    private HomePagerAdapter homePagerAdapter;
    private List<HomeFragment> listFragments;
    private List<String> listTabs;
    /**
     * Selected tab: 0 notes, 1 files, 2 labels. This matches the order of listTabs and
     * listFragments, and the tab listener keeps it current.
     */
    private int tabIndex = 0;
    private FileFragment fileFragment;
    private NoteFragment noteFragment;
    private LabelFragment labelFragment;
    /**
     * Static, so other classes share whether a list is in multi-select edit mode. While it is
     * true, back is swallowed, and switching tabs or tapping the main button cancels the edit.
     */
    public static boolean isActionMode = false;
    private RelativeLayout rlLoginPit;
    private Message msg;
    private OcrTokenDataBean ocrTokenDataBean;
    private LabelListsBean labelListsBean;
    private UserSessionBean userSessionBean;
    private OrderStatusBean orderStatusBean;
    private BackgroundService.SyncBinder syncBinder;
    private int themeColor;
    public BasePopupView inputPopupView;
    private CreateChapterBean createChapterBean;
    private ChapterSaveBean chapterSaveBean;
    /**
     * note is the note being synced and is reloaded in goSyncNote. createNoteItem, saveNoteItem
     * and delNoteItem copy it when each request kind is sent, so a reply acts on the note that was
     * sent.
     */
    private Note note;
    private Note createNoteItem;
    private Note saveNoteItem;
    private Note delNoteItem;
    private ChapterDestroyBean chapterDestroyBean;
    private NoteEventMsg noteEventMsg;
    private DaoManager daoManager;
    private RelativeLayout rlService;
    private TextView tvServiceDesc;
    private UserBean userBean;
    private long noteId;
    private static final String createChapter = "createChapter";
    private static final String saveChapter = "saveChapter";
    private static final String delChapter = "delChapter";
    /**
     * Order number being polled and the delay before the next status poll; see getOrderStatus.
     */
    private String no = null;
    private long noTime = 0;
    private LabelView labelView;
    private BasePopupView labelPopupView;
    private boolean isLabel = false;
    private UpDialog upDialog;
    private NoticeDialog noticeDialog;
    /**
     * Static flag raised when a create request starts and dropped three seconds later by the
     * CREATENOTE message.
     */
    public static boolean isCreateNote = false;
    private BasePopupView networkPopupView;


    /**
     * Built on the activity's creating thread, so it runs on that looper. Network replies and
     * background events reach the views through it. Codes 1 to 7 carry response bodies from
     * onSuccess; the rest are timers and service commands.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ocrTokenDataBean = (OcrTokenDataBean) msg.obj;
                    if (ocrTokenDataBean != null && ocrTokenDataBean.getStateCode() == 0 && ocrTokenDataBean.getData() != null) {
                        // Stores the token globally together with the time it arrived.
                        UserContants.ocrToken = ocrTokenDataBean.getData();
                        UserContants.ocrToken.setTimestamp(System.currentTimeMillis());
                        // The lifetime in milliseconds minus one hour. For example, expire_in 7200
                        // gives (7200 - 3600) * 1000 = 3600000, and onPermission refetches once
                        // that much time has passed since the timestamp.
                        CommonUtils.OCR_EXPIRE_IN = (UserContants.ocrToken.getExpire_in() - 3600) * 1000;
                        if (JumpScanBool) {
                            JumpOcrScan();
                        }
                    }
                    // Cleared on success and failure alike, so a later token refresh never opens
                    // the scan screen unasked.
                    JumpScanBool = false;
                    break;
                case 2:
                    labelListsBean = (LabelListsBean) msg.obj;
                    // Keeps the labels in memory and as JSON in preferences, which initDatas reads
                    // back on the next start. showAddLabel runs only when onRight asked for this
                    // fetch.
                    if (labelListsBean != null && labelListsBean.getStateCode() == 0 && labelListsBean.getData() != null) {
                        UserContants.noteLabels = labelListsBean.getData();
                        SharedUtils.setLabels(HomeActivity.this, new Gson().toJson(labelListsBean));
                        if (isLabel) {
                            showAddLabel();
                        }
                    }
                    isLabel = false;
                    break;
                case 3:
                    createChapterBean = (CreateChapterBean) msg.obj;
                    if (createChapterBean != null && createChapterBean.getStateCode() == 0) {
                        if (createChapterBean.getData() != null) {
                            // The server echoes the local id. When it differs from the note now
                            // held in note, that note is loaded so the server id lands on the
                            // right row.
                            if (createChapterBean.getData().getLocalId() > 0 && createChapterBean.getData().getLocalId() != note.getId()) {
                                note = daoManager.findNote(createChapterBean.getData().getLocalId());
                            }
                            // Storing the server id means the next goSyncNote for this note takes
                            // the save path instead of creating it again.
                            daoManager.updateSyncNode(note, createChapterBean.getData().getId());
                            sendEditSave(8003);
                            updateNoteSuccess();
                            if (noteEventMsg != null && noteEventMsg.isRecovery()) {
                                ToastUtils.show(HomeActivity.this, "笔记已恢复到对应文件下");
                            }
                        } else {
                            // Resetting the sync id from -1 back to 0 lets the next save try the
                            // create request again.
                            daoManager.setNoteSyncId(createNoteItem, 0);
                            sendEditSave(8006);
                            updateNoteFail();
                        }
                    } else {
                        daoManager.setNoteSyncId(createNoteItem, 0);
                        sendEditSave(8006);
                        updateNoteFail();
                    }
                    break;
                case 4:
                    chapterSaveBean = (ChapterSaveBean) msg.obj;
                    if (chapterSaveBean != null) {
                        if (chapterSaveBean.getStateCode() == 0) {
                            daoManager.updateSyncNode(saveNoteItem, 0);
                            sendEditSave(8003);
                            updateNoteSuccess();
                            if (noteEventMsg != null && noteEventMsg.isRecovery()) {
                                ToastUtils.show(HomeActivity.this, "笔记已恢复到对应文件下");
                            }
                        } else if (chapterSaveBean.getStateCode() == 20004) {
                            sendEditSave(8003);
                        } else if (chapterSaveBean.getStateCode() == 20003) {
                            daoManager.saveHistoryNote(noteEventMsg != null ? noteEventMsg.getNoteId() : (saveNoteItem != null ? saveNoteItem.getId() : 0), saveNoteItem != null ? saveNoteItem.getSyncId() : 0);
                            NoteEventMsg noteEventMsgs = new NoteEventMsg();
                            noteEventMsgs.setNoteId(noteEventMsg.getNoteId());
                            noteEventMsgs.setSyncId(saveNoteItem != null ? saveNoteItem.getSyncId() : 0);
                            daoManager.deleteNote(saveNoteItem);
                            noteEventMsgs.setType(8007);
                            EventBus.getDefault().post(noteEventMsgs);
                            sendEditSave(8007);
                        } else {
                            sendEditSave(8006);
                            updateNoteFail();
                        }
                    } else {
                        sendEditSave(8006);
                        updateNoteFail();
                    }
                    break;
                case 5:
                    chapterDestroyBean = (ChapterDestroyBean) msg.obj;
                    if (chapterDestroyBean != null && chapterDestroyBean.getStateCode() == 0) {
                        // Copied into a final local so the thread deletes the note that was sent
                        // with the destroy request; the delete runs off the handler thread.
                        final Note delNote = delNoteItem;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                daoManager.deleteNote(delNote);
                            }
                        }).start();
                    }
                    break;
                case 6:
                    userSessionBean = (UserSessionBean) msg.obj;
                    // Stores the refreshed user in preferences and memory after an ExpiredEventMsg
                    // triggered a session request.
                    if (userSessionBean != null && userSessionBean.getStateCode() == 0 && userSessionBean.getData() != null) {
                        SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(userSessionBean.getData()));
                        UserContants.userBean = userSessionBean.getData();
                        daoManager.addUser(false);
                    }
                    break;
                case 7:
                    boolean getOrderStatus = false;
                    orderStatusBean = (OrderStatusBean) msg.obj;
                    // The purchase counts only when status and type are both 1 and a VIP object is
                    // present. Anything else, including an error code or a null body, schedules
                    // another poll through getOrderStatus, which stops once its delay reaches 20
                    // seconds.
                    if (orderStatusBean != null && orderStatusBean.getStateCode() == 0 && orderStatusBean.getData() != null
                            && orderStatusBean.getData().getStatus() == 1
                            && orderStatusBean.getData().getType() == 1
                            && orderStatusBean.getData().getUserVip() != null) {
                        //会员
                        UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                        SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(UserContants.userBean));
                    } else {
                        //再请求
                        getOrderStatus = true;
                    }
                    if (getOrderStatus) {
                        getOrderStatus();
                    }
                    break;
                case 10006:
                    // Ends the three-second double-back window opened in onKeyDown.
                    backbool = false;
                    break;
                case CREATE:
                    createing = false;
                    break;
                case BINDSERVICE:
                    if (JQApplication.backgroundService != null) {
                        // BIND_AUTO_CREATE creates the service if needed; the connection then
                        // calls goSync(0).
                        bindService(JQApplication.backgroundService, connection, Context.BIND_AUTO_CREATE);
                    }
                    break;
                case STARTSERVICE:
                    if (JQApplication.backgroundService != null) {
                        // From Android O on, a service started from the background must go through
                        // startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(JQApplication.backgroundService);
                        } else {
                            startService(JQApplication.backgroundService);
                        }
                    }
                    break;
                case CANCELACTIONMODE:
                    // Posted 100 ms after the main button is tapped in edit mode; cancels edit
                    // mode on the fragment of the current tab.
                    if (tabIndex == 0 && noteFragment != null) {
                        noteFragment.onCancelEdit();
                    } else if (tabIndex == 1 && fileFragment != null) {
                        fileFragment.onCancelEdit();
                    } else if (tabIndex == 2 && labelFragment != null) {
                        labelFragment.onCancelEdit();
                    }
                    break;
                case NETWORKNO:
                    showNoNetWork();
                    break;
                case CREATENOTE:
                    isCreateNote = false;
                    break;
            }
        }

    };

    /**
     * Builds the no-network confirm popup once and reshows the same instance afterwards;
     * confirming only closes it.
     */
    public void showNoNetWork() {
        if (networkPopupView != null) {
            networkPopupView.show();
        } else {
            networkPopupView = new XPopup.Builder(this).asConfirm("网络异常", "请保持网络畅通！", new OnConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
        }

    }

    //实例化Service回调的服务连接对象
    private ServiceConnection connection = new ServiceConnection() {
        //Service连接成功回调
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //得到Service传过来的对象
            syncBinder = (BackgroundService.SyncBinder) service;
            // goSync is called with 0 as soon as the binder arrives. The 8010 event later calls it
            // with a specific contents id.
            if (syncBinder != null) {
                syncBinder.goSync(0);
            }
        }

        //Service断开连接回调
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    private void JumpOcrScan() {
        // Opens the OCR scan screen for contents id 1 with scan type 0. Callers make sure
        // UserContants.ocrToken is fresh first.
        intent = new Intent(this, ScanOcrActivity.class);
        intent.putExtra("contentsId", 1L);
        intent.putExtra("scanType", 0);
        Jump(intent);
    }

    /**
     * Tells the editor the outcome of the save identified by noteEventMsg. Success paths here send
     * 8003, failure paths 8006, and the history case 8007. Nothing is posted before the first save
     * event has been seen.
     */
    private void sendEditSave(int type) {
        if (noteEventMsg != null) {
            NoteSaveEventMsg noteSaveEventMsg = new NoteSaveEventMsg();
            noteSaveEventMsg.setNoteId(noteEventMsg.getNoteId());
            noteSaveEventMsg.setType(type);
            EventBus.getDefault().post(noteSaveEventMsg);
        }
    }

    /**
     * Reports success to an open file sub-screen as 8009 and to the note list. It needs
     * noteEventMsg, so it does nothing before the first save event.
     */
    private void updateNoteSuccess() {
        if (noteEventMsg != null) {
            sendFileNote(8009, noteEventMsg, note);
            if (noteFragment != null) {
                noteFragment.updateSuccessNote(noteEventMsg.getNoteId());
            }
        }
    }

    /**
     * Shows a failed sync in the lists unless the HTML equals DaoManager.recordHtml; matching HTML
     * produces no failure. The HTML comes from the loaded note, or from the event when the note is
     * null.
     */
    private void updateNoteFail() {
        if (note != null || noteEventMsg != null) {
            String html = note != null ? note.getHtml() : noteEventMsg.getHtml();
            if (!HtmlUtils.equalHtml(html, DaoManager.recordHtml)) {
                sendFileNote(8006, noteEventMsg, note);
                if (noteFragment != null) {
                    long noteId = noteEventMsg != null ? noteEventMsg.getNoteId() : 0;
                    long syncId = note != null ? note.getSyncId() : 0;
                    noteFragment.updateFailNote(noteId, syncId);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the login banner has a branch; tapping it sends the note fragment to login.
        if (view.getId() == R.id.rlLoginPit) {
            if (noteFragment != null) {
                noteFragment.login();
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initViews() {
        //初始化组件
        rfabtnCreate = findViewById(R.id.rfabtnCreate);
        rfaContainer = findViewById(R.id.rfaContainer);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        indicatorBg = findViewById(R.id.indicatorBg);
        rlLoginPit = findViewById(R.id.rlLoginPit);
        rlService = findViewById(R.id.rlService);
        tvServiceDesc = findViewById(R.id.tvServiceDesc);

        // When the in-memory user is absent, it is restored from preferences. It is discarded if
        // its timestamp is more than 20*60*60 = 72000 units of TimeUtils.getCurrentTime old, so a
        // stale login counts as logged out.
        if (UserContants.userBean == null) {
            UserContants.userBean = new Gson().fromJson(SharedUtils.getUserInfo(getApplicationContext()), UserBean.class);
            if (UserContants.userBean != null) {
                long mi = TimeUtils.getCurrentTime() - UserContants.userBean.getTimestamp();
                if (mi > 20 * 60 * 60) {
                    UserContants.userBean = null;
                }
            }
        }
        homeHeaderActionBarView = new HomeHeaderActionBarView(this);
        upDialog = new UpDialog(this);
        noticeDialog = new NoticeDialog(this);

    }

    @Override
    public void initDatas() {
        setBar(homeHeaderActionBarView);
        // Chooses the title by comparing the version stored in preferences with
        // UserContants.verCode. A lower stored version shows the app_name string from the
        // com.lihang resources; otherwise privevio_name is shown.
        if (SharedUtils.getVersion(this) < UserContants.verCode) {
            homeHeaderActionBarView.setTitle(getResources().getString(com.lihang.R.string.app_name));
        } else {
            homeHeaderActionBarView.setTitle(getResources().getString(R.string.privevio_name));
        }
        labelView = new LabelView(this);
        // Both subscribers now receive every event posted on the default bus until onDestroy
        // unregisters. setDatas relies on daoManager being set here.
        EventBus.getDefault().register(this);
        daoManager = DaoManager.getInstance(this);
        themeColor = SharedUtils.getThemeColor(this);
        // Request code 0 with JumpScanBool still false makes handler case 1 store the token
        // without opening the scan screen.
        getOcrToken(0);
        UserContants.qiniuTokenBean = SharedUtils.getQiniuAsKey(HomeActivity.this);
        // Runs after qiniuTokenBean is read, because setAsKey rewrites that object's keys in
        // place.
        setAsKey();
        // Binding goes through the handler, whose BINDSERVICE case skips it while
        // JQApplication.backgroundService is null.
        handler.sendEmptyMessage(BINDSERVICE);
        LabelListsBean labels = SharedUtils.getLabels(this);
        if (labels != null && labels.getData() != null) {
            UserContants.noteLabels = labels.getData();
        }
        setUpDialog();
    }

    /**
     * Prepares the update dialog from UserContants.appBean: mustUp 1 hides the cancel choice, and
     * a non-empty upDesc becomes the reason text. setDatas decides whether the dialog is shown.
     */
    private void setUpDialog() {
        if (upDialog != null) {
            upDialog.setAppName(getString(com.lihang.R.string.app_name));
            upDialog.setLogo(R.mipmap.ic_launcher);
            if (UserContants.appBean != null) {
                if (UserContants.appBean.getMustUp() == 1) {
                    upDialog.setCancelHide();
                }
                if (!StringUtils.isEmpty(UserContants.appBean.getUpDesc())) {
                    upDialog.setTvReason(UserContants.appBean.getUpDesc());
                }
                upDialog.setUp("升级新版本");
            }

        }
    }

    /**
     * The request code goes through sendParams, but onSuccess here dispatches on the body type,
     * not on the code.
     */
    private void getOcrToken(int requestCode) {
        Call<OcrTokenDataBean> call = apiAskService.ocrToken();
        sendParams(call, requestCode);
    }

    //悬浮按钮动画，主题色
    private void setParameter() {
        // Reads the theme color resource on every call, so ResumeDatas can rerun this after the
        // theme changes.
        rfabtnCreate.setNormalColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        rfabtnCreate.setPressedColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        rfabtnCreate.setButtonDrawable(getResources().getDrawable(R.drawable.rfab__drawable_rfab_default));
        CircleButtonProperties rfabProperties = rfabtnCreate.getRfabProperties();
        // The theme color's resource id is also resolved as a string, for example #FF3F51B5. Its
        // last six hex digits get the alpha prefix 60, giving #603F51B5. A shorter or empty
        // string, or any exception, leaves the grey default #60313236.
        String holor = getString(SharedUtils.getThemeColor(this));
        String defHolor = "#60313236";
        try {
            if (!StringUtils.isEmpty(holor) && holor.length() >= 7) {
                String holor1 = holor.substring(holor.length() - 6);
                defHolor = "#60" + holor1;
            }
        } catch (Exception e) {

        }
        rfabProperties.setShadowColor(Color.parseColor(defHolor));
        // build() applies the colors and shadow set above to the button.
        rfabtnCreate.build();
        indicatorBg.setBackgroundColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        indicator.setTabTextColors(ContextCompat.getColor(this, R.color.color_transparent_AF), ContextCompat.getColor(this, R.color.transparent_white));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_tab));
        rlLoginPit.setBackgroundColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        rlLoginPit.setAlpha(0.6f);
        // Always hidden here; ResumeDatas and the tab listener show it again for the files and
        // labels tabs when no user is logged in.
        rlLoginPit.setVisibility(View.GONE);
        if (fileFragment != null) {
            fileFragment.setSwipeSchemeColors();
        }
        if (noteFragment != null) {
            noteFragment.setSwipeSchemeColors();
        }
        if (labelFragment != null) {
            labelFragment.setSwipeSchemeColors();
        }
    }

    /**
     * Copies the app database and its -shm and -wal side files, each only when present, into a
     * privevio folder on external storage.
     */
    private void exportDb() {
        String mFileName = Environment.getExternalStorageDirectory() + "/privevio/privevio.db";
        String mFileNames = Environment.getExternalStorageDirectory() + "/privevio/privevio.db-shm";
        String mFileNameds = Environment.getExternalStorageDirectory() + "/privevio/privevio.db-wal";
        String filePath = "/data/data/org.privevio/databases/privevio-word.db";
        String filePaths = "/data/data/org.privevio/databases/privevio-word.db-shm";
        String filePathsd = "/data/data/org.privevio/databases/privevio-word.db-wal";
        if (FileUtils.isFileExist(filePath)) {
            FileUtils.copyFile(filePath, mFileName);
        }
        if (FileUtils.isFileExist(filePaths)) {
            FileUtils.copyFile(filePaths, mFileNames);
        }
        if (FileUtils.isFileExist(filePathsd)) {
            FileUtils.copyFile(filePathsd, mFileNameds);
        }
    }

    /**
     * Relies on daoManager from initDatas and builds rfabHelper, which setListener uses, so
     * initDatas, setDatas and setListener must run in that order.
     */
    @Override
    public void setDatas() {
        //初始化ViewPager所需的数据集合
        daoManager.getUserNoSyncNotes(1);
        listTabs = new ArrayList<>();
        listFragments = new ArrayList<>();

        // The titles double as keys: the tab listener finds the selected tab by comparing its text
        // with these entries, so the titles must stay distinct.
        listTabs.add("笔记");
        listTabs.add("文件");
        listTabs.add("标签");

        // Fragment order must match the titles, because tabIndex indexes listFragments directly.
        noteFragment = new NoteFragment();
        fileFragment = new FileFragment();
        labelFragment = new LabelFragment();
        listFragments.add(noteFragment);
        listFragments.add(fileFragment);
        listFragments.add(labelFragment);

        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewPager.setAdapter(homePagerAdapter);
        indicator.setupWithViewPager(viewPager);
        setParameter();

        //创建数据集合
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        // The item's position, not its wrapper value, reaches startAct: 0 text, 1 scan, 2
        // handwriting, 3 camera.
        items.add(new RFACLabelItem()
                .setLabel("文本")
                .setResId(R.mipmap.icon_fab_text_default)
                .setIconNormalColor(0xffd84315)
                .setIconPressedColor(0xffbf360c)
                .setWrapper(0)//wrapper默认值就是0
        );
        items.add(new RFACLabelItem()
                .setLabel("扫描")
                .setResId(R.mipmap.icon_fab_scan_default)
                .setIconNormalColor(0xff1bd5d2)
                .setIconPressedColor(0xff0d5302)
                .setWrapper(2)
        );
        items.add(new RFACLabelItem()
                .setLabel("手写")
                .setResId(R.mipmap.icon_fab_finger_default)
                .setIconNormalColor(0xfffaab2e)
                .setIconPressedColor(0xfffac02e)
                .setWrapper(3)
        );
        items.add(new RFACLabelItem()
                .setLabel("拍照")
                .setResId(R.mipmap.icon_fab_camera_default)
                .setIconNormalColor(0xff08b193)
                .setIconPressedColor(0xff0fddb8)
                .setWrapper(4)
        );
        rfaContent
                .setItems(items)//设置数据集合
                .setIconShadowRadius(RFABTextUtil.dip2px(this, 5))//设置icon阴影半径
                .setIconShadowColor(0x20313236)//设置icon阴影颜色
                .setIconShadowDy(RFABTextUtil.dip2px(this, 0))//设置icon阴影偏移
        ;

        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfaContainer,
                rfabtnCreate,
                rfaContent
        ).build();
        // Startup also fetches the JS font file if absent, and the label list with code 0, which
        // does not open the picker.
        downJs();
        getLabelLists(0);
        // Without stored privacy consent the notice dialog comes first; onAgrreYes then requests
        // the same permissions.
        if (!SharedUtils.getPrivacy(this)) {
            noticeDialog.show();
        } else {
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        setRepair();
        // Shows the update dialog only when appBean is loaded and UserContants.verCode is lower
        // than the stored version.
        if (UserContants.appBean != null) {
            if (UserContants.verCode < SharedUtils.getVersion(this)) {
                upDialog.show();
            }
        }
    }

    /**
     * When appBean reports repair 0, the service banner shows the repair description and time on
     * two lines.
     */
    private void setRepair() {
        if (UserContants.appBean != null) {
            if (UserContants.appBean.getRepair() == 0) {
                rlService.setVisibility(View.VISIBLE);
                try {
                    tvServiceDesc.setText(UserContants.appBean.getRepairDesc() + "\n" + UserContants.appBean.getRepairTime());
                } catch (Exception e) {

                }
            }
        }
    }

    private void getLabelLists(int requestCode) {
        Call<LabelListsBean> call = apiAskService.labelLists();
        sendParams(call, requestCode);
    }


    private void downJs() {
        // The path includes the font name from preferences, so a different name means a new
        // download. Accept-Encoding identity asks the server to send the body uncompressed.
        final String jsPath = CommonUtils.assetesFilePath + CommonUtils.jsPath + SharedUtils.getJsFont(this);
        boolean fileExist = FileUtils.isFileExist(jsPath);
        if (!fileExist) {
            FileDownloader.getImpl().create(SharedUtils.getJsDownUrl(this)).addHeader("Accept-Encoding", "identity").setPath(jsPath).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // A failed download removes the partial file, so the existence check above
                    // retries on the next start.
                    FileUtils.deleteFile(jsPath);
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        }
    }

    @Override
    public void ResumeDatas() {
        // Rebuilds the API client whenever the screen returns. It then clears the editor and
        // sub-screen flags, so sendFileNote and sendLableNote stop forwarding events to screens no
        // longer in front.
        initApi();
        homeHeaderActionBarView.setUserData();
        BackgroundService.isEditor = false;
        BackgroundService.noteId = 0;
        NetworkUtils.isNetworkDialog = true;
        FileNotesActivity.isFileNote = false;
        LabelNotesActivity.isLabelNote = false;
        // Compares with the color cached in initDatas; a change repaints the status bar and every
        // themed view.
        if (themeColor != SharedUtils.getThemeColor(this)) {
            themeColor = SharedUtils.getThemeColor(this);
            setStatusBackgroundColor();
            setParameter();
        }
        if (UserContants.userBean == null && tabIndex > 0) {
            rlLoginPit.setVisibility(View.VISIBLE);
        } else {
            rlLoginPit.setVisibility(View.GONE);
        }

        // Pending OCR-usage and recovery counters are reported each time the screen resumes.
        sendOcr();
        sendRecovery();
    }

    /**
     * Reports the recovery count to the service at getRedisBaseUrl and zeroes the counter right
     * after queuing the call, whatever the reply.
     */
    private void sendRecovery() {
        if (SharedUtils.getHistoryRecoveryNum(this) > 0) {
            initOtherApi(SharedUtils.getRedisBaseUrl(this));
            Call<CommonBean> call = otherApiService.recoveryRecord(SharedUtils.getHistoryRecoveryNum(this));
            sendParams(call, 0);
            SharedUtils.setHistoryRecoveryNum(this, 0);
        }

    }

    private void sendOcr() {
        // Runs only when either counter is positive. Both counts go in one request, with the
        // user's unionid when logged in, and both are reset to 0 before any reply.
        if (SharedUtils.getOcrUseNum(this, "accurate_ocr_scan_num") > 0 || SharedUtils.getOcrUseNum(this, "general_ocr_scan_num") > 0) {
            params = new HashMap<>();
            if (UserContants.userBean != null) {
                params.put("code", UserContants.userBean.getUnionid());
            }
            params.put("gScanNum", "" + SharedUtils.getOcrUseNum(this, "general_ocr_scan_num"));
            params.put("aScanNum", "" + SharedUtils.getOcrUseNum(this, "accurate_ocr_scan_num"));
            initOtherApi(SharedUtils.getRedisBaseUrl(this));
            Call<CommonBean> call = otherApiService.ocrRecord(params);
            sendParams(call, 0);
            SharedUtils.setOcrUseNum(this, "accurate_ocr_scan_num", 0);
            SharedUtils.setOcrUseNum(this, "general_ocr_scan_num", 0);

        }
    }

    @Override
    public void setListener() {
        rlLoginPit.setOnClickListener(this);
        homeHeaderActionBarView.setBarListener(this);
        rfabHelper.obtainRFAButton().setOnRapidFloatingButtonSeparateListener(this);
        rlService.setOnClickListener(this);
        upDialog.setUpListener(this);
        noticeDialog.setOnNoticeListener(this);
        // The label picker reports choices straight to labelFragment.
        if (labelFragment != null) {
            labelView.setOnLabelListener(labelFragment);
        }


        indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // tabIndex still holds the previous tab here, so edit mode is cancelled on the
                // fragment being left.
                if (isActionMode) {
                    listFragments.get(tabIndex).onCancelEdit();
                }
                rfaContainer.collapseContent();
                // Matches by title text. Notes shows the more menu and the sync button. Labels and
                // files hide sync, show the login banner when logged out, and set a new-tag or
                // new-folder icon.
                if (listTabs.get(0).equals(tab.getText().toString())) {
                    rlLoginPit.setVisibility(View.GONE);
                    homeHeaderActionBarView.setRightRes(R.mipmap.ico_action_more);
                    homeHeaderActionBarView.setSyncVisible(View.VISIBLE);
                    tabIndex = 0;
                } else {
                    homeHeaderActionBarView.setSyncVisible(View.GONE);
                    if (UserContants.userBean == null) {
                        rlLoginPit.setVisibility(View.VISIBLE);
                    } else {
                        rlLoginPit.setVisibility(View.GONE);
                    }
                    if (listTabs.get(2).equals(tab.getText().toString())) {
                        homeHeaderActionBarView.setRightRes(R.mipmap.icon_action_new_root_tag);
                        tabIndex = 2;
                    } else {
                        homeHeaderActionBarView.setRightRes(R.mipmap.icon_action_new_root_folder);
                        tabIndex = 1;
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        startAct(position);
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        startAct(position);
    }

    /**
     * Each choice sets TAG and requests permissions; the action itself runs in onPermission.
     * Handwriting asks only for storage, the others also for the camera. A second tap within one
     * second is ignored through createing.
     */
    private void startAct(int position) {
        if (this.createing) {
            return;
        }
        this.createing = true;
        if (position == 0) {
            this.TAG = "NOTE";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 1) {
            this.TAG = "SCAN";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 2) {
            this.TAG = "DOODLE";
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 3) {
            this.TAG = "CAMERA";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        rfaContainer.collapseContent();
        handler.sendEmptyMessageDelayed(CREATE, 1000);
    }

    @Override
    protected void onPermission() {
        // NOT means the permission request did not come from the floating menu, so nothing is
        // opened.
        if (TAG.equals("NOT")) {
            return;
        }
        // Every action needs a connection; when offline, the popup is shown and the action is
        // dropped.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }
        if (TAG.equals("NOTE")) {
            createNote("");
        } else if (TAG.equals("SCAN")) {
            // The token is refetched when absent, when it has no general_basic_url, or when it is
            // older than OCR_EXPIRE_IN ms. Code 1 plus JumpScanBool makes handler case 1 open the
            // scan screen after the token arrives.
            if (UserContants.ocrToken == null || StringUtils.isEmpty(UserContants.ocrToken.getGeneral_basic_url()) || (System.currentTimeMillis() - UserContants.ocrToken.getTimestamp()) > CommonUtils.OCR_EXPIRE_IN) {
                JumpScanBool = true;
                getOcrToken(1);
                return;
            }
            JumpOcrScan();
        } else if (TAG.equals("DOODLE")) {
            intent = new Intent(this, DoodleActivity.class);
            intent.putExtra("contentsId", 1L);
            intent.putExtra("doodleType", 0);
            Jump(intent);
        } else if (TAG.equals("CAMERA")) {
            camera();
        }
    }

    /**
     * Creates a note row for contents id 1 and opens the editor on it; a non-positive id opens
     * nothing. A non-empty imgPath passes the photo on to the editor.
     */
    private void createNote(String imgPath) {
        noteId = daoManager.createNote(1);
        if (noteId > 0) {
            intent = new Intent(this, EditorActivity.class);
            intent.putExtra("noteId", noteId);
            if (!StringUtils.isEmpty(imgPath)) {
                intent.putExtra("cameraImgPath", imgPath);
            }
            Jump(intent);
        }
    }

    /**
     * EventBus BACKGROUND mode runs this off the main thread. It takes Object, so it sees every
     * event on the bus and chooses work by class, then by the getType() code.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object bean) {
        if (bean != null) {
            if (bean instanceof OcrScanEventMsg) {
                OcrScanEventMsg ocrScanEventMsg = (OcrScanEventMsg) bean;
                if (ocrScanEventMsg != null) {
                    OcrScan ocrScan = daoManager.findOcrScan(ocrScanEventMsg.getOcrScanId());
                    if (ocrScanEventMsg.getType() == 8001) {
                        // Uses the event's note id when positive, otherwise the one stored on the
                        // scan; the title is taken from the HTML.
                        long id = ocrScanEventMsg.getNoteId() > 0 ? ocrScanEventMsg.getNoteId() : ocrScan.getNoteId();
                        daoManager.updateOcrScan(ocrScan, ocrScan.getImgIds(), HtmlUtils.getTitle(ocrScanEventMsg.getHtml()), ocrScanEventMsg.getHtml(), id, true);
                    }
                }
            } else if (bean instanceof NoteImageEventMsg) {
                NoteImageEventMsg noteImageEventMsg = (NoteImageEventMsg) bean;
                if (noteImageEventMsg != null && !StringUtils.isEmpty(noteImageEventMsg.getKey())) {
                    switch (noteImageEventMsg.getType()) {
                        // 8012 records the image in the database before uploading it. 8016 retries
                        // an upload and, when the event has no path, fills it from the stored
                        // local image; without a path the upload is skipped.
                        case 8012:
                            daoManager.addNoteImage(noteImageEventMsg);
                            QiniuUpload.UploadImage(this, noteImageEventMsg);
                            break;
                        case 8016:
                            if (StringUtils.isEmpty(noteImageEventMsg.getImgPath())) {
                                NoteImages noteImage = daoManager.findNoteImage(noteImageEventMsg.getKey());
                                if (noteImage != null) {
                                    noteImageEventMsg.setImgPath(noteImage.getLocalImage().getImgUrl());
                                }
                            }
                            if (!StringUtils.isEmpty(noteImageEventMsg.getImgPath())) {
                                QiniuUpload.UploadImage(this, noteImageEventMsg);
                            }
                            break;
                    }
                }
            } else if (bean instanceof NoteEventMsg) {
                // This local shadows the noteEventMsg field; cases 8003 and 8009 copy it into the
                // field so later replies can report to the editor.
                NoteEventMsg noteEventMsg = (NoteEventMsg) bean;
                if (noteEventMsg != null) {
                    switch (noteEventMsg.getType()) {
                        case 8001:
                            daoManager.updateNote(noteEventMsg);
                            break;
                        case 8003:
                            // A recovery with a positive history id first restores that history
                            // entry into the note. The note is then saved locally, and goSyncNote
                            // pushes it to the server.
                            this.noteEventMsg = noteEventMsg;
                            if (noteEventMsg.isRecovery() && noteEventMsg.getHistoryNoteId() > 0) {
                                daoManager.recoveryNote(noteEventMsg.getHistoryNoteId(), noteEventMsg.getNoteId());
                            }
                            daoManager.saveNote(noteEventMsg, this);
                            goSyncNote(noteEventMsg);
                            break;
                        case 8004:
                            // The note returned by setMiddenContents goes to the file and label
                            // sub-screens and to the note list as a removal.
                            Note note = daoManager.setMiddenContents(noteEventMsg);
                            sendFileNote(8004, noteEventMsg, note);
                            sendLableNote(8004, noteEventMsg, note);
                            if (noteFragment != null) {
                                noteFragment.delNote(noteEventMsg, note);
                            }
                            break;
                        case 8005:
                            daoManager.giveUp(noteEventMsg);
                            break;
                        case 8007:
                            sendFileNote(8007, noteEventMsg, null);
                            sendLableNote(8007, noteEventMsg, null);
                            if (noteFragment != null) {
                                noteFragment.delNote(noteEventMsg, null);
                            }
                            break;
                        case 8008:
                            sendFileNote(8008, noteEventMsg, null);
                            if (noteFragment != null) {
                                // When the target is contents id 1, the id this screen passes to
                                // scan, doodle, search and history, the note is reloaded and
                                // updated with the event's chapter bean.
                                noteFragment.moveNote(noteEventMsg);
                                if (noteEventMsg.getContentsId() == 1) {
                                    Note noteMove = daoManager.findNote(noteEventMsg.getNoteId());
                                    noteFragment.updateNote(noteMove, noteEventMsg.getChapterBean());

                                }
                            }
                            break;
                        case 8010:
                            // Starts a service sync for the given folder; onSyncRefresh posts this
                            // with contents id 1. It is ignored until the service is bound.
                            if (noteEventMsg.getContentsId() > 0) {
                                if (syncBinder != null) {
                                    syncBinder.goSync(noteEventMsg.getContentsId());
                                }
                            }
                            break;
                        case 8009:
                            this.noteEventMsg = noteEventMsg;
                            if (noteEventMsg.getNoteId() > 0) {
                                updateNoteSuccess();
                            }
                            break;
                    }
                }
            } else if (bean instanceof ServiceEventMsg) {
                ServiceEventMsg serviceEventMsg = (ServiceEventMsg) bean;
                if (serviceEventMsg != null) {
                    switch (serviceEventMsg.getType()) {
                        // 8018 starts the service and binds it, 8019 only binds; both go through
                        // the handler.
                        case 8018:
                            handler.sendEmptyMessage(STARTSERVICE);
                            handler.sendEmptyMessage(BINDSERVICE);
                            break;
                        case 8019:
                            handler.sendEmptyMessage(BINDSERVICE);
                            break;
                        case 8020:
                            // While the editor is open, the edited note's file is uploaded if its
                            // sync status is 0 and the note has a description or an img tag.
                            if (BackgroundService.isEditor && BackgroundService.noteId > 0) {
                                Note noteService = daoManager.findNote(BackgroundService.noteId);
                                boolean ensync = noteService != null && noteService.getFiles() != null &&
                                        (!StringUtils.isEmpty(noteService.getDesc()) || noteService.getHtml().toLowerCase().indexOf("<img") > -1);
                                if (ensync) {
                                    if (noteService.getFiles().getSyncStatus() == 0) {
                                        QiniuUpload.UploadFile(this, noteService.getFiles().getFileUrl());
                                    }
                                }
                            }
                            break;
                    }
                }
            } else if (bean instanceof LabelEventMsg) {
                LabelEventMsg labelEventMsg = (LabelEventMsg) bean;
                if (labelEventMsg != null) {
                    // Only an 8003 event with no note event attached refreshes the label
                    // fragment's list.
                    if (labelEventMsg.getType() == 8003 && labelFragment != null) {
                        if (labelEventMsg.getNoteEvent() == null) {
                            Log.e("LabelEventMsg", "labelFragment");
                            labelFragment.updateUserLabelLists();
                        }
                    }
                }
            } else if (bean instanceof FileEventMsg) {
                FileEventMsg fileEventMsg = (FileEventMsg) bean;
                if (fileEventMsg != null) {
                    if (fileEventMsg.getType() == 8000 && fileFragment != null) {
                        if (fileEventMsg.getContentsBean() != null) {
                            fileFragment.addContents(fileEventMsg.getContentsBean());
                        }
                    }
                }
            } else if (bean instanceof ExpiredEventMsg) {
                ExpiredEventMsg expiredEventMsg = (ExpiredEventMsg) bean;
                if (expiredEventMsg != null) {
                    // A logged-in user's session is refreshed with unionid and user type; handler
                    // case 6 stores the result.
                    if (expiredEventMsg.getType() == 8024 && UserContants.userBean != null) {
                        initApi();
                        params = new HashMap<>();
                        params.put("unionid", UserContants.userBean.getUnionid());
                        params.put("userType", "" + UserContants.userBean.getUserType());
                        sendParams(apiAskService.userSession(params), 0);
                    }
                }
            } else if (bean instanceof LoginEventMsg) {
                LoginEventMsg loginEventMsg = (LoginEventMsg) bean;
                if (loginEventMsg != null) {
                    if (loginEventMsg.getType() == 8026) {
                        initApi();
                    }
                }
            } else if (bean instanceof OrderEventMsg) {
                OrderEventMsg orderEventMsg = (OrderEventMsg) bean;
                // Starts polling a new order; noTime 0 makes the first status request go out at
                // once.
                if (orderEventMsg.getType() == 8027 && !StringUtils.isEmpty(orderEventMsg.getNo())) {
                    no = orderEventMsg.getNo();
                    noTime = 0;
                    getOrderStatus();
                }
            }
        }
    }

    /**
     * Each run sets the next delay: 0 becomes 3000, then 3000*2+2000 = 8000, then 18000, then
     * 38000. Polling continues only while the delay is below 20000 ms, so requests follow waits of
     * 0, 3000, 8000 and 18000 ms and then stop. Handler case 7 calls back here while the status is
     * not final.
     */
    private void getOrderStatus() {
        if (!StringUtils.isEmpty(no) && noTime < 1000 * 20) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initApi();
                    Call<OrderStatusBean> call = apiAskService.orderStatus(no);
                    sendParams(call, 0);
                    noTime = noTime == 0 ? 3000 : (noTime * 2 + 2000);
                }
            }, noTime);
        }
    }

    /**
     * Forwards only while FileNotesActivity.isFileNote is set; ResumeDatas clears that flag.
     */
    private void sendFileNote(int evenType, NoteEventMsg noteEventMsg, Note note) {
        if (FileNotesActivity.isFileNote) {
            FileNoteEnventMsg fileNoteEnventMsg = new FileNoteEnventMsg();
            fileNoteEnventMsg.setType(evenType);
            fileNoteEnventMsg.setNoteEvent(noteEventMsg);
            fileNoteEnventMsg.setNote(note);
            EventBus.getDefault().post(fileNoteEnventMsg);
        }
    }

    /**
     * No user, an absent note, or a save type other than 1 or 3 stops early. Offline stops after
     * flagging failure. A note with no description and no img tag is destroyed remotely. A note
     * with a sync id is saved, unless its HTML matches DaoManager.recordHtml, which counts as
     * synced. Sync id 0 creates the note; -1 means a create is already in flight and is skipped.
     */
    private void goSyncNote(NoteEventMsg noteEventMsg) {
        note = daoManager.findNote(noteEventMsg.getNoteId());
        if (UserContants.userBean == null || note == null || !(noteEventMsg.getSaveType() == 1 || noteEventMsg.getSaveType() == 3)) {
            // A type-1 save whose note no longer exists removes it from the note list and the file
            // sub-screen. A note matching recordHtml is just marked synced.
            if (note == null && noteEventMsg.getSaveType() == 1) {
                if (noteFragment != null) {
                    noteFragment.delNote(noteEventMsg, note);
                }
                sendFileNote(8004, noteEventMsg, note);
            }
            if (note != null && HtmlUtils.equalHtml(DaoManager.recordHtml, note.getHtml())) {
                daoManager.updateSyncStatus(note);
            }
            return;
        }
        // Type-1 saves refresh the note list and both sub-screens before any network step.
        if (noteEventMsg.getSaveType() == 1) {
            if (noteFragment != null) {
                noteFragment.updateNote(note);
            }
            sendFileNote(8003, noteEventMsg, note);
            sendLableNote(8003, noteEventMsg, note);
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            if (noteEventMsg.getSaveType() == 1) {
                sendFileNote(8023, noteEventMsg, note);
                sendLableNote(8023, noteEventMsg, note);
                // The offline popup appears after 500 ms, only when the dialog flag is on and
                // neither sub-screen is in front.
                if (NetworkUtils.isNetworkDialog && !FileNotesActivity.isFileNote && !LabelNotesActivity.isLabelNote) {
                    handler.sendEmptyMessageDelayed(NETWORKNO, 500);
                }
                updateNoteFail();
            }
            return;
        }
        initApi();
        // The HTML is lower-cased so that <IMG also counts as an image.
        boolean isDelChapter = (StringUtils.isEmpty(note.getDesc()) && note.getHtml().toLowerCase().indexOf("<img") < 0);
        if (isDelChapter) {
            if (noteEventMsg.getSaveType() == 1) {
                delChapter();
            }
            return;
        }
        if (note.getSyncId() > 0) {
            //当前是同步的笔记
            if (HtmlUtils.equalHtml(DaoManager.recordHtml, note.getHtml())) {
                daoManager.updateSyncStatus(note);
                if (noteEventMsg.getSaveType() == 3) {
                    sendEditSave(8003);
                }
                updateNoteSuccess();
                return;
            }
            saveChapter();
        } else {
            if (note.getSyncId() == -1) {
                return;
            }
            // Marks the create as in flight. Sync id -1 stops a repeated save from creating twice,
            // and handler case 3 or a failure resets it. isCreateNote drops after 3 seconds.
            isCreateNote = true;
            createNoteItem = note;
            daoManager.setNoteSyncId(note, -1);
            createChapter();
            handler.sendEmptyMessageDelayed(CREATENOTE, 3000);


        }
    }

    private void sendLableNote(int evenType, NoteEventMsg noteEventMsg, Note note) {
        if (LabelNotesActivity.isLabelNote) {
            LabelEventMsg labelEventMsg = new LabelEventMsg();
            labelEventMsg.setType(evenType);
            labelEventMsg.setNote(note);
            labelEventMsg.setNoteEvent(noteEventMsg);
            EventBus.getDefault().post(labelEventMsg);
        }
    }

    private void delChapter() {
        // Keeps the note in delNoteItem; handler case 5 deletes it locally once the server answers
        // with state 0.
        delNoteItem = note;
        Call<ChapterDestroyBean> call = apiAskService.noteDestroy(note.getSyncId());
        apiName = delChapter;
        sendParams(call, 0);
    }

    private void saveChapter() {
        // Sends the title, the update time, the first image's URL with width and height 150 in its
        // query, and the comma lists of image keys and sizes.
        saveNoteItem = note;
        params = new HashMap<>();
        params.put("id", "" + note.getSyncId());
        params.put("title", note.getTitle());
        params.put("updateTime", "" + note.getUpdateTime());
        if (note.getNoteImage() != null) {
            // Relies on UserContants.qiniuTokenBean holding image data whenever the note has an
            // image.
            params.put("imgUrl", UserContants.qiniuTokenBean.getData().getImg().getUrl() + note.getNoteImage().getKey() + "?imageView2/1/w/" + 150 + "/h/" + 150);
        }
        setImgUrlsParams();
        apiName = saveChapter;
        sendParams(apiAskService.noteSave(params), 0);
    }

    private void createChapter() {
        params = new HashMap<>();
        // localId lets handler case 3 match the reply back to the right local note. getFiles()
        // must be non-null for the fileUrl param.
        params.put("localId", "" + note.getId());
        params.put("title", note.getTitle());
        params.put("see", "" + note.getSee());
        params.put("contentsId", "" + note.getContentsId());
        params.put("titleStatus", "" + note.getTitleStatus());
        if (note.getNoteImage() != null) {
            params.put("imgUrl", UserContants.qiniuTokenBean.getData().getImg().getUrl() + note.getNoteImage().getKey() + "?imageView2/1/w/" + 150 + "/h/" + 150);
        }
        params.put("fileUrl", note.getFiles().getFileUrl());
        setImgUrlsParams();
        apiName = createChapter;
        sendParams(apiAskService.noteCreate(params), 0);
    }

    /**
     * Builds comma lists in matching order. Each size comes from the remote image, else the local
     * file size, else 0. For example, keys a and b with sizes 10 and 0 give a,b and 10,0 once the
     * trailing commas are cut. With no images neither param is sent.
     */
    private void setImgUrlsParams() {
        List<NoteImages> noteImages = note.getNoteImages();
        int size = noteImages.size();
        String imgUrls = "";
        String imgSizes = "";
        for (int i = 0; i < size; i++) {
            imgUrls += noteImages.get(i).getKey() + ",";
            if (noteImages.get(i).getImage() != null) {
                imgSizes += noteImages.get(i).getImage().getImgSize() + ",";
            } else if (noteImages.get(i).getLocalImage() != null) {
                imgSizes += FileUtils.getFileSize(noteImages.get(i).getLocalImage().getImgUrl()) + ",";
            } else {
                imgSizes += 0 + ",";
            }
        }
        if (!StringUtils.isEmpty(imgUrls)) {
            imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
            imgSizes = imgSizes.substring(0, imgSizes.length() - 1);
            params.put("imgUrls", imgUrls);
            params.put("imgSizes", imgSizes);
        }
    }

    /**
     * ASYNC mode runs each event on a pool thread. Like the other subscriber, it receives every
     * event and filters by class. A key containing .wl after its first character marks a note file
     * upload; any other key marks a note image.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventQiniuThread(Object bean) {
        if (bean instanceof QiniuEventMsg) {
            QiniuEventMsg qiniuEventMsg = (QiniuEventMsg) bean;
            if (qiniuEventMsg != null) {
                switch (qiniuEventMsg.getType()) {
                    case 8014:
                        // When a file upload fails during a type-1 save, the note is flagged as
                        // failed; saveType is reset either way.
                        if (qiniuEventMsg.getKey().indexOf(".wl") > 0) {
                            if (DaoManager.saveType == 1) {
                                updateNoteFail();
                            }
                            DaoManager.saveType = 0;
                        }
                        // A 401 or a token error sets the time of the file or image token to 0,
                        // choosing between them by the same key test.
                        if (qiniuEventMsg.getInfo().statusCode == 401 || qiniuEventMsg.getInfo().error.equals("expired token") || qiniuEventMsg.getInfo().error.equals("bad token")) {
                            if (qiniuEventMsg.getKey().indexOf(".wl") > 0) {
                                UserContants.qiniuTokenBean.getData().getFile().setTime(0);
                            } else {
                                UserContants.qiniuTokenBean.getData().getImg().setTime(0);
                            }
                        } else if (qiniuEventMsg.getInfo().statusCode == -1003 || qiniuEventMsg.getInfo().error.equals("Network error during preQuery")) {
                            Log.e("qiniu", "Network error during preQuery");
                        }
                        break;
                    case 8025:
                        // A finished file upload updates the file row and reports success without
                        // checking saveType.
                        if (qiniuEventMsg.getKey().indexOf(".wl") > 0) {
                            daoManager.updateFile(qiniuEventMsg);
                            updateNoteSuccess();
                        }
                        break;
                    case 8013:
                        // A successful file upload updates the file row and reports success only
                        // for a type-1 save. Image keys update the note image instead.
                        if (qiniuEventMsg.getKey().indexOf(".wl") > 0) {
                            Log.e("onEventQiniuThread", qiniuEventMsg.getKey());
                            daoManager.updateFile(qiniuEventMsg);
                            if (DaoManager.saveType == 1) {
                                updateNoteSuccess();
                            }
                            DaoManager.saveType = 0;
                        } else {
                            daoManager.updateNoteImage(qiniuEventMsg);
                        }
                        break;
                }
            }
        } else if (bean instanceof QiniuRecordEventMsg) {
            QiniuRecordEventMsg qiniuRecordEventMsg = (QiniuRecordEventMsg) bean;
            if (qiniuRecordEventMsg != null) {
                switch (qiniuRecordEventMsg.getType()) {
                    case 8021:
                        syncDelRecord();
                        break;
                    case 8022:
                        if (!StringUtils.isEmpty(qiniuRecordEventMsg.getKeys())) {
                            syncRemoveRecord(qiniuRecordEventMsg.getKeys());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Signs the request with state = md5 of a KeyUtils key and authorizeCode =
     * md5(NativeUtils.getRedisKey() + state). Any exception drops the request silently.
     */
    private void syncRemoveRecord(String keys) {
        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        try {
            String key = KeyUtils.getKey();
            String state = StrUtils.md5(key);

            HashMap<String, String> params = new HashMap<>();
            params.put("authorizeCode", StrUtils.md5(NativeUtils.getRedisKey() + state));
            params.put("state", state);
            params.put("keys", keys);
            Call<CommonBean> call = otherApiService.qiniuRemove(params);
            sendParams(call, 0);
        } catch (Exception e) {
        }
    }

    private void syncDelRecord() {

        // Joins the keys of local record images not yet synced into one comma list and sends it
        // with the same signed state as syncRemoveRecord. The images are marked synced right after
        // queuing; with none pending, no request is made.
        List<HistoryRecordImage> historyRecordImages = daoManager.getNoSyncRecordImages();
        if (historyRecordImages == null || historyRecordImages.size() <= 0) {
            return;
        }
        int size = historyRecordImages.size();
        String keys = "";
        for (int i = 0; i < size; i++) {
            keys += historyRecordImages.get(i).getKey() + ",";
        }
        if (!StringUtils.isEmpty(keys)) {
            keys = keys.substring(0, keys.length() - 1);
        }

        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        try {
            String key = KeyUtils.getKey();
            String state = StrUtils.md5(key);

            HashMap<String, String> params = new HashMap<>();
            params.put("authorizeCode", StrUtils.md5(NativeUtils.getRedisKey() + state));
            params.put("state", state);
            params.put("keys", keys);
            Call<CommonBean> call = otherApiService.qiniuRecord(params);
            sendParams(call, 0);
            daoManager.setSyncRecordImages();
        } catch (Exception e) {
        }
    }


    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        // A new Message has what 0, so an unknown or null body falls through the chain. If a
        // chapter call was in flight, that counts as failure, and a failed create releases its -1
        // sync id.
        msg = new Message();
        if (response.body() instanceof OcrTokenDataBean) {
            msg.what = 1;
        } else if (response.body() instanceof LabelListsBean) {
            msg.what = 2;
        } else if (response.body() instanceof CreateChapterBean) {
            msg.what = 3;
        } else if (response.body() instanceof ChapterSaveBean) {
            msg.what = 4;
        } else if (response.body() instanceof ChapterDestroyBean) {
            msg.what = 5;
        } else if (response.body() instanceof UserSessionBean) {
            msg.what = 6;
        } else if (response.body() instanceof OrderStatusBean) {
            msg.what = 7;
        }
        if (msg.what == 0) {
            if (apiName.equals(createChapter) || apiName.equals(saveChapter) || apiName.equals(delChapter)) {
                updateNoteFail();
            }
            if (apiName.equals(createChapter)) {
                daoManager.setNoteSyncId(createNoteItem, 0);
            }
        }
        // The body is posted even with what 0; handleMessage has no case 0, so it is dropped
        // there.
        msg.obj = response.body();
        handler.sendMessage(msg);
        apiName = "";
    }

    @Override
    public void onFailure(String errorMsg, int requestCode) {
        super.onFailure(errorMsg, requestCode);
        // For a chapter call in flight, reports 8006 to the editor and marks the note failed; a
        // create also releases its sync id. The follow-up flags are then cleared so no later reply
        // opens a popup or screen.
        if (!StringUtils.isEmpty(apiName)) {
            if (apiName.equals(createChapter) || apiName.equals(saveChapter) || apiName.equals(delChapter)) {
                sendEditSave(8006);
                updateNoteFail();
            }
            if (apiName.equals(createChapter)) {
                daoManager.setNoteSyncId(createNoteItem, 0);
            }
        }
        apiName = "";
        isLabel = false;
        JumpScanBool = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus and unbinds before stopping the service.
        EventBus.getDefault().unregister(this);//解除注册
        if (connection != null) {
            unbindService(connection);
        }
        if (JQApplication.backgroundService != null) {
            stopService(JQApplication.backgroundService);
        }

    }


    @Override
    public void onPersonal() {
        // The avatar opens login when logged out, otherwise the personal screen.
        if (UserContants.userBean == null) {
            Jump(LoginActivity.class);
        } else {
            Jump(PersonalActivity.class);
        }

    }

    @Override
    public void onRight(View view) {
        // Notes shows the menu. Files asks for a folder name. Labels opens the picker, first
        // fetching labels with code 1 when none are cached, so handler case 2 opens it after the
        // reply. Logged-out users are sent to the fragment's login.
        if (tabIndex == 0) {
            showMenu(view);
        } else if (tabIndex == 1) {
            if (UserContants.userBean == null) {
                if (fileFragment != null) {
                    fileFragment.login();
                }
                return;
            }
            addEditDialog("新建文件", null, "文件名");

        } else if (tabIndex == 2) {
            if (UserContants.userBean == null) {
                if (labelFragment != null) {
                    labelFragment.login();
                }
                return;
            }
            if (UserContants.noteLabels == null || UserContants.noteLabels.size() == 0) {
                isLabel = true;
                getLabelLists(1);
            } else {
                showAddLabel();
            }
        }
    }

    private void showAddLabel() {
        labelView.setAdapter();
        if (labelPopupView != null) {
            labelPopupView.show();
        } else {
            labelPopupView = (BasePopupView) new XPopup.Builder(this).asCustom(labelView).show();
        }
    }


    /**
     * autoDismiss false keeps the dialog open on empty input, which only shows a toast. Non-empty
     * text closes it and hides the keyboard. On files, edit mode renames through editFile,
     * otherwise addFile runs; on notes, only edit mode acts, renaming the selection.
     */
    public void addEditDialog(String title, String message, String hit) {
        inputPopupView = new XPopup.Builder(this).
                dismissOnBackPressed(false).
                autoDismiss(false).
                autoOpenSoftInput(true).
                isRequestFocus(false).
                        asInputConfirm(title, null, message, "请输入" + hit, new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                if (!StringUtils.isEmpty(text)) {
                    if (inputPopupView != null) {
                        inputPopupView.dismiss();
                        hideInput();
                    }
                    if (tabIndex == 1) {
                        if (fileFragment != null) {
                            if (isActionMode) {
                                fileFragment.editFile(text);
                            } else {
                                fileFragment.addFile(text);
                            }
                        }
                    } else if (tabIndex == 0) {
                        if (isActionMode && noteFragment != null) {
                            noteFragment.setRename(text);
                        }
                    }
                } else {
                    ToastUtils.show(HomeActivity.this, "请输入" + hit);
                }
            }
        })
                .show();
    }

    @Override
    public void onSyncRefresh() {
        // Needs login and a connection, with the offline popup after 200 ms. When unsynced notes
        // exist, it posts an 8010 event for contents id 1, which the background subscriber passes
        // to the bound service.
        if (UserContants.userBean == null) {
            if (noteFragment != null) {
                noteFragment.login();
            }
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            handler.sendEmptyMessageDelayed(NETWORKNO, 200);
            return;
        }
        List<Note> noSyncNotes = daoManager.getUserNoSyncNotes(1);
        if (noSyncNotes != null && noSyncNotes.size() > 0) {
            NoteEventMsg noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8010);
            noteEventMsg.setContentsId(1);
            EventBus.getDefault().post(noteEventMsg);
            homeHeaderActionBarView.startAnimation();
            ToastUtils.show(this, "笔记数据同步中...");
        } else {
            ToastUtils.show(this, "当前目录笔记数据已同步");
        }
    }

    @Override
    public void onActionSearch() {

        // Search, like history, opens on contents id 1 and requires login.
        if (UserContants.userBean == null) {
            if (noteFragment != null) {
                noteFragment.login();
            }
            return;
        }
        intent = new Intent(this, SearchActivity.class);
        intent.putExtra("contentsId", 1L);
        Jump(intent);
    }

    private void showMenu(View view) {
        // The single menu entry is matched by its title text; returning false leaves the menu's
        // default handling.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add("查看历史");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (UserContants.userBean == null) {
                    if (noteFragment != null) {
                        noteFragment.login();
                    }
                    return false;
                }

                if (item.getTitle().toString().equals("查看历史")) {
                    intent = new Intent(HomeActivity.this, HistoryActivity.class);
                    intent.putExtra("contentsId", 1L);
                    Jump(intent);
                }
                return false;
            }

        });
        popupMenu.show();
    }

    /**
     * 调起系统相机
     */
    private void camera() {

        // The output folder is created first; request code 909 is the one onActivityResult
        // matches.
        FileUtils.makeDirs(cameraFilePath);
        PictureSelector.create(this).openCamera(SelectMimeType.ofImage())
                .setOutputCameraDir(cameraFilePath)
                .setSandboxFileEngine(new MeSandboxFileEngine())// 沙盒副本
                .forResultActivity(909);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 909) {
            if (data == null) {
                return;
            }
            // Only the first captured item is used; it becomes a new note with the photo attached.
            selectList = PictureSelector.obtainSelectorList(data);
            if (selectList != null && selectList.size() > 0) {
                // On Android Q the sandbox copy from getSandboxPath is used instead of getPath.
                if (SdkVersionUtils.isQ()) {
                    if (!StringUtils.isEmpty(selectList.get(0).getSandboxPath())) {
                        createNote(selectList.get(0).getSandboxPath());
                    } else {
                        ToastUtils.show(this, "拍照发现错误");
                    }
                } else {
                    if (!StringUtils.isEmpty(selectList.get(0).getPath())) {
                        createNote(selectList.get(0).getPath());
                    } else {
                        ToastUtils.show(this, "拍照发现错误");
                    }
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while any popup is open or a list is in edit mode. Otherwise the first
        // press collapses the menu, sets backbool and shows a toast, and message 10006 clears
        // backbool after 3000 ms.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (labelPopupView != null && labelPopupView.isShow()) {
                return true;
            }
            if (inputPopupView != null && inputPopupView.isShow()) {
                return true;
            }
            if (networkPopupView != null && networkPopupView.isShow()) {
                return true;
            }
            if (isActionMode) {
                return true;
            }
            // 3 秒内第二次按返回键时退到后台
            if (backbool) {
                moveTaskToBack(false);
                return super.onKeyDown(keyCode, event);
            }
            rfaContainer.collapseContent();
            backbool = true;
            handler.sendEmptyMessageDelayed(10006, 3000);
            ToastUtils.show(this, "再按一次退出");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the floating menu on pause means it is never open when the screen returns.
        rfaContainer.collapseContent();
    }

    /**
     * Decrypts the stored access and secret key pair with NativeUtils, then splits the result at
     * commas into access key and secret key. Any exception stops this silently.
     */
    private void setAsKey() {
        try {
            if (UserContants.qiniuTokenBean != null) {
                String key = NativeUtils.toDecrypt(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(), UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey());
                String[] split = key.split(",");
                UserContants.qiniuTokenBean.getData().getAsKey().setAccessKey(split[0]);
                UserContants.qiniuTokenBean.getData().getAsKey().setSecretKey(split[1]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the logged-in user differs from the one cached in userBean (a login, a
     * logout, or a different unionid) and caches the new one. Returns false otherwise, including
     * when both are null.
     */
    protected boolean isChangeUser() {
        if (userBean == null) {
            if (UserContants.userBean != null) {
                userBean = UserContants.userBean;
                return true;
            }
        } else {
            if (UserContants.userBean == null) {
                userBean = UserContants.userBean;
                return true;
            } else {
                if (!userBean.getUnionid().equals(UserContants.userBean.getUnionid())) {
                    userBean = UserContants.userBean;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Hides the soft keyboard when the user leaves while the name input is open.
        if (inputPopupView != null && inputPopupView.isShow()) {
            hideInput();
        }
    }


    @Override
    public void onRFABClick() {
        // Tapping the main button in edit mode cancels the edit after 100 ms through
        // CANCELACTIONMODE.
        if (isActionMode) {
            handler.sendEmptyMessageDelayed(CANCELACTIONMODE, 100);
        }
    }


    @Override
    public void Up() {
        // Opens the store page for this package.
        InstallUtils.goToMarket(this, "market://details?id=" + getPackageName());
    }

    @Override
    public void onAgree() {
        // Both links open the web preview with the app name in the query; only the agreement
        // passes type 1.
        intent = new Intent(HomeActivity.this, WebPreviewActivity.class);
        intent.putExtra("url", "http://m.notes.example/pages/userProtocol/userProtocol?name=" + getString(com.lihang.R.string.app_name));
        intent.putExtra("title", getString(R.string.serve_name));
        intent.putExtra("type", 1);
        Jump(intent);
    }

    @Override
    public void onPolicies() {

        intent = new Intent(HomeActivity.this, WebPreviewActivity.class);
        intent.putExtra("url", "http://m.notes.example/pages/privacy/privacy?name=" + getString(com.lihang.R.string.app_name));
        intent.putExtra("title", getString(R.string.policies_name));
        Jump(intent);
    }

    @Override
    public void onAgreeNo() {
        // Declining the privacy notice closes the screen.
        finish();
    }

    @Override
    public void onAgrreYes() {
        // Consent is stored so setDatas skips the notice next time. Unless a menu action has
        // already set TAG, onPermission does nothing after this grant.
        SharedUtils.setPrivacy(this, true);
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


}
