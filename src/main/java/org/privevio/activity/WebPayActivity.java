package org.privevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.OrderStatusBean;
import org.privevio.lib.event.OrderEventMsg;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class WebPayActivity extends BaseActivity {
    private ProgressBar pbCash;
    private WebView webPay;
    private String url;
    private String title;
    private String no;
    /**
     * Set on every pause. While it is true, weixin links are swallowed without opening; alipays
     * links clear it first, so they always open. The dialog's cancel button also clears it.
     */
    private boolean isPause = false;
    /**
     * Set when a weixin pay link is seen and consumed once by ResumeDatas.
     */
    private boolean isWxPay = false;
    /**
     * The status page can finish loading several times; this flag limits the status request and
     * event to one per activity instance.
     */
    private boolean isOrderStats = false;
    private OrderStatusBean orderStatusBean;
    private BasePopupView payPopupView;
    private Message msg;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    orderStatusBean = (OrderStatusBean) msg.obj;
                    if (orderStatusBean != null && orderStatusBean.getStateCode() == 0 && orderStatusBean.getData() != null) {
                        // Only status 1 with type 1 and a non-null user VIP changes anything;
                        // every other reply is dropped.
                        if (orderStatusBean.getData().getStatus() == 1 && orderStatusBean.getData().getType() == 1) {
                            if (orderStatusBean.getData().getUserVip() != null) {
                                UserContants.userBean.setUser_vip(orderStatusBean.getData().getUserVip());
                                // Saves the updated shared user bean as JSON through SharedUtils,
                                // keeping the stored copy in step with memory.
                                SharedUtils.setUserInfo(WebPayActivity.this, new Gson().toJson(UserContants.userBean));
                            }
                        }
                    }
                    break;
            }

        }
    };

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
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The WebView and the bar are configured before loadUrl so the first page's callbacks see
        // both.
        setWebViewParams();
        setProgressStyle();
        // A missing or empty url leaves the WebView blank.
        if (!StringUtils.isEmpty(url)) {
            webPay.loadUrl(url);
        }
    }

    private void setProgressStyle() {
        GradientDrawable progressBg = new GradientDrawable();
        progressBg.setCornerRadius(2f);
        progressBg.setColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(2f);
        progress.setColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        // The ClipDrawable shows the fill from the left in proportion to its level, which
        // ProgressBar sets from progress. The layer ids bind the two drawables to the bar's
        // background and progress roles.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] layer = {progressBg, progressClip};
        LayerDrawable layerDrawable = new LayerDrawable(layer);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        pbCash.setProgressDrawable(layerDrawable);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    private void setWebViewParams() {
        webPay.getSettings().setJavaScriptEnabled(true);
        webPay.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webPay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webPay.getSettings().setDatabaseEnabled(true);
        webPay.getSettings().setDomStorageEnabled(true);
        webPay.getSettings().setUseWideViewPort(true);
        webPay.getSettings().setLoadWithOverviewMode(true);
        webPay.getSettings().setPluginState(WebSettings.PluginState.ON);

        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 订单状态页面
                if (url.startsWith("http://m.payorder.example/pages/order/status")) {
                    getOrderStatus();
                }
                // Hidden after every finished page and shown again by onPageStarted.
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            // 低于android API 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!StringUtils.isEmpty(url)) {
                        // isWxPay is set before the isPause check, so even a swallowed weixin link
                        // brings up the dialog on the next resume.
                        if (url.startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        // Returning true for both schemes stops the WebView from loading them
                        // itself; all other URLs get default handling.
                        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                            if (url.startsWith("alipays://")) {
                                isPause = false;
                            }
                            if (!isPause) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url.toString()));
                                Jump(intent);
                            }
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling counts as handled, so the WebView does not try
                    // to load the URL.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // android API 24 及以上
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same logic as the String overload, reading the URL from the request on API 24
                // and above.
                try {
                    if (!StringUtils.isEmpty(request.getUrl().toString())) {
                        if (request.getUrl().toString().startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        if (request.getUrl().toString().startsWith("weixin://wap/pay?") || request.getUrl().toString().startsWith("alipays://")) {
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
                    }
                } catch (Exception e) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webPay.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebChromeClient reports progress from 0 to 100, which maps directly onto the
                // bar.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
    }

    /**
     * Sends orderStatus for the order number, tagged 0, and posts an OrderEventMsg of type 8027
     * carrying the same number on the default EventBus.
     */
    private void getOrderStatus() {
        if (!isOrderStats) {
            isOrderStats = true;
            sendParams(apiAskService.orderStatus(no), 0);
            OrderEventMsg orderEventMsg = new OrderEventMsg();
            orderEventMsg.setType(8027);
            orderEventMsg.setNo(no);
            EventBus.getDefault().post(orderEventMsg);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void ResumeDatas() {
        // The flag is cleared right away, so the dialog appears once per weixin hand-off.
        if (isWxPay) {
            payDialog();
            isWxPay = false;
        }
    }

    private void payDialog() {
        // Outside touch and back press cannot dismiss it, and onKeyDown also consumes back while
        // it shows. Confirm loads the status page; cancel reloads the pay URL.
        payPopupView = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String user_info = SharedUtils.getUserInfo(WebPayActivity.this);
                        String user_url = "";

                        // baseUrl is read from the saved user JSON. Missing or malformed JSON, or
                        // a missing key, leaves it empty, which selects v2.
                        if (!StringUtils.isEmpty(user_info)) {
                            try {
                                JSONObject jsonObject = new JSONObject(user_info);
                                if (jsonObject.has("baseUrl")) {
                                    user_url = jsonObject.getString("baseUrl");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 按用户保存的 baseUrl 选择 v1 或 v2 站点
                        String baseUrl = !StringUtils.isEmpty(user_url) && user_url.equals(SharedUtils.getV1Url(WebPayActivity.this)) ? "v1" : "v2";
                        // For example, order number 123 with a saved baseUrl equal to the v1 URL
                        // gives the query no=123&v=v1. Loading this page then triggers
                        // getOrderStatus through onPageFinished.
                        webPay.loadUrl("http://m.payorder.example/pages/order/status?no=" + no + "&v=" + baseUrl);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Clears isPause so the next pay link opens again, then reloads the
                        // intent's pay URL.
                        isPause = false;
                        webPay.loadUrl(url);
                    }
                }, false).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (isWxPay) {
            // For weixin, the WebView switches to the wx pay page while the activity is in the
            // background.
            webPay.loadUrl(SharedUtils.getWxPayUrl(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only on a first press while the dialog shows; held-key repeats and
        // other keys go to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (payPopupView != null && payPopupView.isShow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        msg = new Message();
        // Any other body type leaves what at 0, which the handler ignores.
        if (response.body() instanceof OrderStatusBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
