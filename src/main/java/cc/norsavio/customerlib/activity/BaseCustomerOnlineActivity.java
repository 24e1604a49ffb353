/*
 * Shows a customer-service chat page in a WebView and connects that page to the rest of the
 * device. During onCreate the activity builds the chat URL and a fallback page URL, then asks the
 * service over Retrofit whether a staff member is online; uiHandler receives the reply on the main
 * thread and loads one of the two URLs. The WebViewClient hands custom link schemes and allowed
 * file links to other apps. When the page asks for a file, the activity routes the request to a
 * bottom menu, PictureSelector's camera or gallery, or the system content picker, and answers
 * through the stored page callback. Subclasses supply initContent, handleAippt and handleAitools.
 */
package cc.norsavio.customerlib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.customerlib.R;
import cc.norsavio.customerlib.api.CustomerAskService;
import cc.norsavio.customerlib.bean.CustomerArticleDataBean;
import cc.norsavio.customerlib.bean.QiyuCustomerBean;
import cc.norsavio.customerlib.bean.QiyuCustomerOnlineBean;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.utilslib.utils.EncodingUtils;
import cc.norsavio.utilslib.utils.SystemUtils;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.PermissionView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Subclasses must implement initContent, handleAippt and handleAitools; the title, bottom-menu and
 * permission-denied listener callbacks are implemented here and registered in bindListeners.
 */
public abstract class BaseCustomerOnlineActivity extends AppCompatActivity implements TopTitleView.OnTopTitleListener,
        BottomHandleListView.OnBottomHandleListener, OnPermissionDeniedListener {

    public static final int REQUEST_CODE_CAMERA = 0x0001;
    /**
     * The two constant groups share values (IMAGE_TYPE and PHOTO_TYPE are 1, VIDEO_TYPE and
     * ALBUM_TYPE are 2, FILE_TYPE and RECORD_TYPE are 3), so openMediaSelector cannot tell them
     * apart: it sends 1 and 3 to the camera and 2 and 4 to the gallery.
     */
    public static final int IMAGE_TYPE = 1, VIDEO_TYPE = 2, FILE_TYPE = 3;
    public static final int PHOTO_TYPE = 1, ALBUM_TYPE = 2, RECORD_TYPE = 3, ALBUM_PICK_TYPE = 4;

    public static final String cameraPermissionTitle = "相机权限」使用说明",
            albumPermissionTitle = "相册权限」使用说明";
    public static final String cameraPermissionMessage = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。",
            albumPermissionMessage = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";

    /**
     * Message code that uiHandler acts on; messages with any other what value are ignored.
     */
    public static final int WHAT_CUSTOMER_ONLINE = 20001;

    /**
     * Set by onHandleSelected just before a media selector opens, so that dismissing the bottom
     * menu does not also answer the page with null; reset on every dismissal.
     */
    public Boolean chooserResultSent = false;
    /**
     * Cleared by onDenied so that the permission notice scheduled in openMediaSelector is not
     * shown once the denial has already been handled.
     */
    public Boolean needPermissionDialog = true;
    /**
     * sendFlag is 1 when the caller passed articleData and 0 when a default card was built; it
     * goes into the chat URL as send. pendingRequestType is FILE_TYPE only while the system file
     * picker is open, and -1 otherwise.
     */
    public int sendFlag = 0, pendingRequestType = -1;
    /**
     * userName, userId, avatarUrl, picture, staffId, userInfoList, appInfoMap and icpInfoMap are
     * read only when initData builds the URLs, so they must hold their values by the time
     * initContent returns.
     */
    public String webUrl, wxCustomerUrl, source, sourceUrl, userName = "", userId = "";
    public String avatarUrl = "", picture = "", staffId = "";
    public List<Map<String, String>> userInfoList;
    public Map<String, String> appInfoMap, icpInfoMap;
    public String appName;
    public CustomerArticleDataBean articleData;

    public QiyuCustomerOnlineBean customerOnlineBean;
    public TopTitleView topTitleView;
    public WebView webView;
    public ProgressBar progressBar;
    public PermissionView permissionView;
    public BasePopupView popupView;
    public CustomerAskService customerAskService;
    public BottomHandleListView bottomHandleListView;
    /**
     * Built by initMenuItems; each entry maps "name" to the menu label and "tag" to one of the
     * type constants.
     */
    public List<Map<String, Object>> imageMenuItems, videoMenuItems;
    /**
     * Suffixes compared against the part of a link from its last dot, upper-cased with the dot,
     * for example ".PDF".
     */
    public List<String> allowedFileSuffixes;

    /**
     * The page's file-chooser callback from onShowFileChooser; every path that opens a chooser
     * must end in deliverFileUris so the page receives an answer.
     */
    public ValueCallback fileChooserCallback;
    public Message handlerMessage;
    /**
     * Reused for several outgoing intents; it only keeps the most recent one.
     */
    public Intent pendingIntent;

    public ActivityResultLauncher<Intent> activityResultLauncher;
    public PictureSelectorStyle pictureSelectorStyle;
    public ImageEngine imageEngine;
    public MeOnResultCallbackListener mediaResultListener;
    public UriToFileTransformEngine uriToFileTransformEngine;
    /**
     * Built during activity construction, which runs on the main thread, so its messages are
     * handled on the UI thread where the WebView may be used.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == WHAT_CUSTOMER_ONLINE) {
                customerOnlineBean = (QiyuCustomerOnlineBean) msg.obj;
                // Starts as online, so a null body (sent on a failed or unsuccessful request)
                // still loads the chat page; only a successful reply with no staff, or with a
                // first staff status other than 1, switches to the fallback.
                Boolean isOnline = true;
                try {
                    // 查询成功且无在线客服时改用微信客服页面
                    if (customerOnlineBean != null &&
                            customerOnlineBean.getStateCode() == 0 &&
                            customerOnlineBean.getData() != null &&
                            (customerOnlineBean.getData().getCode() == 200 ||
                                    customerOnlineBean.getData().getMessage().toLowerCase().equals("success")) &&
                            (customerOnlineBean.getData().getList() == null ||
                                    customerOnlineBean.getData().getList().size() == 0 ||
                                    ((QiyuCustomerBean) customerOnlineBean.getData().getList().get(0)).getStatus() != 1)) {
                        isOnline = false;
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, for example a null message when the
                    // code is not 200, also selects the fallback page.
                    isOnline = false;
                }
                if (isOnline) {
                    webView.loadUrl(webUrl);
                } else {
                    webView.loadUrl(wxCustomerUrl);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are found first, initData then reads the intent and loads the page,
        // and the picture selector and listeners are prepared afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_customer_online);
        initViews();
        initData();
        initComponents();
        bindListeners();
    }

    private void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        webView = findViewById(R.id.webCustomer);
        progressBar = findViewById(R.id.progressBar);
        permissionView = new PermissionView(BaseCustomerOnlineActivity.this);
        bottomHandleListView = new BottomHandleListView(BaseCustomerOnlineActivity.this);
        // The progress bar gets a white track and the theme's colorPrimary as its fill.
        setProgressColors(Color.WHITE,
                SystemUtils.getThemeAttrValue(BaseCustomerOnlineActivity.this, androidx.appcompat.R.attr.colorPrimary));
    }

    public void initData() {
        topTitleView.setAppTitle(getString(R.string.customer_title));
        topTitleView.setAppTitleBackground(SystemUtils.getThemeAttrValue(this, android.R.attr.statusBarColor));
        // An attribute value of 0 means the status bar is not light, so the title text and icons
        // are switched to white to stay readable on the dark background.
        if (SystemUtils.getThemeAttrValue(this, android.R.attr.windowLightStatusBar) == 0) {
            topTitleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            topTitleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
        source = getIntent().getStringExtra("source");
        sourceUrl = getIntent().getStringExtra("sourceUrl");
        // When the caller passes no article, a default card describing this app is built below.
        articleData = (CustomerArticleDataBean) getIntent().getSerializableExtra("articleData");
        appName = getString(R.string.app_name);
        allowedFileSuffixes = SharedCustomerUtils.getDownFormats(this);
        // The WebView is configured before initContent runs and before any URL is loaded.
        initWebView();
        // Subclass hook, called after the intent extras are read and before any URL is built, so
        // that values it sets end up in the URLs below.
        initContent();
        // The developer page carries appInfoMap and icpInfoMap as JSON; it becomes the default
        // sourceUrl and, when userInfoList is empty, also the sourceUrl parameter of the chat URL.
        String developerUrl = "http://m.comm.example/m/about-app.html?" +
                "appInfo=" + new Gson().toJson(appInfoMap) + "&icpInfo=" + new Gson().toJson(icpInfoMap);
        // Used when the package lookup below throws NameNotFoundException, so the card's
        // description reads "v 1.0.0".
        String versionName = "1.0.0";
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = developerUrl;
        }
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The default card takes its title from app_name, its description from the version, its
        // picture from the picture field and its link from sourceUrl; sendFlag 0 marks it as built
        // here rather than passed in.
        if (articleData == null) {
            articleData = new CustomerArticleDataBean();
            articleData.setSendByUser(0);
            articleData.setActionText("发送咨询");
            articleData.setActionTextColor("#fd3456");
            articleData.setTitle(appName);
            articleData.setDesc("v " + versionName);
            articleData.setPicture(picture);
            articleData.setNote("查看");
            articleData.setUrl(sourceUrl);
            sendFlag = 0;
        } else {
            sendFlag = 1;
        }
        if (TextUtils.isEmpty(source)) {
            source = appName;
        }
        // Text values are URL-encoded, while uid and staffid are appended unchanged; an empty
        // userName or avatarUrl gives an empty parameter. The article card is sent as URL-encoded
        // JSON in goodsData.
        webUrl = SharedCustomerUtils.getCustomerUrl(BaseCustomerOnlineActivity.this) +
                "?name=" + (TextUtils.isEmpty(userName) ? "" : EncodingUtils.urlEncode(userName)) +
                "&uid=" + userId +
                "&avatarUrl=" + (TextUtils.isEmpty(avatarUrl) ? "" : EncodingUtils.urlEncode(avatarUrl)) +
                "&source=" + EncodingUtils.urlEncode(source) +
                "&sourceUrl=" + EncodingUtils.urlEncode((userInfoList != null && userInfoList.size() > 0) ? "http://m.comm.example/m/userinfo.html?" + "userInfo=" + new Gson().toJson(userInfoList) : developerUrl) +
                "&staffid=" + staffId +
                "&goodsData=" + EncodingUtils.urlEncode(new Gson().toJson(articleData)) +
                "&send=" + sendFlag;
        // Fallback page that uiHandler loads when no staff member is online; it carries the stored
        // customer URL as the encoded curl parameter.
        wxCustomerUrl = "http://m.comm.example/m/customer-wx.html?" +
                "curl=" + EncodingUtils.urlEncode(SharedCustomerUtils.getWxCustomerUrl(BaseCustomerOnlineActivity.this));
        // The launcher is registered here, during onCreate, because AndroidX only allows
        // registerForActivityResult before the activity is started.
        registerActivityLauncher();
        // Asynchronous; until the reply reaches uiHandler the WebView has loaded nothing.
        loadCustomerOnline();
        initMenuItems();
    }

    /**
     * 显示消息
     *
     * @param msgStr 需要显示的内容
     */
    private void showToast(String msgStr) {
        // Empty or null text shows nothing.
        if (TextUtils.isEmpty(msgStr)) {
            return;
        }
        // Posted to the UI thread so that it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseCustomerOnlineActivity.this, msgStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 菜单设置初始化
     */
    public final void initMenuItems() {
        // Both menus are rebuilt on each call; bottomHandleListView gets one of them in
        // onMediaMenuSelected.
        imageMenuItems = new ArrayList<>();
        Map<String, Object> map;
        map = new HashMap<>();
        map.put("name", "拍照");
        map.put("tag", IMAGE_TYPE);
        imageMenuItems.add(map);

        map = new HashMap<>();
        map.put("name", "从相册选择");
        map.put("tag", ALBUM_TYPE);
        imageMenuItems.add(map);

        videoMenuItems = new ArrayList<>();
        map = new HashMap<>();
        map.put("name", "录像");
        map.put("tag", RECORD_TYPE);
        videoMenuItems.add(map);

        map = new HashMap<>();
        map.put("name", "从相册选择");
        map.put("tag", ALBUM_PICK_TYPE);
        videoMenuItems.add(map);
    }

    /**
     * 加载内容初始化
     */
    public abstract void initContent();

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // JavaScript and DOM storage are enabled because the page's content depends on scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // File access is turned on only from Android Q upwards; on earlier versions the WebView
        // default is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截外部协议链接，交由对应应用打开
                if (!TextUtils.isEmpty(url)) {
                    // Each recognised scheme is handed to another app or to a subclass hook, and
                    // the method then returns true so that the WebView itself never loads it.
                    if (url.startsWith("weixin://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                        // After a customer-service link is opened externally, the WebView goes
                        // back one page when it can, so returning to the app does not land on that
                        // link's page.
                        if (url.startsWith("weixin://biz/ww/kefu/")) {
                            goBackWebView();
                        }
                    } else if (url.startsWith("alipays://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                    } else if (url.startsWith("market://")) {
                        openAppUrl(url);
                    } else if (url.startsWith("mqqwpa://")) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } else if (url.startsWith("https://aippt")) {
                        handleAippt(url);
                    } else if (url.startsWith("https://aitools")) {
                        handleAitools(url);
                    } else if (url.startsWith("wxcustomer://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse("weixin://biz/ww/kefu/" + SharedCustomerUtils.getWxCustomerUrl(BaseCustomerOnlineActivity.this)));
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                    } else if (url.startsWith("tel:")) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } else if (url.startsWith("browse://")) {
                        openRedirectUrl(url);
                    } else {
                        // Only pages on the customer host, or the stored customer URL itself, are
                        // left to the WebView's default handling and so load in place.
                        if (isCustomerHostUrl(Uri.parse(url)) || url.equals(SharedCustomerUtils.getWxCustomerUrl(BaseCustomerOnlineActivity.this))) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {// 允许的文件类型交由外部打开
                            // The suffix runs from the last dot and keeps the dot, so a link
                            // ending in "report.pdf" gives ".PDF" after upper-casing and opens
                            // externally only if that exact string is listed.
                            String fileSuffix = url.substring(url.lastIndexOf("."));
                            if (!TextUtils.isEmpty(fileSuffix) && allowedFileSuffixes.contains(fileSuffix.toUpperCase())) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            }
                        }
                    }
                }
                // Links that match no rule are neither loaded nor opened.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 拦截外部协议链接，交由对应应用打开
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    // Same routing as the String overload, for WebViews that call the
                    // WebResourceRequest version; both branches have to be changed together.
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", request.getUrl());
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                        if (request.getUrl().toString().startsWith("weixin://biz/ww/kefu/")) {
                            goBackWebView();
                        }
                    } else if (request.getUrl().toString().startsWith("alipays://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", request.getUrl());
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                    } else if (request.getUrl().toString().startsWith("market://")) {
                        openAppUrl(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("mqqwpa://")) {
                        startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                    } else if (request.getUrl().toString().startsWith("https://aippt")) {
                        handleAippt(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("https://aitools")) {
                        handleAitools(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("wxcustomer://")) {
                        pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse("weixin://biz/ww/kefu/" + SharedCustomerUtils.getWxCustomerUrl(BaseCustomerOnlineActivity.this)));
                        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pendingIntent);
                    } else if (request.getUrl().toString().startsWith("tel:")) {
                        startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                    } else if (request.getUrl().toString().startsWith("browse://")) {
                        openRedirectUrl(request.getUrl().toString());
                    } else {
                        // Passes the request's Uri directly, so the host check uses the parsed
                        // host rather than the raw text.
                        if (isCustomerHostUrl(request.getUrl()) || request.getUrl().toString().equals(SharedCustomerUtils.getWxCustomerUrl(BaseCustomerOnlineActivity.this))) {
                            return super.shouldOverrideUrlLoading(view, request);
                        } else {// 允许的文件类型交由外部打开
                            // Same suffix rule as above, applied to the request's URL text.
                            String fileSuffix = request.getUrl().toString().substring(request.getUrl().toString().lastIndexOf("."));
                            if (!TextUtils.isEmpty(fileSuffix) && allowedFileSuffixes.contains(fileSuffix.toUpperCase())) {
                                startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
                            }
                        }
                    }
                }
                // As in the String overload, unmatched links are dropped.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown for each new page and hidden in onPageFinished, and
                // onProgressChanged fills it in between.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 申请Web页面权限（例如录音权限）
             * @param request
             */
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Delegates to the default handling and grants nothing itself.
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty page title leaves the current title, or the string set in initData, on
                // screen.
                if (!TextUtils.isEmpty(title)) {
                    topTitleView.setAppTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true below tells the WebView that this activity will call
                // filePathCallback; every branch therefore either answers it at once or stores it
                // for a later deliverFileUris.
                if (fileChooserParams != null && filePathCallback != null) {
                    Intent intent = fileChooserParams.createIntent();
                    // Stored before routing, so that the bottom menu, the media selector or the
                    // file picker can answer it later.
                    fileChooserCallback = filePathCallback;
                    if (intent.getType().toLowerCase().equals("image/*")) {
                        onMediaMenuSelected(IMAGE_TYPE);
                    } else if (intent.getType().toLowerCase().equals("video/*")) {
                        onMediaMenuSelected(VIDEO_TYPE);
                    } else if (intent.getType().equals("*/*")) {
                        onMediaMenuSelected(FILE_TYPE);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                // Also returned after an immediate null answer; since the callback was already
                // used, no chooser remains open in the page.
                return true;
            }
        });
    }

    /**
     * 媒体素材添加
     */
    public final void initPictureSelector() {
        // The selector style, the sandbox file engine, the Glide image engine and the result
        // listener made here are shared by every PictureSelector call in openMediaSelector.
        pictureSelectorStyle = PictureSelectorConfig.a(this);
        uriToFileTransformEngine = new MeSandboxFileEngine();
        imageEngine = GlideEngine.getInstance();
        mediaResultListener = new MeOnResultCallbackListener();
    }


    /**
     * 跳转到应用的设置页
     */
    public void openAppSettings(int action) {
        // Only IMAGE_TYPE opens the app's system settings page; every other action does nothing.
        switch (action) {
            case IMAGE_TYPE:
                Intent intent = new Intent();
                //下面这种方案是直接跳转到当前应用的设置界面
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package: URI with this app's name points the settings screen at this app's
                // details.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivity(intent);
                break;
            // Other action values are ignored here; subclasses may override to handle them.
            default:
                break;
        }

    }

    /**
     * 授权被取消的处理
     */
    public void onCancelAuthorize(int action) {
    }


    /**
     * 返回和文件分享返回处理
     *
     * @param uris
     */
    public void deliverFileUris(Uri[] uris) {
        // Exceptions thrown by the page callback are swallowed so the media and file flows can
        // finish; the callback is kept afterwards, and a later call passes new values to the same
        // object.
        try {
            if(fileChooserCallback!=null){
                fileChooserCallback.onReceiveValue(uris);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化网络请求
     */
    public final void initRetrofit() {
        // A new client and Retrofit instance are built on each call, with 60-second connect, read
        // and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL comes from SharedCustomerUtils, and replies are parsed from JSON with Gson
        // into the bean types of CustomerAskService.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SharedCustomerUtils.getBaseUrl(BaseCustomerOnlineActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        customerAskService = retrofit.create(CustomerAskService.class);
    }

    /**
     * 请求客服在线
     */
    public final void loadCustomerOnline() {
        // Rebuilds customerAskService before every online check, so a changed base URL takes
        // effect on the next call.
        initRetrofit();
        enqueueCustomerOnline(customerAskService.getCustomerOnline());
    }

    public final void enqueueCustomerOnline(Call<QiyuCustomerOnlineBean> call) {
        call.enqueue(new Callback<QiyuCustomerOnlineBean>() {
            @Override
            public void onResponse(@NonNull Call<QiyuCustomerOnlineBean> call, @NonNull Response<QiyuCustomerOnlineBean> response) {
                // A non-2xx reply or an empty body is passed to onFailure, which makes uiHandler
                // load the chat page.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    handlerMessage = new Message();
                    // Only a body of the expected type is tagged WHAT_CUSTOMER_ONLINE; a message
                    // without that code is ignored by uiHandler.
                    if (response.body() instanceof QiyuCustomerOnlineBean) {
                        handlerMessage.what = WHAT_CUSTOMER_ONLINE;
                    }
                    handlerMessage.obj = response.body();
                    uiHandler.sendMessage(handlerMessage);
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QiyuCustomerOnlineBean> call, Throwable t) {
                // Sends a null obj, which uiHandler treats as online and answers by loading
                // webUrl.
                uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_CUSTOMER_ONLINE, null));
            }
        });
    }

    /**
     * 进度条背景颜色设置
     *
     * @param backgroundColor
     * @param progressColor
     */
    public void setProgressColors(int backgroundColor, int progressColor) {
        // Tints are applied as single-colour lists, so the colours do not change with the bar's
        // state.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
    }

    /**
     * 授权弹框
     *
     * @param statusBarColor
     */
    public void showPermissionDialog(String title, String message, String cancelText, String confirmText,
                                     int statusBarColor, boolean isDark, int action) {
        // XPopup's primary colour is global, so it is set to statusBarColor for this dialog and
        // put back to #282828 both when the dialog is dismissed and 800 ms after it is shown.
        XPopup.setPrimaryColor(statusBarColor);
        new XPopup.Builder(BaseCustomerOnlineActivity.this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }).asConfirm(title, message, cancelText, confirmText,
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm forwards the action to openAppSettings and cancel forwards it to
                        // onCancelAuthorize, so both receive the same action code.
                        openAppSettings(action);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        onCancelAuthorize(action);
                    }
                }, isDark).show();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    /**
     * 隐藏弹框
     */
    public final void dismissPopup() {
        // Only closes the popup held in popupView, which openMediaSelector sets for the
        // camera-permission notice.
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
    }


    @Override
    public void onMoreClick() {
    }

    /**
     * 底部菜单
     */
    public final void showBottomMenu() {
        // Dismissing the menu without picking an item answers the page with null; if an item was
        // picked, the selector's result listener answers instead.
        new XPopup.Builder(BaseCustomerOnlineActivity.this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                if (!chooserResultSent) {
                    deliverFileUris(null);
                }
                // Reset on every dismissal, so the next menu starts in the not-yet-picked state.
                chooserResultSent = false;
            }
        }).asCustom(bottomHandleListView).show();
    }

    /**
     * 初始化其他组件
     */
    private void initComponents() {
        // Must run before any file-chooser request, because openMediaSelector uses the engines and
        // listener created there.
        initPictureSelector();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        topTitleView.setOnTopTitleListener(this);
        bottomHandleListView.setOnBottomHandleListener(this);
    }

    @Override
    public void onHandleSelected(int index) {
        // Set before the selector opens, so that the menu's onDismiss sees it and does not send a
        // second, null answer.
        chooserResultSent = true;
        // The index from the menu is used as the media type for openMediaSelector.
        openMediaSelector(index);
    }

    @Override
    public void onBackClick() {
        // Closes the activity directly rather than going back in the WebView history.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the permission notice when the activity goes to the background, for example while
        // the system permission dialog or the camera is on screen.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening this screen marks customer messages as read by setting the stored unread count
        // to 0.
        SharedCustomerUtils.setUnreadMsgNum(this, 0);
    }

    /**
     * 打开文件选择器
     */
    public void openFilePicker() {
        // Marks the launcher's result as a file request; registerActivityLauncher clears it again
        // after every result.
        pendingRequestType = FILE_TYPE;
        pendingIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pendingIntent.setType("application/*");
        pendingIntent.addCategory(Intent.CATEGORY_OPENABLE);
        activityResultLauncher.launch(pendingIntent);
    }

    /**
     * 多媒体选择
     *
     * @param type
     */
    public final void openMediaSelector(final int type) {
        // Values 2 and 4 open the gallery in single-selection mode and return as soon as one item
        // is chosen; values 1 and 3 fall through to the camera.
        if (type != IMAGE_TYPE && type != FILE_TYPE) {
            PictureSelector.create(this)
                    .openGallery(type == VIDEO_TYPE ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                    .setSelectorUIStyle(pictureSelectorStyle)
                    .setImageEngine(imageEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .isPageSyncAlbumCount(true)
                    .setSelectionMode(1)
                    .isDisplayCamera(true)
                    .isPageStrategy(true)
                    .isDirectReturnSingle(true)
                    .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
                    .isEnableVideoSize(true)
                    .isPreviewFullScreenMode(true)
                    .isPreviewZoomEffect(true)
                    .isPreviewImage(true)
                    .isCameraRotateImage(true)
                    .isFilterSizeDuration(false)
                    .forResult(mediaResultListener);
            // The gallery path asks for no camera permission and shows no notice.
            return;
        }
        // 拍照或录像
        if (ContextCompat.checkSelfPermission(BaseCustomerOnlineActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// 未授予相机权限
            // Without camera permission, a notice explaining the camera's use is scheduled for 300
            // ms later; the camera is still opened below, and PictureSelector raises the system
            // request.
            permissionView.setContent(cameraPermissionTitle, cameraPermissionMessage);
            // Reset to true for each request; if onDenied runs within the 300 ms it clears the
            // flag and the notice is never shown.
            needPermissionDialog = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delayed task runs, not when it is posted.
                    if (needPermissionDialog) {
                        popupView = new XPopup.Builder(BaseCustomerOnlineActivity.this)
                                .isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop)
                                .asCustom(permissionView).show();
                    }
                }
            }, 300);
        }
        // Type 1 opens the photo camera and every other value reaching here opens the video
        // camera; a refused permission is reported to onDenied through this activity.
        PictureSelector.create(this)
                .openCamera(type == PHOTO_TYPE ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                .setSandboxFileEngine(uriToFileTransformEngine)
                .setPermissionDeniedListener(this)
                .forResult(mediaResultListener);
    }

    /**
     * 底部菜单设置
     *
     * @param type 1 图片 2 视频 3 文件
     */
    public final void onMediaMenuSelected(final int type) {
        // FILE_TYPE goes straight to the system picker, with no menu; any other type fills the
        // shared menu view with the image menu for IMAGE_TYPE and the video menu otherwise.
        if (type == FILE_TYPE) {
            openFilePicker();
        } else {
            bottomHandleListView.setHandleList(type == IMAGE_TYPE ? imageMenuItems : videoMenuItems);
            showBottomMenu();
        }
    }

    /**
     * 文件结果处理
     *
     * @param result
     */
    public final void handleFileResult(ActivityResult result) {
        // A result without data intent answers the file request with null and shows an error
        // toast; results for other request types are ignored.
        if (result.getData() == null) {
            if (pendingRequestType == FILE_TYPE) {
                deliverFileUris(null);
                showToast("选择文件错误！");
            }
            return;
        }
        if (pendingRequestType == FILE_TYPE) {
            // Only the single Uri in getData is passed; a multi-item ClipData result is answered
            // with null.
            if (result.getData().getData() != null) {
                deliverFileUris(new Uri[]{result.getData().getData()});
            } else {
                deliverFileUris(null);
            }
        }
    }

    /**
     * 注册结果回调
     */
    private void registerActivityLauncher() {
        // Every result from the launcher passes through here; anything other than RESULT_OK, such
        // as a cancelled picker, answers a pending file request with null.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    handleFileResult(result);
                } else {
                    if (pendingRequestType == FILE_TYPE) {
                        deliverFileUris(null);
                    }
                }
                // Cleared after each result, so a later result from this launcher is not taken for
                // a file request.
                pendingRequestType = -1;
            }
        });
    }

    /**
     * 自定义的规则回调
     */
    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Closes the camera-permission notice, if shown, once the selector returns.
            dismissPopup();// 隐藏弹窗
            String mimeType;
            // Records whether any item produced a path; if none did, the page still gets a null
            // answer below.
            Boolean hasFile = false;
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    mimeType = "";
                    if (media != null) {
                        // Path preference is compressed file, then sandbox copy, then original
                        // path, and the first non-empty one is used.
                        if (!TextUtils.isEmpty(media.getCompressPath())) {
                            mimeType = media.getCompressPath();
                        } else if (!TextUtils.isEmpty(media.getSandboxPath())) {
                            mimeType = media.getSandboxPath();
                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            mimeType = media.getPath();
                        }
                    }
                    // Each item with a path is delivered as its own single-Uri array, so with
                    // several items the callback is called once for each.
                    if (!TextUtils.isEmpty(mimeType)) {
                        Uri[] uris = new Uri[1];
                        uris[0] = mimeType.toLowerCase().startsWith("content://") ?
                                Uri.parse(mimeType) :
                                Uri.fromFile(new File(mimeType));
                        hasFile = true;
                        deliverFileUris(uris);
                    }
                }
            }
            if (!hasFile) {
                deliverFileUris(null);
            }
        }

        @Override
        public void onCancel() {
            // A cancelled selection answers the page with null, so the page's chooser does not
            // stay waiting.
            dismissPopup();// 隐藏弹窗
            deliverFileUris(null);
        }
    }

    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        // Stops the delayed camera notice from openMediaSelector if it has not been shown yet.
        needPermissionDialog = false;
        List<String> deniedPermissions = Arrays.asList(permissionArray);
        String preTitle = "相册权限";
        // The label defaults to the album permission; the camera permission takes priority, then
        // audio recording.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            if (deniedPermissions.contains(PermissionConfig.CAMERA[0])) {// 相机权限
                preTitle = "相机权限";
            } else if (deniedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
                preTitle = "录音权限";
            }
        }
        dismissPopup();// 隐藏弹窗
        // The refused request is answered with null before the settings reminder is shown.
        deliverFileUris(null);
        String finalPreTitle = preTitle;
        // The reminder waits 100 ms so that the notice dismissed just before has closed; its
        // confirm button uses IMAGE_TYPE so that it opens the app's settings.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPermissionDialog("授权提醒", "授权失败，请授予" + finalPreTitle,
                        "取消", "去授权", Color.parseColor("#282828"), false, IMAGE_TYPE);
            }
        }, 100);
    }

    // A link whose app is not installed is ignored.
    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call in this class, including the ones from the WebViewClient, goes
        // through this override.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 打开应用市场
     */
    private void openAppUrl(String marketUrl) {
        if (!TextUtils.isEmpty(marketUrl)) {
            marketUrl = marketUrl.replace("package", getPackageName());
            Uri uri = Uri.parse(marketUrl);
            pendingIntent = new Intent("android.intent.action.VIEW", uri);
            startActivity(pendingIntent);
        }
    }

    /**
     * 提取Aippt匹配
     *
     * @param url
     */
    public abstract void handleAippt(String url);

    /**
     * 提取Aitools跳转匹配
     *
     * @param url
     */
    public abstract void handleAitools(String url);

    /**
     * 打开url参数指定的页面
     *
     * @param url
     */
    private void openRedirectUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("url=") >= 0) {
            String redirectUrl = url.substring(url.lastIndexOf("url=") + 4);
            if (!TextUtils.isEmpty(redirectUrl)) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(redirectUrl)));
            }
        }
    }

    /**
     * 判断链接的主机是否为客服主机
     *
     * @param uri
     */
    private boolean isCustomerHostUrl(Uri uri) {
        // The stored value may be a full URL or a bare host; when it parses to a host, that host
        // is used, otherwise the raw text is compared.
        String customerHost = SharedCustomerUtils.getQiyuUrl(BaseCustomerOnlineActivity.this);
        if (uri == null || TextUtils.isEmpty(customerHost)) {
            return false;
        }
        String parsedHost = Uri.parse(customerHost).getHost();
        if (!TextUtils.isEmpty(parsedHost)) {
            customerHost = parsedHost;
        }
        // Links without a host, such as custom schemes with no authority, never count as customer
        // pages.
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        customerHost = customerHost.toLowerCase();
        // Case-insensitive; for a configured host H, both H and any sub-domain ending in ".H"
        // match, while "xH" does not, because the leading dot is part of the suffix test.
        return host.equals(customerHost) || host.endsWith("." + customerHost);
    }

    /**
     * 返回webview
     */
    private void goBackWebView() {
        // Does nothing when the WebView has no earlier page, so the chat page stays in view.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }
}
