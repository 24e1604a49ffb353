/*
 * Runs the VIP purchase screen: a local HTML page in a WebView shows the plans, and the native
 * side handles payment. The page calls onMessage through the "system" bridge, and a GOPAY message
 * starts startPayment. That creates or reuses an order, fetches pay info, then opens an H5 pay
 * page or a WeChat PayReq. Every network reply passes from onReceiveSuccess to the Handler as a
 * Message keyed by its bean type. The flags wxPayStarted and h5PayStarted carry state across the
 * trip out of the app, and onPageResume reads them to query the order or ask the user.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.event.OrderEventMsg;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.EncodingUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;
import cn.cytara.word.utils.InstallUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 充值会员
 */
public class RechargeVipActivity extends BaseActivity {

    public static final String VIP_PAGE_URL = "file:///android_asset/vip.html";
    /**
     * Message codes for the Handler, one per response bean type; 10002, used below, only hides the
     * loading popup.
     */
    public static final int MSG_VIP_LISTS = 20001;
    public static final int MSG_ORDER_CREATE = 20002;
    public static final int MSG_PAY_INFO = 20003;
    public static final int MSG_ORDER_QUERY = 20004;
    public static final String JS_BRIDGE_NAME = "system";

    private WebView webView;
    private IWXAPI wxApi;
    /**
     * Rebuilt for every successful response before it is sent, so each dispatched Message carries
     * its own body.
     */
    private Message pendingMessage;
    /**
     * True only while the finished page is VIP_PAGE_URL; runJsWhenReady waits on it before
     * evaluating script.
     */
    private boolean pageLoaded = false;
    /**
     * Set when a PayReq has been sent, or an H5 pay page launched; onPageResume reads both and
     * clears them, so each launch is handled once.
     */
    private boolean wxPayStarted = false;
    private boolean h5PayStarted = false;
    /**
     * Set when the dialog's confirm button is chosen, so the dismiss callback skips its silent
     * order query.
     */
    private boolean payConfirmed = false;
    /**
     * When true, the order-query result is reported to the user with a toast; it is cleared after
     * every query result and on each resume.
     */
    private boolean orderQuerying = false;

    /**
     * Payment channel as sent by the page; any value other than "wx" (case-insensitive) selects
     * the Alipay merchant.
     */
    private String payWay = "ali";
    private int vipId = 0;
    private String source;
    private VipListsBean vipLists;
    private OrderCreateBean orderCreate;
    private OrderQueryBean orderQuery;
    private PayInfoBean payInfo;

    /**
     * Created while the activity is constructed on the main thread, so messages and posted
     * runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_VIP_LISTS:
                    vipLists = (VipListsBean) msg.obj;
                    // A reply with stateCode 0 and data is cached in memory and in shared
                    // preferences, then pushed to the page.
                    if (vipLists != null && vipLists.getStateCode() == 0 && vipLists.getData() != null) {
                        UserConfig.vipList = vipLists.getData();
                        SharedUtils.setVips(RechargeVipActivity.this, new Gson().toJson(vipLists.getData()));
                        pushVipDataToPage();
                    }
                    break;
                case MSG_ORDER_CREATE:
                    orderCreate = (OrderCreateBean) msg.obj;
                    if (orderCreate != null) {
                        if (orderCreate.getStateCode() == 0) { // success
                            if (orderCreate.getData() != null) {
                                // On success the loading popup stays up and the break skips the
                                // hide below, because the pay-info request continues the same
                                // flow.
                                requestPayInfo(); // pay
                                break;
                            }
                        } else { // failed
                            ToastUtils.showText(RechargeVipActivity.this, "订单创建失败，请重试！");
                        }
                    }
                    // Reached on failure or on missing data; hides the loading popup after 100 ms.
                    handler.sendEmptyMessageDelayed(10002, 100L);
                    break;
                case MSG_ORDER_QUERY:
                    orderQuery = (OrderQueryBean) msg.obj;
                    if (orderQuery != null && orderQuery.getStateCode() == 0 && orderQuery.getData() != null) {
                        // Status 1 means paid: the local order is marked paid, so startPayment
                        // will not reuse it for a new purchase.
                        if (orderQuery.getData().getStatus() == 1) { // success
                            if (orderCreate != null && orderCreate.getData() != null) {
                                orderCreate.getData().setStatus(1);
                            }
                            // Saves the returned VIP list into the current user and persists the
                            // user as JSON.
                            if (orderQuery.getData().getVips() != null) {
                                if (UserConfig.currentUser != null) {
                                    UserConfig.currentUser.setVips(orderQuery.getData().getVips());
                                    SharedUtils.setUserInfo(RechargeVipActivity.this, new Gson().toJson(UserConfig.currentUser));
                                }
                            }
                            if (orderQuerying) {
                                ToastUtils.showText(RechargeVipActivity.this, "支付成功");
                            }
                        } else { // unpaid
                            // Only an interactive query (orderQuerying set) warns the user and
                            // broadcasts the unpaid order's id, number and channel on EventBus.
                            if (orderQuerying) {
                                ToastUtils.showText(RechargeVipActivity.this, "未支付，请重新支付！");
                                OrderEventMsg event = new OrderEventMsg();
                                event.setId(orderQuery.getData().getId());
                                event.setNo(orderQuery.getData().getNo());
                                event.setPayType(payWay);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                    orderQuerying = false;
                    break;
                case MSG_PAY_INFO:
                    payInfo = (PayInfoBean) msg.obj;
                    if (payInfo != null) {
                        if (payInfo.getStateCode() == 0) { // success
                            if (payInfo.getData() != null && payInfo.getData().getPay() != null) {
                                // A non-empty H5 URL takes precedence over an app payment. Without
                                // one, only "wx" with a partner id launches WeChat; any other
                                // channel does nothing here.
                                if (!TextUtils.isEmpty(payInfo.getData().getPay().getH5_url())) {
                                    openH5Pay();
                                } else {
                                    if (payWay.toLowerCase().equals("wx")) {
                                        if (!TextUtils.isEmpty(payInfo.getData().getPay().getPartnerid())) {
                                            launchWxPay();
                                        }
                                    }
                                }
                            }
                        } else { // failed
                            ToastUtils.showText(RechargeVipActivity.this, payInfo.getMsg());
                        }
                    }
                    // Hides the loading popup in every pay-info case, since the flow ends here or
                    // leaves the app.
                    handler.sendEmptyMessageDelayed(10002, 100L);
                    break;
                case 10002:
                    hideLoadingPopup();
                    break;
            }
        }
    };

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    public void onViewsReady() {
        webView = (WebView) this.findViewById(R.id.webRechargeVip);
    }

    @Override
    public void onAfterInitTitle() {
        // Optional "source" extra; startPayment appends it to the order's source header.
        source = getIntent().getStringExtra("source");
        setTopTitle(getString(R.string.my_vip));
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The VIP list comes from memory, else shared preferences, and only if both are empty from
        // the network.
        if (UserConfig.vipList == null) {
            UserConfig.vipList = SharedUtils.getVips(this);
        }
        if (UserConfig.vipList == null) {
            requestVipLists();
        }
    }

    @Override
    public void afterViewsReady() {
        // Cleared here, and again on every resume. While it stays false, onPageResume skips the
        // post-WeChat order query.
        ProjectConfig.debugFlag = false;
        setupWebView();
        webView.loadUrl(VIP_PAGE_URL);
        // A cached list is pushed at once; a fetched list is pushed later, when MSG_VIP_LISTS
        // arrives.
        if (UserConfig.vipList != null) {
            pushVipDataToPage();
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {

    }

    @Override
    public void onReceiveSuccess(Response response, int fromWhere, Object object) {
        super.onReceiveSuccess(response, fromWhere, object);
        if (response.isSuccessful() && response.body() != null) {
            // A body of none of the four bean types is still sent, with what 0, which
            // handleMessage ignores.
            pendingMessage = new Message();
            pendingMessage.obj = response.body();
            if (response.body() instanceof VipListsBean) {
                pendingMessage.what = MSG_VIP_LISTS;
            } else if (response.body() instanceof OrderCreateBean) {
                pendingMessage.what = MSG_ORDER_CREATE;
            } else if (response.body() instanceof PayInfoBean) {
                pendingMessage.what = MSG_PAY_INFO;
            } else if (response.body() instanceof OrderQueryBean) {
                pendingMessage.what = MSG_ORDER_QUERY;
            }
            handler.sendMessage(pendingMessage);
        }
    }

    @Override
    public void onReceiveError(Throwable t, int fromWhere, Object object) {
        super.onReceiveError(t, fromWhere, object);
        // Any failed request just hides the loading popup after 100 ms.
        handler.sendEmptyMessageDelayed(10002, 100L);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageResume() {
        // Reset on every resume, so a toast only follows a query started after this point.
        orderQuerying = false;
        if (wxPayStarted) {
            // The order query after WeChat runs only when ProjectConfig.debugFlag is true at
            // resume. It uses fromWhere 1 and sets orderQuerying, so the result is shown to the
            // user.
            if (ProjectConfig.debugFlag) { // query the order after returning from WeChat pay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderQuerying = true;
                        requestOrderQuery(1);
                    }
                }, 100);
            }
        }
        // Returning from an H5 pay page asks the user whether payment finished.
        if (h5PayStarted) {
            showPaymentDialog();
        }
        ProjectConfig.debugFlag = false;
        wxPayStarted = false;
        h5PayStarted = false;
    }

    /**
     * Polls every 50 ms until the VIP page has finished loading. If the WebView is on another URL,
     * pageLoaded is false and polling continues until the VIP page finishes again.
     */
    public void runJsWhenReady(final String js) {
        if (pageLoaded) { // 页面已经加载完毕
            runJs(js);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runJsWhenReady(js);
                }
            }, 50);
        }
    }

    public final void runJs(String js) {
        // Prefixes the script with the "javascript:" scheme and evaluates it with no result
        // callback.
        js = "javascript:" + js;
        webView.evaluateJavascript(js, null);
    }

    /**
     * Called by page script through the "system" bridge object. Bridge calls run off the UI
     * thread, so startPayment switches back with runOnUiThread.
     */
    @JavascriptInterface
    public void onMessage(String json) { // addJavascriptInterface
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                if (jsonObject.has("target")) {
                    String target = jsonObject.getString("target");
                    if (!TextUtils.isEmpty(target)) {
                        // The first three targets open a legal page in MyWebBrowseActivity, with
                        // the app name as a query parameter.
                        if (target.equals("PRIVACY")) {
                            intent = new Intent(RechargeVipActivity.this, MyWebBrowseActivity.class);
                            intent.putExtra("url", "http://m.docs.example/m/app/v2/privacy.html?a=a1&name=" + getString(R.string.app_name));
                            launchIntent(intent);
                        } else if (target.equals("AGREE")) {
                            intent = new Intent(RechargeVipActivity.this, MyWebBrowseActivity.class);
                            intent.putExtra("url", "http://m.docs.example/m/app/protocol.html?name=" + getString(R.string.app_name));
                            launchIntent(intent);
                        } else if (target.equals("VIPAGREE")) {
                            intent = new Intent(RechargeVipActivity.this, MyWebBrowseActivity.class);
                            intent.putExtra("url", "http://m.docs.example/m/vip-protocol.html?name=" + getString(R.string.app_name));
                            launchIntent(intent);
                        } else if (target.equals("GOPAY")) {
                            // Example: {"target":"GOPAY","data":{"payWay":"wx","vipId":3}} sets
                            // payWay "wx" and vipId 3, then starts payment. A missing "data"
                            // throws JSONException, which is swallowed.
                            jsonObject = jsonObject.getJSONObject("data");
                            if (jsonObject != null) {
                                if (jsonObject.has("payWay") && jsonObject.has("vipId")) {
                                    // Both fields are stored before validation, so an empty payWay
                                    // also makes later order and pay-info requests do nothing.
                                    payWay = jsonObject.getString("payWay");
                                    vipId = jsonObject.getInt("vipId");
                                    if (!TextUtils.isEmpty(payWay) && vipId > 0) {
                                        startPayment();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Start payment
     */
    public final void startPayment() {
        // Runs on the UI thread because it may be called from the JavaScript bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserConfig.currentUser != null) {
                    showLoadingPopup("");
                    // Reuses the last order if it is unpaid (status not 1), has type 1 and is for
                    // the same vipId; only fresh pay info is fetched.
                    if (orderCreate != null && orderCreate.getData() != null && orderCreate.getData().getStatus() != 1 && orderCreate.getData().getType() == 1 && (orderCreate.getData().getKeyId() == vipId)) {
                        requestPayInfo();
                        return;
                    }
                    // ----------------Create order------------------
                    headers = new HashMap<>();
                    headers.put("project", getPackageName());
                    headers.put("type", "1");
                    headers.put("id", vipId + "");
                    // The source is the app name, then "HW", then the optional source extra, or
                    // nothing if that extra is empty.
                    headers.put("source", (getString(R.string.app_name)) + "HW" + (!TextUtils.isEmpty(source) ? source : ""));
                    Call<OrderCreateBean> call = ((ApiAskService) apiService).orderCreate(headers, HeaderUtils.buildHeaders(RechargeVipActivity.this));
                    sendRequest(call, 0);
                } else {
                    ToastUtils.showText(RechargeVipActivity.this, "请先登录");
                    // Without a logged-in user no loading popup is shown; the user is sent to
                    // QuickLoginActivity.
                    navigateTo(QuickLoginActivity.class);
                }
            }
        });
    }

    /**
     * Order Query
     */
    private void requestOrderQuery(int fromWhere) {
        // Needs a created order and a non-empty payWay; otherwise no request is sent and no result
        // arrives.
        if (orderCreate != null && orderCreate.getData() != null) {
            if (!TextUtils.isEmpty(payWay)) {
                headers = new HashMap<>();
                headers.put("id", orderCreate.getData().getId() + "");
                headers.put("no", orderCreate.getData().getNo());
                // fromWhere is passed through to sendRequest unchanged; the merchant id is picked
                // from payWay.
                Call<OrderQueryBean> call = ((ApiAskService) apiService).orderQuery(payWay, payWay.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), headers);
                sendRequest(call, fromWhere);
            }
        }
    }

    /**
     * Request VIP Lists
     */
    private void requestVipLists() {
        // Asks for both plan types in one call, as a comma-joined pair of tags.
        Call<VipListsBean> call = ((ApiAskService) apiService).getVipLists(CommonConfig.tagShare + "," + CommonConfig.tagRestore);
        sendRequest(call, 1);
    }

    /**
     * Pay Information
     */
    private void requestPayInfo() {
        if (orderCreate != null && orderCreate.getData() != null) {
            if (!TextUtils.isEmpty(payWay)) {
                headers = new HashMap<>();
                headers.put("id", orderCreate.getData().getId() + "");
                headers.put("no", orderCreate.getData().getNo());
                // Trade type is "MWEB" when the stored web-pay preference is on, otherwise "APP".
                // The server's reply then decides between H5 and app payment.
                headers.put("tradeType", SharedUtils.getPayWap(this) ? "MWEB" : "APP");
                headers.put("project", getPackageName());
                Call<PayInfoBean> call = ((ApiAskService) apiService).getPayInfo(payWay, payWay.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), headers);
                sendRequest(call, 0);
            }
        }
    }

    /**
     * Open H5 pay activity
     */
    private void openH5Pay() {
        // Uses the last payInfo, so the "重新支付" button in showPaymentDialog can reopen the same
        // payment.
        intent = new Intent(RechargeVipActivity.this, MyWebPayActivity.class);
        if (payWay.toLowerCase().equals("wx")) {
            // For WeChat, the H5 URL plus "&redirect_url=" and the base URL is URL-encoded into
            // the payUrl parameter of the base WeChat pay URL. Example: base B and URL H give
            // B?payUrl=encode(H&redirect_url=B).
            intent.putExtra("url", SharedUtils.getBaseWxPayUrl(this) + "?payUrl=" + EncodingUtils.urlEncode(payInfo.getData().getPay().getH5_url() + "&redirect_url=" + SharedUtils.getBaseWxPayUrl(this)));
        } else {
            intent.putExtra("url", payInfo.getData().getPay().getH5_url());
        }
        launchIntent(intent);
        // Makes the next onPageResume show the completion dialog.
        h5PayStarted = true;
    }

    /**
     * Start the Wechat payment
     */
    private void launchWxPay() {
        if (wxApi.isWXAppInstalled()) {
            // Every PayReq field except the app id comes from the server's pay data.
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = payInfo.getData().getPay().getPartnerid();
            request.prepayId = payInfo.getData().getPay().getPrepayid();
            request.packageValue = payInfo.getData().getPay().getPackageValue();
            request.nonceStr = payInfo.getData().getPay().getNoncestr();
            request.timeStamp = payInfo.getData().getPay().getTimestamp();
            request.sign = payInfo.getData().getPay().getSign();
            wxApi.sendReq(request);
            // Lets onPageResume know the user went to WeChat.
            wxPayStarted = true;
        } else {
            ToastUtils.showText(this, "未安装微信");
        }
    }

    private void setupWebView() {
        // JavaScript and the bridge are needed both for the page's onMessage calls and for runJs.
        webView.getSettings().setJavaScriptEnabled(true); // 使用JavaScript
        webView.addJavascriptInterface(this, JS_BRIDGE_NAME); // 添加JS事件
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 缓存模式
        webView.getSettings().setDatabaseEnabled(true); // 开启数据库存储
        webView.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
        webView.getSettings().setUseWideViewPort(true); // 调整图片至适合webView大小
        webView.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 允许访问文件
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page counts as ready only when the finished URL equals VIP_PAGE_URL,
                // ignoring case.
                if (url.equalsIgnoreCase(VIP_PAGE_URL)) {
                    pageLoaded = true;
                } else {
                    pageLoaded = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    // A non-empty page title replaces the title bar text set in onAfterInitTitle.
                    setTopTitle(title);
                }
            }
        });
    }

    /**
     * Push the VIP data to the page
     */
    public final void pushVipDataToPage() {
        if (UserConfig.vipList == null) {
            return;
        }
        List<VipBean> shares = new ArrayList<>();
        List<VipBean> restores = new ArrayList<>();

        for (VipBean entity : UserConfig.vipList) {
            if (entity != null) {
                // Restore-type plans are kept only if getVaildTime is below 948672000 or the
                // long-VIP preference is set. Plans of any other type are dropped.
                if (entity.getType() == CommonConfig.tagRestore) { // restore
                    if (entity.getVaildTime() < 948672000L || SharedUtils.getLongVip(RechargeVipActivity.this)) {
                        restores.add(entity);
                    }
                } else if (entity.getType() == CommonConfig.tagShare) {
                    shares.add(entity);
                }
            }
        }
        // Both groups are reversed and shares come first. Example: [S1,R1,S2,R2] becomes
        // [S2,S1,R2,R1].
        Collections.reverse(shares);
        Collections.reverse(restores);

        List<VipBean> vips = new ArrayList<>();
        vips.addAll(shares);
        vips.addAll(restores);

        Map<String, Object> map = new HashMap<>();
        map.put("nickname", UserConfig.currentUser != null ? UserConfig.currentUser.getNickname() : "文档助手");
        map.put("vips", vips);
        int payType = SharedUtils.getPayType(this);
        // A stored pay type of 2 becomes 1 for a user who already has VIPs, or 0 when Alipay is
        // installed; otherwise it stays 2.
        if (payType == 2) { // default
            if (UserConfig.currentUser != null) {
                if (UserConfig.currentUser.getVips() != null && UserConfig.currentUser.getVips().size() > 0) { // vip
                    payType = 1;
                } else { // normal
                    if (InstallUtils.isAlipayInstalled(this)) {
                        payType = 0;
                    }
                }
            } else {
                if (InstallUtils.isAlipayInstalled(this)) {
                    payType = 0;
                }
            }
        }
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("wxType", payType);
        map.put("pay", payMap);
        String json = new Gson().toJson(map);
        // Backslashes are doubled so the JSON survives inside the single-quoted JavaScript string
        // passed to Vip.setData.
        runJsWhenReady("Vip.setData('" + json.replace("\\", "\\\\") + "')");
    }

    /**
     * Ask whether the H5 payment has been completed
     */
    private void showPaymentDialog() {
        // The dialog's accent colour is changed only while it shows; onDismiss puts the other
        // colour back.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() { // 监听弹窗生命周期回调
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                // Dismiss follows either button. After 100 ms, unless "支付已完成" was chosen, the
                // order is queried silently with fromWhere 0 and no toast. The flag is then
                // cleared for the next dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!payConfirmed) {
                            requestOrderQuery(0); // Order Query
                        }
                        payConfirmed = false;
                    }
                }, 100);
            }

        }).asConfirm("支付提醒", "确认支付是否已完成？",
                "重新支付", "支付已完成", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming queries the order with the result shown to the user.
                        payConfirmed = true;
                        orderQuerying = true;
                        requestOrderQuery(1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // "重新支付" reopens the H5 pay page, which brings this dialog back on the
                        // next resume.
                        openH5Pay();
                    }
                }, false).show();
    }
}
