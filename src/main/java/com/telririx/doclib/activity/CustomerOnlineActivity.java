/*
 * Hosts a customer-service chat page in a WebView and connects it to native QQ, WeChat, a
 * photo/video picker and a document list. initDatas reads intent extras and the signed-in user,
 * turns them into a user-info list and a goods card, encodes both into the chat page address, and
 * then asks a status endpoint whether a staffed agent is online. The network callback posts the
 * response body to a main-thread Handler. That Handler loads the chat page when an agent is
 * online, or falls back to a WeChat or QQ page. When the page asks for a file, its ValueCallback
 * is kept in uploadValueCallback and answered at most once, with a file Uri or null, from a popup
 * dismissal, a permission refusal or onActivityResult.
 */
package com.telririx.doclib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.style.AlbumWindowStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.CustomerGoodsDataBean;
import com.telririx.doclib.bean.CustomerListsBean;
import com.telririx.doclib.bean.QiyuCustomerOnlineBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.listener.OnOPenFileListener;
import com.telririx.doclib.utils.EncodingUtils;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.doclib.view.OpenFileView;
import com.telririx.doclib.view.OpenVideoFileView;
import com.telririx.doclib.view.PermissionView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Also acts as the picker library's IApp: initPicture registers it, and the selector then gets its
 * Context and engine from getAppContext and getPictureSelectorEngine.
 */
public class CustomerOnlineActivity extends BaseActivity implements OnOPenFileListener, IApp {

    /**
     * CUS_PIC and CUS_VIDEO choose which popup goSelectPicture shows. SELECT_DOC is the request
     * code for the document list, and onActivityResult routes that result to addDoc.
     */
    private static final int CUS_PIC = 1000, CUS_VIDEO = 1001, SELECT_DOC = 20001;
    /**
     * Handler what-value for the online-status response; the customer-list response uses 1.
     */
    private static final int CUSTOMERONLINE = 2001;
    /**
     * Set to true each time initDatas runs; nothing in this class resets it.
     */
    public static boolean isWbLoad = false;
    private WebView webCustomer;
    private ProgressBar pbCash;
    /**
     * Replaced in initDatas by the intent extra, which is null when the extra is absent. Later
     * replaced by the uin taken from a QQ link or by the number in the customer-list response.
     */
    private String onlineQQ = "10000001";
    /**
     * Filled from the picker result in onActivityResult and read by addReceive.
     */
    private List<LocalMedia> selectList = new ArrayList<>();//选择的文件
    private String nickname = "", uid = "", avatarUrl = "";//用户昵称 ID 头像
    /**
     * url is the chat page address built in initDatas; it is loaded when an agent is online or
     * when a request fails. sUrl is the about-app page. staffid stays empty in this class.
     */
    private String url, sUrl, staffid = "", source, sourceUrl;//产品来源 咨询来源
    /**
     * A new Message is created for each onSuccess call before it is posted to the handler.
     */
    private Message msg;//数据
    private CustomerListsBean customerListsBean;//QQ
    private CustomerGoodsDataBean goodsData;//卡片数据
    private QiyuCustomerOnlineBean customerOnlineBean;//七鱼

    private PictureSelectorStyle uiStyle;
    private OpenFileView openFileView;//文件选择
    private OpenVideoFileView openVideoFileView;
    /**
     * Holds CUS_PIC or CUS_VIDEO, so onTakePhoto can word the camera prompt for photos or for
     * video.
     */
    private int selectType;

    /**
     * Created in initDatas. openWxCustomer and setWxCustomer check its supported API level before
     * using WeChat.
     */
    private IWXAPI iwxapi;//微信接口

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_customer_online);
    }

    @Override
    public void initViews() {
        // permissionView is created here, so showPermission can reuse a single instance.
        webCustomer = (WebView) findViewById(R.id.webCustomer);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
        openFileView = new OpenFileView(this);
        openVideoFileView = new OpenVideoFileView(this);
        permissionView = new PermissionView(this);
    }

    /**
     * The order of steps matters. The WebView is configured before anything loads. listUses is
     * filled before url is built, because the sourceUrl parameter depends on its size. The status
     * request starts last, so the handler's loadUrl(url) sees the finished address.
     */
    @Override
    public void initDatas() {
        onlineQQ = getIntent().getStringExtra("onlineQQ");
        source = getIntent().getStringExtra("source");//来源
        sourceUrl = getIntent().getStringExtra("sourceUrl");//返回链接
        goodsData = (CustomerGoodsDataBean) getIntent().getSerializableExtra("goodsData");//商品数据
        isWbLoad = true;

        setWebViewParams();
        setLoginUser();//获取用户信息

        // Created before the sign-in check. For a signed-out user its size stays 0, and the url
        // then falls back to sUrl for sourceUrl.
        listUses = new ArrayList<>();
        if (UserContants.userBean != null) {
            nickname = UserContants.userBean.getNickname();
            uid = "docseven_" + UserContants.userBean.getUnionid();
            avatarUrl = UserContants.userBean.getUser_avatar() != null ? UserContants.userBean.getUser_avatar().getImgUrl() : "";
            // setUseInfo reads UserContants.userBean without a null check, so it may only be
            // called inside this guard.
            setUseInfo();
        }
        // With no source extra, the source becomes the app name followed by "-QQ".
        if (StringUtils.isEmpty(source))
            source = getString(R.string.app_name) + "-QQ";
        params = new HashMap<>();
        params.put("name", getString(R.string.app_name));//appName
        params.put("desc", "文档创建编辑管理工具");//desc
        params.put("version", "v " + UserContants.appVer);//版本号
        params.put("iconUrl", SharedUtils.getLogoUrl(this));//appIcon

        Map map1 = new HashMap<String, String>();
        map1.put("icp", "苏ICP备00000000号-1A");//备案号

        // The two JSON objects go into sUrl without URI encoding. They are encoded only later,
        // when sUrl is placed inside url as its sourceUrl value.
        sUrl = "http://m.comm.appmaker.example/m/about-app.html?appInfo=" + new Gson().toJson(params) + "&icpInfo=" + new Gson().toJson(map1);

        if (StringUtils.isEmpty(sourceUrl))
            sourceUrl = sUrl;

        // When the caller passed no goods card, a default card is built from the app name, version
        // and logo. Its link points at sourceUrl.
        if (null == goodsData) {
            goodsData = new CustomerGoodsDataBean();
            goodsData.setSendByUser(0);
            goodsData.setActionText("发送咨询");
            goodsData.setActionTextColor("#fd3456");
            goodsData.setTitle(getString(R.string.app_name));//app名称
            goodsData.setDesc("v " + UserContants.appVer);//描述 app版本
            goodsData.setPicture(SharedUtils.getLogoUrl(this));//app icon
            goodsData.setNote("查看");
            goodsData.setUrl(sourceUrl);//当前的功能使用过程中的相应页面跳转
        }

        // nickname, avatarUrl, source, sourceUrl and the goodsData JSON are URI-encoded; uid and
        // staffid are appended as they are. Missing nickname or avatar becomes an empty value. A
        // signed-in user's rows go in as JSON on the user-info page.
        url = "http://m.comm.appmaker.example/m/customer.html?name=" + (StringUtils.isEmpty(nickname) ? "" : EncodingUtils.encodeURIComponent(nickname))
                + "&uid=" + uid//用户ID
                + "&avatarUrl=" + (StringUtils.isEmpty(avatarUrl) ? "" : EncodingUtils.encodeURIComponent(avatarUrl))//用户头像
                + "&source=" + EncodingUtils.encodeURIComponent(source)//界面来源
                + "&sourceUrl=" + EncodingUtils.encodeURIComponent(listUses.size() > 0 ? "http://m.common.appmaker.example/pages/useinfo/useinfo?userinfo=" + new Gson().toJson(listUses) : sUrl)//咨询来源
                + "&staffid=" + staffid//七鱼客服staffId
                + "&goodsData=" + EncodingUtils.encodeURIComponent(new Gson().toJson(goodsData));

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // The status reply comes back asynchronously through onSuccess or onFailure and the
        // handler. initPicture runs without waiting for it.
        getCustomerOnline();//获取在线客服状态
        initPicture();
    }

    /**
     * Builds the key/value rows shown to the agent. Every user gets three rows; members get four
     * more. Membership counts as current when vipEndTime, compared in seconds, is still ahead of
     * now. For example, an end of 1,700,000,000 against a now of 1,690,000,000 gives 会员用户. Without
     * a vip record the row reads 普通用户.
     */
    private void setUseInfo() {
        UseBean useBean = new UseBean();//昵称
        useBean.setKey("昵称");
        useBean.setVal(nickname);
        listUses.add(useBean);

        useBean = new UseBean();//手机号
        useBean.setKey("手机号");
        useBean.setVal(UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile()) ? UserContants.userBean.getUser_binding().getMobile() : "未绑定");
        listUses.add(useBean);

        useBean = new UseBean();
        useBean.setKey("会员");
        useBean.setVal(UserContants.userBean.getUser_vip() != null ? (UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000 ? "会员用户" : "到期用户") : "普通用户");
        listUses.add(useBean);

        if (UserContants.userBean.getUser_vip() != null) {
            useBean = new UseBean();
            useBean.setKey("类型");
            // If no plan in listVips matches the member's vipId, the defaults stay in place: a
            // monthly type and an empty permission string.
            String type = "月度会员", qx = "";
            if (UserContants.listVips != null && UserContants.listVips.size() > 0) {
                for (int i = 0, len = UserContants.listVips.size(); i < len; i++) {
                    if (UserContants.listVips.get(i).getId() == UserContants.userBean.getUser_vip().getVipId()) {
                        // Plan type 2 maps to quarterly, 3 to half-year and 6 to yearly; any other
                        // value maps to monthly.
                        type = UserContants.listVips.get(i).getType() == 2 ? "季度会员" : (UserContants.listVips.get(i).getType() == 3 ? "半年会员" : (UserContants.listVips.get(i).getType() == 6 ? "年度会员" : "月度会员"));
                        // For example, tempNum 30 with tempType 0 gives "30次/月". Any non-zero
                        // tempType gives a per-day quota instead.
                        qx = UserContants.listVips.get(i).getTempNum() + "次/" + (UserContants.listVips.get(i).getTempType() == 0 ? "月" : "天");
                        break;
                    }
                }
            }
            useBean.setVal(type);
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("权限");
            useBean.setVal(qx);
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("记录");
            useBean.setVal(UserContants.userBean.getUser_vip().getVipRecord() + "次");
            listUses.add(useBean);

            useBean = new UseBean();
            useBean.setKey("到期");
            // vipEndTime is the same seconds value that is compared against the clock above.
            useBean.setVal(TimeUtils.timeToDate(UserContants.userBean.getUser_vip().getVipEndTime()));
            listUses.add(useBean);
        }
    }

    /**
     * Serialized with Gson into the sourceUrl parameter of url. It is empty unless the user is
     * signed in.
     */
    private List<UseBean> listUses;

    /**
     * Gson writes the private fields directly, so each row becomes an object such as
     * {"key":"昵称","val":"..."}.
     */
    private class UseBean {
        private String key, val;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }

    @Override
    public void setDatas() {

    }

    //获取在线客服状态
    private void getCustomerOnline() {
        initOtherApi(SharedUtils.getCustomerOnlineBaseUrl(this));
        sendParams(otherApiService.customerOnline(), 1);
    }

    //获取客服数据
    private void getCustomerQQ() {
        sendParams(apiAskService.customerLists(), 0);
    }

    //初始化相册
    private void initPicture() {
        // Registers this activity so the selector can call getAppContext and
        // getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);
        // uiStyle is applied only to the gallery branch of goPictureSelector; the camera branch
        // does not use it.
        uiStyle = new PictureSelectorStyle();
        // The selector turns this one arrow for the open and closed album list.
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleDrawableRightResource(R.mipmap.picture_icon_black_arrow_down);
        uiStyle.setTitleBarStyle(titleBarStyle);
        AlbumWindowStyle albumWindowStyle = new AlbumWindowStyle();
        // Drawable that marks the selected album in the album list.
        albumWindowStyle.setAlbumAdapterItemSelectStyle(R.drawable.picture_oval);
        uiStyle.setAlbumWindowStyle(albumWindowStyle);
    }

    //设置加载页面
    private void setWebViewParams() {
        webCustomer.getSettings().setJavaScriptEnabled(true);
        // From API 30 the WebView default for file access is false. This call turns file access on
        // from API 29, and older versions keep their default.
        if (Build.VERSION.SDK_INT >= 29)
            //允许WebView访问file协议
            webCustomer.getSettings().setAllowFileAccess(true);
        webCustomer.getSettings().setPluginState(WebSettings.PluginState.ON);//启动插件支持
        webCustomer.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webCustomer.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webCustomer.getSettings().setDatabaseEnabled(true);
        webCustomer.getSettings().setDomStorageEnabled(true);
        webCustomer.getSettings().setUseWideViewPort(true);
        webCustomer.getSettings().setLoadWithOverviewMode(true);
        // Shows the progress bar while a page loads and hides it when the page finishes.
        webCustomer.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    if (StringUtils.isEmpty(request.getUrl().toString())) return true;
                    if (request.getUrl().toString().startsWith("http://wpa.qq.com")) {//获取QQ号码
                        int statIndex = request.getUrl().toString().indexOf("uin=");
                        if (statIndex > -1)
                            onlineQQ = request.getUrl().toString().substring(statIndex + 4);
                        if (ValidateUtils.isQQClientAvailable(CustomerOnlineActivity.this)) {
                            String mQQUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mQQUrl)));
                        } else ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                    }

                    if (request.getUrl().toString().toLowerCase().startsWith("wxcustomer://"))
                        openWxCustomer(request.getUrl().toString());//微信

                    if (request.getUrl().toString().indexOf("qiyukf.com/client") > -1)
                        return super.shouldOverrideUrlLoading(view, url);
                } catch (Exception e) {
                }

                return true;
            }

            // Legacy String overload, used on older API levels. It applies the same rules as the
            // request overload above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (StringUtils.isEmpty(url)) return true;
                    if (url.startsWith("http://wpa.qq.com")) {
                        int statIndex = url.indexOf("uin=");
                        if (statIndex > -1)
                            onlineQQ = url.substring(statIndex + 4);
                        if (ValidateUtils.isQQClientAvailable(CustomerOnlineActivity.this)) {
                            String mQQUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mQQUrl)));
                        } else ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                    }
                    if (url.toLowerCase().startsWith("wxcustomer://"))
                        openWxCustomer(url);//微信
                    if (url.indexOf("qiyukf.com/client") > -1)
                        return super.shouldOverrideUrlLoading(view, url);
                } catch (Exception e) {
                }
                return true;
            }
        });
        webCustomer.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and drives the bar directly.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The default implementation denies the page's permission request.
                super.onPermissionRequest(request);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams != null && valueCallback != null) {
                    Intent intent = fileChooserParams.createIntent();
                    uploadValueCallback = valueCallback;
                    if (intent.getType().toLowerCase().equals("image/*")) {
                        goSelectPicture(CUS_PIC);
                    } else if (intent.getType().toLowerCase().equals("video/*")) {
                        goSelectPicture(CUS_VIDEO);
                    } else if (intent.getType().equals("*/*")) {
                        intent = new Intent(CustomerOnlineActivity.this, DocListsActivity.class);
                        Jump(intent, SELECT_DOC);
                    } else
                        valueCallback.onReceiveValue(null);
                } else
                    valueCallback.onReceiveValue(null);

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String receTitle) {
                super.onReceivedTitle(view, receTitle);
                // Titles containing "appmaker." are ignored, so the activity keeps its current
                // title.
                if (!StringUtils.isEmpty(receTitle) && receTitle.indexOf("appmaker.") < 0)
                    setTitle(receTitle);
            }
        });
    }

    //打开微信客服
    private void openWxCustomer(String url) {
        if (!ValidateUtils.isWeixinAvilible(this)) {
            ToastUtils.show(this, "未安装微信");
            return;
        }

        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        // Below this supported API level the link is dropped without any message.
        if (wxSdkVersion >= 671090490) {
            try {
                String corpId = "", URL = "";

                // Without a "?", indexOf returns -1 and the whole link is scanned as the query.
                String query_params = url.substring(url.indexOf("?") + 1);
                if (!StringUtils.isEmpty(query_params)) {
                    String querys[] = query_params.split("&");
                    if (null != querys && querys.length > 0) {
                        for (int i = 0, len = querys.length; i < len; i++) {
                            if (StringUtils.isEmpty(querys[i]) || StringUtils.isEmpty(querys[i].trim()))
                                continue;
                            // Only pieces that split into exactly two parts are used, so a value
                            // that itself contains an unencoded "=" is skipped.
                            String param_key_value[] = querys[i].trim().split("=");
                            if (null == param_key_value || param_key_value.length != 2 || StringUtils.isEmpty(param_key_value[0]))
                                continue;
                            if (param_key_value[0].trim().toLowerCase().equals("corpid")) {
                                corpId = param_key_value[1];
                            } else if (param_key_value[0].trim().toLowerCase().equals("url")) {
                                URL = EncodingUtils.decodeURIComponent(param_key_value[1]);
                            }
                        }
                    }
                }
                // Both corpid and url must be present, or nothing is sent.
                if (StringUtils.isEmpty(corpId) || StringUtils.isEmpty(URL)) return;

                WXOpenCustomerServiceChat.Req customerReq = new WXOpenCustomerServiceChat.Req();
                customerReq.corpId = corpId;
                customerReq.url = URL;
                iwxapi.sendReq(customerReq);
            } catch (Exception e) {
            }

        }
    }

    //选择文件
    private void goSelectPicture(int type) {
        // Shows the photo popup for CUS_PIC and the video popup otherwise.
        selectType = type;
        new XPopup.Builder(this).setPopupCallback(new XPopupCallback() {
            @Override
            public void onShow(BasePopupView popupView) {
            }

            @Override
            public void onDismiss(BasePopupView popupView) {
                // If no picker path was started while the popup was open, the page's file input is
                // released with null. isPicture is then reset for the next request.
                if (!isPicture)
                    onUplaodReceiveValue(null);

                isPicture = false;
            }

            @Override
            public void onDrag(BasePopupView popupView, int value, float percentage, boolean upOrLeft) {

            }

            @Override
            public void beforeShow(BasePopupView popupView) {

            }

            @Override
            public void beforeDismiss(BasePopupView popupView) {

            }

            @Override
            public void onKeyBoardStateChanged(BasePopupView popupView, int height) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Returning false leaves back-press handling to the popup library.
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }
        }).asCustom(type == CUS_PIC ? openFileView : openVideoFileView).show();
    }

    //文件上传返回文件
    private void onUplaodReceiveValue(Uri[] uri) {
        try {
            if (uploadValueCallback != null) {
                uploadValueCallback.onReceiveValue(uri);
                uploadValueCallback = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Raw type, so it can hold the Uri[] callback from onShowFileChooser.
     */
    private ValueCallback uploadValueCallback;

    @Override
    public void setListener() {
        // Taps in either popup come back to onTakePhoto or onSelectPhoto.
        openFileView.setOnOPenFileListener(this);
        openVideoFileView.setOnOPenFileListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Built during construction on the activity's own thread, so handleMessage runs where the
     * WebView can be touched.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Customer-list reply. The QQ page loads only when stateCode is 0 and a number is
                // present; otherwise nothing loads.
                case 1:
                    customerListsBean = (CustomerListsBean) msg.obj;
                    if (null != customerListsBean && customerListsBean.getStateCode() == 0) {
                        if (null != customerListsBean.getData() && !StringUtils.isEmpty(customerListsBean.getData().getNorsavio_customer())) {
                            onlineQQ = customerListsBean.getData().getNorsavio_customer();
                            webCustomer.loadUrl("http://m.common.appmaker.example/pages/customerQQ/customerQQ?qq=" + onlineQQ);
                        }
                    }
                    break;
                case CUSTOMERONLINE://七鱼客服在线状态
                    customerOnlineBean = (QiyuCustomerOnlineBean) msg.obj;
                    // Falls back when the reply is null, stateCode is non-zero or data is missing.
                    // It also falls back when the code is not 200 and the message is not
                    // "success", when the list is empty, or when the first entry's status is not
                    // 1. Only the first entry is checked. For example, code 200 with list
                    // [{status:1}] loads url.
                    if ((null == customerOnlineBean || customerOnlineBean.getStateCode() != 0 || customerOnlineBean.getData() == null || ((customerOnlineBean.getData().getCode() != 200 && !customerOnlineBean.getData().getMessage().toLowerCase().equals("success")) ||
                            customerOnlineBean.getData().getList() == null || customerOnlineBean.getData().getList().size() == 0 || customerOnlineBean.getData().getList().get(0).getStatus() != 1))) {
                        // A stored preference chooses WeChat first; otherwise the QQ customer list
                        // is fetched.
                        if (SharedUtils.getWxCustomer(CustomerOnlineActivity.this))
                            setWxCustomer();
                        else
                            getCustomerQQ();//获取客服QQ
                    } else {
                        webCustomer.loadUrl(url);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void ResumeDatas() {
        // Zeroes the stored unread-message count each time ResumeDatas runs.
        SharedUtils.setUnreadMsgNum(this, 0);
    }

    private void setWxCustomer() {
        // The package name identifies the app to the WeChat page. Without WeChat, or with too old
        // a WeChat API level, the QQ path is used.
        if (ValidateUtils.isWeixinAvilible(this) && iwxapi.getWXAppSupportAPI() >= 671090490) {
            webCustomer.loadUrl("http://m.common.appmaker.example/pages/customerWx/customerWx?codeId=" + getPackageName());
        } else
            getCustomerQQ();
    }

    @Override
    public void onTakePhoto(int code) {
        // Asks for the camera permission. code is passed through unchanged to goPictureSelector.
        showPermission(2, selectType == CUS_PIC ? "在选择拍照时需要用到相机功能" : "在选择录像时需要用到相机功能", code);
    }

    @Override
    public void onSelectPhoto(int code) {
        showPermission(1, "在选择相册时需要用到存储空间", code);
    }


    /**
     * isPicture is set before anything else, so the selection popup's dismissal does not answer
     * the page with null. If consent is already stored for "camera" or "file", the picker opens
     * without the dialog.
     */
    private void showPermission(int type, String info, int code) {//1文件 2相机
        isPicture = true;
        if (type == 2 ? SharedUtils.getPermission(this, "camera") : SharedUtils.getPermission(this, "file")) {
            isPicture = true;
            goPictureSelector(code);
            return;
        }

        permissionView.setData("获取权限提醒", type == 2 ? R.mipmap.icon_permission_camera : R.mipmap.icon_permission_file, type == 2 ? "相机权限" : "存储权限", info);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still has to record the answer.
        final boolean[] answered = {false};
        permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
            @Override
            public void onAgreeYes() {
                answered[0] = true;
                isPicture = true;
                if (type == 2) {
                    SharedUtils.setPermission(CustomerOnlineActivity.this, "camera", true);
                    goPictureSelector(code);
                } else {
                    SharedUtils.setPermission(CustomerOnlineActivity.this, "file", true);
                    goPictureSelector(code);
                }
            }

            @Override
            public void onAgressNo() {
            }
        });
        // Closed without agreeing (no, or a touch outside), the popup answers the page's file request
        // with nothing.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).
                setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (!answered[0]) onUplaodReceiveValue(null);
                    }
                }).asCustom(permissionView).show();
    }

    /**
     * Set by showPermission and reset when the selection popup is dismissed.
     */
    private boolean isPicture = false;//是否跳转相册

    //跳转相册
    private void goPictureSelector(int code) {
        if (!FileUtils.isFolderExist(Config.customerPath))
            FileUtils.makeFolders(Config.customerPath);
        PictureSelector selector = PictureSelector.create(CustomerOnlineActivity.this);//拍照 录像 相册
        // 1088: 录像  1008: 视频相册
        int MimeType = code == PictureConfig.REQUEST_CAMERA ? SelectMimeType.ofImage() : (code == 1088 ? SelectMimeType.ofVideo() : (code == 1008 ? SelectMimeType.ofVideo() : SelectMimeType.ofImage()));
        // Images are compressed into Config.customerPath; those under 60 KB are kept as they are.
        CompressFileEngine compressEngine = new CompressFileEngine() {
            @Override
            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                Luban.with(context).load(source).ignoreBy(60).setTargetDir(Config.customerPath)
                        .setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                // Reports the compressed file path for each source back to the
                                // selector.
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                // On failure the source is reported with a null compressed path.
                                call.onCallback(source, null);
                            }
                        }).launch();
            }
        };
        // Camera codes open the camera directly. forResultActivity sends the result to
        // onActivityResult under the same code.
        if (code == PictureConfig.REQUEST_CAMERA || code == 1088) {
            selector.openCamera(MimeType).setCompressEngine(compressEngine).
                    setRequestedOrientation(-1).isOriginalControl(false).forResultActivity(code);
            return;
        }
        // Gallery branch in single-selection mode with direct return. The result reaches
        // onActivityResult under code.
        selector.openGallery(MimeType).setSelectorUIStyle(uiStyle).setImageEngine(GlideEngine.getInstance()).
                isPageStrategy(true).setRecyclerAnimationMode(-1).
                setMaxSelectNum(5).setMinSelectNum(1).
                setMaxVideoSelectNum(1).
                setImageSpanCount(3).
                isEmptyResultReturn(false).
                setRequestedOrientation(-1).isOriginalControl(false).setSelectionMode(SelectModeConfig.SINGLE).
                isDirectReturnSingle(true).isPreviewImage(true).
                isPreviewVideo(true).isPreviewAudio(true).
                isDisplayCamera(code == PictureConfig.REQUEST_CAMERA).
                isSelectZoomAnim(true).setCompressEngine(compressEngine).
                isGif(true).isWebp(false).isBmp(false).
                isOpenClickSound(false).forResult(code);
    }

    private PermissionView permissionView;//权限窗口

    /**
     * DocListsActivity returns the chosen file in the "filePath" extra. A missing extra, a missing
     * file, a null intent or any exception all answer the page with null.
     */
    private void addDoc(Intent intent) {
        try {
            if (null != intent) {
                String path = intent.getStringExtra("filePath");
                if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
                    onUplaodReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
                    return;
                }
            }
        } catch (Exception e) {
        }

        onUplaodReceiveValue(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are handled as well. addReceive and addDoc then find nothing usable
        // and answer null, so the page's input is not left waiting.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = PictureSelector.obtainSelectorList(data);
                    // The literal passed here decides whether addReceive first tries the
                    // compressed path.
                    addReceive(188);
                    break;
                case PictureConfig.REQUEST_CAMERA://拍照返回压缩
                    selectList = PictureSelector.obtainSelectorList(data);
                    addReceive(909);
                    break;
                case 1008://视频
                    selectList = PictureSelector.obtainSelectorList(data);
                    addReceive(1008);
                    break;
                case 1088://录像
                    selectList = PictureSelector.obtainSelectorList(data);
                    addReceive(1088);
                    break;
                case SELECT_DOC:
                    addDoc(data);
                    break;
            }
        }
    }

    /**
     * For each item, the path tried first is the compressed path (only for the two PictureConfig
     * codes), then the real path, then the plain path. Items whose file does not exist are
     * skipped. The first existing file answers the callback, and later items find it cleared. For
     * example, if the first item is missing and the second exists, the second is sent. With no
     * usable item the answer is null.
     */
    private void addReceive(int code) {
        boolean isOk = false;
        if (null != selectList && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                String Path = "";
                if (code == PictureConfig.REQUEST_CAMERA || code == PictureConfig.CHOOSE_REQUEST)
                    Path = media.getCompressPath();

                if (StringUtils.isEmpty(Path))
                    Path = media.getRealPath();

                if (StringUtils.isEmpty(Path))
                    Path = media.getPath();

                if (StringUtils.isEmpty(Path) || !FileUtils.isFileExist(Path))
                    continue;

                onUplaodReceiveValue(new Uri[]{Uri.fromFile(new File(Path))});
                isOk = true;
            }
        }
        if (!isOk) {
            onUplaodReceiveValue(null);
        }
    }

    @Override
    public void onSuccess(Response response, int Tag) {
        super.onSuccess(response, Tag);
        msg = new Message();
        // Any other body type leaves what at its default of 0, which the handler ignores.
        if (response.body() instanceof CustomerListsBean)
            msg.what = 1;
        else if (response.body() instanceof QiyuCustomerOnlineBean)
            msg.what = CUSTOMERONLINE;
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int Tag) {
        // Any failure, of either the status or the list request, loads the chat page directly.
        super.onFailure(error, Tag);
        try {
            webCustomer.loadUrl(url);
        } catch (Exception e) {
        }
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // Returns a new engine instance on each call.
        return new PictureSelectorEngineImp();
    }

}
