/*
 * Shows a membership purchase page from a bundled HTML asset in a WebView and bridges it to native
 * order creation. The plan list comes from UserContants.listVips, or from the vipLists request
 * when that is empty. setVip turns each plan into a JsVipBean, serializes the list with the
 * nickname and pushes it into the page through exec, which waits until the asset has finished
 * loading. The page reports the chosen plan, pay way and button click through executeCallback, and
 * a click sends orderCreate. Replies reach the handler through onSuccess, which either renders
 * plans or opens WebPayActivity with the order number and a pay URL.
 */
package org.privevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.JsVipBean;
import org.privevio.lib.bean.JsVipInfoBean;
import org.privevio.lib.bean.OrderCreateBean;
import org.privevio.lib.bean.VipListsBean;
import cc.norsavio.utilslib.utils.EncodingUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.ValidateUtils;

import retrofit2.Response;

public class VipRechargeActivity extends BaseActivity {

    /**
     * Name under which this activity is exposed to page script, so the page calls
     * EQ.executeCallback(type, obj).
     */
    private final static String JS_CALLBACK = "EQ";
    /**
     * Type keys matched by executeCallback; any other type string is ignored.
     */
    private final static String VIPID = "vipId";
    private final static String VIPBTN = "vipBtn";
    private final static String PAYWAY = "payWay";
    private WebView webPay;
    /**
     * Written only by onPageFinished: true when the last finished URL equals SETUP_HTML, ignoring
     * case. exec keeps retrying while it is false.
     */
    private boolean isReady = false;
    private final static String SETUP_HTML = "file:///android_asset/viprecharge.html";
    private VipListsBean vipListsBean;
    private OrderCreateBean orderCreateBean;
    private Message msg;
    /**
     * Starts as "ali" until the page reports PAYWAY. createOrder uses it to pick the installed-app
     * check and as the first orderCreate argument, and the handler uses it to choose the URL form.
     */
    private String payWay = "ali";
    /**
     * Preset by setVip to a year-length plan's id and overwritten by the page's VIPID callback;
     * stays null until one of them sets it.
     */
    private String payId;
    private String source;

    /**
     * Created on the main thread, so onSuccess replies are handled there: what 1 carries a
     * VipListsBean, what 2 an OrderCreateBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    vipListsBean = (VipListsBean) msg.obj;
                    // Only a successful, non-empty list replaces the shared cache and renders;
                    // otherwise nothing is pushed to the page and loading is not dismissed here.
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0 && vipListsBean.getData() != null && vipListsBean.getData().size() > 0) {
                        UserContants.listVips = vipListsBean.getData();
                        setVip();
                    }
                    break;
                case 2:
                    orderCreateBean = (OrderCreateBean) msg.obj;
                    if (orderCreateBean != null) {
                        if (orderCreateBean.getStateCode() == 0) {
                            // The order number comes from getOrder and the URL from getPay, so all
                            // three must be present; if any is missing nothing happens and no
                            // toast is shown.
                            if (orderCreateBean.getData() != null && orderCreateBean.getData().getPay() != null && orderCreateBean.getData().getOrder() != null) {
                                intent = new Intent(VipRechargeActivity.this, WebPayActivity.class);
                                intent.putExtra("title", getString(R.string.order_name));
                                intent.putExtra("no", orderCreateBean.getData().getOrder().getNo());
                                // For "ali" the pay URL is passed as it is; for any other way it
                                // is URL-encoded into the payUrl parameter of the wx pay page from
                                // SharedUtils, so its own query stays inside that parameter.
                                if (payWay.equals("ali")) {
                                    intent.putExtra("url", orderCreateBean.getData().getPay().getUrl());
                                } else {
                                    intent.putExtra("url", SharedUtils.getWxPayUrl(VipRechargeActivity.this) + "?payUrl=" + EncodingUtils.urlEncode(orderCreateBean.getData().getPay().getUrl()));
                                }
                                Jump(intent);
                            }
                        } else {
                            ToastUtils.show(VipRechargeActivity.this, orderCreateBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_recharge);
    }

    @Override
    public void initViews() {
        webPay = (WebView) findViewById(R.id.webPay);
    }

    @Override
    public void initDatas() {
        source = getIntent().getStringExtra("source");
        // Settings and the JS interface are applied before loadUrl so the page can reach EQ as
        // soon as its script runs.
        setWebViewParams();
        webPay.loadUrl(SETUP_HTML);
    }

    @Override
    public void setDatas() {
        // The plan list is cached in UserContants across openings and fetched only when the cache
        // is null or empty.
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
     * Requires UserContants.listVips to be non-null; both callers ensure this first.
     */
    private void setVip() {
        int vipMax = UserContants.listVips.size();
        List<JsVipBean> listVip = new ArrayList<>();
        for (int i = 0; i < vipMax; i++) {
            JsVipBean jsVipBean = new JsVipBean();
            jsVipBean.setId(UserContants.listVips.get(i).getId());
            jsVipBean.setPrice(UserContants.listVips.get(i).getPrice());
            jsVipBean.setUnit(UserContants.listVips.get(i).getUnit());
            // addTime 以秒计，按时长区分年度、月度及其他会员
            if (UserContants.listVips.get(i).getAddTime() >= 31104000) {
                // Each year-length plan overwrites payId, so the last one in list order becomes
                // the default before the page reports a choice.
                payId = UserContants.listVips.get(i).getId() + "";
                jsVipBean.setIdname("year");
                jsVipBean.setName("年度会员");
            } else if (UserContants.listVips.get(i).getAddTime() <= 2678400) {
                jsVipBean.setIdname("month");
                jsVipBean.setName("月度会员");
            } else {
                jsVipBean.setIdname("other");
                // Within "other", two closed ranges get fixed names. An addTime of 8000000 lies in
                // the first range; 10000000 matches neither and is labelled with the plan's unit.
                if (UserContants.listVips.get(i).getAddTime() <= 8035200 && UserContants.listVips.get(i).getAddTime() >= 7776000) {
                    jsVipBean.setName("季度会员");
                } else if (UserContants.listVips.get(i).getAddTime() <= 16070400 && UserContants.listVips.get(i).getAddTime() >= 15552000) {
                    jsVipBean.setName("半年会员");
                }else {
                    jsVipBean.setName( UserContants.listVips.get(i).getUnit()+"会员");
                }
            }
            listVip.add(jsVipBean);
        }
        if (listVip.size() > 0) {
            JsVipInfoBean jsVipInfoBean = new JsVipInfoBean();
            jsVipInfoBean.setNickname(UserContants.userBean != null ? UserContants.userBean.getNickname() : "");
            jsVipInfoBean.setData(listVip);
            exec("VIPHandle.setVipInfo('" + new Gson().toJson(jsVipInfoBean).replace("\\", "\\\\") + "');");
        }
        // Loading is dismissed only on this path, so a failed or empty fetch leaves it to other
        // code.
        disMissLoading();
    }

    private void getVipLists() {
        // The tag 2 is passed on, but onSuccess routes the reply by body type, not by this tag.
        sendParams(apiAskService.vipLists(UserContants.vipType), 2);
    }

    private void setWebViewParams() {
        webPay.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface are reachable from page script on API 17 and
        // above.
        webPay.addJavascriptInterface(this, JS_CALLBACK);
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
                // This runs for every finished page, so loading any other URL sets isReady back to
                // false and pauses exec.
                isReady = url.equalsIgnoreCase(SETUP_HTML);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 低于android API 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // android API 24 及以上
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webPay.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.isEmpty(title)) {
                    // A non-empty page title replaces the activity title; an empty one keeps the
                    // current title.
                    setTitle(title);
                }
            }
        });
    }

    /**
     * WebView calls this on its own background thread, so createOrder is posted to the UI thread,
     * while payId and payWay are written directly from that thread.
     */
    @JavascriptInterface
    public void executeCallback(String type, String obj) {
        switch (type) {
            case VIPID:
                payId = obj;
                break;
            case VIPBTN:
                // Only the exact string "click" starts an order.
                if (obj.equals("click")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createOrder();
                        }
                    });
                }
                break;
            case PAYWAY:
                payWay = obj;
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void createOrder() {
        // The install check covers only "ali" and "wx"; any other pay way goes straight to the
        // request.
        if (payWay.equals("ali")) {
            if (!ValidateUtils.isAliPayInstalled(VipRechargeActivity.this)) {
                ToastUtils.show(this, "未安装支付宝");
                return;
            }
        } else if (payWay.equals("wx")) {
            if (!ValidateUtils.isWeixinAvilible(this)) {
                ToastUtils.show(this,"未安装微信");
                return ;
            }
        }
        // A fresh map on each call, so no values from an earlier order carry over.
        params = new HashMap<>();
        params.put("id", payId + "");
        params.put("type", "1");
        // For example, with a source extra "home" this sends the app name, then "MI", then "home";
        // a missing or empty extra adds nothing after "MI".
        params.put("source", getString(com.lihang.R.string.app_name) + "MI" + (!StringUtils.isEmpty(source) ? source : ""));
        params.put("tradeType", "MWEB");
        sendParams(apiAskService.orderCreate(payWay, params), 1);
    }

    @Override
    public void Refresh() {
        getVipLists();
    }

    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        // A new Message each time, because a Message already sent to a handler cannot be sent
        // again. A body of any other type leaves what at 0, which the handler ignores.
        msg = new Message();
        if ( response.body() instanceof VipListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderCreateBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Polls every 100 ms on the handler until isReady is true, with no retry limit. While a page
     * other than the asset is shown, the retries keep going.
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

    private void execJavaScript(String trigger) {
        String call = "javascript:" + trigger;
        // evaluateJavascript exists from API 19; older versions run the same javascript: URL
        // through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webPay.evaluateJavascript(call, null);
        } else {
            webPay.loadUrl(call);
        }
    }
}
