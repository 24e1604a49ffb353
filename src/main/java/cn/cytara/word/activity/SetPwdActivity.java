/*
 * Lets the signed-in user set or change their password. onInitFinished decides from the current
 * user's binding whether an original password is required and shows that field. onClick validates
 * the input and submitPassword sends MD5 digests as request headers. onReceiveSuccess passes the
 * response body to messageHandler, which on state code 0 updates the cached user's binding, saves
 * it as JSON and closes the screen.
 */
package cn.cytara.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;
import cc.norsavio.viewlib.view.ClearEditText;

import cn.cytara.word.R;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

public class SetPwdActivity extends BaseActivity {

    /**
     * 重置密码
     */
    public static final int RESET_PWD_WHAT = 20001;

    /**
     * Layout: 原密码
     */
    public LinearLayout originalPasswordLayout;

    /**
     * Edit: 原密码
     */
    public ClearEditText originalPassword;

    /**
     * Edit: 新密码
     */
    public ClearEditText newPassword;

    /**
     * Button: 保存 修改密码
     */
    public Button submitButton;

    /**
     * 修改密码响应结果
     */
    public UserLoginBean loginResult;

    /**
     * 消息
     */
    public Message message;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_set_pwd);
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.set_pwd));
    }

    @Override
    public void onViewsReady() {
        originalPasswordLayout = findViewById(R.id.llOrgPassword);
        originalPassword = findViewById(R.id.etOrgPassword);
        newPassword = findViewById(R.id.etPassword);
        submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onInitFinished() {
        // With no signed-in user the screen closes at once; onClick and submitPassword read
        // currentUser without a null check, so they depend on this exit.
        if (UserConfig.currentUser == null) {
            finish();
            return;
        }
        // A non-empty stored password in the binding means the account already has one, so the
        // original-password field is shown; otherwise it is hidden and its value is never sent.
        if (UserConfig.currentUser.getBinding() != null && !TextUtils.isEmpty(UserConfig.currentUser.getBinding().getPwd())) {
            originalPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            originalPasswordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            // Uses the same binding test as onInitFinished, so the original password is demanded
            // only when its field is visible.
            if(UserConfig.currentUser.getBinding()!=null&&!TextUtils.isEmpty(UserConfig.currentUser.getBinding().getPwd())&&TextUtils.isEmpty(originalPassword.getText())){
                ToastUtils.showText(this , "请输入原密码");
                return;
            }
            if(TextUtils.isEmpty(newPassword.getText())){
                ToastUtils.showText(this , "请输入新密码");
                return;
            }else if(newPassword.getText().toString().length() < 8){
                ToastUtils.showText(this , "密码长度需8位及以上");
                return;
            }else if(!ValidateUtils.isPassword(newPassword.getText().toString())) {
                ToastUtils.showText(this , "密码需包含字母、数字、符号");
                return;
            }
            submitPassword();
        }
    }

    /**
     * 提交修改
     */
    public final void submitPassword(){
        // The inherited headers map is rebuilt on each submit and holds only MD5 digests, never
        // the typed text.
        headers = new HashMap<>();
        headers.put("pwd", MD5Utils.md5(newPassword.getText().toString()));
        if(UserConfig.currentUser.getBinding()!=null&&!TextUtils.isEmpty(UserConfig.currentUser.getBinding().getPwd())){
            // origPwd is added under the same binding condition, so it is sent only when the
            // original password was required.
            headers.put("origPwd", MD5Utils.md5(originalPassword.getText().toString()));
        }
        // Tag 1 is not read back; onReceiveSuccess routes the reply by body type.
        sendRequest(((ApiAskService)apiService).resetPwd(headers) , 1);
    }

    @Override
    public void onReceiveSuccess(Response response, int one, Object request) {
        super.onReceiveSuccess(response, one, request);
        // Only successful responses with a body reach the handler.
        if (response.isSuccessful()&&response.body()!=null) {
            message = new Message();
            message.obj = response.body();
            // A body of any other type leaves what at 0, which no case handles, so it is dropped.
            if(response.body() instanceof UserLoginBean){
                message.what = RESET_PWD_WHAT;
            }
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Created with the constructing thread's looper, the main thread for an activity field, so
     * handleMessage can update views and UserConfig.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case RESET_PWD_WHAT:
                    loginResult = (UserLoginBean) msg.obj;
                    if (loginResult != null) {
                        ToastUtils.showText(SetPwdActivity.this, loginResult.getMsg());
                        // Any state code other than 0 only shows the server message and keeps the
                        // screen open.
                        if(loginResult.getStateCode()==0){
                            if(loginResult.getData()!=null&&loginResult.getData().getBinding()!=null){
                                // A user with no binding adopts the whole returned binding;
                                // otherwise only its pwd is replaced and the other binding fields
                                // are kept.
                                if(UserConfig.currentUser.getBinding() == null){
                                    UserConfig.currentUser.setBinding(loginResult.getData().getBinding());
                                }else{
                                    UserConfig.currentUser.getBinding().setPwd(loginResult.getData().getBinding().getPwd());
                                }
                                // Saves the updated user as JSON so the password state survives a
                                // restart.
                                SharedUtils.setUserInfo(SetPwdActivity.this , new Gson().toJson(UserConfig.currentUser));
                            }
                            // The screen closes 150 ms after the message is shown rather than at
                            // once.
                            postDelayed(() -> {
                                finish();
                            }, 150);
                        }
                    }
                    break;
            }
        }
    };

}
