/*
 * Settings screen with links to the protocol, privacy and algorithm pages, account withdrawal,
 * sign-out and a key-protected developer entry. onInitFinished shows the account rows only for a
 * signed-in user and the developer row only when the stored version code reaches
 * ProjectConfig.maxLength. Withdraw and exit clicks open a confirm dialog whose what code comes
 * back through onDialogConfirm to send the request. onReceiveSuccess tags each reply by body type
 * and messageHandler clears the signed-in user, switches the DAO to no user and finishes the
 * activity.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.WithdrawBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import retrofit2.Response;

public class SettingActivity extends BaseActivity {

    /**
     * 注销
     */
    public static final int RESET_ACCOUNT_WHAT = 20001;

    /**
     * 退出登录
     */
    public static final int EXIT_ACCOUNT_WHAT = 20002;

    /**
     * Text: 注册协议
     */
    public TextView protocolText;

    /**
     * Text: 隐私协议
     */
    public TextView privacyText;

    /**
     * Text: 算法
     */
    public TextView algorithmText;

    /**
     * Layout: 注销
     */
    public LinearLayout withdrawLayout;

    /**
     * Text: 注销
     */
    public TextView withdrawText;

    /**
     * Layout: 退出登录
     */
    public LinearLayout exitAccountLayout;

    /**
     * Text: 退出登录
     */
    public TextView exitAccountText;

    /**
     * Layout: 开发者
     */
    public LinearLayout devlopLayout;

    /**
     * Text: 开发者
     */
    public TextView devlopText;

    /**
     * 退出登录结果
     */
    public CommonBean commonResult;

    /**
     * 注销结果
     */
    public WithdrawBean withdrawResult;

    /**
     * 消息
     */
    public Message message;

    /**
     * Kept as a field so the input listener can dismiss the dialog itself, since autoDismiss is
     * off.
     */
    public BasePopupView popupView;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.setting));
    }

    @Override
    public void onViewsReady() {
        protocolText = findViewById(R.id.tvProtocol);
        privacyText = findViewById(R.id.tvPrivacy);
        algorithmText = findViewById(R.id.tvAlgorithm);
        withdrawLayout = findViewById(R.id.llWithdraw);
        withdrawText = findViewById(R.id.tvWithdraw);
        exitAccountLayout = findViewById(R.id.llExitAccount);
        exitAccountText = findViewById(R.id.tvExitAccount);
        devlopLayout = findViewById(R.id.llDevlop);
        devlopText = findViewById(R.id.tvDevlop);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        algorithmText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        exitAccountText.setOnClickListener(this);
        devlopText.setOnClickListener(this);
    }

    @Override
    public void onInitFinished() {
        if(UserConfig.currentUser != null) {
            withdrawLayout.setVisibility(View.VISIBLE);
            exitAccountLayout.setVisibility(View.VISIBLE);
            // For example a stored version code equal to maxLength shows the row; below it, the
            // row keeps whatever visibility the layout gives it.
            if(SharedUtils.getVerCode(this) >= ProjectConfig.maxLength){
                devlopLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The developer row is left untouched in this branch.
            exitAccountLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvProtocol) {
            intent = new Intent(this , MyWebBrowseActivity.class);
            // The app name is appended as the name query parameter.
            intent.putExtra("url" , "http://m.site.example/m/app/protocol.html?name="+getString(R.string.app_name));
            launchIntent(intent);
        } else if (v.getId() == R.id.tvPrivacy) {
            intent = new Intent(this , MyWebBrowseActivity.class);
            intent.putExtra("url" , "http://m.site.example/m/app/v2/privacy.html?a=a1&name="+getString(R.string.app_name));
            launchIntent(intent);
        } else if (v.getId() == R.id.tvAlgorithm) {
            LlmBean bean = SharedUtils.getLlmInfo(this,"outline");
            intent = new Intent(this , MyWebBrowseActivity.class);
            // The platform from the stored "outline" LLM info becomes the model parameter; a
            // missing bean or empty platform gives an empty value.
            intent.putExtra("url" , "http://m.site.example/m/app/algorithm.html?a=a1&model="+(bean!=null&&!TextUtils.isEmpty(bean.getPlatform()) ? bean.getPlatform():""));
            launchIntent(intent);
        } else if(v.getId() == R.id.tvWithdraw){
            // The withdraw dialog opens only for a signed-in user; the exit row relies on being
            // hidden when no one is signed in.
            if (UserConfig.currentUser != null) {
                // The what code given to the dialog is returned to onDialogConfirm and selects
                // which request is sent.
                showConfirmDialog("注销提醒" , "注销账号将清空所有数据？","取消", "注销", Color.parseColor("#fd3456"),RESET_ACCOUNT_WHAT);
            }
        }  else if(v.getId() == R.id.tvExitAccount){
            showConfirmDialog("退出提醒" , "确定退出当前账号？","取消", "退出", Color.parseColor("#fd3456"),EXIT_ACCOUNT_WHAT);
        }  else if(v.getId() == R.id.tvDevlop){
            showAccessKeyDialog();
        }
    }

    @Override
    public void onDialogConfirm(int what) {
        // Any other code is ignored.
        if (what == RESET_ACCOUNT_WHAT) {
            withdrawAccount();
        } else if(what == EXIT_ACCOUNT_WHAT) {
            exitAccount();
        }
    }

    /**
     * 访问密钥输入框，校验通过后进入开发者页面
     */
    public final void showAccessKeyDialog() {
        // With autoDismiss off, an empty or wrong key leaves the dialog open for another try; it
        // closes only after a match.
        popupView = new XPopup
                .Builder(this)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .asInputConfirm("访问密钥", null, "", "请输入访问密钥", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.showText(SettingActivity.this, "请输入访问密钥");
                        } else {
                            // The input is compared as its MD5 hex digest against a fixed digest.
                            if(!MD5Utils.md5(text).equals("837078d66898301d87d7de49f7d19059")){
                                ToastUtils.showText(SettingActivity.this, "访问密钥错误！");
                            }else{
                                // Opens the developer screen first, then closes the dialog.
                                SettingActivity.this.navigateTo(DevlopActivity.class);
                                popupView.dismiss();
                            }
                        }
                    }
                }, new OnCancelListener() {
                    // Cancelling does nothing beyond the popup's own handling.
                    @Override
                    public void onCancel() {

                    }
                }, 0, 18).show();
    }

    /**
     * 退出账号
     */
    public final void exitAccount(){
        // Both requests use tag 1; their replies are told apart only by body type in
        // onReceiveSuccess.
        sendRequest(((ApiAskService)apiService).exit(), 1);
    }

    /**
     * 注销
     */
    public final void withdrawAccount(){
        sendRequest(((ApiAskService)apiService).withdraw(), 1);
    }

    @Override
    public void onReceiveSuccess(Response response, int one, Object request) {
        super.onReceiveSuccess(response, one, request);
        if (response.isSuccessful()&&response.body()!=null) {
            message = new Message();
            message.obj = response.body();
            // Withdraw replies arrive as WithdrawBean and exit replies as CommonBean; any other
            // type leaves what at 0 and the handler ignores it.
            if(response.body() instanceof WithdrawBean){
                message.what = RESET_ACCOUNT_WHAT;
            } else if (response.body() instanceof CommonBean) {
                message.what = EXIT_ACCOUNT_WHAT;
            }
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the constructing thread's looper, the main thread, so it may update UserConfig and
     * finish the activity.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case RESET_ACCOUNT_WHAT:
                    withdrawResult = (WithdrawBean) msg.obj;
                    if (withdrawResult != null) {
                        ToastUtils.showText(SettingActivity.this, withdrawResult.getMsg());
                        // On success the user is cleared from memory, the DAO switches to no user,
                        // the stored user info is emptied and the old-format stored info is
                        // cleared as well.
                        if (withdrawResult.getStateCode() == 0) {
                            UserConfig.currentUser = null;
                            DaoManager.getInstance(SettingActivity.this).switchCurrentUser(null);
                            SharedUtils.setUserInfo(SettingActivity.this,"");
                            SharedOldUtils.clearUserInfo(SettingActivity.this);
                            postDelayed(() -> {
                                finish();
                            }, 150);
                        }

                    }
                    break;
                case EXIT_ACCOUNT_WHAT:
                    commonResult = (CommonBean) msg.obj;
                    if (commonResult != null) {
                        ToastUtils.showText(SettingActivity.this, commonResult.getMsg());
                        // Besides 0, state code 60009 is also handled as a completed sign-out.
                        if (commonResult.getStateCode() == 0
                                || commonResult.getStateCode() == 60009) {
                            // Unlike withdrawal, the user record is kept with its quit flag set;
                            // it must be serialized before currentUser is set to null, or the save
                            // would have no user to write.
                            UserConfig.currentUser.setQuit(true);
                            SharedUtils.setUserInfo(SettingActivity.this, new Gson().toJson(UserConfig.currentUser));
                            UserConfig.currentUser = null;
                            DaoManager.getInstance(SettingActivity.this).switchCurrentUser(null);
                            // As with withdrawal, the screen closes 150 ms after the message is
                            // shown.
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
