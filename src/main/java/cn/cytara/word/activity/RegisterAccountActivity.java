/*
 * Registration screen: onClick checks the agreement toggle, mobile and password, then
 * submitRegister sends the form through the API service. onReceiveSuccess wraps a UserLoginBean
 * body in a Message for resultHandler. The handler shows the server message and, on state code 0,
 * stores the mobile number and closes the screen after 150 ms. The agreement state lives only in
 * the tag of agreeProtocolIcon: toggleProtocolAgreement writes it and onClick reads it before
 * submitting.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 帐号注册页
 */

public class RegisterAccountActivity extends BaseActivity {
    /**
     * onReceiveSuccess sets this code only when the body is a UserLoginBean. Any other body
     * arrives with what 0 and falls through the switch unhandled.
     */
    public static final int REGISTER_RESULT_WHAT = 20001;

    public ClearEditText nicknameInput, mobileInput, passwordInput;//昵称输入，手机号输入，密码输入框
    public Button registerButton;//注册按钮
    public LinearLayout agreeProtocolLayout;//协议勾选
    public ImageView agreeProtocolIcon;
    public TextView protocolText, privacyText;//用户协议，隐私政策链接

    //请求结果处理
    public UserLoginBean loginResult;
    public Message resultMessage;
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
     * whichever thread calls onReceiveSuccess.
     */
    public Handler resultHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case REGISTER_RESULT_WHAT:
                    loginResult = (UserLoginBean) msg.obj;
                    if (loginResult != null) {
                        ToastUtils.showText(RegisterAccountActivity.this, loginResult.getMsg());
                        // State code 0 counts as success. Any other code only shows the server
                        // message and leaves the screen open.
                        if (loginResult.getStateCode() == 0) {
                            //注册成功后保存手机号并关闭页面
                            if (loginResult.getData() != null) {
                                // The mobile number is read back from the input, not the response,
                                // and is saved only when data is present. The screen still closes
                                // on code 0 without it.
                                SharedUtils.setUserMobile(RegisterAccountActivity.this, mobileInput.getText().toString());

                            }
                            // postDelayed here is the handler's own method, so finish runs on the
                            // same looper 150 ms later.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_register_account);
    }

    @Override
    public void onViewsReady() {
        nicknameInput = findViewById(R.id.etNickname);
        mobileInput = findViewById(R.id.etMobile);
        passwordInput = findViewById(R.id.etPassword);
        registerButton = findViewById(R.id.btnRegister);
        agreeProtocolLayout = findViewById(R.id.llAgreeProtocol);
        agreeProtocolIcon = findViewById(R.id.ivAgreeProtocol);
        protocolText = findViewById(R.id.tvProtocol);
        privacyText = findViewById(R.id.tvPrivacy);
    }

    @Override
    public void onBeforeRegisterLaunchers() {

    }

    @Override
    public void afterViewsReady() {
        registerButton.setOnClickListener(this);
        agreeProtocolLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    public void onInitFinished() {
        setTopTitle(getString(R.string.account_register));
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object tag) {
        super.onReceiveSuccess(response, requestCode, tag);
        // Unsuccessful responses and null bodies send no message, so the handler shows nothing for
        // them.
        if (response.isSuccessful() && response.body() != null) {
            resultMessage = new Message();
            resultMessage.obj = response.body();

            if (response.body() instanceof UserLoginBean) {
                resultMessage.what = REGISTER_RESULT_WHAT;
            }

            resultHandler.sendMessage(resultMessage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            //确认已同意协议
            if (agreeProtocolIcon.getTag() == null || !(boolean) agreeProtocolIcon.getTag()) {
                ToastUtils.showText(this, "请先同意协议后登录");
                return;
            }
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            }
            //验证手机号
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            }
            if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.showText(this, "请输入密码");
                return;
            }
            // Length is tested before the pattern, so a 7-character password gets the length
            // message rather than the pattern one.
            if (passwordInput.getText().toString().length() < 8) {
                ToastUtils.showText(this, "密码长度需8位及以上");
                return;
            }
            if (!ValidateUtils.isPassword(passwordInput.getText().toString())) {
                ToastUtils.showText(this, "密码需包含字母、数字、符号");
                return;
            }
            //注册
            submitRegister();
        } else if (v.getId() == R.id.llAgreeProtocol) {
            //勾选协议
            toggleProtocolAgreement();
        } else if (v.getId() == R.id.tvProtocol) {//用户协议
            // Both links open MyWebBrowseActivity with the app name appended as the name query
            // parameter.
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://m.docs.example/m/app/protocol.html?name=" + getString(R.string.app_name));
            launchIntent(intent);
        } else if (v.getId() == R.id.tvPrivacy) {//隐私政策
            intent = new Intent(this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://m.docs.example/m/app/v2/privacy.html?a=a1&name=" + getString(R.string.app_name));
            launchIntent(intent);
        }
    }

    /**
     * 切换【同意用户协议】选项状态
     */
    private void toggleProtocolAgreement() {
        // A null tag counts as unchecked. The first tap therefore shows the selected icon and
        // stores true, and the next shows the unselected icon and stores false.
        boolean isChecked = false;
        if (agreeProtocolIcon.getTag() != null) {
            isChecked = (boolean) agreeProtocolIcon.getTag();
        }
        agreeProtocolIcon.setImageResource(isChecked ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        agreeProtocolIcon.setTag(!isChecked);
    }

    /**
     * 注册 提交信息
     */
    public final void submitRegister() {
        // The form travels in the inherited headers map, rebuilt on each submit. The password is
        // sent only as the MD5Utils.md5 result, never as typed.
        headers = new HashMap<>();
        headers.put("project", getPackageName());
        headers.put("nickname", nicknameInput.getText().toString());
        headers.put("mobile", mobileInput.getText().toString());
        headers.put("pwd", MD5Utils.md5(passwordInput.getText().toString()));
        headers.put("source", getString(R.string.app_name) + "HW");

        // HeaderUtils.buildHeaders supplies the HTTP headers apart from the form map.
        // onReceiveSuccess dispatches by body type, not by the request code 1 given to
        // sendRequest.
        Call<UserLoginBean> call = ((ApiAskService) apiService).register(headers, HeaderUtils.buildHeaders(this));
        sendRequest(call, 1);
    }


}
