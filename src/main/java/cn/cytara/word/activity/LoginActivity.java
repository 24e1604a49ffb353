/*
 * Entry screen for signing in through WeChat or QQ, or moving on to the account screen; each route
 * is gated on a protocol checkbox whose agreed state lives in the image view's tag. WeChat sign-in
 * sends an auth request and waits; when onPageResume runs, a code left in
 * ProjectConfig.lastLaunchInfo is sent as a wx login, and ProjectConfig.launchCount carries an
 * auth error to show. QQ sign-in runs through this class's Tencent listener methods, which may
 * take up to three replies to gather open id, profile and union id, caching the last two on disk
 * keyed by open id. Every route ends in doLogin, and the handler stores the user, may open a
 * binding page and closes the screen.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import com.google.gson.Gson;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements IUiListener {

    /**
     * Message what for a login response, set in onReceiveSuccess when the body is a UserLoginBean.
     */
    public static final int LOGIN_RESULT_CODE = 20001;
    /**
     * Dialog id for the disabled-account prompt; it shares the value 20001 with LOGIN_RESULT_CODE,
     * but dialog ids and message codes are compared in separate methods.
     */
    public static final int LOGIN_DIALOG_CODE = 20001;

    public RelativeLayout rlWxLogin;
    public RelativeLayout rlAccountLogin;
    public LinearLayout llAgreeProtocol;
    public ImageView ivAgreeProtocol;
    public TextView tvProtocol;
    public TextView tvPrivacy;
    public ImageView ivQQLogin;

    public IWXAPI wxApi;
    public Tencent qqApi;
    /**
     * Set from the QQ login reply and used as the disk-cache key for the union id and, with _info
     * appended, for the profile JSON.
     */
    public String openId;
    /**
     * Both the union id and qqUserInfo must be filled before loginWithQq sends anything; onClick
     * resets them for each QQ attempt.
     */
    public String unionId;
    public JSONObject qqUserInfo;

    /**
     * Set when a WeChat auth request is sent so onPageResume handles the return once, then clears
     * it.
     */
    public Boolean isWxWait = false;

    public UserLoginBean loginBean;
    public Message msg;
    /**
     * Runs on the looper of the constructing thread; it follows the same success and disabled
     * rules as the account screen, except no mobile is saved and a binding page may be opened.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case LOGIN_RESULT_CODE:
                    loginBean = (UserLoginBean) msg.obj;
                    if (loginBean != null) {
                        ToastUtils.showText(LoginActivity.this, loginBean.getMsg());
                        if (loginBean.getStateCode() == 0) {
                            if (loginBean.getData() != null) {
                                if (loginBean.getData().getStatus() != 0) {  // 成功
                                    UserConfig.currentUser = loginBean.getData();
                                    DaoManager.getInstance(LoginActivity.this).getOrCreateUser(
                                            UserConfig.currentUser.getUnionid(),
                                            UserConfig.currentUser.getNickname(),
                                            UserConfig.currentUser.getInfo().getImgUrl(),
                                            UserConfig.currentUser.getType());
                                    DaoManager.getInstance(LoginActivity.this).switchCurrentUser(
                                            UserConfig.currentUser.getUnionid());
                                    SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(loginBean.getData()));

                                    // Launched before the delayed finish, so the binding page
                                    // opens as this screen closes.
                                    openBindingIfNeeded();

                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoginActivity.this.finish();
                                        }
                                    }, 150);
                                } else {   // 禁用
                                    SharedUtils.setUserInfo(LoginActivity.this, "");
                                    SharedOldUtils.clearUserInfo(LoginActivity.this);
                                    showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服", Color.parseColor("#fd3456"), LOGIN_DIALOG_CODE);
                                }
                            }
                        }
                    }
                    // Queues 10002 so the loading popup is hidden whatever the result.
                    sendEmptyMessage(10002);
                    break;
                case 10002:
                    hideLoadingPopup();
                    break;
            }
        }
    };

    @Override
    public void afterViewsReady() {
        setTopTitle(getString(R.string.user_login));

        // Starts unchecked; the onClick guards read this Boolean tag and toggleProtocol flips it.
        ivAgreeProtocol.setTag(false);
        // Registers the app with the WeChat SDK so wxApi.sendReq in onClick can pass the auth
        // request on.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The permission flag is set before the Tencent instance is created; qqApi is then used
        // for every QQ call in this class.
        Tencent.setIsPermissionGranted(true);
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // The views are assigned only in onViewsReady, so that hook must have run before this one.
        rlWxLogin.setOnClickListener(this);
        rlAccountLogin.setOnClickListener(this);
        llAgreeProtocol.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        ivQQLogin.setOnClickListener(this);
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onInitFinished() {
        // Account login is hidden when the stored version code is below ProjectConfig.maxLength,
        // and stays visible otherwise.
        if (SharedUtils.getVerCode(this) < ProjectConfig.maxLength) {
            rlAccountLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewsReady() {
        rlWxLogin = (RelativeLayout) findViewById(R.id.rlWxLogin);
        rlAccountLogin = (RelativeLayout) findViewById(R.id.rlAccountLogin);
        llAgreeProtocol = (LinearLayout) findViewById(R.id.llAgreeProtocol);
        ivAgreeProtocol = (ImageView) findViewById(R.id.ivAgreeProtocol);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        ivQQLogin = (ImageView) findViewById(R.id.ivQQLogin);
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object context) {
        super.onReceiveSuccess(response, requestCode, context);
        if (response.isSuccessful() && response.body() != null) {
            msg = new Message();
            msg.obj = response.body();
            // Bodies of any other type are posted with what left at 0, which no handler case
            // matches.
            if (response.body() instanceof UserLoginBean) {
                msg.what = LOGIN_RESULT_CODE;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDialogConfirm(int dialogId) {
        if (dialogId == LOGIN_DIALOG_CODE) {
            navigateTo(CustomerOnlineActivity.class);
        }
    }

    @Override
    public void onReceiveError(Throwable t, int requestCode, Object context) {
        super.onReceiveError(t, requestCode, context);
        // Hides the loading popup through the 10002 case when the request fails.
        handler.sendEmptyMessage(10002);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlWxLogin) {  // 点击微信登录
            // A missing tag counts as not agreed, the same as false.
            if (ivAgreeProtocol.getTag() == null || !(Boolean) ivAgreeProtocol.getTag()) {
                ToastUtils.showText(this, "请先同意协议后登录");
                return;
            }

            if (wxApi.isWXAppInstalled()) {
                // Checked in onPageResume once the app returns from WeChat.
                isWxWait = true;
                showLoadingPopup("登录中...");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                wxApi.sendReq(req);
            } else {
                ToastUtils.showText(this, "手机未安装微信");
            }
        } else if (view.getId() == R.id.rlAccountLogin) {  // 点击账户登录
            if (ivAgreeProtocol.getTag() == null || !(Boolean) ivAgreeProtocol.getTag()) {
                ToastUtils.showText(this, "请先同意协议后登录");
                return;
            }

            navigateTo(LoginAccountActivity.class);
        } else if (view.getId() == R.id.llAgreeProtocol) {
            toggleProtocol();
        } else if (view.getId() == R.id.tvProtocol) {
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://docs.example/m/app/protocol.html?name=" + getString(R.string.app_name));
            launchIntent(intent);
        } else if (view.getId() == R.id.tvPrivacy) {
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://docs.example/m/app/v2/privacy.html?a=a1&name=" + getString(R.string.app_name));
            launchIntent(intent);
        } else if (view.getId() == R.id.ivQQLogin) {
            if (ivAgreeProtocol.getTag() == null || !(Boolean) ivAgreeProtocol.getTag()) {
                ToastUtils.showText(this, "请先同意协议后登录");
                return;
            }
            // qq登录
            if (qqApi.isQQInstalled(this)) {
                // Token and open id are cleared so the session check starts empty; if it still
                // reports valid, no login starts and no popup is shown.
                qqApi.setAccessToken(null, null);
                qqApi.setOpenId(null);
                if (!qqApi.isSessionValid()) {
                    showLoadingPopup("登录中...");
                    // Reset for each attempt so onComplete fills them again from the disk cache or
                    // the server.
                    unionId = "";
                    qqUserInfo = null;
                    qqApi.login(this, "all", this);
                }
            } else {
                ToastUtils.showText(this, "未安装QQ");
            }
        }
    }

    @Override
    public void onPageResume() {
        // A user already set, e.g. by LoginAccountActivity after an account login, closes this
        // screen too.
        if (UserConfig.currentUser != null) {
            finish();
            return;
        }

        if (isWxWait) {
            isWxWait = false;
            // No code came back, so the popup shown for the WeChat request is hidden.
            if (TextUtils.isEmpty(ProjectConfig.lastLaunchInfo)) {
                handler.sendEmptyMessage(10002);
            }

            // A non-zero launchCount holds a WeChat auth error; it is shown once and reset to 0.
            if (ProjectConfig.launchCount != 0) {
                hideLoadingPopup();
                showAuthError();
                ProjectConfig.launchCount = 0;
            }
        }

        // A waiting code is sent as a wx login and then cleared so a later resume does not send it
        // again.
        if (!TextUtils.isEmpty(ProjectConfig.lastLaunchInfo)) {
            headers = new HashMap<>();
            headers.put("way", "wx");
            headers.put("code",  ProjectConfig.lastLaunchInfo);
            doLogin(headers);
            ProjectConfig.lastLaunchInfo = null;
        }
    }

    /**
     * Adds the shared project, source and codeId fields to the given map in place and sends with
     * request code 0; a null map sends nothing. Used by both the wx path and loginWithQq.
     */
    public final void doLogin(Map<String, String> params) {
        if (params == null) {
            return;
        }

        params.put("project", getPackageName());
        params.put("source", getString(R.string.app_name) + "HW");
        params.put("codeId", SharedUtils.getCodeId(this));
        sendRequest(((ApiAskService) apiService).login(params, HeaderUtils.buildHeaders(this)), 0);
    }

    // 提示微信授权失败原因
    public final void showAuthError() {
        // A value of -1 shows no message at all.
        if (ProjectConfig.launchCount == -1) {
            return;
        }

        String errorMsg = "未知错误";
        // Maps the code to a toast, e.g. -2 gives 授权取消 and -4 gives 授权被拒绝; -5 and any other code
        // give 未知错误.
        switch (ProjectConfig.launchCount) {
            // 拒绝授权
            case -4:
                errorMsg = "授权被拒绝";
                break;
            // 取消授权
            case -2:
                errorMsg = "授权取消";
                break;
            // 未知错误
            case -5:
            default:
                break;
        }
        ToastUtils.showText(this, errorMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // QQ授权回调
        if (requestCode == 11101 || requestCode == 10102) {
            // Passes the QQ result codes to the Tencent SDK with this activity as listener, which
            // leads to onComplete, onError or onCancel; super still runs for every code.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        // A cancelled or failed QQ step only hides the loading popup; onWarning ignores warnings.
        handler.sendEmptyMessage(10002);
    }

    @Override
    public void onWarning(int code) {}

    @Override
    public void onError(UiError uiError) {
        handler.sendEmptyMessage(10002);
    }

    @Override
    public void onComplete(Object o) {

        try {
            // This one listener receives three kinds of QQ reply, told apart by their fields: a
            // login reply with ret 0 and openid, a profile reply with ret 0 and nickname, and a
            // union id reply whose client_id matches the app id.
            JSONObject rawJson = new JSONObject(o.toString());
            if (rawJson.has("ret") && rawJson.getInt("ret") == 0) {
                if (rawJson.has("openid") && !TextUtils.isEmpty(rawJson.getString("openid"))) {
                    openId = rawJson.getString("openid");
                    // A missing access_token or expires_in is passed as an empty string.
                    qqApi.setAccessToken(rawJson.has("access_token") ? rawJson.getString("access_token"): "", rawJson.has("expires_in") ? rawJson.getString("expires_in") : "");
                    qqApi.setOpenId(openId);

                    // Cache reads by open id may skip later steps: with both union id and profile
                    // cached, login goes straight on.
                    unionId = DiskLruCacheUtils.read(this, openId);
                    String userInfoCache = DiskLruCacheUtils.read(this, openId + "_info");
                    if (!TextUtils.isEmpty(userInfoCache)) {
                        qqUserInfo = new JSONObject(userInfoCache);
                    }
                    // unionId 不为空，则继续登录
                    if (!TextUtils.isEmpty(unionId) && qqUserInfo != null) {
                        loginWithQq();
                    } else if (qqUserInfo == null){
                        new UserInfo(this, qqApi.getQQToken()).getUserInfo(this);
                    } else {
                        // Profile cached but no union id, so only the union id is requested.
                        new UnionInfo(this, qqApi.getQQToken()).getUnionId(this);
                    }
                } else if (rawJson.has("nickname")) {
                    qqUserInfo = rawJson;
                    // Cached under the open id plus _info so a later login with the same open id
                    // can skip this request.
                    DiskLruCacheUtils.write(this, openId + "_info", rawJson.toString());
                    // 1.获取UnionId
                    if (TextUtils.isEmpty(unionId)) {
                        new UnionInfo(this, qqApi.getQQToken()).getUnionId(this);
                    } else {
                        loginWithQq();
                    }
                } else {
                    handler.sendEmptyMessage(10002);
                    ToastUtils.showText(LoginActivity.this, "授权失败");
                }
            } else if (rawJson.has("client_id") && rawJson.getString("client_id").equals("YOUR_QQ_APP_ID")) {
                unionId = rawJson.has("unionid") ? rawJson.getString("unionid") : "";
                // Cached under the open id; an empty value is stored when the reply has no
                // unionid, and loginWithQq then sends nothing.
                DiskLruCacheUtils.write(this, openId, unionId);
                // 2.登录
                loginWithQq();
            } else {
                handler.sendEmptyMessage(10002);
                ToastUtils.showText(LoginActivity.this, "授权失败");
            }
        } catch (Exception e) {
            // Any JSON or other failure hides the popup and reports the authorization as failed.
            handler.sendEmptyMessage(10002);
            ToastUtils.showText(LoginActivity.this, "授权失败");
        }
    }

    // 进入绑定页面
    public final void openBindingIfNeeded() {
        // Opens binding when the data has no binding or its mobile is empty, passing isLogon true.
        if (loginBean.getData().getBinding() == null || TextUtils.isEmpty(loginBean.getData().getBinding().getMobile())) {
            intent = new Intent(this, UserBindingActivity.class);
            intent.putExtra("isLogon", true);
            launchIntent(intent);
        }
    }

    public final void loginWithQq() {
        // Needs both the union id and the profile; otherwise it returns without sending.
        if (TextUtils.isEmpty(unionId) || qqUserInfo == null) {
            return;
        }
        try {
            headers = new HashMap<>();
            headers.put("way", "qq");
            headers.put("unionid", unionId);
            headers.put("nickname", qqUserInfo.getString("nickname"));
            // The avatar prefers figureurl_2, then figureurl, else an empty string.
            headers.put("imgUrl", qqUserInfo.has("figureurl_2") ? qqUserInfo.getString("figureurl_2") : (qqUserInfo.has("figureurl") ? qqUserInfo.getString("figureurl") : ""));
            // sex is 0 unless gender_type is above 0 or gender is non-empty; then gender_type 2 or
            // gender 男 gives 1 and anything else gives 2. For example gender_type 1 with gender 女
            // gives 2.
            headers.put("sex", qqUserInfo.has("gender_type") && qqUserInfo.getInt("gender_type") > 0 || (qqUserInfo.has("gender") && !TextUtils.isEmpty(qqUserInfo.getString("gender"))) ? (qqUserInfo.getInt("gender_type") == 2 || qqUserInfo.getString("gender").equals("男")? "1" : "2") : "0");
            headers.put("brith", qqUserInfo.has("year") ? qqUserInfo.getString("year") : "");
            // Province and city are joined with no separator; either one missing adds nothing.
            headers.put("addr", (qqUserInfo.has("province") ? qqUserInfo.getString("province"): "") + (qqUserInfo.has("city") ? qqUserInfo.getString("city"): ""));
            doLogin(headers);
        } catch (JSONException e) {
            // A required field that is absent, such as nickname, throws here and the popup is
            // hidden.
            handler.sendEmptyMessage(10002);
        }
    }

    // 协议勾选
    public final void toggleProtocol() {
        // A missing tag counts as not agreed; the icon and the tag are then switched to the
        // opposite state together.
        boolean isAgree = false;
        if (ivAgreeProtocol.getTag() != null) {
            isAgree = (boolean) ivAgreeProtocol.getTag();
        }
        ivAgreeProtocol.setImageResource(isAgree ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        ivAgreeProtocol.setTag(!isAgree);
    }
}
