/*
 * Binds a mobile number (type 1) or an email (type 2) to the logged-in account. initDatas reads
 * the type, the skip flag and optional prefill values from the intent, then sets up the input
 * field to match. The button validates the text and sends a userBinding request. onSuccess passes
 * CommonBean bodies to the handler. On state code 0 the handler writes the value into the cached
 * user binding, saves the user as JSON and closes the screen.
 */
package org.privevio.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import java.util.HashMap;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.ValidateUtils;
import org.privevio.lib.view.ClearEditText;

import retrofit2.Response;

/**
 * 绑定手机，邮箱
 */
public class BindingActivity extends BaseActivity {

    private ClearEditText etContent;
    private Button btnBinding;

    private int type = 1; // 类型：email = 2， mobile = 1
    /**
     * When true, the action bar shows a jump action that closes the screen without binding.
     */
    private boolean skip = false;

    private CommonBean commonBean;
    private String mobile;
    private String email;
    private Message msg;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null ) {
                        // The server message is shown whether the binding succeeded or failed.
                        // Only state code 0 goes on to update and close.
                        ToastUtils.show(BindingActivity.this, commonBean.getMsg());
                        if (commonBean.getStateCode() == 0) {
                            if (UserContants.userBean != null) {
                                if (type == 1) {
                                    // The stored value is the field's text at the time the
                                    // response is handled.
                                    UserContants.userBean.getUser_binding().setMobile(etContent.getText().toString());
                                } else {
                                    UserContants.userBean.getUser_binding().setEmail(etContent.getText().toString());
                                }
                                // Saves the whole updated user as JSON so the new binding is kept
                                // beyond the in-memory copy.
                                SharedUtils.setUserInfo(BindingActivity.this, new Gson().toJson(UserContants.userBean));
                            }
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_binding);
    }

    @Override
    public void initViews() {
        etContent = (ClearEditText) findViewById(R.id.etContent);
        btnBinding = (Button) findViewById(R.id.btnBinding);
    }

    @Override
    public void initDatas() {
        skip = getIntent().getBooleanExtra("skip", false);
        // Any value other than 2 takes the mobile branch below.
        type = getIntent().getIntExtra("type", 1);
        mobile = getIntent().getStringExtra("mobile");
        email = getIntent().getStringExtra("email");

        Drawable drawable;
        if (type == 2) {
            setTitle(getString(R.string.binding_email_name));
            drawable = ContextCompat.getDrawable(this, R.mipmap.icon_email);
            etContent.setHint(getString(R.string.hint_email));
            etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Limits email input to 20 characters; the mobile branch allows 11 digits with a
            // numeric keyboard.
            etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
        } else {
            setTitle(getString(R.string.binding_mobile_name));
            drawable = ContextCompat.getDrawable(this, R.mipmap.icon_phone);
            etContent.setHint(getString(R.string.hint_mobile));
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
        }
        // Bounds must be set because setCompoundDrawables draws using the drawable's own bounds,
        // unlike the WithIntrinsicBounds variant.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        etContent.setCompoundDrawables(drawable, null, null, null);
        // A mobile extra takes priority over an email extra, whatever the type is. The cursor is
        // then placed at the end of the prefilled text.
        if (!StringUtils.isEmpty(mobile)) {
            etContent.setText(mobile);
            etContent.setSelection(mobile.length());
        } else if (!StringUtils.isEmpty(email)) {
            etContent.setText(email);
            etContent.setSelection(email.length());
        }
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setDatas() {
        etContent.requestFocus();
    }

    @Override
    public void setListener() {
        // The activity itself handles the click, so onClick below receives the button.
        btnBinding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBinding:
                // Rejects empty input before the format check, with a message that depends on the
                // type.
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(this, (type == 1 ? "请输入手机号" : "请输入邮箱"));
                    return;
                }
                params = new HashMap<>();
                if (type == 1) {
                    if (!ValidateUtils.isMobile(etContent.getText().toString())) {
                        ToastUtils.show(this,"手机格式错误");
                        return;
                    }
                    params.put("mobile",etContent.getText().toString());
                } else {
                    if (!ValidateUtils.isEmail(etContent.getText().toString())) {
                        ToastUtils.show(this, "邮箱格式错误");
                        return;
                    }
                    params.put("email",etContent.getText().toString());
                }
                // Sent with request type 1; the response is routed by body class in onSuccess.
                sendParams(apiAskService.userBinding(params), 1);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (skip) {
            getMenuInflater().inflate(R.menu.menu_binding, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_jump) {
            finish();
        }
        return true;
    }

    @Override
    public void onSuccess(Response response, int requestType) {
        super.onSuccess(response, requestType);
        msg = new Message();
        // Any other body type leaves what at 0, which the handler ignores.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
