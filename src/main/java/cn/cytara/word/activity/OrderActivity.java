/*
 * Shows one template for purchase and takes it through payment. initDatas reads the template from
 * the intent and fills the cover, title and price, and onClick switches payWay between "ali" and
 * "wx". Once a user is set, goPay sends an order-create request. Its response reaches onSuccess,
 * which hands it to handler as a Message. handler then either opens WebPayActivity with a pay URL
 * or, when only a prepay id came back, calls goWxPay to launch the WeChat SDK. isWxPay and the
 * shared UserContants.wxPay flag are checked in ResumeDatas when the user comes back to this
 * screen.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.activity.BaseActivity;
import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.TemplateBean;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 订单
 * */
public class OrderActivity extends BaseActivity {

    private TextView tvOrderTitle, tvPrice, tvTotal, tvAlipay, tvWeixin;
    private ImageView ivCover, ivalipaySelect, ivWeixinSelect;
    private RelativeLayout rlAlipaySelect, rlWeixinSelect;
    private Button btnPay;
    private TemplateBean template;

    /**
     * Set only in setOrder from the template, so it stays 0 when no template was passed in the
     * intent.
     */
    private int id;  //模板id
    /**
     * Defaults to 2 when the intent has no "type" extra and is only used to pick the title. goPay
     * sends the literal "2" whatever this holds.
     */
    private int type; //模板类型 2是为模板
    /**
     * Replaced with a fresh Message on every response, because a Message already queued on handler
     * cannot be sent again.
     */
    private Message msg;

    /**
     * Holds "ali" or "wx". goPay, setSelectPay and handler all read it, and handler uses it to
     * choose how the pay URL is built.
     */
    private String payWay = "ali"; //默认支付宝

    private IWXAPI iwxapi;
    /**
     * Set only after sendReq succeeds in goWxPay, and cleared in ResumeDatas.
     */
    private Boolean isWxPay = false; //是否微信支付
    /**
     * Last create response. goWxPay and getOrderStatus dereference its nested data without checks,
     * so they must run only after handler has stored a response with data, pay and order present.
     */
    private OrderCreateBean orderCreateBean; //订单详情

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlipaySelect:
                payWay = "ali";
                setSelectPay();
                break;
            case R.id.rlWeixinSelect:
                payWay = "wx";
                setSelectPay();
                break;
            case R.id.btnPay:
                // If userBean is still null after this call, the tap opens LoginActivity and no
                // order is placed.
                setLoginUser();
                if (UserContants.userBean==null) {
                    login(LoginActivity.class);
                } else
                    goPay();
                break;
        }
    }

    /**下单接口*/
    private void goPay(){
        // Install checks run before the request, so no order is created when the chosen app is
        // missing. A payWay other than "ali" or "wx" would skip both checks.
        if (payWay.equals("ali")) {
            if (!ValidateUtils.isAliPayInstalled(this)) {
                ToastUtils.show(OrderActivity.this, "未安装支付宝");
                return;
            }
        }else if (payWay.equals("wx")) {
            if (!ValidateUtils.isWeixinAvilible(this)) {
                ToastUtils.show(OrderActivity.this, "未安装微信");
                return;
            }
        }
        params = new HashMap<>();
        params.put("id", id + "");
        params.put("type", "2");
        params.put("source", "Word文档QQ");
        // When the SharedUtils pay-way flag is true the order uses trade type "MWEB" and omits
        // "project". When it is false it uses "APP" and adds "project".
        params.put("tradeType", SharedUtils.getPayWay(this) ? "MWEB" : "APP");
        if (!SharedUtils.getPayWay(this)) {
            params.put("project", "docseven");
        }
        // The path value is payWay itself unless the flag is false and payWay is "wx", which
        // becomes "wxapp". Example: flag false with "wx" gives "wxapp", and flag true with "wx"
        // gives "wx". The tag 1 is not checked in onSuccess.
        sendParams(apiAskService.orderCreate(SharedUtils.getPayWay(OrderActivity.this) || !payWay.equals("wx") ? payWay : "wxapp", params), 1);
    }


    /**
     * Both icons are reset before one is marked, so exactly one shows as selected. Any value other
     * than "ali" marks the wx row.
     */
    private void setSelectPay() {
        ivalipaySelect.setImageResource(R.mipmap.ico_select);
        ivWeixinSelect.setImageResource(R.mipmap.ico_select);
        if (payWay.equals("ali")) {
            ivalipaySelect.setImageResource(R.mipmap.ico_selected);
        } else {
            ivWeixinSelect.setImageResource(R.mipmap.ico_selected);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void initViews() {
        ivCover = findViewById(R.id.ivCover);
        tvOrderTitle = findViewById(R.id.tvOrderTitle);
        tvPrice = findViewById(R.id.tvPrice);
        tvTotal = findViewById(R.id.tvTotal);

        rlAlipaySelect = findViewById(R.id.rlAlipaySelect);
        tvAlipay = findViewById(R.id.tvAlipay);
        ivalipaySelect = findViewById(R.id.ivalipaySelect);

        rlWeixinSelect = findViewById(R.id.rlWeixinSelect);
        tvWeixin = findViewById(R.id.tvWeixin);
        ivWeixinSelect = findViewById(R.id.ivWeixinSelect);

        btnPay = findViewById(R.id.btnPay);

    }

    @Override
    public void initDatas() {
        // May be null, in which case setOrder returns at once and leaves id at 0 and the views
        // untouched.
        template = (TemplateBean) getIntent().getSerializableExtra("template");
        type = getIntent().getIntExtra("type", 2);
        if (type == 2) setTitle("购买模板");
        setOrder();

        // The app must be registered with the SDK before goWxPay calls sendReq on this same
        // instance.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }


    private void setOrder() {
        if (template == null) return;
        id = template.getId();
        if (!StringUtils.isEmpty(template.getName())) {
            tvOrderTitle.setText(template.getName());
        }

        if (!StringUtils.isEmpty(template.getImgUrl())) {
            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            // Width is a third of the screen minus a twentieth, at 16:9. Example: width 1080 gives
            // 360 - 54 = 306, and height 306*9/16 = 172 after integer division.
            lp.width = BaseApplication.width/3-BaseApplication.width/20;
            lp.height = lp.width*9/16;
            ivCover.setLayoutParams(lp);
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(450, 900).error(R.mipmap.icon_temp_vip_bg).placeholder(R.mipmap.icon_temp_vip_bg);
            // Resize and crop parameters are appended to the image URL. Glide then caps the size
            // at 450x900, rounds the corners by 3 px and shows the fallback icon while loading and
            // on error.
            Glide.with(this).load(template.getImgUrl() + "?imageMogr2/thumbnail/" + 800 + "x/crop/x450").apply(requestOptions).into(ivCover);
        }
        try {
            tvTotal.setText("¥ " + template.getPrice());
            tvPrice.setText("¥" + template.getPrice());
        } catch (Exception ex) {
        }
    }

    @Override
    public void setListener() {
        rlAlipaySelect.setOnClickListener(this);
        rlWeixinSelect.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void setDatas() {

    }

    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so
     * handleMessage can touch views even when onSuccess is called elsewhere.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what is 1 only when the body was an OrderCreateBean, so other bodies are dropped
            // silently.
            if (msg.what == 1) {
                orderCreateBean = (OrderCreateBean) msg.obj;
                if (orderCreateBean != null)
                    if (orderCreateBean.getStateCode() == 0) {
                        // If data, pay or order is missing, nothing happens and no message is
                        // shown.
                        if (orderCreateBean.getData()!=null&&orderCreateBean.getData().getPay()!=null&&orderCreateBean.getData().getOrder()!=null) {
                            // A non-empty URL takes priority, and the web pay page is used even if
                            // a prepay id is also present.
                            if (!TextUtils.isEmpty(orderCreateBean.getData().getPay().getUrl())) {
                                intent = new Intent(OrderActivity.this, WebPayActivity.class);
                                intent.putExtra("title", getString(R.string.order_name));
                                intent.putExtra("no", orderCreateBean.getData().getOrder().getNo());
                                intent.putExtra("payWay", payWay);
                                // For "ali" the URL is passed as-is. For "wx" it is
                                // percent-encoded and appended as payUrl to the stored wx pay page
                                // URL, so its own "?" and "&" survive as one parameter.
                                if (payWay.equals("ali"))
                                    intent.putExtra("url", orderCreateBean.getData().getPay().getUrl());
                                else
                                    intent.putExtra("url", SharedUtils.getWxPayUrl(OrderActivity.this) + "?payUrl=" + EncodingUtils.encodeURIComponent(orderCreateBean.getData().getPay().getUrl()));
                                Jump(intent);
                            }else if (!TextUtils.isEmpty(orderCreateBean.getData().getPay().getPrepayid())){
                                goWxPay();
                            }
                        }
                    } else {
                        // A non-zero stateCode shows the server's message.
                        ToastUtils.show(OrderActivity.this, orderCreateBean.getMsg());
                    }
            }
        }
    };

    //微信支付
    private void goWxPay(){
        // Checked again through the SDK itself before building the request.
        if (iwxapi.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = orderCreateBean.getData().getPay().getAppid();
            request.partnerId = orderCreateBean.getData().getPay().getPartnerid();
            request.prepayId= orderCreateBean.getData().getPay().getPrepayid();
            request.packageValue = orderCreateBean.getData().getPay().getPackageValue();
            request.nonceStr= orderCreateBean.getData().getPay().getNoncestr();
            request.timeStamp= orderCreateBean.getData().getPay().getTimestamp();
            request.sign= orderCreateBean.getData().getPay().getSign();
            iwxapi.sendReq(request);

            // Marks a pending SDK payment so the next ResumeDatas acts on it.
            isWxPay = true;
        } else {
            ToastUtils.show(OrderActivity.this, "未安装微信");
        }
    }

    @Override
    public void ResumeDatas() {
        // Acts only after an SDK launch. If the shared wxPay flag is true, it waits 150 ms, then
        // toasts, posts the status event and finishes. Both flags are cleared on that first resume
        // whether or not the payment went through, so a cancelled payment cannot trigger success
        // later.
        if (isWxPay) {
            if (UserContants.wxPay) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(OrderActivity.this, "支付成功");
                        getOrderStatus(); //查看订单支付状态
                        finish();
                    }
                }, 150);
            }
            UserContants.wxPay = false;
            isWxPay = false;
        }
    }

    /**获取订单状态*/
    private void getOrderStatus(){
        // Uses the order number from the last create response. It is called just before finish, so
        // the event goes out while the number is still at hand.
        OrderEventMsg testMessage = new OrderEventMsg();
        testMessage.setType(6000);
        testMessage.setNo(orderCreateBean.getData().getOrder().getNo());
        EventBus.getDefault().post(testMessage);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        Object obj = response.body();
        if (obj instanceof OrderCreateBean) {
            msg.what = 1;
        }
        // obj is set even for other bodies, but what stays 0 and handler ignores them.
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
