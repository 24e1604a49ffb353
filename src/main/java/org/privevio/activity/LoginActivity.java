/*
 * Signs the user in through QQ or WeChat, sends the resulting identity to the app's login
 * endpoint, and stores the account that comes back. QQ sign-in is a chain of SDK callbacks into
 * onComplete, and qqType tracks the step: 0 waits for the token reply, 1 for the profile, and 2
 * for the union id, after which the login request goes out. WeChat sign-in hands off to the WeChat
 * app, and ResumeDatas later picks up the auth code or error code left in UserContants. Network
 * replies reach onSuccess, which tags them by body type for the handler, where a successful login
 * saves the user, fetches OCR usage, may open binding, and finishes the screen after 500 ms.
 */
package org.privevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.OcrScanNumBean;
import org.privevio.lib.bean.UserLoginBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.event.LoginEventMsg;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.ValidateUtils;
import org.json.JSONObject;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements IUiListener {

    private RelativeLayout rlWX;
    private RelativeLayout rlQQ;
    private UserLoginBean userLoginBean;
    private UserInfo mInfo;
    /**
     * Step of the QQ callback chain; it is set back to 0 after the union-id reply and whenever
     * parsing throws.
     */
    private int qqType = 0;
    private Message msg;
    private Tencent mTencent;
    private String openid, nickname, sex, figureurl, year;
    private String addr;
    private DaoManager daoManager;
    private IWXAPI iwxapi;
    private OcrScanNumBean ocrScanNumBean;
    private String unionID;
    /**
     * Set when a WeChat request is sent, so that ResumeDatas can dismiss the loading title if the
     * user returns without an auth code.
     */
    private boolean isWxLogin=false;
    /**
     * Created without a looper argument, so it binds to the thread that constructs the activity,
     * and all reply handling below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null) {
                        ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                        // The toast above is shown for any non-null body; the account is used only
                        // when stateCode is 0 and data is present, and status 0 shows the blocked
                        // dialog instead of saving anything.
                        if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                            if (userLoginBean.getData().getStatus()==0){
                                forbid();
                            }else {
                                UserContants.userBean = userLoginBean.getData();
                                LoginEventMsg eventMsg = new LoginEventMsg();
                                eventMsg.setType(8026);
                                EventBus.getDefault().post(eventMsg);
                                // getOcrNum reads UserContants.userBean, so it must run after the
                                // assignment above.
                                getOcrNum();
                                SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                                addUserDb();
                                // Binding opens when there is no binding object or its mobile is
                                // empty; the delayed finish below still runs, so this screen
                                // closes behind it.
                                if (userLoginBean.getData().getUser_binding()==null || StringUtils.isEmpty(userLoginBean.getData().getUser_binding().getMobile())){
                                    intent=new Intent(LoginActivity.this,BindingActivity.class);
                                    intent.putExtra("type",1);
                                    intent.putExtra("skip",true);
                                    Jump(intent);
                                }
                                sendEmptyMessageDelayed(3, 500);
                            }
                        }
                    }
                    // Runs for every what=1 message, including null bodies and failed logins, so
                    // the loading title never stays up.
                    titleDisMiss();
                    break;
                case 3:
                    finish();
                    break;
                case 2:
                    // 根据账号已用的OCR次数下调本地免费次数
                    ocrScanNumBean = (OcrScanNumBean) msg.obj;
                    if (ocrScanNumBean != null && ocrScanNumBean.getStateCode() == 0 && ocrScanNumBean.getData() != null) {
                        // Thresholds only lower the stored free count and never raise it; for
                        // example, ocr_num 4 takes the ">= 3" branch, a stored 3 becomes 1, and a
                        // stored 0 stays 0.
                        if (ocrScanNumBean.getData().getOcr_num() >= 5) {
                            SharedUtils.setOcrFreeNum(LoginActivity.this, 0);
                        } else if (ocrScanNumBean.getData().getOcr_num() >= 3) {
                            if (SharedUtils.getOcrFreeNum(LoginActivity.this) > 1) {
                                SharedUtils.setOcrFreeNum(LoginActivity.this, 1);
                            }
                        }else if (ocrScanNumBean.getData().getOcr_num() >= 1){
                            if (SharedUtils.getOcrFreeNum(LoginActivity.this) > 2) {
                                SharedUtils.setOcrFreeNum(LoginActivity.this, 2);
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void getOcrNum() {
        // Points otherApiService at the stored redis base URL first; the OcrScanNumBean reply
        // returns through onSuccess as what=2.
        initOtherApi(SharedUtils.getRedisBaseUrl(LoginActivity.this));
        sendParams(otherApiService.ocrNum(UserContants.userBean.getUnionid()), 0);
    }

    private void addUserDb() {
        daoManager.addUser(false);
    }

    private BasePopupView forbidPopupView;
    /**
     * The dialog is built once and reused on later blocked logins.
     */
    private void forbid() {
        if (forbidPopupView!=null){
            forbidPopupView.show();
            return;
        }
        forbidPopupView=new XPopup.Builder(this).asConfirm("账户已被禁止登录！", "如有疑问联系客服QQ:12345678", "取消", "去联系", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm opens the chat URI with ACTION_VIEW; cancel does nothing.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=12345678")));
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false);
        forbidPopupView.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlQQ:
                if (ValidateUtils.isQQClientAvailable(this)) {
                    // Clearing the token and open id makes isSessionValid false, so a fresh QQ
                    // login starts on each tap.
                    mTencent.setAccessToken(null, null);
                    mTencent.setOpenId(null);
                    if (!mTencent.isSessionValid()) {
                        qqType = 0;
                        loadingPopupView.setTitle("登录中...");
                        showTitleLoading();
                        // Results come back to this activity's IUiListener methods, and
                        // onActivityResult must forward the data for that to happen.
                        mTencent.login(this, "all", this);
                    }
                } else {
                    ToastUtils.show(this, "手机没有安装QQ");
                }
                break;
            case R.id.rlWX:
                if (ValidateUtils.isWeixinAvilible(this)) {
                    isWxLogin = true;
                    loadingPopupView.setTitle("登录中...");
                    showTitleLoading();
                    SendAuth.Req req = new SendAuth.Req();
                    // Requests profile scope; the state string is echoed back by WeChat with the
                    // code.
                    req.scope = "snsapi_userinfo";
                    req.state = "WordLine";
                    iwxapi.sendReq(req);
                } else {
                    ToastUtils.show(this, "手机没有安装微信");
                }
                break;
        }
    }

    @Override
    public void setContentView() {
            setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
            rlWX = (RelativeLayout) findViewById(R.id.rlWX);
            rlQQ = (RelativeLayout) findViewById(R.id.rlQQ);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.login_name));
        // Stored user info is cleared on entry and written again only after a successful login
        // reply.
        SharedUtils.setUserInfo(this, null);
        initApi();
        daoManager = DaoManager.getInstance(this);
        // The third argument is the FileProvider authority the QQ SDK uses.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "org.privevio.fileprovider");
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void setDatas() {
        rlQQ.setOnClickListener(this);
        rlWX.setOnClickListener(this);

    }

    @Override
    public void ResumeDatas() {
        // Returning from WeChat with no code, such as after backing out, only dismisses the
        // loading title.
        if (isWxLogin&& StringUtils.isEmpty(UserContants.wxCode)){
            isWxLogin=false;
            titleDisMiss();
        }
        if (!StringUtils.isEmpty(UserContants.wxCode)) {
            params = new HashMap<>();
            params.put("userType", "wx");
            params.put("code", UserContants.wxCode);
            params.put("source", getResources().getString(com.lihang.R.string.app_name) + "MI");
            sendParams(apiAskService.userLogin("worddoc", params), 0);
            // The code is cleared after sending so that a later resume does not reuse it.
            UserContants.wxCode = null;
        }
        // Any nonzero WeChat error code dismisses loading and shows a toast.
        if (UserContants.wxErrCode != 0) {
            titleDisMiss();
            wxMsg();
        }
    }

    private void wxMsg() {
        // -5 and any unlisted code keep the default message.
        String msg = "未知错误";
        switch (UserContants.wxErrCode) {
            case -4:
                msg = "授权被拒绝";
                break;
            case -5:
                break;
            case -2:
                msg = "授权取消";
                break;
        }
        ToastUtils.show(this, msg);
    }

    @Override
    public void onComplete(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // A reply with ret 0 is either the token reply (step 0 with openid) or the profile
            // reply (step 1); anything else falls to the union-id check below.
            if (jsonObject.has("ret") && jsonObject.getInt("ret") == 0) {
                if (qqType == 0 && jsonObject.has("openid")) {

                    openid = jsonObject.getString("openid");

                    // Missing token fields become empty strings before being set on the SDK.
                    String token = jsonObject.has("access_token") ? jsonObject.getString("access_token") : "";
                    String expires = jsonObject.has("expires_in") ? jsonObject.getString("expires_in") : "";

                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openid);
                    qqType = 1;
                    // The profile request reuses this listener, so its reply re-enters onComplete
                    // with qqType 1.
                    mInfo = new UserInfo(this, mTencent.getQQToken());
                    mInfo.getUserInfo(this);
                } else if (qqType == 1) {
                    qqType = 2;
                    figureurl = jsonObject.has("figureurl_qq_2") ? jsonObject.getString("figureurl_qq_2") : "";

                    sex = jsonObject.has("gender") ? jsonObject.getString("gender") : "";
                    // Only "女" maps to "2"; every other value, including an empty one, maps to
                    // "1".
                    sex = sex.equals("女") ? "2" : "1";

                    nickname = jsonObject.has("nickname") ? jsonObject.getString("nickname") : "";

                    // Unlike its neighbours, this has no has() check, so a missing year throws and
                    // the catch block reports failure.
                    year = jsonObject.getString("year");

                    String province = jsonObject.has("province") ? jsonObject.getString("province") : "";
                    String city = jsonObject.has("city") ? jsonObject.getString("city") : "";
                    // Province and city are joined with no separator, so "A" and "B" give "AB".
                    addr = province + city;
                    UnionInfo unionInfo = new UnionInfo(this, mTencent.getQQToken());

                    // The union-id reply also comes back to this onComplete, with qqType now 2.
                    unionInfo.getUnionId(this);
                }
            } else {
                // unionid 回调：带上已获取的用户信息请求登录接口
                if (jsonObject.has("client_id") && jsonObject.getString("client_id").equals("YOUR_QQ_APP_ID") && qqType == 2) {
                    unionID = jsonObject.has("unionid") ? jsonObject.getString("unionid") : "";
                    params = new HashMap<>();
                    params.put("unionid", unionID);
                    params.put("nickname", nickname);
                    params.put("imgUrl", figureurl);
                    params.put("brith", year);
                    params.put("sex", sex);
                    params.put("addr", addr);
                    params.put("userType", "qq");
                    params.put("source", getResources().getString(com.lihang.R.string.app_name) + "MI");
                    sendParams(apiAskService.userLogin("worddoc", params), 0);
                } else {
                    titleDisMiss();
                    ToastUtils.show(this, "授权失败");
                }
                // The chain resets whether or not the login request was sent.
                qqType = 0;
            }
        } catch (Exception e) {
            // Any JSON error resets the chain, dismisses loading and reports failure.
            qqType = 0;
            titleDisMiss();
            ToastUtils.show(this, "授权失败");
        }
    }

    @Override
    public void onError(UiError uiError) {
        // SDK errors only dismiss loading, with no toast.
        titleDisMiss();

    }

    @Override
    public void onCancel() {
        titleDisMiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Passes the QQ result to the SDK, which then calls onComplete, onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Response response, int mothed) {
        super.onSuccess(response, mothed);
        // Bodies of any other type keep what=0, which the handler has no case for, so they are
        // ignored.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        }else if (response.body() instanceof OcrScanNumBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int method) {
        super.onFailure(msg, method);
        // A failed request dismisses loading; any toast is left to the base class call above.
        titleDisMiss();
    }

    @Override
    public void setListener() {

    }
}
