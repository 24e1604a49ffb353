package cn.cytara.word.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.cytara.word.R;
import com.telririx.doclib.activity.DoodleActivity;
import cn.cytara.word.dialog.UpDialog;
import cn.cytara.word.fragment.DocFragment;
import cn.cytara.word.fragment.FolderFragment;
import cn.cytara.word.fragment.MyFragment;
import cn.cytara.word.listener.OnUserAgreeListener;
import cn.cytara.word.listener.OnCreateDocsListener;
import cn.cytara.word.listener.OnHeaderListener;
import cn.cytara.word.listener.UpListener;
import cn.cytara.word.view.UserAgreeView;
import cn.cytara.word.view.CreateDocsView;
import cn.cytara.word.view.HeaderView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.MyMD5Util;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseHomeActivity;
import com.telririx.doclib.activity.CustomerOnlineActivity;
import com.telririx.doclib.activity.DocListsActivity;
import com.telririx.doclib.activity.DocScannerActivity;
import com.telririx.doclib.activity.ReceiveFileActivity;
import com.telririx.doclib.bean.ChapterBean;
import com.telririx.doclib.bean.ChaptersBean;
import com.telririx.doclib.bean.ContentsListsBean;
import com.telririx.doclib.bean.OcrRecordBean;
import com.telririx.doclib.bean.OcrScanNumBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.UserSessionBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.event.UnreadEventMsg;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.InstallUtils;
import com.telririx.doclib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.PermissionView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseHomeActivity  implements OnHeaderListener, OnUserAgreeListener, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Integer>, OnRapidFloatingButtonSeparateListener,
        OnCreateDocsListener, UpListener {
    private Button btnClock, btnFolder, btnMy;
    private Button[] Tabs;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    private DocFragment docFragment;
    private FolderFragment folderFragment;
    private MyFragment myFragment;
    private Fragment[] fragments;
    private RelativeLayout rlCcontainer;
    private int currentTabIndex;
    private HeaderView headerView;
    private UserAgreeView agreementView;
    private PermissionView permissionView;
    private boolean back = false;
    private Uri uri;
    private ContentsListsBean contentsListsBean;
    private ChaptersBean chaptersBean;
    private CreateDocsView createDocsView;
    private FloatingActionButton fabCreate;
    private static final int CREATE = 10001, VIPTIPS = 20001;
    private int createIndex = -1;
    private VipListsBean vipListsBean;
    private UserSessionBean userSessionBean;
    private OrderStatusBean orderStatusBean;
    private long noTime = 0;
    private OcrScanNumBean ocrScanNumBean;
    private IWXAPI iwxapi;
    private WebView wb;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CREATE) {
                fabCreate.setEnabled(true);
            } else {
                switch (msg.what) {
                    case 1:
                        vipListsBean = (VipListsBean) msg.obj;
                        if (vipListsBean != null && vipListsBean.getStateCode() == 0 && vipListsBean.getData() != null) {
                            UserContants.listVips = vipListsBean.getData();
                        }
                        break;
                    case 2:
                        orderStatusBean = (OrderStatusBean) msg.obj;
                        boolean isStatus = false;
                        if (orderStatusBean != null && orderStatusBean.getStateCode() == 0 && orderStatusBean.getData() != null) {
                            if (orderStatusBean.getData().getStatus() == 1) {
                                isStatus = true;
                                if (orderStatusBean.getData().getType() == 1 && orderStatusBean.getData().getUserVip() != null) {
                                    UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                                    SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(UserContants.userBean));
                                }
                            }
                        }
                        if (!isStatus) {
                            getOrderStatus();
                        }
                        break;
                    case 3:
                        userSessionBean = (UserSessionBean) msg.obj;
                        if (userSessionBean != null && userSessionBean.getStateCode() == 0 && userSessionBean.getData() != null) {
                            SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(userSessionBean.getData()));
                            UserContants.userBean = userSessionBean.getData();
                            daoManager.addUser();
                            getOcrNum();
                        }
                        break;
                    case 4:
                        contentsListsBean = (ContentsListsBean) msg.obj;
                        if (contentsListsBean != null && contentsListsBean.getStateCode() == 0) {
                            goNoteContents();
                        }
                        jqStart = 0;
                        getNoteSync();
                        break;
                    case 5:
                        chaptersBean = (ChaptersBean) msg.obj;
                        if (chaptersBean != null && chaptersBean.getStateCode() == 0) {
                            goNote();
                        }
                        break;
                    case 6:
                        ocrRecordBean = (OcrRecordBean) msg.obj;
                        if (ocrRecordBean != null && ocrRecordBean.getStateCode() == 0) {
                            SharedUtils.setOcrUseNum(HomeActivity.this, "accurate_ocr_scan_num", 0);
                            SharedUtils.setOcrUseNum(HomeActivity.this, "general_ocr_scan_num", 0);
                        }
                        break;
                    case 7:
                        ocrScanNumBean = (OcrScanNumBean) msg.obj;
                        if (ocrScanNumBean != null && ocrScanNumBean.getStateCode() == 0 && ocrScanNumBean.getData() != null) {
                            if (ocrScanNumBean.getData().getOcr_num() >= 3) {
                                SharedUtils.setOcrFreeNum(HomeActivity.this, 0);
                            } else if (ocrScanNumBean.getData().getOcr_num() >= 2) {
                                if (SharedUtils.getOcrFreeNum(HomeActivity.this) > 1) {
                                    SharedUtils.setOcrFreeNum(HomeActivity.this, 1);
                                }
                            } else if (ocrScanNumBean.getData().getOcr_num() >= 1) {
                                if (SharedUtils.getOcrFreeNum(HomeActivity.this) > 2) {
                                    SharedUtils.setOcrFreeNum(HomeActivity.this, 2);
                                }
                            }
                        }
                        break;
                    case 1001:
                        ToastUtils.show(HomeActivity.this, msg.obj.toString());
                        break;
                    case 1002:
                        titleDisMiss();
                        break;
                    case 1003:
                        back = false;
                        break;
                    case VIPTIPS:
                        showVipTipsDialog();
                        break;
                }
            }
        }
    };
    private Message msg;
    private OcrRecordBean ocrRecordBean;
    private RelativeLayout rlService;
    private TextView tvServiceDesc;
    private UpDialog upDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClock:
                switchTab(View.VISIBLE, R.mipmap.icon_search, getString(R.string.tab_headline), 0);
                break;
            case R.id.btnMy:
                switchTab(View.GONE, R.mipmap.icon_setting_dark, UserContants.userBean != null ? UserContants.userBean.getNickname() : "我的", 2);
                break;
            case R.id.btnFolder:
                switchTab(View.GONE, R.mipmap.icon_add_folder, getString(R.string.tab_folder), 1);
                break;
            case R.id.fabCreate:
                showCreateDialog();
                break;
        }
    }

    public void setHomeTitle(String title) {
        if (headerView != null && !StringUtils.isEmpty(title)) {
            headerView.setTitle(title);
        }
    }

    public void switchTab(int visibility, int ico, String title, int page) {
        fabCreate.setVisibility(visibility);
        headerView.setRightIco(ico);
        headerView.setTitle(title);
        setReplace(page);
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            if (createIndex == 0) {
                Jump(CreateDocActivity.class);
            } else if (createIndex == 1) {
                Jump(CreatePresentationActivity.class);
            } else if (createIndex == 2) {
                if (UserContants.verCode > SharedUtils.getVersion(HomeActivity.this)) {
                    Jump(CreateTableActivity.class);
                } else {
                    Jump(CreateTableActivity.class);
                }
            } else if (createIndex == 3) {
                Jump(CreateDocActivity.class);
            } else if (createIndex == 4) {
                Jump(DoodleActivity.class);
            } else if (createIndex == 5) {
                Jump(DocScannerActivity.class);
            }
            createIndex = -1;
        }
    }

    @Override
    public void setContentView() {
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.activity_old_home);
    }

    @Override
    public void initViews() {
        btnClock = findViewById(R.id.btnClock);
        btnFolder = findViewById(R.id.btnFolder);
        btnMy = findViewById(R.id.btnMy);
        rlCcontainer = findViewById(R.id.rlCcontainer);
        rlService=findViewById(R.id.rlService);
        tvServiceDesc=findViewById(R.id.tvServiceDesc);

        headerView = new HeaderView(this);
        agreementView = new UserAgreeView(this);
        createDocsView = new CreateDocsView(this);
        rlService.setVisibility(View.GONE);

        fabCreate = findViewById(R.id.fabCreate);

        upDialog=new UpDialog(this);
        permissionView=new PermissionView(this);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        fragmentManager = getSupportFragmentManager();
        Tabs = new Button[]{btnClock, btnFolder, btnMy};
        docFragment = new DocFragment();
        folderFragment = new FolderFragment();
        myFragment = new MyFragment();
        fragments = new Fragment[]{docFragment, folderFragment, myFragment};
        setBar(headerView);
        setUpDialog();
        goJump();
        setWebMsgMonitor();
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    private void setWebMsgMonitor(){
        try {
            //监听客服通知
            wb = new WebView(this);
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wb.getSettings().setDatabaseEnabled(true);
            wb.getSettings().setDomStorageEnabled(true);
            wb.getSettings().setUseWideViewPort(true);
            wb.getSettings().setLoadWithOverviewMode(true);
            if(Build.VERSION.SDK_INT>=29) {
                wb.getSettings().setAllowFileAccess(true);
            }
            wb.getSettings().setPluginState(WebSettings.PluginState.ON);
            if(Build.VERSION.SDK_INT>=21)
                CookieManager.getInstance().setAcceptThirdPartyCookies(wb,true);
            wb.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    try {
                        if (consoleMessage != null && !StringUtils.isEmpty(consoleMessage.message()) && consoleMessage.message().indexOf("unReadQiyukfMsg") > 0) {
                            String oldMsg = SharedUtils.getUnreadMsg(HomeActivity.this);
                            if (StringUtils.isEmpty(oldMsg) || !oldMsg.equals(consoleMessage.message())) {
                                JSONObject jsonObject = new JSONObject(consoleMessage.message());
                                if (jsonObject.has("unReadQiyukfMsg")) {
                                    SharedUtils.setUnreadMsg(HomeActivity.this, consoleMessage.message());
                                    UnreadEventMsg eventMsg = new Gson().fromJson(jsonObject.getString("unReadQiyukfMsg"), UnreadEventMsg.class);
                                    if (eventMsg != null && !StringUtils.isEmpty(eventMsg.getType()) && CommonUtils.topMsg != null && !(CommonUtils.topMsg instanceof CustomerOnlineActivity) && !(CommonUtils.topMsg instanceof DocListsActivity)) {
                                        EventBus.getDefault().post(eventMsg);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    return super.onConsoleMessage(consoleMessage);
                }
            });
            wb.loadUrl(SharedUtils.getCmsgUrl(this));
        }catch (Exception e){}
    }

    private void setUpDialog() {
        if (upDialog != null) {
            upDialog.setAppName(getString(R.string.app_name));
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

    private void goJump() {
        uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            intent = new Intent(this, ReceiveFileActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(getIntent().getType());
            Jump(intent);
        }
    }

    private void getVipLists() {
        sendParams(apiAskService.viplists("docseven"), 0);
    }

    @Override
    public void setDatas() {
        setLoginUser();
        goNoteSync();
        setReplace(0);
        showPolicies();
        getVipLists();
        setRepair();
        downJs();
        downTemp();
        //腾讯授权
        Tencent.setIsPermissionGranted(true);
        if (UserContants.appBean != null) {
            if (UserContants.verCode < SharedUtils.getVersion(this)) {
                upDialog.show();
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendOcr();
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOcrNum();
            }
        }, 3000);
    }

    private void sendOcr() {
        if (SharedUtils.getOcrUseNum(this, "accurate_ocr_scan_num") > 0 || SharedUtils.getOcrUseNum(this, "general_ocr_scan_num") > 0) {
            if (UserContants.userBean != null) {
                params = new HashMap<>();
                params.put("code", UserContants.userBean.getUnionid());
                params.put("gScanNum", SharedUtils.getOcrUseNum(this, "general_ocr_scan_num") + "");
                params.put("aScanNum", SharedUtils.getOcrUseNum(this, "accurate_ocr_scan_num") + "");
                initOtherApi(SharedUtils.getRedisBaseUrl(this));
                sendParams(otherApiService.ocrRecord(params), 0);
            }
        }
    }

    @Override
    protected void getOcrNum() {
        if (UserContants.userBean != null) {
            initOtherApi(SharedUtils.getRedisBaseUrl(this));
            sendParams(otherApiService.ocrNum(UserContants.userBean.getUnionid()), 0);
        }
    }

    private void setRepair(){
        if(UserContants.appBean!=null){
            setLoginUser();
            if(UserContants.appBean.getRepair()==0&&UserContants.userBean==null){
                rlService.setVisibility(View.VISIBLE);
                fabCreate.setVisibility(View.GONE);
                try {
                    tvServiceDesc.setText(UserContants.appBean.getRepairDesc()+"\n"+UserContants.appBean.getRepairTime());
                }catch (Exception e){

                }
            }
        }
    }

    private void showCreateDialog() {
        new XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(createDocsView)
                .show();
    }

    private void showPolicies(){
        if(!SharedUtils.getAgreement(this)){
            new XPopup.Builder(this).dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(agreementView)
                    .show();
        }
    }

    @Override
    public void setListener() {
        btnClock.setOnClickListener(this);
        btnFolder.setOnClickListener(this);
        btnMy.setOnClickListener(this);
        headerView.setOnHeaderListener(this);
        agreementView.setOnUserAgreeListener(this);
        createDocsView.setOnCreateDocsListener(this);
        upDialog.setUpListener(this);
        fabCreate.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        if (headerView != null) {
            headerView.setUser();
        }
        if(wb!=null&&CustomerOnlineActivity.isWbLoad){
            wb.reload();
            CustomerOnlineActivity.isWbLoad=false;
        }
    }

    public void setUser() {
        if (headerView != null) {
            headerView.setUser();
        }

        if (docFragment != null) {
            docFragment.onFragmentResume();
        }

        if (folderFragment != null && folderFragment.isAdded()) {
            folderFragment.onFragmentResume();
        }
    }

    public void setReplace(int m) {
        try {
            back = false;
            transaction = fragmentManager.beginTransaction();
            if (!fragments[m].isAdded()) {
                transaction.add(R.id.rlCcontainer, fragments[m]);
            }

            if (currentTabIndex > -1) {
                transaction.hide(fragments[currentTabIndex]);
                Tabs[currentTabIndex].setSelected(false);
                Tabs[currentTabIndex].setTextColor(getResources().getColor(R.color.tab_normal));
            }

            transaction.show(fragments[m]).commitAllowingStateLoss();
            Tabs[m].setSelected(true);
            Tabs[m].setTextColor(getResources().getColor(R.color.tab_press));
            currentTabIndex = m;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUI(long docId) {
        if (docId > 0 && docFragment != null) {
            docFragment.onFragmentResume();
        }
    }

    @Override
    protected void delUpdateUI(long docId) {
        if (docId > 0 && docFragment != null) {
            docFragment.onFragmentResume();
        }
    }

    @Override
    protected void moveUpdateUI(long docId) {
        if (docId > 0 && docFragment != null) {
            docFragment.onFragmentResume();
        }
    }

    @Override
    protected void recoveryUpdateUI(long docId) {
        if (docId > 0 && docFragment != null) {
            docFragment.onFragmentResume();
        }
    }

    @Override
    protected void updateFolderUI(long folderId) {
        if (folderId > 0 && folderFragment != null && folderFragment.isAdded()) {
            folderFragment.onFragmentResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (back) {
                moveTaskToBack(false);
                return super.onKeyDown(keyCode, event);
            } else {
                createIndex = -1;
                back = true;
                handler.sendEmptyMessageDelayed(1003, 5000);
                ToastUtils.show(this, "再按一次退出");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderAvatar() {
        setLoginUser();
        if (UserContants.userBean == null) {
            Jump(LoginActivity.class);
        } else {
            if (currentTabIndex != 2) {
                switchTab(View.GONE, R.mipmap.icon_setting_dark, UserContants.userBean != null ? UserContants.userBean.getNickname() : "我的", 2);
            }
        }

    }

    @Override
    public void onHeaderRight() {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
        } else {
            if (currentTabIndex == 0) {
                Jump(SearchActivity.class);
            } else if (currentTabIndex == 1) {
                if (folderFragment != null) {
                    folderFragment.onFoldersClick();
                }
            } else if (currentTabIndex == 2) {
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    Jump(SettingActivity.class);
                }
            }
        }

    }

    private String no;

    @Override
    protected void handleOrderStatus(String no) {
        this.no = no;
        noTime = 0;
        getOrderStatus();
    }

    @Override
    protected void handleExpired(ExpiredEventMsg eventMsg) {
        if (eventMsg.getType() == 4000 && UserContants.userBean != null) {
            params = new HashMap<>();
            params.put("unionid", UserContants.userBean.getUnionid());
            params.put("userType", UserContants.userBean.getUserType() + "");
            sendParams(apiAskService.userSession("docseven", params), 0);
        }
    }

    private void getOrderStatus() {
        if (!StringUtils.isEmpty(no) && noTime < 20000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Call<OrderStatusBean> orderStatusBeanCall = apiAskService.orderStatus(no);
                    sendParams(orderStatusBeanCall, 0);
                    noTime = noTime == 0 ? 3000 : noTime * 2 + 2000;
                }
            }, noTime);
        }
    }

    @Override
    public void onProtocol() {
        intent = new Intent(HomeActivity.this, MyWebBrowseActivity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("type", 1);
        intent.putExtra("url", "http://m.comm.docsite.example/m/norsavio/protocol.html?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onPrivacy() {
        intent = new Intent(HomeActivity.this, MyWebBrowseActivity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("type", 1);
        intent.putExtra("url", "http://m.comm.docsite.example/m/norsavio/v2/privacy.html?name=" + getString(R.string.app_name) + "&a=a1");
        Jump(intent);
    }

    @Override
    public void onAgree() {
        SharedUtils.setAgreement(this, true);
        agreementView.dismiss();
    }

    @Override
    public void onAgreeNo() {
        finish();
    }

    @Override
    public void onSuccess(Response response, int what) {
        super.onSuccess(response, what);
        msg = new Message();
        if (response.body() instanceof VipListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderStatusBean) {
            msg.what = 2;
        } else if (response.body() instanceof UserSessionBean) {
            msg.what = 3;
        } else if (response.body() instanceof ContentsListsBean) {
            msg.what = 4;
        } else if (response.body() instanceof ChaptersBean) {
            msg.what = 5;
        } else if (response.body() instanceof OcrRecordBean) {
            msg.what = 6;
        } else if (response.body() instanceof OcrScanNumBean) {
            msg.what = 7;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);

    }

    //判断会员提醒
    private boolean isVipTips() {
        if (UserContants.userBean != null) {
            if (UserContants.verCode > SharedUtils.getVersion(this)) {
                return false;
            } else if (SharedUtils.getVipTips(this)) {
                return false;
            } else if (UserContants.userBean.getUser_vip() != null && UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000) {
                return false;
            }
            if (!StringUtils.isEmpty(UserContants.userBean.getCreateTime())) {
                long createTime = TimeUtils.dateToTimestamp(UserContants.userBean.getCreateTime());
                if (System.currentTimeMillis() / 1000 - createTime <= SharedUtils.getPeriodStamp(this)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    //会员提醒
    public void showVipTipsDialog() {
        new XPopup.Builder(this).asConfirm("会员提醒", "您的会员试用已到期，部分功能VIP用户独享！"
                , "取消", "解锁功能"
                , new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        intent = new Intent(HomeActivity.this, CommonUtils.vcls);
                        intent.putExtra("source", "T");
                        Jump(intent);
                    }
                }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
        SharedUtils.setVipTips(this, true);
    }

    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem<Integer> item) {
        startCreate(item.getWrapper());
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem<Integer> item) {
        startCreate(item.getWrapper());
    }


    @Override
    public void onRFABClick() {
        createIndex = -1;
    }

    private void startCreate(int position) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createIndex = position;
                fabCreate.setEnabled(false);
                permissionType = 1;
                if (position == 5) {
                    if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        onPermission();
                    } else {
                        showPermission("在文档扫描时需要用到相机功能");
                    }
                } else {
                    if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HomeActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        onPermission();
                    } else {
                        showPermission("在保存文档时需要用到存储空间");
                    }
                }
                handler.sendEmptyMessageDelayed(CREATE, 500);
            }
        }, 60);

    }

    private void showPermission(String permission) {
        if (createIndex == 5) {
            if (SharedUtils.getPermission(HomeActivity.this, "camera")) {
                initPermissions(Manifest.permission.CAMERA);
                return;
            }
        } else {
            if (SharedUtils.getPermission(HomeActivity.this, "file")) {
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }
        permissionView.setData("获取权限提醒", createIndex == 5 ? R.mipmap.icon_permission_camera : R.mipmap.icon_permission_file, createIndex == 5 ? "相机权限" : "存储权限", permission);
        permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
            @Override
            public void onAgreeYes() {
                if (createIndex == 5) {
                    SharedUtils.setPermission(HomeActivity.this, "camera", true);
                    initPermissions(Manifest.permission.CAMERA);
                } else {
                    SharedUtils.setPermission(HomeActivity.this, "file", true);
                    initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }

            @Override
            public void onAgressNo() {

            }
        });
        new XPopup.Builder(HomeActivity.this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(permissionView)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCompletePermission() {
        super.onCompletePermission();
        createIndex = -1;
    }

    private void downTemp() {
        if (UserContants.appBean != null && UserContants.appBean.getTemp() != null) {
            if (!FileUtils.isFolderExist(Config.docTempPath)) {
                FileUtils.makeFolders(Config.docTempPath);
            }
            final String pptxName = SharedUtils.getWpsPptxName(this);
            if (!StringUtils.isEmpty(pptxName)) {
                String localPptxPath = Config.docTempPath + pptxName;
                if (!FileUtils.isFileExist(localPptxPath) && !StringUtils.isEmpty(UserContants.appBean.getTemp().getPptxUrl())) {
                    goDown(UserContants.appBean.getTemp().getPptxUrl(), localPptxPath);
                }
            }
            final String wpsDocxName = SharedUtils.getWpsDocxName(this);
            if (!StringUtils.isEmpty(wpsDocxName)) {
                String localDocxPath = Config.docTempPath + wpsDocxName;
                if (!FileUtils.isFileExist(localDocxPath) && !StringUtils.isEmpty(UserContants.appBean.getTemp().getDocxUrl())) {
                    goDown(UserContants.appBean.getTemp().getDocxUrl(), localDocxPath);
                }
            }
            final String wpsXlsxName = SharedUtils.getWpsXlsxName(this);
            if (!StringUtils.isEmpty(wpsXlsxName)) {
                String localXlsxPath = Config.docTempPath + wpsXlsxName;
                if (!FileUtils.isFileExist(localXlsxPath) && !StringUtils.isEmpty(UserContants.appBean.getTemp().getXlsxUrl())) {
                    goDown(UserContants.appBean.getTemp().getXlsxUrl(), localXlsxPath);
                }
            }
        }
    }

    private void goDown(String url, final String downPath) {
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").
                setPath(downPath).setListener(new FileDownloadListener() {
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
                FileUtils.deleteFile(downPath);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    private void downJs() {
        String jsUrl = SharedUtils.getJsFontUrl(this);
        if (StringUtils.isEmpty(jsUrl)) {
            return;
        }
        if (!FileUtils.isFolderExist(Config.jsPath)) {
            FileUtils.makeFolders(Config.jsPath);
        }
        String tmpFontName = MyMD5Util.stringToMD5(jsUrl);
        if (!StringUtils.isEmpty(tmpFontName)) {
            tmpFontName = tmpFontName + ".js";
        } else {
            tmpFontName = Base64.encodeToString(jsUrl.getBytes(), Base64.NO_WRAP) + ".js";
        }
        final String localFontPath = Config.jsPath + tmpFontName;
        if (!FileUtils.isFileExist(localFontPath)) {
            FileDownloader.getImpl().create(jsUrl).addHeader("Accept-Encoding", "identity")
                    .setPath(localFontPath).setListener(new FileDownloadListener() {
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
                    FileUtils.deleteFile(localFontPath);
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        }
    }

    @Override
    protected void goNoteSync() {
        if (UserContants.userBean != null && UserContants.userBean.getJqUser() != null && !StringUtils.isEmpty(UserContants.userBean.getJqUser().getBaseUrl())) {
            if (SharedUtils.getUserSyncStatus(this, UserContants.userBean.getUnionid())) {
                return;
            }
            showLoadingTitle("同步数据中...");
            initOtherJqApi(UserContants.userBean.getJqUser().getBaseUrl());
            sendParams(otherJqApiService.contentsLists(), 0);
            handler.sendEmptyMessageDelayed(1002, 15000);
        }
    }

    private void goNoteContents() {
        if (contentsListsBean.getData() != null && contentsListsBean.getData().size() > 0) {
            int len = contentsListsBean.getData().size();
            Long time = TimeUtils.getCurrentTime();
            for (int i = 0; i < len; i++) {
                Folder folder = daoManager.getFolderByName(contentsListsBean.getData().get(i).getName());
                if (folder != null) {
                    daoManager.updateFolderCloudID(folder.getID(), contentsListsBean.getData().get(i).getId());
                } else {
                    daoManager.addFolder(contentsListsBean.getData().get(i).getName(), contentsListsBean.getData().get(i).getId(), time - i);
                }
            }
        }
    }

    private int jqStart = 0;
    private static final int JQNUM = 50;

    private void getNoteSync() {
        if (UserContants.userBean != null && UserContants.userBean.getJqUser() != null && !StringUtils.isEmpty(UserContants.userBean.getJqUser().getBaseUrl())) {
            initOtherJqApi(UserContants.userBean.getJqUser().getBaseUrl());
            params = new HashMap<>();
            params.put("order", "updateTime");
            params.put("start", jqStart + "");
            params.put("num", JQNUM + "");
            sendParams(otherJqApiService.getChapters(params), 0);
        }
    }

    private void goNote() {
        boolean isEnd = false;
        if (chaptersBean.getData() != null && chaptersBean.getData().getChapters() != null && chaptersBean.getData().getChapters().size() > 0) {
            int len = chaptersBean.getData().getChapters().size();
            for (int i = 0; i < len; i++) {
                ChapterBean bean = chaptersBean.getData().getChapters().get(i);
                if (daoManager.isNoteExits(bean.getId()) || SharedUtils.getQiniu(this) == 1) {
                    if (bean.getContentsId() != 2) {
                        long newFolderId = bean.getContentsId() == 1 ? 1 : 0;
                        if (newFolderId == 0) {
                            Folder folder = daoManager.getFolderByCloudID(bean.getContentsId());
                            if (folder != null) {
                                newFolderId = folder.getID();
                            }
                        }
                        long moveId = newFolderId > 0 ? newFolderId : 1;
                        if (daoManager.getDocByCloudID(bean.getId()) == null) {
                            daoManager.addDoc(bean.getTitle(), moveId, 3, bean.getId(), TimeUtils.dateToTimestamp(bean.getUpdateTime()));
                        }
                    }
                }
            }
            if (len < JQNUM) {
                isEnd = true;
            } else {
                jqStart += JQNUM;
                getNoteSync();
            }
        } else {
            isEnd = true;
        }

        if (isEnd) {
            if (UserContants.userBean != null && SharedUtils.getQiniu(this) == 1) {
                SharedUtils.setUserSyncStatus(this, UserContants.userBean.getUnionid(), true);
            }
            handler.sendEmptyMessageDelayed(1002, 500);
            if (docFragment != null) {
                docFragment.onFragmentResume();
            }

            if (folderFragment != null && folderFragment.isAdded()) {
                folderFragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onCreateDocx() {
        startCreate(0);
    }

    @Override
    public void onCreatePptx() {
        startCreate(1);
    }

    @Override
    public void onCreateXlsx() {
        startCreate(2);
    }

    @Override
    public void onCreatePdf() {
        startCreate(3);
    }

    @Override
    public void onCreateDoodle() {
        startCreate(4);
    }

    @Override
    public void onScanDoc() {
        startCreate(5);
    }

    @Override
    public void Up() {
        InstallUtils.goToMarket(this, "market://details?id=" + getPackageName());
    }

    @Override
    protected void hanldeUnreadMsg(UnreadEventMsg unreadEventMsg) {
        super.hanldeUnreadMsg(unreadEventMsg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!unreadEventMsg.getType().equals("staffInviteDetail") && unreadEventMsg.getTotal() > 0) {
                    String message = "";
                    if (unreadEventMsg.getType().toLowerCase().equals("text")) {
                        message = unreadEventMsg.getMessage().toString();
                    } else if (unreadEventMsg.getType().toLowerCase().equals("image")) {
                        message = "【图片】";
                    } else if (unreadEventMsg.getType().toLowerCase().equals("file")) {
                        message = "【文件】";
                    } else if (unreadEventMsg.getType().toLowerCase().equals("video")) {
                        message = "【视频】";
                    } else if (unreadEventMsg.getType().toLowerCase().equals("rich")) {
                        message = HtmlUtils.HtmlToStr(unreadEventMsg.getMessage().toString());
                        if (StringUtils.isEmpty(message)) {
                            message = "【富文本】";
                        }
                    } else {
                        message = "你有一条新的客服消息";
                    }
                    if (!StringUtils.isEmpty(message)) {
                        CommonUtils.topMsg.showTopMessage(message);
                    }
                    if (StringUtils.isEmpty(message) || message.indexOf("自动结束本次会话") < 0) {
                        SharedUtils.setUnreadMsgNum(HomeActivity.this, unreadEventMsg.getTotal());
                        if (myFragment != null && myFragment.isAdded()) {
                            myFragment.updateCustomerMsgNum();
                        }
                    }
                }
            }
        });

    }


}
