/*
 * Shows an order's details and lets the user pay through one of two channels, then asks the server
 * whether the order was paid. Every response from sendRequest arrives in onReceiveSuccess, which
 * tags the body by its type and posts it to messageHandler, so display, payment launch and status
 * handling all run on the handler's thread. Pressing pay fetches payment info, and the handler
 * then opens either a web payment page or the WeChat SDK. On return, onPageResume uses the
 * wxPayStarted and webPayStarted flags to choose between an automatic status query and a
 * confirmation dialog. A paid order updates cached data and closes the screen; an unpaid one is
 * posted on EventBus.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.OrderDetailsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.event.OrderEventMsg;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.EncodingUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class MyOrderPayActivity extends BaseActivity {

    public long orderId;
    public String orderNo;
    public TextView noView;
    public TextView timeView;
    public ImageView coverView;
    public TextView titleView;
    public TextView priceView;
    public TextView totalView;
    public RelativeLayout alipayLayout;
    public ImageView alipayIcon;
    public RelativeLayout wxLayout;
    public ImageView wxIcon;
    public RelativeLayout couponLayout;
    public TextView couponValueView;
    public Button payButton;

    public IWXAPI wxApi;

    public int screenWidth;

    /**
     * Set only after a pay request is actually sent to WeChat; onPageResume reads it and clears
     * it.
     */
    public boolean wxPayStarted = false;
    /**
     * Set after the web pay page is launched so that the next onPageResume shows the confirmation
     * dialog; cleared there.
     */
    public boolean webPayStarted = false;

    /**
     * True while a status query was triggered by the user or by the return from WeChat, so its
     * result is shown as a toast; reset after every query response and on each resume.
     */
    public boolean checking = false;
    /**
     * Records that a dialog button was pressed, so the dismiss callback can tell a button press
     * apart from any other dismissal.
     */
    public boolean userAnswered = false;

    /**
     * Either "ali" (default) or "wx", compared in lower case; it is sent as the channel to
     * getPayInfo and orderQuery and also selects which stored merchant value goes with it.
     */
    public String payType = "ali";
    /**
     * Built on the looper of the thread that creates the activity, which is the main thread, so
     * handleMessage may touch views.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_ORDER_DETAILS:
                    orderDetails = (OrderDetailsBean) msg.obj;
                    // Order info is drawn only for stateCode 0 with non-null data; any other
                    // response is stored but not shown.
                    if (orderDetails != null && orderDetails.getStateCode() == 0 && orderDetails.getData() != null) {
                        showOrderInfo();
                    }
                    break;
                case MSG_PAY_INFO:
                    payInfo = (PayInfoBean) msg.obj;
                    if (payInfo != null) {
                        if (payInfo.getStateCode() == 0) {
                            if (payInfo.getData() != null && payInfo.getData().getPay() != null) {
                                // An H5 URL takes precedence over the native WeChat SDK even when
                                // "wx" is selected. The SDK is used only for "wx" with a non-empty
                                // partnerid, so "ali" without an H5 URL launches nothing.
                                if (!TextUtils.isEmpty(payInfo.getData().getPay().getH5_url())) {
                                    startWebPay();
                                } else if (payType.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfo.getData().getPay().getPartnerid()))
                                    startWxPay();
                            }
                        } else {
                            // A non-zero stateCode surfaces the server's message instead of
                            // starting payment.
                            ToastUtils.showText(MyOrderPayActivity.this, payInfo.getMsg());
                        }
                    }
                    break;
                case MSG_ORDER_QUERY:
                    orderQuery = (OrderQueryBean) msg.obj;
                    if (orderQuery != null && orderQuery.getStateCode() == 0 && orderQuery.getData() != null) {
                        // Status 1 takes the paid branch. Type 1 copies the returned vips into the
                        // current user and persists that user as JSON, and type 7 writes "1" to
                        // the disk cache under the order number. Other types only finish.
                        if (orderQuery.getData().getStatus() == 1) {
                            if (orderQuery.getData().getType() == 1) {
                                if (orderQuery.getData().getVips() != null && UserConfig.currentUser != null) {
                                    UserConfig.currentUser.setVips(orderQuery.getData().getVips());
                                    SharedUtils.setUserInfo(MyOrderPayActivity.this, new Gson().toJson(UserConfig.currentUser));
                                }
                            } else if (orderQuery.getData().getType() == 7) {
                                DiskLruCacheUtils.write(MyOrderPayActivity.this, orderQuery.getData().getNo(), "1");
                            }
                            // Silent queries (checking false, as from the dialog's dismiss path)
                            // finish or post the event without any toast.
                            if (checking) {
                                ToastUtils.showText(MyOrderPayActivity.this, "支付成功");
                            }
                            finish();
                        } else {
                            if (checking) {
                                ToastUtils.showText(MyOrderPayActivity.this, "未支付，请重新支付！");
                            }
                            // For any status other than 1, the order id, number and the currently
                            // selected payType are published on the default EventBus.
                            OrderEventMsg msg1 = new OrderEventMsg();
                            msg1.setId(orderQuery.getData().getId());
                            msg1.setNo(orderQuery.getData().getNo());
                            msg1.setPayType(payType);
                            EventBus.getDefault().post(msg1);
                        }
                    }
                    // Reset regardless of outcome, including when the body had a non-zero
                    // stateCode or null data.
                    checking = false;
                    break;
            }
        }
    };

    /**
     * Reused holder, replaced with a new Message on each successful response.
     */
    public Message message;

    /**
     * Values placed in Message.what by onReceiveSuccess and switched on in handleMessage.
     */
    public final static int MSG_ORDER_DETAILS = 20001;
    public final static int MSG_PAY_INFO = 20002;
    public final static int MSG_ORDER_QUERY = 20003;
    public OrderDetailsBean orderDetails;
    public PayInfoBean payInfo;
    public OrderQueryBean orderQuery;

    @Override
    public void onViewsReady() {
        noView = findViewById(R.id.tvNo);
        timeView = findViewById(R.id.tvTime);
        coverView = findViewById(R.id.ivCover);
        titleView = findViewById(R.id.tvOrderTitle);
        priceView = findViewById(R.id.tvPrice);
        totalView = findViewById(R.id.tvTotal);
        alipayLayout = findViewById(R.id.rlAlipaySelect);
        alipayIcon = findViewById(R.id.ivalipaySelect);
        wxLayout = findViewById(R.id.rlWeixinSelect);
        wxIcon = findViewById(R.id.ivWeixinSelect);
        couponLayout = findViewById(R.id.rlCoupon);
        couponValueView = findViewById(R.id.tvCouponFaceVal);
        payButton = findViewById(R.id.btnPay);
    }

    @Override
    public void onInitFinished() {
        requestOrderDetails();
    }

    // 获取订单信息
    public final void requestOrderDetails() {
        // headers is inherited and replaced with a new map per request. A missing "id" extra was
        // read as 0, so it is sent as "0".
        headers = new HashMap<>();
        headers.put("id", orderId + "");
        headers.put("no", orderNo);
        // The trailing 1 is passed through sendRequest as the finish value that comes back to
        // onReceiveSuccess.
        sendRequest(((ApiAskService) apiService).getOrderDetails(headers), 1);
    }

    // 获取支付信息
    public final void requestPay() {
        headers = new HashMap<>();
        headers.put("id", "" + orderId);
        headers.put("no", orderNo);
        // A stored flag picks the trade type: "MWEB" for a mobile web payment, otherwise "APP".
        headers.put("tradeType", SharedUtils.getPayWap(this) ? "MWEB" : "APP");
        headers.put("project", getPackageName());
        // The merchant argument follows payType, so switching channels before pressing pay changes
        // both the channel and the merchant.
        sendRequest(((ApiAskService) apiService).getPayInfo(payType, payType.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), headers), 1);
    }

    // 查询订单信息
    public final void requestOrderQuery(int finish) {
        headers = new HashMap<>();
        headers.put("id", orderId + "");
        headers.put("no", orderNo);
        // Callers pass 1 for user-driven checks and 0 for the silent check after the dialog is
        // dismissed without a button.
        sendRequest(((ApiAskService) apiService).orderQuery(payType, payType.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), headers), finish);
    }

    public final void startWebPay() {
        intent = new Intent(this, MyWebPayActivity.class);
        if (payType.toLowerCase().equals("wx")) {
            // For WeChat, the H5 URL plus a redirect_url pointing back to the base WeChat pay URL
            // is encoded as one value: base B and H5 URL H become
            // B?payUrl=urlEncode(H&redirect_url=B). Alipay opens the H5 URL directly.
            intent.putExtra("url", SharedUtils.getBaseWxPayUrl(this) + "?payUrl=" + EncodingUtils.urlEncode(payInfo.getData().getPay().getH5_url() + "&redirect_url=" + SharedUtils.getBaseWxPayUrl(this)));
        } else {
            intent.putExtra("url", payInfo.getData().getPay().getH5_url());
        }
        launchIntent(intent);
        // Set after launch so that returning to this screen raises the confirmation dialog.
        webPayStarted = true;
    }

    public final void startWxPay() {
        // Without WeChat installed only a toast is shown and wxPayStarted stays false, so no
        // status query follows on resume.
        if (wxApi.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = payInfo.getData().getPay().getPartnerid();
            request.prepayId = payInfo.getData().getPay().getPrepayid();
            request.packageValue = payInfo.getData().getPay().getPackageValue();
            request.nonceStr = payInfo.getData().getPay().getNoncestr();
            request.timeStamp = payInfo.getData().getPay().getTimestamp();
            request.sign = payInfo.getData().getPay().getSign();
            wxApi.sendReq(request);
            // The automatic query on resume also requires ProjectConfig.debugFlag to be true, and
            // onPageResume clears that flag each time.
            wxPayStarted = true;
        } else {
            ToastUtils.showText(this, "未安装微信");
        }
    }

    public final void showOrderInfo() {
        if (orderDetails != null && orderDetails.getData() != null) {
            if (!TextUtils.isEmpty(orderDetails.getData().getNo())) {
                noView.setText(orderDetails.getData().getNo());
            }
            if (!TextUtils.isEmpty(orderDetails.getData().getCreateTime())) {
                timeView.setText(orderDetails.getData().getCreateTime());
            }
            if (orderDetails.getData().getInfo() != null) {
                if (!TextUtils.isEmpty(orderDetails.getData().getInfo().getTitle())) {
                    titleView.setText(orderDetails.getData().getInfo().getTitle());
                }
                // Price and total show the same info price with a "¥" prefix; the coupon views are
                // not updated here.
                priceView.setText("¥" + orderDetails.getData().getInfo().getPrice());
                totalView.setText("¥" + orderDetails.getData().getInfo().getPrice());

                // Cover width is 11/34 of the screen width and height is 9/16 of that, using
                // integer division: a 1080 px screen gives 11880 / 34 = 349 px wide and 3141 / 16
                // = 196 px high.
                int width = (int) (screenWidth * 11 / 34);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 9 / 16);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                coverView.setLayoutParams(params);
                if (!TextUtils.isEmpty(orderDetails.getData().getInfo().getImgUrl())) {
                    ImgUtils.loadTemplateCoverAlt(this, orderDetails.getData().getInfo().getImgUrl(), coverView, 1);
                }
            }
        }
    }

    public final void updatePaySelection() {
        if (payType.toLowerCase().equals("ali")) {
            wxIcon.setImageResource(R.mipmap.icon_pay_unselect);
            alipayIcon.setImageResource(R.mipmap.icon_pay_selected);
        } else {
            alipayIcon.setImageResource(R.mipmap.icon_pay_unselect);
            wxIcon.setImageResource(R.mipmap.icon_pay_selected);
        }
    }

    /**
     * The popup's primary color is switched to the accent only for this dialog and restored on
     * dismiss. Confirm ("支付已完成") starts a checked query, and cancel ("重新支付") reopens the web
     * payment page.
     */
    public final void showCancelPayDialog() {
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                // After 100 ms, if neither button set userAnswered, the order is queried silently
                // with finish 0 and checking left false. The flag is then reset for the next
                // dialog.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!userAnswered) {
                            requestOrderQuery(0);
                        }
                        userAnswered = false;
                    }
                }, 100);
            }
        }).asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                userAnswered = true;
                checking = true;
                requestOrderQuery(1);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                userAnswered = true;
                // Reuses the payInfo already held, and startWebPay sets webPayStarted again, so
                // the dialog returns on the next resume.
                startWebPay();
            }
        }, false).show();

    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_my_order_pay);
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.order_pay));

        // Without extras orderId is 0 and orderNo is null, and both are sent in every request's
        // headers.
        orderId = getIntent().getLongExtra("id", 0);
        orderNo = getIntent().getStringExtra("no");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Read once here and used only by showOrderInfo to size the cover image.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onReceiveSuccess(Response response, int finish, Object tag) {
        super.onReceiveSuccess(response, finish, tag);
        // Only successful responses with a body are forwarded. A body of any other type leaves
        // what at 0, which the handler's switch ignores.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof OrderDetailsBean) {
                message.what = MSG_ORDER_DETAILS;
            } else if (response.body() instanceof PayInfoBean) {
                message.what = MSG_PAY_INFO;
            } else if (response.body() instanceof OrderQueryBean) {
                message.what = MSG_ORDER_QUERY;
            }
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlAlipaySelect) {
            payType = "ali";
            updatePaySelection();
        } else if (view.getId() == R.id.rlWeixinSelect) {
            payType = "wx";
            updatePaySelection();
        } else if (view.getId() == R.id.btnPay) {
            requestPay();
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // Only these three views route clicks to onClick; the coupon row is not wired here.
        alipayLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onPageResume() {
        // Clears any leftover user-check state before deciding whether a new query is needed.
        checking = false;

        // The query runs 100 ms later with checking set, so its result is shown as a toast.
        if (wxPayStarted && ProjectConfig.debugFlag) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checking = true;
                    requestOrderQuery(1);
                }
            }, 100);
        }
        if (webPayStarted) {
            showCancelPayDialog();
        }

        // All three triggers are cleared, so a later resume without a new payment attempt queries
        // nothing.
        ProjectConfig.debugFlag = false;
        wxPayStarted = false;
        webPayStarted = false;
    }
}
