/*
 * Lets a user sign in with a mobile number and password. onClick checks the fields in order (empty
 * mobile, mobile format, empty password) and then calls doLogin, which sends the MD5 of the
 * password with the mobile and app identifiers. onReceiveSuccess wraps each successful
 * UserLoginBean body in a Message for the handler. The handler stores the user, records it through
 * DaoManager and closes the screen, or shows a customer-service dialog when the account is
 * disabled. The mobile saved on success is read back by onInitFinished to prefill the field on a
 * later visit.
 */
package cn.cytara.word.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

public class LoginAccountActivity extends BaseActivity {

    /**
     * Dialog id passed to showConfirmDialog for the disabled-account prompt; onDialogConfirm
     * compares against it to open customer service.
     */
    public static final int LOGIN_DIALOG_CODE = 20001;  // 提示是否调用客服
    /**
     * Message what for a login response, set by onReceiveSuccess only when the body is a
     * UserLoginBean.
     */
    public static final int MSG_LOGIN_RESULT = 20001;

    public ClearEditText etMobile;
    public ClearEditText etPassword;
    public Button btnLogin;
    public TextView tvRegister;
    public TextView tvForget;

    public UserLoginBean loginBean;
    public Message msg;

    /**
     * handleMessage runs on the looper of the thread that constructs the activity, whatever thread
     * onReceiveSuccess is called on.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case MSG_LOGIN_RESULT:
                    loginBean = (UserLoginBean) msg.obj;
                    if (loginBean != null) {
                        ToastUtils.showText(LoginAccountActivity.this, loginBean.getMsg());
                        // Success needs state code 0, non-null data and a non-zero status; a
                        // status of 0 is treated as a disabled account. Any other result only
                        // shows the server message.
                        if (loginBean.getStateCode() == 0) {
                            if (loginBean.getData() != null) {
                                if (loginBean.getData().getStatus() != 0) {  // 成功
                                    // Saved so onInitFinished can prefill the mobile field next
                                    // time.
                                    SharedUtils.setUserMobile(LoginAccountActivity.this, LoginAccountActivity.this.etMobile.getText().toString());
                                    UserConfig.currentUser = loginBean.getData();
                                    // These DaoManager calls read UserConfig.currentUser, so it
                                    // must be assigned first; the user row is fetched or created
                                    // before it is made current.
                                    DaoManager.getInstance(LoginAccountActivity.this).getOrCreateUser(
                                            UserConfig.currentUser.getUnionid(),
                                            UserConfig.currentUser.getNickname(),
                                            UserConfig.currentUser.getInfo().getImgUrl(),
                                            UserConfig.currentUser.getType());
                                    DaoManager.getInstance(LoginAccountActivity.this).switchCurrentUser(
                                            UserConfig.currentUser.getUnionid());
                                    SharedUtils.setUserInfo(LoginAccountActivity.this, new Gson().toJson(loginBean.getData()));

                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoginAccountActivity.this.finish();
                                        }
                                    }, 150);
                                } else {   // 禁用
                                    // Clears the stored user info through both SharedUtils and
                                    // SharedOldUtils so no disabled session is kept.
                                    SharedUtils.setUserInfo(LoginAccountActivity.this, "");
                                    SharedOldUtils.clearUserInfo(LoginAccountActivity.this);
                                    showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服", Color.parseColor("#fd3456"), LOGIN_DIALOG_CODE);
                                }
                            }
                        }
                    }
                    // Each login-result message ends by queueing 10002, handled just below by
                    // hiding the loading popup, whatever the outcome.
                    sendEmptyMessage(10002);
                    break;
                case 10002:
                    hideLoadingPopup();
                    break;
            }
        }
    };

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.account_login));
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // The views are assigned only in onViewsReady, so that hook must have run before this one
        // or these calls hit null.
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {
        etMobile = (ClearEditText) findViewById(R.id.etMobile);
        etPassword = (ClearEditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvForget = (TextView) findViewById(R.id.tvForget);
    }

    @Override
    public void onInitFinished() {
        // Prefills the mobile saved by a previous successful login; the field stays blank when
        // none is stored.
        if (!TextUtils.isEmpty(SharedUtils.getUserMobile(this))) {
            etMobile.setText(SharedUtils.getUserMobile(this));
        }
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_login_account);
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
                msg.what = MSG_LOGIN_RESULT;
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
    public void onClick(View view) {
        // Checks stop at the first failure with a toast: empty mobile, then mobile format via
        // ValidateUtils, then empty password; a request is sent only when all three pass.
        if (view.getId() == R.id.btnLogin) {  // 登录
            if (TextUtils.isEmpty(etMobile.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            }

            if (!ValidateUtils.isMobile(etMobile.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            }

            if (TextUtils.isEmpty(etPassword.getText())) {
                ToastUtils.showText(this, "请输入密码");
                return;
            }

            doLogin();
        } else if (view.getId() == R.id.tvRegister) {  // 注册
            navigateTo(RegisterAccountActivity.class);
        } else if (view.getId() == R.id.tvForget) {  // 忘记密码
            navigateTo(ForgetPasswordActivity.class);
        }
    }

    /**
     * Builds the parameters fresh each time, replacing the inherited headers map. The password
     * goes out as its MD5 hash, not as typed, and way is fixed to account where LoginActivity
     * sends wx or qq. Request code 1 is passed, though onReceiveSuccess dispatches by body type.
     */
    public final void doLogin() {
        headers = new HashMap<>();
        headers.put("way", "account");
        headers.put("mobile", etMobile.getText().toString());
        headers.put("pwd", MD5Utils.md5(etPassword.getText().toString()));
        headers.put("project", getPackageName());
        // Source is the app name with HW appended, e.g. an app named Words sends WordsHW.
        headers.put("source", getString(R.string.app_name) + "HW");
        headers.put("codeId", SharedUtils.getCodeId(this));
        sendRequest(((ApiAskService) apiService).login(headers, HeaderUtils.buildHeaders(this)), 1);
    }
}
