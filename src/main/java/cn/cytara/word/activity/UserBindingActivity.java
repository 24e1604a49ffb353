/*
 * Screen that binds a mobile number to the signed-in user. Submit validates the entered number and
 * sends it as a "mobile" header in the binding request, and onReceiveSuccess forwards the response
 * body to messageHandler. On a UserLoginBean with stateCode 0 and data, the handler copies the
 * returned mobile into UserConfig.currentUser, saves that user as JSON through SharedUtils, and
 * closes the screen after 150 ms. When launched with isLogon true, a skip action in the title bar
 * closes the screen without binding.
 */
package cn.cytara.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBindingBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

/**
 * <pre>
 *      desc：绑定手机号
 * </pre>
 */
public class UserBindingActivity extends BaseActivity {
    /**
     * 绑定手机号
     */
    public static final int MSG_USER_BINDING = 20001;
    /**
     * 手机号
     */
    public ClearEditText mobileInput;
    /**
     * 提交
     */
    public Button submitButton;
    /**
     * 用户登录绑定
     */
    public UserLoginBean userLogin;
    /**
     * Read from the "isLogon" intent extra, defaulting to false; true adds the skip action.
     */
    public Boolean isLogon = false;
    /**
     * 消息
     */
    public Message message;
    /**
     * 消息
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            // Bodies of any other class leave what at 0 and match no case, so they are ignored.
            switch (message.what) {
                case MSG_USER_BINDING:
                    userLogin = (UserLoginBean) message.obj;
                    if (userLogin != null) {
                        // The server message is shown for every parsed result, whether or not the
                        // binding succeeded.
                        ToastUtils.showText(UserBindingActivity.this, userLogin.getMsg());
                        if (userLogin.getStateCode() == 0 && userLogin.getData() != null) {
                            // The mobile is copied only when a user is in memory and the reply
                            // carries a binding. A missing binding object is created first so
                            // setMobile has a target.
                            if (UserConfig.currentUser != null && userLogin.getData().getBinding() != null) {
                                if (UserConfig.currentUser.getBinding() == null) {
                                    UserConfig.currentUser.setBinding(new UserBindingBean());
                                }
                                UserConfig.currentUser.getBinding().setMobile(userLogin.getData().getBinding().getMobile());
                                // The updated user is written back as JSON, so the new mobile is
                                // stored beyond the in-memory user.
                                SharedUtils.setUserInfo(UserBindingActivity.this, new Gson().toJson(UserConfig.currentUser));
                            }
                            //返回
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
        setContentView(R.layout.activity_user_binding);
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.binding_mobile));
        isLogon = getIntent().getBooleanExtra("isLogon", false);
    }

    @Override
    public void onViewsReady() {
        mobileInput = (ClearEditText) findViewById(R.id.etMobile);
        submitButton = (Button) findViewById(R.id.btnSumbit);

    }

    @Override
    public void afterViewsReady() {
        if (isLogon) {
            // The title bar's extra action becomes a skip button at 15f text size.
            topTitleView.setAppMore("跳过");
            topTitleView.setAppMoreSize(15f);
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onMoreClick() {
        // The skip action closes the screen without sending any request.
        finish();
    }

    @Override
    public void onReceiveSuccess(@NonNull Response response, int type, Object tag) {
        super.onReceiveSuccess(response, type, tag);
        // Only a successful response with a body is posted to the handler.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                message.what = MSG_USER_BINDING;
            }
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            //手机号
            if (TextUtils.isEmpty(mobileInput.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(mobileInput.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            }
            bindMobile();
        }
    }

    /**
     * 绑定手机号
     */
    public final void bindMobile() {
        // Headers are replaced on each call, and the number is sent as a "mobile" header with
        // request type 1.
        headers = new HashMap<>();
        headers.put("mobile", mobileInput.getText().toString());
        sendRequest(((ApiAskService) apiService).binding(headers), 1);
    }
}
