/*
 * Runs the three-tab home screen and coordinates background work around it. It switches between
 * the DocFragment, FolderFragment and MyFragment tabs, starts downloads and staggered catalog
 * requests, and routes EventBus messages either to fragments or to the save handlers for each
 * format. Network replies come back through onReceiveSuccess, get a what code based on their body
 * type, and are handed to messageHandler, which updates shared UserConfig state and SharedUtils
 * storage on its own thread. Creating or importing a document writes a DaoManager record, opens an
 * editor, and then posts a delayed HandleEventMsg that returns to docFragment through
 * onEventBackgroundThread. Token counts saved per device code and per user are reported to the
 * server, then added into the user's info when the record reply arrives.
 */
package cn.cytara.word.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.customerlib.listener.OnCustomerMsgListener;
import cc.norsavio.customerlib.utils.CustomerMsgUtils;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.doc.base.utils.DataHandleUtils;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.bean.UserRecordBean;
import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.bean.VipTypesBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.event.FolderEventMsg;
import cc.norsavio.lib.event.OrderEventMsg;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.markextlib.loader.MarkDownLoader;
import cc.norsavio.markextlib.utils.MarkDataHandleUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sheetextlib.utils.SheetDataHandleUtils;
import cc.norsavio.slideextlib.loader.FontDownLoader;
import cc.norsavio.slideextlib.utils.OutlineDataHandleUtils;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;
import cc.norsavio.slideextlib.utils.SlideDataHandleUtils;
import cc.norsavio.utilslib.utils.ActivityUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.view.UpgradeAppView;

import cn.cytara.word.R;
import cn.cytara.word.fragment.DocFragment;
import cn.cytara.word.fragment.FolderFragment;
import cn.cytara.word.fragment.MyFragment;
import cn.cytara.word.utils.HeaderUtils;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.CreateDocsView;
import cn.cytara.word.view.VipTipsView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The listener interfaces let this activity receive customer-message, data-handle, create-doc,
 * VIP-dialog and upgrade-click callbacks. Tab clicks arrive in onClick because
 * onBeforeRegisterLaunchers passes this to setOnClickListener.
 */
public class MainActivity extends BaseActivity implements OnCustomerMsgListener, OnDataHandleListener, CreateDocsView.OnCreateDocsListener, VipTipsView.OnVipListener, UpgradeAppView.OnUpgradeAppListener {

    /**
     * These views are bound in onViewsReady. They must be bound before onBeforeRegisterLaunchers
     * attaches listeners and before afterViewsReady builds tabButtons from the three buttons.
     */
    public Button folderButton;
    public Button docButton;
    public Button myButton;
    /**
     * Only checkAppUpgrade shows this layout, and only when the upgrade info has repair equal to
     * 0.
     */
    public RelativeLayout serviceLayout;
    public TextView serviceDescView;

    public FragmentManager fragmentManager;
    /**
     * Each switchTab call replaces this with a fresh transaction, so it only applies to the
     * current switch.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Both arrays use the same order: 0 is doc, 1 is folder, 2 is my. switchTab and onClick use
     * one index for a fragment and its button, so the two arrays must stay aligned.
     */
    public Fragment[] fragments;
    public Button[] tabButtons;

    /**
     * Holds the index of the visible tab. It starts at 0, so the first switchTab(0) hides and then
     * shows the same fragment within one transaction.
     */
    public int currentTab;

    public DocFragment docFragment;
    public FolderFragment folderFragment;
    public MyFragment myFragment;

    /**
     * Each popup view is created once in onViewsReady and reused every time it is shown.
     */
    public CreateDocsView createDocsView;
    public VipTipsView vipTipsView;
    public UpgradeAppView upgradeAppView;
    /**
     * Holds only the upgrade popup created in checkAppUpgrade, so onUpgradeClick can dismiss it.
     */
    public BasePopupView popupView;

    /**
     * messageHandler stores the most recent reply of each kind here. applyTokenRecord reads
     * userRecord, so that field must be set before it is called.
     */
    public VipTypesBean vipTypes;
    public VipListsBean vipLists;
    public CategoryListsBean categoryLists;
    public UpdateDocBean updateDoc;
    public UserRecordBean userRecord;
    public UserLoginBean userLogin;
    public OrderQueryBean orderQuery;
    /**
     * onReceiveSuccess builds a new Message for each reply. This field only keeps the last one.
     */
    public Message pendingMessage;

    /**
     * showVipTips reads these four texts. pickImportFile sets them again before each showing, so a
     * change made elsewhere does not carry over to the import prompt.
     */
    public String vipTipTitle = "非会员提醒";
    public String vipTipContent = "此功能会员用户独享使用";
    public String vipTipCancelText = "";
    public String vipTipConfirmText = "加入会员";

    /**
     * Set to true only when the file picker is launched. onLaunchResult clears it on every path,
     * so results from other launched screens are never handled as imports.
     */
    public boolean awaitingFilePick = false;

    /**
     * initImageDir sets both paths. downloadCustomerFile builds its cache file path under
     * imageDownDir.
     */
    public String filesDir;
    public String imageDownDir;

    /**
     * True during the three-second window after the first back press. A second press inside that
     * window moves the task to the background.
     */
    public boolean exitPending = false;

    /**
     * Each what code must be unique within messageHandler's switch. LOGIN_PROMPT_WHAT is not
     * handled there; it is a dialog id passed to showConfirmDialog and matched in onDialogConfirm.
     */
    public static final int VIP_LISTS_WHAT = 20001;
    public static final int VIP_TYPES_WHAT = 20002;
    public static final int CATEGORY_LISTS_WHAT = 20003;
    public static final int UPDATE_DOC_WHAT = 20004;
    public static final int USER_RECORD_WHAT = 20005;
    public static final int USER_LOGIN_WHAT = 20006;
    public static final int ORDER_QUERY_WHAT = 20007;
    public static final int EXIT_RESET_WHAT = 20008;
    public static final int LOGIN_PROMPT_WHAT = 20009;

    /**
     * uploadDocUpdate sends this tag with its request. UPDATE_DOC_WHAT compares against it to
     * decide whether the local document copy is removed.
     */
    public static final String UPDATE_MKEY_TAG = "UPDATEMKEY";

    /**
     * Looper.myLooper() runs when the field is initialised, which happens as the framework
     * constructs the activity on the main thread. So handleMessage and every postDelayed task
     * below run on the main thread.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A reply whose body matched no type keeps what at 0, and this switch ignores it.
            switch (msg.what) {
                case VIP_LISTS_WHAT:

                    // UserConfig.vipList is replaced and the JSON is saved only when stateCode is
                    // 0 and data is present. Otherwise the values stored earlier stay in place.
                    vipLists = (VipListsBean) msg.obj;

                    if (vipLists != null && vipLists.getStateCode() == 0 && vipLists.getData() != null) {

                        UserConfig.vipList = vipLists.getData();

                        SharedUtils.setVips(MainActivity.this, new Gson().toJson(vipLists.getData()));
                    }
                    break;
                case VIP_TYPES_WHAT:
                    // Only the JSON is persisted here; no in-memory copy in UserConfig is updated.
                    vipTypes = (VipTypesBean) msg.obj;
                    if (vipTypes != null && vipTypes.getStateCode() == 0 && vipTypes.getData() != null) {
                        SharedUtils.setVipTypes(MainActivity.this, new Gson().toJson(vipTypes.getData()));
                    }
                    break;
                case CATEGORY_LISTS_WHAT:
                    // Replaces UserConfig.categoryList, which onBannerClick searches for case 16,
                    // and stores it as JSON.
                    categoryLists = (CategoryListsBean) msg.obj;
                    if (categoryLists != null && categoryLists.getStateCode() == 0 && categoryLists.getData() != null) {

                        UserConfig.categoryList = categoryLists.getData();

                        SharedUtils.setCategorys(MainActivity.this, new Gson().toJson(categoryLists.getData()));
                    }
                    break;
                case UPDATE_DOC_WHAT:
                    // obj is the map built in onReceiveSuccess, with the reply under "body" and
                    // the request tag under "tag". The tag may be null, and TextUtils.isEmpty
                    // handles that.
                    Map<String, Object> body = (Map<String, Object>) msg.obj;
                    if (body != null && body.containsKey("body")) {
                        updateDoc = (UpdateDocBean) body.get("body");
                        if (updateDoc != null && updateDoc.getStateCode() == 0 && updateDoc.getData() != null) {

                            String tag = "";

                            if (body.containsKey("tag")) {
                                tag = (String) body.get("tag");
                            }

                            // Only replies to uploadDocUpdate carry UPDATE_MKEY_TAG. For those,
                            // the document is removed using the k, mkey and ver values the server
                            // returns.
                            if (!TextUtils.isEmpty(tag) && tag.equals(UPDATE_MKEY_TAG)) {
                                DataHandleUtils.removeDocument(MainActivity.this, updateDoc.getData().getK(), updateDoc.getData().getMkey(), updateDoc.getData().getVer());
                            }

                            // Every successful update reply, tagged or not, posts a CLOUD UPDATE
                            // event 50 ms later for docFragment.
                            postHandleEventMsg(updateDoc.getData().getK(), HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.UPDATE, 50L);
                        }
                    }
                    break;
                case USER_RECORD_WHAT:
                    userRecord = (UserRecordBean) msg.obj;
                    if (userRecord != null && userRecord.getStateCode() == 0 && userRecord.getData() != null) {
                        // applyTokenRecord reads the userRecord field assigned just above.
                        applyTokenRecord();
                    }
                    break;
                case USER_LOGIN_WHAT:
                    userLogin = (UserLoginBean) msg.obj;
                    if (userLogin != null && userLogin.getStateCode() == 0 && userLogin.getData() != null) {

                        // A non-zero status makes the reply the current user. It ensures a DAO
                        // user row exists, switches the DAO's current user and saves the JSON, in
                        // that order.
                        if (userLogin.getData().getStatus() != 0) {

                            UserConfig.currentUser = userLogin.getData();

                            DaoManager.getInstance(MainActivity.this).getOrCreateUser(UserConfig.currentUser.getUnionid(), UserConfig.currentUser.getNickname(), UserConfig.currentUser.getInfo().getImgUrl(), UserConfig.currentUser.getType());

                            DaoManager.getInstance(MainActivity.this).switchCurrentUser(UserConfig.currentUser.getUnionid());

                            SharedUtils.setUserInfo(MainActivity.this, new Gson().toJson(userLogin.getData()));

                        } else {

                            // A status of 0 clears the stored user info in both the new and old
                            // stores. UserConfig.currentUser is left as it is.
                            SharedUtils.setUserInfo(MainActivity.this, "");

                            SharedOldUtils.clearUserInfo(MainActivity.this);
                        }
                    }
                    break;
                case ORDER_QUERY_WHAT:

                    orderQuery = (OrderQueryBean) msg.obj;

                    if (orderQuery != null && orderQuery.getStateCode() == 0 && orderQuery.getData() != null) {

                        // Only paid orders (status 1) are applied. Type 1 copies the returned vips
                        // into the logged-in user, and type 7 marks the order number in the disk
                        // cache.
                        if (orderQuery.getData().getStatus() == 1) {

                            if (orderQuery.getData().getType() == 1) {

                                if (orderQuery.getData().getVips() != null && UserConfig.currentUser != null) {
                                    UserConfig.currentUser.setVips(orderQuery.getData().getVips());
                                    SharedUtils.setUserInfo(MainActivity.this, new Gson().toJson(UserConfig.currentUser));
                                }

                            } else if (orderQuery.getData().getType() == 7) {

                                // Writes "1" under the order number so later code can check it by
                                // that key.
                                DiskLruCacheUtils.write(MainActivity.this, orderQuery.getData().getNo(), "1");
                            }
                        }
                    }
                    break;
                case EXIT_RESET_WHAT:
                    // Sent 3000 ms after the first back press, so the exit window closes on its
                    // own.
                    exitPending = false;
                    break;
            }
        }
    };

    @Override
    public void onBuy() {

    }

    @Override
    public void onViewsReady() {

        // Binds the views and creates the popups. The listener wiring in onBeforeRegisterLaunchers
        // depends on all of these being non-null.
        folderButton = (Button) findViewById(R.id.btnFolder);
        docButton = (Button) findViewById(R.id.btnDoc);
        myButton = (Button) findViewById(R.id.btnMy);

        serviceLayout = (RelativeLayout) findViewById(R.id.rlService);
        serviceDescView = (TextView) findViewById(R.id.tvServiceDesc);

        createDocsView = new CreateDocsView(this);
        vipTipsView = new VipTipsView(this);
        upgradeAppView = new UpgradeAppView(this);
    }

    @Override
    public void onBeforeRegisterLaunchers() {

        folderButton.setOnClickListener(this);

        docButton.setOnClickListener(this);

        myButton.setOnClickListener(this);

        createDocsView.setOnCreateDocsListener(this);

        vipTipsView.setOnVipListener(this);

        upgradeAppView.setOnUpgradeAppListener(this);

        // Registers the two-press exit behaviour instead of letting back finish the activity.
        initBackPressHandler();
    }

    @Override
    public void afterViewsReady() {

        // Paired with the unregister call in onDestroy, so the subscriber never outlives the
        // activity.
        EventBus.getDefault().register(this);

        fragmentManager = getSupportFragmentManager();

        // This order defines tab indices 0, 1 and 2 and must match the fragments array.
        tabButtons = new Button[]{docButton, folderButton, myButton};

        docFragment = new DocFragment();

        folderFragment = new FolderFragment();

        myFragment = new MyFragment();

        fragments = new Fragment[]{docFragment, folderFragment, myFragment};

        // Creates the image download folder before initDownloaders writes the customer logo into
        // it.
        initImageDir();

        // Opens the doc tab first.
        switchTab(0);
    }

    @Override
    public void onInitFinished() {

        Tencent.setIsPermissionGranted(true);

        // The customer id is md5(package name + unionid) when a user is logged in. Otherwise it
        // falls back to the device code id from SharedUtils.
        CustomerMsgUtils.openCustomer(this, UserConfig.currentUser != null ? MD5Utils.md5(getPackageName() + UserConfig.currentUser.getUnionid()) : SharedUtils.getCodeId(MainActivity.this));

        CustomerMsgUtils.setOnCustomerMsgListener(this);

        // 加载Token
        initTokens();

        // 开始调度任务
        scheduleStartupTasks();

        // 初始化资源下载器
        initDownloaders();

        // 首页检查应用是否有新版本
        checkAppUpgrade();
    }

    @Override
    public void onBeforeInitTitle() {

        setContentView(R.layout.activity_main);
    }

    @Override
    public void initUserState() {

        // Restores the login state first so that reportTokenUsage sees the current user.
        restoreLoginState();

        // Clears the deleted-id lists for slides, markdown and sheets each time the user state is
        // initialised.
        SlideDataHandleUtils.clearDelIds(this);
        MarkDataHandleUtils.clearDeletedMarkIds(this);
        SheetDataHandleUtils.clearDeletedSheetIds(this);

        reportTokenUsage();
    }

    @Override
    public void onClick(View v) {

        // Maps folder to 1, doc to 0 and my to 2, matching the tabButtons order.
        if (v.getId() == R.id.btnFolder) {

            switchTab(1);

        } else if (v.getId() == R.id.btnDoc) {

            switchTab(0);

        } else if (v.getId() == R.id.btnMy) {

            switchTab(2);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus delivers events posted from the main thread on a
     * background thread, and events posted from other threads on the posting thread. That is why
     * fragment and request work below is wrapped in runOnUiThread. Every posted Object reaches
     * this method, and types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object data) {

        if (data == null) return;

        if (data instanceof ExpiredEventMsg) {

            ExpiredEventMsg exPiredEventMsg = (ExpiredEventMsg) data;

            // Only a USER expiry starts a session request; other expiry types are ignored.
            if (exPiredEventMsg.getType() == ExpiredEventMsg.Type.USER) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        requestSession();
                    }
                });
            }

        } else if (data instanceof SaveEventMsg) {

            SaveEventMsg saveEventMsg = (SaveEventMsg) data;

            // The count value picks the handler: 1 and 5 go to markdown, 3 to slides, 7 to outline
            // and 4 to sheets. Other counts are dropped. Each handler gets this as its listener,
            // so results come back through onSuccess.
            if (saveEventMsg.getCount() == 1 || saveEventMsg.getCount() == 5) {

                MarkDataHandleUtils.handleSaveEvent(MainActivity.this, saveEventMsg, this);

            } else if (saveEventMsg.getCount() == 3) {

                SlideDataHandleUtils.handleSaveEvent(MainActivity.this, saveEventMsg, this);

            } else if (saveEventMsg.getCount() == 7) {

                OutlineDataHandleUtils.handleSaveEvent(MainActivity.this, saveEventMsg, this);

            } else if (saveEventMsg.getCount() == 4) {

                SheetDataHandleUtils.handleSaveEvent(MainActivity.this, saveEventMsg, this);
            }

        } else if (data instanceof HandleEventMsg) {

            HandleEventMsg handleEventMsg = (HandleEventMsg) data;

            // Events without a way are ignored. docFragment receives the event only while it is
            // attached, which is checked on the UI thread at delivery time.
            if (handleEventMsg.getWay() != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (docFragment != null && docFragment.isAdded()) {

                            docFragment.dispatchEvent(handleEventMsg);
                        }
                    }
                });
            }

        } else if (data instanceof OrderEventMsg) {

            OrderEventMsg orderEventMsg = (OrderEventMsg) data;

            // Starts the two-step status check, with the first query 1000 ms after the event.
            scheduleOrderQuery(orderEventMsg, 1000L);

        } else if (data instanceof FolderEventMsg) {

            FolderEventMsg folderEventMsg = (FolderEventMsg) data;

            // folderFragment is checked before posting, but isAdded is not checked, so the
            // fragment gets the event even before its tab has been opened.
            if (folderFragment != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        folderFragment.onFolderEvent(folderEventMsg);
                    }
                });
            }
        }
    }

    @Override
    public void onUnreadMessage(String title) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Shows the title as a top message on whatever BaseActivity is in front, except
                // the customer chat screen. Then it refreshes the unread count on the my tab if
                // that tab is attached.
                Activity activity = ActivityUtils.getCurrentActivity();

                if (activity != null && (activity instanceof BaseActivity) && !(activity instanceof CustomerOnlineActivity)) {

                    ((BaseActivity) activity).showTopMessage(title);
                }

                if (myFragment != null && myFragment.isAdded()) {

                    myFragment.updateCustomerMsgNum();
                }
            }
        });
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onOpenVip() {

        // Marks the VIP purchase screen as opened from the VIP tips dialog with source "ID".
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        launchIntent(intent);
    }

    @Override
    public void onDocTypeSelected(CreateDocsView.CreateDocType type) {

        switch (type) {
            case TEMPLATE:
                intent = new Intent(this, SearchTempListsActivity.class);
                // The template entry always opens template search with categoryId 2.
                intent.putExtra("categoryId", 2);
                launchIntent(intent);
                break;
            case AIPPT:
                navigateTo(PresentationAiActivity.class);
                break;
            case DOCX:
                navigateTo(CreateDocActivity.class);
                break;
            case PPTX:
                navigateTo(CreatePresentationActivity.class);
                break;
            case XLSX:
                navigateTo(CreateTableActivity.class);
                break;
            case PDF:
                // The PDF choice creates a blank document of type 5 rather than opening a separate
                // creation screen.
                createNewDoc(5);
                break;
            case IMPORT:
                pickImportFile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLaunchResult(ActivityResult result) {

        if (result != null && result.getResultCode() == Activity.RESULT_OK) {

            Intent data = result.getData();

            // Only a RESULT_OK picker result starts an import. If the result carries no intent, a
            // toast is shown and the flag is cleared before returning.
            if (awaitingFilePick) {
                if (data != null) {
                    // The Uri is turned into a file path. importLocalFile rejects an empty or
                    // non-file path itself.
                    importLocalFile(UriUtils.getPathFromUri(this, data.getData()));
                } else {
                    ToastUtils.showText(this, "选择文件错误！");
                    awaitingFilePick = false;
                    return;
                }
            }
        }

        awaitingFilePick = false;
    }

    @Override
    public void onDialogConfirm(int what) {

        // Only the login prompt raised by pickImportFile opens the login screen. Dialogs shown
        // with other ids, such as -1, do nothing here.
        if (what == LOGIN_PROMPT_WHAT) {

            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onUpgradeClick() {

        if (ProjectConfig.upgradeBean != null) {

            if (!TextUtils.isEmpty(ProjectConfig.upgradeBean.getApkUrl())) {

                launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ProjectConfig.upgradeBean.getApkUrl())));

            } else {

                launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }

            // An optional upgrade (mustUp 0) closes the popup after the click. A mandatory one
            // keeps it open.
            if (ProjectConfig.upgradeBean.getMustUp() == 0 && popupView != null) {

                popupView.dismiss();
            }
        }
    }

    @Override
    public void onReceiveSuccess(Response response, int blockIndex, Object tag) {

        // The base class handles the reply first, then the body type is mapped to a handler what
        // code.
        super.onReceiveSuccess(response, blockIndex, tag);

        if (response.isSuccessful() && response.body() != null) {

            pendingMessage = new Message();

            pendingMessage.obj = response.body();

            if (response.body() instanceof VipListsBean) {

                pendingMessage.what = VIP_LISTS_WHAT;

            } else if (response.body() instanceof VipTypesBean) {

                pendingMessage.what = VIP_TYPES_WHAT;

            } else if (response.body() instanceof CategoryListsBean) {

                pendingMessage.what = CATEGORY_LISTS_WHAT;

            } else if (response.body() instanceof UpdateDocBean) {

                // Update replies are wrapped together with the request tag, because the handler
                // needs both to decide whether to remove the local copy.
                Map<String, Object> map = new HashMap<>();
                map.put("body", response.body());
                map.put("tag", tag);

                pendingMessage.obj = map;

                pendingMessage.what = UPDATE_DOC_WHAT;

            } else if (response.body() instanceof UserRecordBean) {

                pendingMessage.what = USER_RECORD_WHAT;

            } else if (response.body() instanceof UserLoginBean) {

                pendingMessage.what = USER_LOGIN_WHAT;

            } else if (response.body() instanceof OrderQueryBean) {

                pendingMessage.what = ORDER_QUERY_WHAT;
            }

            // The message is sent even if no type matched. In that case what stays 0 and the
            // handler ignores it.
            messageHandler.sendMessage(pendingMessage);
        }
    }

    @Override
    public void onError(int blockIndex, Exception exception) {

    }

    @Override
    public void onSuccess(Object data) {

        if (data == null) return;

        if (data instanceof SaveEventMsg) {

            SaveEventMsg saveEventMsg = (SaveEventMsg) data;

            // Only save results marked as pending are uploaded. Others end here.
            if (saveEventMsg.isPending()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Argument mapping: the file name is sent as mkey, the version as ver, the
                        // timestamp as prev and the position as position.
                        uploadDocUpdate(saveEventMsg.getDocKey(), saveEventMsg.getFileName(), saveEventMsg.getVersion(), saveEventMsg.getTimestamp(), saveEventMsg.getPosition());
                    }
                });
            }
        }
    }

    private void initBackPressHandler() {

        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // 3秒内再次返回则退到后台
                if (exitPending) {

                    // Moves the task to the background instead of finishing. With false, this only
                    // has effect when the activity is the root of its task.
                    moveTaskToBack(false);

                } else {

                    exitPending = true;

                    ToastUtils.showText(MainActivity.this, "再按一次返回，退出应用");

                    // Example: a first press at 0 ms sets the flag, and a second press at 2000 ms
                    // moves the task back. A second press at 3500 ms only shows the toast again,
                    // because the reset message has already cleared the flag.
                    messageHandler.sendEmptyMessageDelayed(EXIT_RESET_WHAT, 3000L);
                }
            }
        });
    }

    public final void initTokens() {

        // Both token requests run one after another on a new thread, so they do not hold up
        // onInitFinished.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 获取最新阿里云临时Token
                TokenUtils.getToken(MainActivity.this, "aliyun", "img.base64,data,assets,report", 0, 0);

                // 获取最新华为云临时Token
                TokenUtils.getToken(MainActivity.this, "huawei", "data", 1, 0);
            }

        }).start();
    }

    public final void checkAppUpgrade() {

        if (ProjectConfig.upgradeBean != null) {

            // A repair value of 0 shows the service notice, with the description and time on
            // separate lines, and skips the upgrade popup entirely.
            if (ProjectConfig.upgradeBean.getRepair() == 0) {

                serviceLayout.setVisibility(View.VISIBLE);

                serviceDescView.setText(ProjectConfig.upgradeBean.getRepairDesc() + "\n" + ProjectConfig.upgradeBean.getRepairTime());
            } else if (ProjectConfig.maxLength < SharedUtils.getVerCode(this)) {

                upgradeAppView.updateContent(R.mipmap.ic_launcher, getString(R.string.app_name), ProjectConfig.upgradeBean.getReason());

                // When mustUp is 1, both back press and outside touch are blocked, so the popup
                // can only be left through its own controls.
                popupView = new XPopup.Builder(this)
                        .dismissOnBackPressed(ProjectConfig.upgradeBean.getMustUp() != 1)
                        .dismissOnTouchOutside(ProjectConfig.upgradeBean.getMustUp() != 1)
                        .asCustom(upgradeAppView)
                        .show();
            }
        }
    }

    private void showVipTips() {

        vipTipsView.updateLoginSaveVisibility();

        // The buy button is hidden, so onOpenVip is the way to purchase from this dialog.
        vipTipsView.setTexts(vipTipTitle, vipTipContent, vipTipCancelText, vipTipConfirmText);

        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    public void pickImportFile() {

        // Logged-out users get a confirm dialog with id LOGIN_PROMPT_WHAT, which onDialogConfirm
        // maps to the login screen.
        if (UserConfig.currentUser == null) {

            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_PROMPT_WHAT);

            return;
        }

        // Only users with an active VIP reach the picker. Everyone else sees the VIP tips popup.
        if (UserUtils.getActiveUserVip() != null) {

            awaitingFilePick = true;

            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/pdf"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // The chooser result comes back through onLaunchResult, where awaitingFilePick marks
            // it as an import.
            launchForResult(Intent.createChooser(intent, "选择文件"));

        } else {

            vipTipTitle = "非会员提醒";
            vipTipContent = "此功能会员用户独享使用";
            vipTipCancelText = "";
            vipTipConfirmText = "加入会员";

            showVipTips();
        }
    }

    private void importLocalFile(String filePath) {

        // Returns before any copy, database write or usage record when the path is empty or not a
        // file.
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFile(filePath)) {

            ToastUtils.showText(this, "选择文件不存在或已损坏！");

            return;
        }

        File file = new File(filePath);

        // The limit is 9 × 1024 × 1024 = 9437184 bytes, so a 9437185-byte file is rejected. The
        // dialog id -1 means onDialogConfirm takes no action.
        if (file.length() > 9 * 1024 * 1024) {

            showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);

            return;
        }

        String baseDir = getFilesDir().getPath();

        String targetPath = "";

        int docType = 0;

        String docKey = "";

        String docName = file.getName();

        String docFormat = "";

        // Example: "Plan.final.docx" gives docFormat "DOCX" and docName "Plan.final". A
        // leading-dot name such as ".docx" has lastIndexOf equal to 0, so neither value is set
        // here.
        if (!TextUtils.isEmpty(docName) && docName.lastIndexOf(".") > 0) {

            docFormat = docName.toUpperCase().substring(docName.lastIndexOf(".") + 1);

            docName = docName.substring(0, docName.lastIndexOf("."));
        }

        // 选择是Excel
        if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) {

            // Each branch matches on the upper-cased full path and sets three things: the type
            // code (4 sheet, 3 slide, 2 doc, 5 pdf), the key prefix, and the subfolder under
            // baseDir.
            docType = 4;

            docKey = KeyUtils.generateMd5Key("SHEET");

            targetPath = baseDir + "/assets/norsavio/doc/xlsx/";

        } else if (filePath.toUpperCase().endsWith(".PPTX") || filePath.toUpperCase().endsWith(".PPT")) {

            docType = 3;

            docKey = KeyUtils.generateMd5Key("SLIDE");

            targetPath = baseDir + "/assets/norsavio/doc/pptx/";

        } else if (filePath.toUpperCase().endsWith(".DOCX") || filePath.toUpperCase().endsWith(".DOC")) {

            docType = 2;

            docKey = KeyUtils.generateMd5Key("DOC");

            targetPath = baseDir + "/assets/norsavio/doc/docx/";

        } else if (filePath.toUpperCase().endsWith(".PDF")) {

            docType = 5;

            docKey = KeyUtils.generateMd5Key("PDF");

            targetPath = baseDir + "/assets/norsavio/doc/pdf/";
        }

        // An extension outside the four groups leaves docKey empty. The method then returns
        // silently, without a usage record.
        if (TextUtils.isEmpty(docKey) || TextUtils.isEmpty(targetPath)) return;

        if (TextUtils.isEmpty(docName)) {

            // A missing name falls back to the type label plus a timestamp.
            docName = KeyUtils.appendTimestamp(DocUtils.getDocTypeLabel(docType));
        }

        if (TextUtils.isEmpty(docFormat)) {

            // When the file name gave no format, the suffix for docType is used with its first
            // character dropped. For ".docx" this gives docFormat from DocUtils.getDocSuffix(2).
            docFormat = DocUtils.getDocSuffix(docType);

            if (TextUtils.isEmpty(docFormat)) return;

            docFormat = docFormat.toUpperCase().substring(1);
        }

        // 不存在文件目录
        if (!FileUtils.isDirectory(targetPath + docKey + "/")) {

            // Makes sure the folder targetPath/docKey/ exists before the copy writes into it.
            FileUtils.createParentDir(targetPath + docKey + "/");
        }

        // 复制保存
        if (FileUtils.copyFile(filePath, targetPath + docKey + "/" + docName + "." + docFormat)) {

            // 选择是Excel
            if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) {

                // 写入数据库
                long docId = DaoManager.getInstance(this).addDocReturnId(docKey, docName, 4, 1L);

                // A non-positive id means the record was not stored, and only a toast is shown.
                // The usage record is still written after this.
                if (docId > 0) {

                    // Spreadsheets open in the table editor with a fixed theme color and isImport
                    // set. Their event uses the CLOUD way.
                    intent = new Intent(this, TableEditActivity.class);
                    intent.putExtra("themeColor", "#1fbb7d");
                    intent.putExtra("docId", docId);
                    intent.putExtra("isImport", true);
                    launchIntent(intent);

                    // 发布新增文档事件
                    postHandleEventMsg(docKey, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.INSERT, 500L);
                } else {
                    ToastUtils.showText(this, "导入文件失败！");
                }

            } else {

                // 写入数据库
                long docId = DaoManager.getInstance(this).addLocalDocId(docKey, docName, docType, 1L);

                // Other formats use local document records. The format, flag and status are set
                // before the editor opens, and the event uses the LOCAL way.
                if (docId > 0) {

                    DaoManager.getInstance(this).updateLocalDocInfoString(docId, docFormat);

                    DaoManager.getInstance(this).updateLocalDocFlag(docId, true);

                    DaoManager.getInstance(this).updateLocalDocStatus(docId, true);

                    intent = new Intent(this, KdocEditActivity.class);
                    intent.putExtra("docId", docId);
                    launchIntent(intent);

                    // 发布新增文档事件
                    postHandleEventMsg(docKey, HandleEventMsg.Way.LOCAL, HandleEventMsg.Type.INSERT, 500L);
                } else {
                    ToastUtils.showText(this, "导入文件失败！");
                }
            }
        } else {
            // A failed copy creates no database record, but the usage record below is still
            // written.
            ToastUtils.showText(this, "导入文件失败！");
        }

        // 记录使用信息
        RecordUtils.addRecord(this, "import", docType);
    }

    /**
     * Runs only for a "tokens" record, compared case-insensitively, and only while a user is
     * logged in.
     */
    public final void applyTokenRecord() {

        if (userRecord.getData().getRecordType().toLowerCase().equals("tokens") && UserConfig.currentUser != null) {

            // Both counters are read and reset to 0. Example: 120 tokens under the device code and
            // 30 under the unionid add 150 to tokenNum, and both stores become 0.
            long mcTokens = SharedUtils.getTotalTokens(MainActivity.this, SharedUtils.getCodeId(MainActivity.this));

            SharedUtils.saveTotalTokens(MainActivity.this, 0L, SharedUtils.getCodeId(MainActivity.this));

            if (!TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {

                mcTokens += SharedUtils.getTotalTokens(MainActivity.this, UserConfig.currentUser.getUnionid());

                SharedUtils.saveTotalTokens(MainActivity.this, 0L, UserConfig.currentUser.getUnionid());
            }

            if (UserConfig.currentUser.getInfo() != null) {

                // The updated user is saved back as JSON, so the new token total survives a
                // restart.
                UserConfig.currentUser.getInfo().setTokenNum(UserConfig.currentUser.getInfo().getTokenNum() + mcTokens);

                SharedUtils.setUserInfo(MainActivity.this, new Gson().toJson(UserConfig.currentUser));
            }
        }
    }

    /**
     * Delivery is delayed through messageHandler. The event then passes through
     * onEventBackgroundThread to docFragment, which gives the preceding database write and editor
     * launch time to start first.
     */
    public final void postHandleEventMsg(String docKey, HandleEventMsg.Way way, HandleEventMsg.Type type, long delayTime) {

        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                HandleEventMsg msg = new HandleEventMsg();
                msg.setData(docKey);
                msg.setWay(way);
                msg.setType(type);
                EventBus.getDefault().post(msg);
            }

        }, delayTime);
    }

    /**
     * The three catalog requests are spaced 500, 800 and 1000 ms after startup, so they go out one
     * at a time. Their replies are handled by VIP_LISTS_WHAT, VIP_TYPES_WHAT and
     * CATEGORY_LISTS_WHAT.
     */
    public final void scheduleStartupTasks() {

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                requestCategoryLists();
            }
        }, 500L);

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                requestVipLists();
            }
        }, 800L);

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                requestVipTypes();
            }
        }, 1000L);
    }

    public final void scheduleOrderQuery(OrderEventMsg orderEventMsg, long delayTime) {

        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Events missing a pay type or order number, or with an id of 0 or less, are
                // dropped with no query and no retry.
                if (orderEventMsg != null && !TextUtils.isEmpty(orderEventMsg.getPayType()) && !TextUtils.isEmpty(orderEventMsg.getNo()) && orderEventMsg.getId() > 0) {

                    // headers is a shared field, and each request builder here replaces it with a
                    // fresh map. This works because all of them run on the handler's thread.
                    headers = new HashMap<>();

                    headers.put("id", "" + orderEventMsg.getId());

                    headers.put("no", orderEventMsg.getNo());

                    // The merchant comes from the wx setting when the pay type equals "wx" in any
                    // case, and from the ali setting otherwise.
                    Call<OrderQueryBean> call = ((ApiAskService) apiService).orderQuery(orderEventMsg.getPayType(), orderEventMsg.getPayType().toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(MainActivity.this) :
                            SharedUtils.getAliMerchant(MainActivity.this), headers);

                    sendRequest(call, 0);

                    // 首次查询后5秒再查一次
                    if (delayTime <= 1000L) {

                        // Example: the first run has delay 1000, so a second query is scheduled
                        // 5000 ms later. That run has delay 5000, which fails the check, so there
                        // are exactly two queries at about 1 s and 6 s.
                        scheduleOrderQuery(orderEventMsg, 5000L);
                    }
                }
            }

        }, delayTime);
    }

    /**
     * Creates the download folder if it is missing, and stores both paths for later cache lookups.
     */
    public final void initImageDir() {

        filesDir = getFilesDir().getPath();

        imageDownDir = filesDir + "/assets/images/down/";

        if (!FileUtils.isDirectory(imageDownDir)) {

            FileUtils.createParentDir(imageDownDir);
        }
    }

    public void switchTab(int index) {

        fragmentTransaction = fragmentManager.beginTransaction();

        // A fragment is added to the container only the first time it is shown. After that it is
        // just hidden and shown again, so its state is kept.
        if (!fragments[index].isAdded()) {

            fragmentTransaction.add(R.id.rlContainer, fragments[index]);
        }

        if (currentTab > -1) {

            // Hides the previous tab's fragment and resets its button in the same transaction that
            // shows the new one.
            fragmentTransaction.hide(fragments[currentTab]);

            tabButtons[currentTab].setSelected(false);

            tabButtons[currentTab].setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
        }

        // commitAllowingStateLoss does not throw if the state has already been saved. In that case
        // the change may not be restored afterwards.
        fragmentTransaction.show(fragments[index]).commitAllowingStateLoss();

        tabButtons[index].setSelected(true);

        tabButtons[index].setTextColor(ContextCompat.getColor(this, R.color.tab_press));

        currentTab = index;
    }

    public void showCreateDocsPopup() {

        // Back press does not close this popup, but a touch outside it does.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(createDocsView).show();
    }

    public void onBannerClick(BannerItemBean bean) {

        if (bean == null) return;

        // Types 6, 7, 16 and 17 need a positive keyId. Types 1 and 18 open fixed screens, 9 opens
        // the url, and any other type does nothing.
        switch (bean.getType()) {
            case 1:
                navigateTo(RechargeVipActivity.class);
                break;
            case 6:
                if (bean.getKeyId() > 0) {
                    intent = new Intent(this, SearchTempListsActivity.class);
                    intent.putExtra("categoryId", bean.getKeyId());
                    launchIntent(intent);
                }
                break;
            case 7:
                if (bean.getKeyId() > 0) {
                    intent = new Intent(this, TempDetailsActivity.class);
                    intent.putExtra("id", bean.getKeyId());
                    launchIntent(intent);
                }
                break;
            case 9:
                openWebUrl(bean.getUrl());
                break;
            case 16:
                if (bean.getKeyId() > 0 && UserConfig.categoryList != null) {

                    intent = new Intent(this, SearchTempListsActivity.class);

                    // 查找该分类项所属的分类
                    int categoryId = 0;

                    // Searches every category for an item whose id equals keyId. The inner break
                    // ends the item loop, and the outer break stops once a category is found.
                    for (CategoryBean category : UserConfig.categoryList) {

                        if (category != null && category.getItems() != null && category.getItems().size() > 0) {

                            for (CategoryItemBean item : category.getItems()) {

                                if (item != null && item.getId() == bean.getKeyId()) {

                                    categoryId = category.getId();

                                    intent.putExtra("categoryId", categoryId);

                                    break;
                                }
                            }
                        }

                        if (categoryId > 0) break;
                    }

                    // If no category contains the item, the search opens with only categoryItemId
                    // and no categoryId extra.
                    intent.putExtra("categoryItemId", bean.getKeyId());
                    launchIntent(intent);
                }
                break;
            case 17:
                if (bean.getKeyId() > 0) {
                    intent = new Intent(this, SearchTempListsActivity.class);
                    intent.putExtra("categoryId", bean.getKeyId());
                    // Type 17 opens the same search as type 6, with editType 6 added.
                    intent.putExtra("editType", 6);
                    launchIntent(intent);
                }
                break;
            case 18:
                navigateTo(PresentationAiActivity.class);
                break;
            default:
                break;
        }
    }

    public final void openWebUrl(String url) {

        if (TextUtils.isEmpty(url)) return;

        intent = new Intent(this, MyWebBrowseActivity.class);

        // Example: a url ending in "/appassess.html" gets "?name=" plus the app name appended.
        // Every other url is passed unchanged.
        if (url.endsWith("/appassess.html")) {

            intent.putExtra("url", url + "?name=" + getString(R.string.app_name));

        } else {

            intent.putExtra("url", url);
        }

        launchIntent(intent);
    }

    public final void initDownloaders() {

        // FileDownloader must be set up before downloadCustomerFile calls getImpl.
        FileDownloader.setup(this);

        downloadCustomerFile();

        FontDownLoader.downloadFonts(SharedExtSlideUtils.getFonts(this), this, null);

        MarkDownLoader.downloadScript(this, null);
    }

    public final void downloadCustomerFile() {

        String remoteUrl = SharedCustomerUtils.getCustomerLogoUrl(this);

        // The cache name is the md5 of the url plus the url's text from its last dot. For example,
        // a url ending in "logo.png" gives "<md5>.png". This path depends on imageDownDir from
        // initImageDir.
        String filePath = imageDownDir + MD5Utils.md5(remoteUrl) + remoteUrl.substring(remoteUrl.lastIndexOf("."));

        // An existing file skips the download, so the logo is fetched once per url.
        if (!FileUtils.isFile(filePath)) {

            FileDownloader.getImpl().create(SharedCustomerUtils.getCustomerLogoUrl(this)).addHeader("Accept-Encoding", "identity").setPath(filePath).start();
        }
    }

    public final void createNewDoc(int docType) {

        // Type 1 uses the DOC prefix, 5 PDF, 4 SHEET, and any other type MARK. The name below
        // follows the same cases with a timestamp.
        String docKey = docType == 1 ? KeyUtils.generateMd5Key("DOC") : docType == 5 ? KeyUtils.generateMd5Key("PDF") : docType == 4 ? KeyUtils.generateMd5Key("SHEET") : KeyUtils.generateMd5Key("MARK");

        String docName = docType == 1 ? KeyUtils.appendTimestamp("文档") : docType == 5 ? KeyUtils.appendTimestamp("PDF") : docType == 4 ? KeyUtils.appendTimestamp("表格") : KeyUtils.appendTimestamp("文档");

        long docId = DaoManager.getInstance(this).addDocReturnId(docKey, docName, docType, 1L);

        // Type 4 opens the table editor with a theme color. Every other type opens the markdown
        // editor.
        intent = new Intent(this, docType == 4 ? TableEditActivity.class : MarkdownEditActivity.class);

        if (docType == 4) intent.putExtra("themeColor", "#1fbb7d");

        intent.putExtra("docId", docId);

        launchIntent(intent);

        // The docId is not checked here. The editor opens and the INSERT event is posted whatever
        // the DAO returned.
        postHandleEventMsg(docKey, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.INSERT, 500L);
    }

    public final void reportTokenUsage() {

        if (UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {

            long comNum = SharedUtils.getTotalTokens(MainActivity.this, UserConfig.currentUser.getUnionid());

            long macNum = SharedUtils.getTotalTokens(MainActivity.this, SharedUtils.getCodeId(MainActivity.this));

            // Example: 40 tokens under the device code plus 10 under the unionid gives 50, which
            // is reported. A total of 0 sends nothing.
            long allNum = macNum + comNum;

            if (allNum > 0) {

                postUserRecord("tokens", allNum, 0, 0, 0);
            }
        }
    }

    public final void requestVipLists() {

        // The share and restore tags are joined with a comma into one query value.
        sendRequest(((ApiAskService) apiService).getVipLists(CommonConfig.tagShare + "," + CommonConfig.tagRestore), 0);
    }

    public final void requestCategoryLists() {

        sendRequest(((ApiAskService) apiService).getCategoryLists(0), 0);
    }

    public final void requestVipTypes() {

        sendRequest(((ApiAskService) apiService).getVipTypes(), 0);
    }

    public final void requestSession() {

        headers = new HashMap<String, String>();

        headers.put("project", getPackageName());

        // The unionid comes from the logged-in user. Otherwise it is read from the stored user
        // JSON, and if neither exists only the project is sent.
        if (UserConfig.currentUser != null) {

            headers.put("unionid", UserConfig.currentUser.getUnionid());

        } else {

            String userJson = SharedUtils.getUserInfo(MainActivity.this);

            if (!TextUtils.isEmpty(userJson)) {

                UserBean tempUser = new Gson().fromJson(userJson, UserBean.class);

                if (tempUser != null) {

                    headers.put("unionid", tempUser.getUnionid());
                }
            }
        }

        sendRequest(((ApiAskService) apiService).session(headers, HeaderUtils.buildHeaders(this)), 0);
    }

    public final void postUserRecord(String recordType, long tokenNum, int id, int type, int sharetType) {

        headers = new HashMap<String, String>();

        headers.put("recordType", recordType);

        // Zero or negative values are left out of the request, and only recordType and project are
        // always present.
        if (tokenNum > 0L) headers.put("tokenNum", "" + tokenNum);

        if (id > 0) headers.put("id", "" + id);

        if (type > 0) headers.put("type", "" + type);

        if (sharetType > 0) headers.put("sharetType", "" + sharetType);

        headers.put("project", getPackageName());

        sendRequest(((ApiAskService) apiService).record(headers), 0);
    }

    public final void uploadDocUpdate(String docKey, String mkey, long ver, long prev, long position) {

        headers = new HashMap<String, String>();

        DaoManager daoManager = DaoManager.getInstance(this);

        NorsavioDoc doc = daoManager.getDocByKey(docKey);

        // Nothing is sent for a document that is unknown or has no positive cloud id. prev and
        // position are sent only when they are positive.
        if (doc != null && doc.getCloudId() != null && doc.getCloudId() > 0) {

            headers.put("id", "" + doc.getCloudId());

            headers.put("mkey", mkey);

            headers.put("ver", "" + ver);

            if (prev > 0) {

                headers.put("prev", "" + prev);
            }

            if (position > 0) {

                headers.put("position", "" + position);
            }

            // When the doc info's mark points to an existing document, that document's local id is
            // sent as outlineId.
            NorsavioDocInfo docInfo = daoManager.getDocInfoByDocId(doc.getId());

            if (docInfo != null && docInfo.getMark() != null && docInfo.getMark() > 0) {

                NorsavioDoc outlineDoc = daoManager.getDocById(docInfo.getMark());

                if (outlineDoc != null && outlineDoc.getId() != null && outlineDoc.getId() > 0) {

                    headers.put("outlineId", "" + outlineDoc.getId());
                }
            }

            // Only type 7 documents send their name.
            if (doc.getType() == 7 && !TextUtils.isEmpty(doc.getName())) {

                headers.put("name", doc.getName());
            }

            // The tag comes back with the reply, so UPDATE_DOC_WHAT removes the local document
            // with the returned k, mkey and ver.
            sendRequestWithData(((ApiAskService) apiService).updateDoc(headers), 0, UPDATE_MKEY_TAG);
        }
    }

}
