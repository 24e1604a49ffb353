/*
 * Resets a password in two server calls: sendSmsCode asks for a verification code for the typed
 * number, and submitReset sends the number, the code and the hashed new password. Both replies
 * return through onReceiveSuccess, which tags each body by its type and posts it to handler. There
 * the code reply starts a 60-second resend countdown, and the reset reply saves the number and
 * closes the screen. The countdown is a chain of delayed MSG_COUNTDOWN messages on the same
 * handler, and onDestroy clears the handler so the chain ends with the activity.
 */
package cn.cytara.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity {

    public ClearEditText mobileInput;
    public TextView sendCodeView;
    public ClearEditText codeInput;
    public ClearEditText passwordInput;
    public Button submitButton;

    public Message message;
    public SendCodeBean sendCodeResult;
    public UserRewardBean rewardResult;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void onViewsReady() {
        mobileInput = findViewById(R.id.etMobile);
        sendCodeView = findViewById(R.id.tvSendCode);
        codeInput = findViewById(R.id.etCode);
        passwordInput = findViewById(R.id.etPassword);
        submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void onBeforeRegisterLaunchers() {

    }

    @Override
    public void onInitFinished() {
        setTopTitle(getString(R.string.account_forget));
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and the delayed finish, so none of them runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object tag) {
        super.onReceiveSuccess(response, requestCode, tag);

        if (response.isSuccessful() && null != response.body()) {
            message = new Message();
            message.obj = response.body();

            // The body type picks the message tag. A body of any other type keeps what at 0 and
            // falls to the handler's default branch.
            if (response.body() instanceof SendCodeBean) {
                message.what = MSG_SEND_CODE_RESULT;
            } else if (response.body() instanceof UserRewardBean) {
                message.what = MSG_RESET_RESULT;
            }

            handler.sendMessage(message);
        }
    }

    @Override
    public void afterViewsReady() {
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both actions first check the number the same way. The submit path adds code and password
        // checks and stops at the first failure with a toast.
        if (v.getId() == R.id.tvSendCode) {
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            } else if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            }
            sendSmsCode();
        } else if (v.getId() == R.id.btnSumbit) {
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            } else if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            } else if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.showText(this, "请输入验证码");
                return;
            } else if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.showText(this, "请输入密码");
                return;
            } else if (passwordInput.getText().toString().length() < 8) {
                ToastUtils.showText(this, "密码长度需8位及以上");
                return;
            } else if (!ValidateUtils.isPassword(passwordInput.getText().toString())) {
                ToastUtils.showText(this, "密码需包含字母、数字、符号");
                return;
            }
            submitReset();
        }
    }

    /**
     * Tags shared by onReceiveSuccess, the countdown chain and handleMessage; they only need to
     * differ from each other within this handler.
     */
    public static final int MSG_SEND_CODE_RESULT = 20001;
    public static final int MSG_COUNTDOWN = 20002;
    public static final int MSG_RESET_RESULT = 20003;

    /**
     * handler 消息
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SEND_CODE_RESULT:
                    sendCodeResult = (SendCodeBean) msg.obj;

                    if (null != sendCodeResult) {
                        // The server message is shown whenever a reply object arrives. The
                        // countdown starts only for state code 0, non-null data and a data code
                        // equal to "ok" in any letter case, e.g. "OK".
                        ToastUtils.showText(ForgetPasswordActivity.this, sendCodeResult.getMsg());
                        // 请求成功
                        if (sendCodeResult.getStateCode() == 0
                                && null != sendCodeResult.getData()) {

                            // 返回OK
                            if (sendCodeResult.getData().getCode().toLowerCase().equals("ok")) {
                                // Disabling the send view blocks repeat requests until the
                                // countdown ends.
                                sendCodeView.setEnabled(false);
                                // 发送倒计时消息
                                sendEmptyMessage(MSG_COUNTDOWN);
                            }

                        }

                    }
                    break;
                case MSG_COUNTDOWN:
                    // 倒计时已结束
                    if (countdown == 0) {
                        // At 0 the counter goes back to 60 for the next request and the view
                        // becomes clickable again.
                        countdown = 60;
                        sendCodeView.setText("发送验证码");
                        sendCodeView.setEnabled(true);
                    } else {
                        // Otherwise the current value is shown and the next tick is queued 1 s
                        // later. Starting from 60 the text runs "60s" down to "1s", and the 61st
                        // tick, about 60 s after the first, re-enables the view.
                        sendCodeView.setText(countdown + "s");
                        countdown--;
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                case MSG_RESET_RESULT:
                    rewardResult = (UserRewardBean) msg.obj;

                    if (null != rewardResult) {
                        ToastUtils.showText(ForgetPasswordActivity.this, rewardResult.getMsg());
                        // 请求成功
                        if (rewardResult.getStateCode() == 0) {
                            // The number is saved only after a state code 0 reply. It is read from
                            // the input at this moment, so an edit made after submitting is the
                            // value stored.
                            SharedUtils.setUserMobile(ForgetPasswordActivity.this, mobileInput.getText().toString());
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seconds left in the resend countdown; each tick decrements it, and it is set back to 60 when
     * it reaches 0.
     */
    public int countdown = 60;

    /**
     * 发送验证码
     */
    public final void sendSmsCode() {
        // project is the package name, and the SMS platform, sign and template come from
        // SharedUtils; the template becomes a string by appending "". HeaderUtils.buildHeaders
        // supplies the second map of the call.
        headers = new HashMap<>();
        headers.put("mobile", mobileInput.getText().toString());
        headers.put("project", getPackageName());
        headers.put("platform", SharedUtils.getSmsPlatform(this));
        headers.put("smsSign", SharedUtils.getSmsSign(this));
        headers.put("smsTemplate", SharedUtils.getSmsTemplate(this) + "");

        sendRequest(((ApiAskService) apiService).sendSms(headers, HeaderUtils.buildHeaders(this)), 1);
    }

    /**
     * 提交重置密码
     */
    public final void submitReset() {
        headers = new HashMap<>();
        headers.put("mobile", mobileInput.getText().toString());
        headers.put("project", getPackageName());
        headers.put("smsCode", codeInput.getText().toString());
        // The typed password goes through MD5Utils.md5 and only the result is put in the map;
        // smsCode is sent exactly as typed.
        headers.put("pwd", MD5Utils.md5(passwordInput.getText().toString()));

        sendRequest(((ApiAskService) apiService).reward(headers, HeaderUtils.buildHeaders(this)), 1);
    }
}
