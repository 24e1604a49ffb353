/*
 * Shows the VIP recharge screen: a status line based on the cached user's VIP end time, three plan
 * buttons priced from a cached plan list, and a payment-method popup. When the cache is empty the
 * list is requested with request id 2. Tapping a plan stores its id and opens the popup. The
 * popup's Alipay or WeChat callback records the pay way and posts an order request with request id
 * 1. Responses reach onSuccess, which routes them by body type to a main-thread handler that fills
 * the buttons or opens WebPayActivity with the payment URL.
 */
package org.privevio.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.HashMap;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.OrderCreateBean;
import org.privevio.lib.bean.VipListsBean;
import cc.norsavio.utilslib.utils.EncodingUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.ValidateUtils;
import org.privevio.listener.OnPyListener;
import org.privevio.view.PyView;

import retrofit2.Response;

/**
 * VIP充值页面
 */
public class RechargeVipActivity extends BaseActivity implements OnPyListener {
    private TextView tvNickName, tvVipStatus;
    private Button btnMonth, btnYear, btnHalfYear;
    /**
     * Plan ids are sent as the order "id"; setVips matches list entries with ids 1, 2 and 3 to the
     * month, half-year and year buttons.
     */
    private static final int MONTH = 1, HALFYEAR = 2, YEAR = 3;
    private int payId = MONTH; //支付类型  默认月会员
    /**
     * Set by onPyAli or onPyWx just before createOrder. The handler reads it again when the order
     * returns: "ali" uses the returned URL directly, and any other value wraps it in the WeChat
     * pay page.
     */
    private String payWay = "wx";//支付方式 默认微信支付
    private OrderCreateBean orderCreateBean;
    private VipListsBean vipListsBean;
    private PyView pyView;
    private BasePopupView pyPopupView;
    //来源
    private String source;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMonth://月
                payId = MONTH;
                goPy();
                break;
            case R.id.btnHalfYear://半年
                payId = HALFYEAR;
                goPy();
                break;
            case R.id.btnYear://年
                payId = YEAR;
                goPy();
                break;
        }
    }
    // 选择支付
    private void goPy(){
        // pyView is built once in initViews and reused for each popup; the handle is kept so the
        // handler can dismiss the popup after a successful order.
        pyPopupView = new XPopup.Builder(this)
                .asCustom(pyView).show();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    public void initViews() {
        tvNickName = (TextView)findViewById(R.id.tvNickName);
        tvVipStatus = (TextView)findViewById(R.id.tvVipStatus);
        btnMonth = (Button)findViewById(R.id.btnMonth);
        btnHalfYear = (Button)findViewById(R.id.btnHalfYear);
        btnYear = (Button)findViewById(R.id.btnYear);
        pyView =new PyView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.vip_recharge));
        source = getIntent().getStringExtra("source");
        if(UserContants.userBean != null && UserContants.userBean.getUser_vip()!= null){
            // The end time is compared with the current time in seconds, so getVipEndTime is
            // treated as a Unix timestamp in seconds.
            if(UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis()/1000){
                tvVipStatus.setText("您已是会员用户，续费VIP使用更多高级功能\n点击下方按钮，马上充值！");
            }else{
                tvVipStatus.setText("VIP已到期无法使用高级功能，升级VIP解锁更多高级功能\n点击下方按钮，马上充值！");
            }
        }else{
            tvVipStatus.setText("非VIP用户无法使用高级功能，升级VIP解锁更多高级功能\n点击下方按钮，马上充值！");
        }
    }

    //获取VIP列表
    private void getVipLists(){
        sendParams(apiAskService.vipLists(UserContants.vipType),2);
    }

    @Override
    public void setDatas() {
        if(UserContants.userBean != null && !StringUtils.isEmpty(UserContants.userBean.getNickname()))tvNickName.setText(UserContants.userBean.getNickname());
        // A non-empty cached plan list is reused without a request; otherwise the buttons keep
        // their layout text until the list response is handled.
        if(UserContants.listVips == null || UserContants.listVips.size()==0){
            getVipLists();
        }else{
            setVips();
            disMissLoading();
        }
    }

    private void setVips(){
        int b=UserContants.listVips.size();
        for(int i=0;i<b;i++){

            String vip = UserContants.listVips.get(i).getPrice()+"",forHead="";
            // Drops the decimal part when the first decimal digit is zero: 30.0 gives (int)300 %
            // 10 == 0 and shows "30", while 29.9 gives 299 % 10 == 9 and keeps "29.9". Only the
            // first decimal digit is checked, so 30.05 also shows as "30". Entries whose id is not
            // 1, 2 or 3 set no button.
            if((int)(UserContants.listVips.get(i).getPrice()*10)%10 == 0){
                vip = ((int)(UserContants.listVips.get(i).getPrice()*10))/10+"";
            }
            if (UserContants.listVips.get(i).getId() == 1){
                btnMonth.setText(forHead+"￥"+vip+"/"+ UserContants.listVips.get(i).getUnit());
            }else if (UserContants.listVips.get(i).getId() == 2){
                btnHalfYear.setText(forHead+"￥"+vip+"/"+ UserContants.listVips.get(i).getUnit());
            }else if (UserContants.listVips.get(i).getId() == 3){
                btnYear.setText(forHead+"￥"+vip+"/"+ UserContants.listVips.get(i).getUnit());
            }
        }
    }

    @Override
    public void setListener() {
        btnMonth.setOnClickListener(this);
        btnHalfYear.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        pyView.setOnPyListener(this);
    }

    private Message msg;
    @Override
    public void onSuccess(Response response, int requestId) {
        super.onSuccess(response, requestId);
        // A new Message is built for each response and carries the body as obj. what is 1 for a
        // plan list and 2 for a created order; any other body type leaves what at 0, which the
        // handler ignores.
        msg = new Message();
        if(response.body() instanceof VipListsBean){//会员列表
            msg.what = 1;
        }else if(response.body() instanceof OrderCreateBean) {//订单生成成功
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:// 列表
                    vipListsBean = (VipListsBean)msg.obj;
                    // The cache is replaced only for a zero state code with a non-empty list, so a
                    // failed or empty response keeps any earlier list and button text.
                    if(vipListsBean != null && vipListsBean.getStateCode() ==0 && vipListsBean.getData() != null && vipListsBean.getData().size() > 0 ){
                        UserContants.listVips = vipListsBean.getData();
                        setVips();
                    }
                    break;
                case 2:// 订单
                    orderCreateBean = (OrderCreateBean)msg.obj;
                    if(orderCreateBean!=null ){
                        if(orderCreateBean.getStateCode() == 0){// 成功
                            if(orderCreateBean.getData() != null && orderCreateBean.getData().getPay()!= null && orderCreateBean.getData().getOrder() != null){
                                intent = new Intent(RechargeVipActivity.this, WebPayActivity.class);
                                intent.putExtra("title",getString(R.string.order_name));
                                intent.putExtra("no",orderCreateBean.getData().getOrder().getNo());
                                // For WeChat the pay URL is URL-encoded and appended as payUrl to
                                // the stored WeChat pay page address, so its own query string
                                // survives as one parameter.
                                if(payWay.equals("ali")){
                                    intent.putExtra("url",orderCreateBean.getData().getPay().getUrl());
                                }else{
                                    intent.putExtra("url",SharedUtils.getWxPayUrl(RechargeVipActivity.this)+"?payUrl="+ EncodingUtils.urlEncode(orderCreateBean.getData().getPay().getUrl()));
                                }
                                Jump(intent);
                                if(pyPopupView != null && pyPopupView.isShow())pyPopupView.dismiss();
                            }
                        }else{
                            // A non-zero state code shows the server message. A zero code with
                            // missing pay or order data does nothing and leaves the popup open.
                            ToastUtils.show(RechargeVipActivity.this,orderCreateBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };
    @Override
    public void Refresh() {
        getVipLists();
    }
    @Override
    public void onPyAli() {
        // The order is created only when the matching app is installed; otherwise payWay keeps its
        // previous value.
        if(ValidateUtils.isAliPayInstalled(this)){
            payWay = "ali";
            createOrder();
        }else{
            ToastUtils.show(this,"当前手机未安装支付宝");
        }
    }
    @Override
    public void onPyWx() {
        if(ValidateUtils.isWeixinAvilible(this)){
            payWay = "wx";
            createOrder();
        }else{
            ToastUtils.show(this,"当前手机未安装微信");
        }
    }
    private void createOrder(){
        params = new HashMap<>();
        params.put("id", payId+"");
        params.put("type","1");
        // Combines the app name, the literal "MI" and the source extra, which is appended only
        // when non-empty.
        params.put("source",getString(R.string.app_name)+ "MI"+(StringUtils.isEmpty(source)?"":source));
        params.put("tradeType","MWEB");
        // Request id 1 marks the order call and 2 the plan list call, matching the ids used in
        // sendParams.
        sendParams(apiAskService.orderCreate(payWay,params),1);
    }
}
