/*
 * Shows the VIP plans in a WebView that loads a bundled HTML page, and turns the plan the page
 * picks into a paid order. Plans come from UserContants.listVips or a viplists request and are
 * pushed into the page by exec once it has loaded; the page calls back through executeCallback
 * under the name VIP. Server replies go from onSuccess to handler by body type. handler either
 * opens WebPayActivity for URL payments or starts the WeChat SDK. After an SDK payment,
 * ResumeDatas queries the order and handler saves the returned VIP info into the stored user.
 */
package cn.cytara.word.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.JsVipInfoBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.VipBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * @description: VIP充值
 */
public class VipRechargeActivity extends BaseActivity {

    private WebView webPay;

    private Message msg;

    private static final String SETUP_HTML = "file:///android_asset/vip.html";
    private static final String JS_CALLBACK = "VIP";

    /**
     * Set only by onPageFinished, and only for the bundled page, so exec can tell whether
     * Vip.setData can be called yet.
     */
    private boolean isReady = false;

    /**
     * payWay and payId keep their values between page callbacks, so a callback that leaves out a
     * field reuses the previous value. payId starts at 0, which createOrder's caller treats as "no
     * plan chosen".
     */
    private String payWay = "ali";
    private int payId;
    private String source;
    /**
     * True from the moment goWxPay hands a request to the SDK until the next ResumeDatas, which
     * uses it to tell a return from the payment app apart from an ordinary resume.
     */
    private Boolean isWxPay = false;

    private VipListsBean vipListsBean;
    /**
     * Kept after the create reply because goWxPay and later getOrderStatus read the pay fields and
     * the order number from it.
     */
    private OrderCreateBean orderCreateBean;
    private OrderStatusBean orderStatusBean;

    private IWXAPI iwxapi;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_recharge);
    }

    @Override
    public void initViews() {
        webPay = findViewById(R.id.webPay);
    }

    @Override
    public void initDatas() {
        // Tag of the screen that opened this one (VipRemindActivity sends "TP"), appended to the
        // order's source parameter.
        source = getIntent().getStringExtra("source");
        setWebViewParams();
        webPay.loadUrl(SETUP_HTML);

        // Registered here so the API is ready before goWxPay calls sendReq.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void setDatas() {
        // A plan list cached in UserContants by an earlier viplists reply is reused; otherwise a
        // request is sent and handler case 1 fills the cache.
        if (UserContants.listVips != null && UserContants.listVips.size() > 0) {
            setVip();
        } else {
            getVipLists();
        }

    }

    @Override
    public void setListener() {

    }

    /**
     * 获取会员套餐
     */
    private void getVipLists() {
        sendParams(apiAskService.viplists("docseven"), 0);
    }

    @Override
    public void ResumeDatas() {
        // Only a resume that follows goWxPay is handled. When UserContants.wxPay is also true, a
        // success toast and the order query run 150 ms later on handler.
        if (isWxPay) {
            if (UserContants.wxPay) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(VipRechargeActivity.this, "支付成功");
                        getOrderStatus();
                    }
                }, 150);
            }
            // Both flags are cleared whether or not payment succeeded, so a later resume does not
            // query the same order again.
            UserContants.wxPay = false;
            isWxPay = false;
        }
    }

    private void setVip() {
        // Walks the cached list from the end, so the page gets the plans in reverse order: [A, B,
        // C] becomes [C, B, A]. Plans of type 6 are tagged "最优惠" in the shared list itself.
        int displayCount = UserContants.listVips.size();
        List<VipBean> data = new ArrayList<>();
        for (int i = displayCount - 1; i >= 0; i--) {
            if (UserContants.listVips.get(i).getType() == 6) {
                UserContants.listVips.get(i).setTag("最优惠");
            }
            data.add(UserContants.listVips.get(i));
        }
        if (data.size() > 0) {
            JsVipInfoBean jsVipInfoBean = new JsVipInfoBean();
            jsVipInfoBean.setNickname(UserContants.userBean != null ? UserContants.userBean.getNickname() : "未知用户");
            jsVipInfoBean.setVips(data);
            // The JSON is placed inside a single-quoted JS string, so each backslash is doubled. A
            // JSON escape \" is sent as \\" and JS reads it back as \", which leaves the JSON
            // valid for the page.
            exec("Vip.setData('" + new Gson().toJson(jsVipInfoBean).replace("\\", "\\\\") + "');");
        }
        // Runs even when the list is empty, so a loading indicator does not stay on screen.
        disMissLoading();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewParams() {
        webPay.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to the page as the global object
        // VIP.
        webPay.addJavascriptInterface(this, JS_CALLBACK);

        webPay.getSettings().setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());
        //  设置 缓存模式
        webPay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 database storage API 功能
        webPay.getSettings().setDatabaseEnabled(true);
        // 开启 sessionStorage 和 localStorage 存储（HTML5标准）
        webPay.getSettings().setDomStorageEnabled(true);
        webPay.getSettings().setUseWideViewPort(true);
        webPay.getSettings().setLoadWithOverviewMode(true);
        webPay.getSettings().setPluginState(WebSettings.PluginState.ON);
        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Compared against the exact asset URL, so a finished load of any other URL sets
                // isReady back to false.
                isReady = url.equalsIgnoreCase(SETUP_HTML);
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
        webPay.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int i) {
                super.onProgressChanged(view, i);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title becomes the activity title; an empty title keeps the
                // current one.
                super.onReceivedTitle(view, title);
                if (!StringUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    /**
     * Called by the page from WebView's JavaScript thread rather than the UI thread, which is why
     * createOrder is posted with runOnUiThread. Actions that do not match any case are ignored.
     */
    @JavascriptInterface
    public void executeCallback(String action, String param) {
        switch (action) {
            case "VIPBTN":
                if (!StringUtils.isEmpty(param)) {
                    try {
                        // A param that cannot be parsed as JSON is dropped silently and no order
                        // is created.
                        JSONObject jsonObject = new JSONObject(param);
                        if (jsonObject.has("payWay")) {
                            payWay = jsonObject.getString("payWay");
                        }
                        if (jsonObject.has("id")) {
                            payId = jsonObject.getInt("id");
                        }

                        // Needs a non-empty pay way and a positive plan id. A param without "id"
                        // still passes if an earlier callback set payId.
                        if (!StringUtils.isEmpty(payWay) && payId > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createOrder();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            case "VIPAGREE":
                intent = new Intent(VipRechargeActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("title", "会员服务协议");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/m/vip-protocol.html?name="+ getString(R.string.app_name));
                Jump(intent);
                break;

            case "AGREE":
                intent = new Intent(VipRechargeActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/m/norsavio/protocol.html?name="+ getString(R.string.app_name));
                Jump(intent);
                break;

            case "PRIVACY":
                intent = new Intent(VipRechargeActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("type", 1);
                intent.putExtra("url", "http://m.docs.example/m/norsavio/v2/privacy.html?name="+ getString(R.string.app_name)+ "&a=a1");
                Jump(intent);
                break;

        }
    }

    private void createOrder() {
        setLoginUser();
        // setLoginUser fills UserContants.userBean when a user is stored. With no user, the login
        // screen opens and no order is sent.
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
        } else {
            // The login timestamp is in seconds. Once more than 86300 seconds have passed since
            // it, the user is asked to log in again instead of ordering.
            if (System.currentTimeMillis() / 1000 - UserContants.userBean.getTimestamp() > 86300) {
                // 需要重新登录
                new XPopup.Builder(this)
                        .asConfirm("登录提醒", "您的登录已过期，请重新登录", "取消", "去登录",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        Jump(LoginActivity.class);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false)
                        .show();
                return;
            } else {
                // 先查看支付方法
                if (payWay.equals("ali")) {
                    if (!ValidateUtils.isAliPayInstalled(this)) {
                        ToastUtils.show(VipRechargeActivity.this, "未安装支付宝");
                        return;
                    }
                } else if (payWay.equals("wx")) {
                    if (!ValidateUtils.isWeixinAvilible(this)) {
                        ToastUtils.show(VipRechargeActivity.this, "未安装微信");
                        return;
                    }
                }
                params = new HashMap<>();
                params.put("id", "" + payId);
                params.put("type", "1");
                // For example, source "TP" gives "Word文档QQTP"; with no source the prefix is sent
                // alone.
                String sourceOther = "Word文档QQ";
                sourceOther += !StringUtils.isEmpty(source) ? source : "";
                params.put("source", sourceOther);
                // The SharedUtils.getPayWay switch picks MWEB or APP, and only the APP mode also
                // sends the project name.
                params.put("tradeType", SharedUtils.getPayWay(this) ? "MWEB" : "APP");
                if (!SharedUtils.getPayWay(this)) {
                    params.put("project", "docseven");
                }
                // The channel path depends on the same switch. For payWay "wx" with the switch
                // off, the path is "wxapp"; with it on, it is "wx". "ali" is sent unchanged either
                // way.
                sendParams(apiAskService.orderCreate(SharedUtils.getPayWay(this) ? payWay : (payWay.equals("wx") ? "wxapp" : payWay), params), 1);
            }
        }
    }

    /**
     * Until the bundled page has finished loading, the call retries itself every 100 ms on
     * handler. Script calls made early are therefore delayed rather than lost.
     */
    protected void exec(final String trigger) {
        if (isReady) {
            execJavaScript(trigger);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exec(trigger);
                }
            }, 100);
        }
    }

    private void execJavaScript(String script) {

        final String call = "javascript:" + script;

        // evaluateJavascript exists from API 19; older devices run the same "javascript:" URL
        // through loadUrl.
        if (Build.VERSION.SDK_INT >= 19) {
            webPay.evaluateJavascript(call, null);
        } else {
            webPay.loadUrl(call);
        }
    }

    @Override
    public void onSuccess(Response response, int action) {
        super.onSuccess(response, action);
        msg = new Message();
        // Replies are routed by body type rather than by the action code, because orderCreate and
        // orderQuery are both sent with action 1. A body of any other type reaches handler with
        // what 0, which no case handles.
        if (response.body() instanceof VipListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderCreateBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderStatusBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Built while the activity is constructed, so it uses the main looper. All reply handling and
     * every delayed retry from exec and ResumeDatas run on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /* 获取VIP套餐价格 */
                    vipListsBean = (VipListsBean) msg.obj;
                    // An empty or failed plan reply leaves the cache and the page unchanged.
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0) {
                        if (vipListsBean.getData() != null && vipListsBean.getData().size() > 0) {
                            UserContants.listVips = vipListsBean.getData();
                            setVip();
                        }
                    }
                    break;

                case 2:
                    /* 创建订单 */
                    orderCreateBean = (OrderCreateBean) msg.obj;
                    if (orderCreateBean != null) {

                        if (orderCreateBean.getStateCode() == 0) {
                            if (orderCreateBean.getData() != null && orderCreateBean.getData().getPay() != null &&
                                    orderCreateBean.getData().getOrder() != null) {
                                // A pay URL means a web payment in WebPayActivity. Without one, a
                                // prepay id means an in-app SDK payment. When neither is present,
                                // nothing happens.
                                if (!TextUtils.isEmpty(orderCreateBean.getData().getPay().getUrl())) {
                                    intent = new Intent(VipRechargeActivity.this, WebPayActivity.class);
                                    intent.putExtra("title", getString(R.string.order_name));
                                    intent.putExtra("no", orderCreateBean.getData().getOrder().getNo());
                                    intent.putExtra("payWay", payWay);
                                    if (payWay.equals("ali")) {
                                        intent.putExtra("url", orderCreateBean.getData().getPay().getUrl());
                                    } else {
                                        // For non-"ali" ways, the pay URL is URI-encoded and
                                        // passed as the payUrl query of the configured WeChat
                                        // page, for example <wxPayUrl>?payUrl=https%3A%2F%2F...
                                        intent.putExtra("url", SharedUtils.getWxPayUrl(VipRechargeActivity.this) + "?payUrl=" + EncodingUtils.encodeURIComponent(orderCreateBean.getData().getPay().getUrl()));
                                    }
                                    Jump(intent);
                                } else {
                                    if (!TextUtils.isEmpty(orderCreateBean.getData().getPay().getPrepayid())) {
                                        goWxPay();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show(VipRechargeActivity.this, orderCreateBean.getMsg());
                        }
                    }
                    break;

                case 3:
                    /* 查询支付结果 */
                    orderStatusBean = (OrderStatusBean) msg.obj;
                    if (orderStatusBean != null && orderStatusBean.getStateCode() == 0) {
                        if (orderStatusBean.getData()!=null && orderStatusBean.getData().getStatus() == 1 &&
                                orderStatusBean.getData().getType() ==1 && orderStatusBean.getData().getUserVip() != null) {
                            // The user's VIP data is replaced only when the order status is 1, its
                            // type is 1 and a VIP object is returned. It is then written back to
                            // shared storage as JSON so it survives a restart.
                            UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                            SharedUtils.setUserInfo(VipRechargeActivity.this, new Gson().toJson(UserContants.userBean));
                        }
                    }
                    break;
            }
        }
    };


    private void goWxPay() {
        // Every field of the payment request is copied from the create reply's pay data; this
        // method does not compute or check any of them.
        if (iwxapi.isWXAppInstalled()) {
            //调用微信SDK发起微信支付，需要注册微信APPID
            PayReq payReq = new PayReq();

            payReq.appId = orderCreateBean.getData().getPay().getAppid();
            payReq.partnerId = orderCreateBean.getData().getPay().getPartnerid();
            payReq.prepayId = orderCreateBean.getData().getPay().getPrepayid();
            payReq.packageValue = orderCreateBean.getData().getPay().getPackageValue();
            payReq.nonceStr = orderCreateBean.getData().getPay().getNoncestr();
            payReq.timeStamp = orderCreateBean.getData().getPay().getTimestamp();
            payReq.sign = orderCreateBean.getData().getPay().getSign();
            iwxapi.sendReq(payReq);
            isWxPay = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    private void getOrderStatus() {
        params = new HashMap<>();
        // Queries the order from the last create reply with the same tradeType and project rules
        // as createOrder. The reply arrives as an OrderStatusBean, handled in handler case 3.
        params.put("no", orderCreateBean.getData().getOrder().getNo());
        params.put("tradeType", SharedUtils.getPayWay(this) ? "MWEB" : "APP");
        if (!SharedUtils.getPayWay(this)) {
            params.put("project", "docseven");
        }
        sendParams(apiAskService.orderQuery(payWay, params), 1);
        // 广播订单状态事件
        OrderEventMsg orderEventMsg = new OrderEventMsg();
        orderEventMsg.setType(6000);
        orderEventMsg.setNo(orderCreateBean.getData().getOrder().getNo());
        EventBus.getDefault().post(orderEventMsg);
    }

    @Override
    public void onClick(View v) {

    }
}
