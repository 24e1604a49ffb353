package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 支付处理页面
 */
public class WebPayActivity extends BaseActivity {

    private WebView webPay;
    private ProgressBar pbCash;

    /**
     * no is sent as the "no" query parameter and on the posted event; payWay is passed as the
     * first argument to orderQuery.
     */
    private String url, title, no, payWay;

    /**
     * 是否App切换了
     */
    private boolean isPause = false;

    /**
     * 是否微信支付
     */
    private boolean isWxPay = false;


    /**
     * Set by the first status query and never cleared, so getOrderStatus queries the server and
     * posts its event at most once per activity instance.
     */
    private boolean isOrderStats = false;

    private BasePopupView payPopupView;

    private OrderStatusBean orderStatusBean;
    private Message msg;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_pay);
    }

    @Override
    public void initViews() {
        webPay = (WebView) findViewById(R.id.webPay);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        no = getIntent().getStringExtra("no");
        payWay = getIntent().getStringExtra("payWay");

        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        setWebViewParams();

        if (!StringUtils.isEmpty(url)) {
            webPay.loadUrl(url);
        }

    }

    @Override
    public void ResumeDatas() {

        //从微信支付返回后提示确认支付结果
        if (isWxPay) {
            // isWxPay is cleared right after showing the dialog, so it appears once per return
            // from a WeChat payment.
            payDialog();
            isWxPay = false;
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

    private void setWebViewParams() {

        /**
         * WebSettings设置参数
         */
        WebSettings mWebSettings = webPay.getSettings();
        // 设置JavaScript是否可用（推荐可用）
        mWebSettings.setJavaScriptEnabled(true);
        // 设置WebView缓存路径
        mWebSettings.setAppCachePath(this.getApplicationContext().getCacheDir()
                .getAbsolutePath());
        // 设置缓存模式（默认缓存模式）
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置是否启用数据库缓存（绝大多数网站都支持数据库）
        mWebSettings.setDatabaseEnabled(true);
        // 设置是否启动DomStorage（兼容绝大多数网站）
        mWebSettings.setDomStorageEnabled(true);
        // 设置当页面内容比WebView内容大时是否可以缩小页面来全部展示页面内容
        mWebSettings.setUseWideViewPort(true);
        // 缩小页面展示页面内容，以显示页面全部内容
        mWebSettings.setLoadWithOverviewMode(true);

        // 设置是否允许访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebSettings.setAllowFileAccess(true);
        }

        // 设置插件是否可用（当前允许）
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置网页加载监听
        webPay.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Finishing a load of the order status page, however it was reached, starts the
                // server query; isOrderStats keeps it to one query.
                if (url.startsWith("http://m.orders.example/pages/order/status")) {
                    getOrderStatus();
                }

                pbCash.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!StringUtils.isEmpty(url)) {
                    try {
                        // isWxPay is raised before the isPause check, so it is set even when the
                        // app launch below is skipped.
                        if (url.startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }

                        if (url.startsWith("weixin://wap/pay?") ||
                                url.startsWith("alipays://")
                        ) {

                            if (url.startsWith("alipays://")) {
                                isPause = false;
                            }

                            if (!isPause) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url.toString()));
                                Jump(intent);

                            }
                            // Payment links are consumed even when no app is launched, and an
                            // exception also returns true, so the WebView never tries to open
                            // these schemes itself.
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                }


                return super.shouldOverrideUrlLoading(view, url);
            }

            // Request-based overload following the string overload above case by case.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (!StringUtils.isEmpty(request.getUrl().toString())) {

                    try {
                        if (request.getUrl().toString().startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }

                        if (request.getUrl().toString().startsWith("weixin://wap/pay?") ||
                                request.getUrl().toString().startsWith("alipays://")) {

                            if (request.getUrl().toString().startsWith("alipays://")) {
                                isPause = false;
                            }

                            if (!isPause) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(request.getUrl().toString()));
                                Jump(intent);

                            }
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }

                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // 设置内容获取事件（标题获取、进度改变）
        webPay.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Unlike WebH5Activity, this page's title always replaces the intent title
                // whenever the page title is non-empty.
                if (!StringUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

    }

    //查询订单状态
    private void getOrderStatus() {

        if (isOrderStats) {
            return;
        }

        isOrderStats = true;

        params = new HashMap<>();
        params.put("no", no);

        // When getPayWay is true, tradeType is "MWEB" and no project is sent; when false,
        // tradeType is "APP" with project "docseven".
        params.put("tradeType", (SharedUtils.getPayWay(this)) ? "MWEB" : "APP");

        if (!SharedUtils.getPayWay(this)) {
            params.put("project", "docseven");
        }

        // onSuccess recognises the reply by its OrderStatusBean body, not by this id.
        sendParams(apiAskService.orderQuery(payWay, params), 0);

        OrderEventMsg orderEventMsg = new OrderEventMsg();
        // The event carrying type 6000 and the order number is posted as soon as the query is
        // issued, without waiting for its reply.
        orderEventMsg.setType(6000);
        orderEventMsg.setNo(no);
        EventBus.getDefault().post(orderEventMsg);


    }

    /**
     * 微信支付提示用户支付是否完成;确认订单状态
     */
    private void payDialog() {

        // Outside touches and the back key cannot dismiss the dialog, and onKeyDown also swallows
        // back while it shows, so the user must pick one of its two buttons.
        payPopupView = new XPopup.Builder(WebPayActivity.this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                //提示用户判断微信支付是否完成

                                String userInfo = SharedUtils.getUserInfo(WebPayActivity.this);
                                if(!StringUtils.isEmpty(userInfo)) {
                                    try {
                                        JSONObject j = new JSONObject(userInfo);
                                        if (j.has("baseUrl")) {
                                            j.getString("baseUrl");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Loading the status page for this order makes onPageFinished
                                // start the server query.
                                webPay.loadUrl("http://m.orders.example/pages/order/status?no=" + no + "&v=" + "v3");

                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Resetting isPause lets the weixin pay link in the reloaded page launch
                        // the payment app again.
                        isPause = false;

                        //重新唤起支付
                        webPay.loadUrl(url);
                    }
                }, false)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set whenever the activity leaves the foreground, including when a payment app is opened
        // from the page.
        isPause = true;

        // After the hand-off to WeChat, the WebView moves to the payment URL kept by SharedUtils;
        // the confirmation dialog follows when ResumeDatas runs.
        if (isWxPay) {
            //重新载入微信h5支付
            webPay.loadUrl(SharedUtils.getWxPayUrl(this));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, is checked against the open dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (payPopupView != null && payPopupView.isShow()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSuccess(Response response, int id) {
        super.onSuccess(response, id);

        msg = new Message();

        // Only OrderStatusBean bodies get what 1; other bodies are still sent with what 0, and the
        // handler ignores them.
        if (response.body() instanceof OrderStatusBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, the Handler is bound to the looper of the thread
     * that constructs the activity, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                orderStatusBean = (OrderStatusBean) msg.obj;

                // VIP data is copied only when the reply has stateCode 0, the order has status 1
                // and type 1, and a userVip value is present. The updated user is then saved back
                // as JSON through SharedUtils.
                if (orderStatusBean != null && orderStatusBean.getStateCode() == 0 &&
                        orderStatusBean.getData() != null && orderStatusBean.getData().getStatus() == 1 &&
                        orderStatusBean.getData().getType() == 1 &&
                        orderStatusBean.getData().getUserVip() != null) {

                    UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                    SharedUtils.setUserInfo(WebPayActivity.this, new Gson().toJson(UserContants.userBean));
                }
            }
        }
    };
}
