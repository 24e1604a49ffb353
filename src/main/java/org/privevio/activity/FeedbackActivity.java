/*
 * Feedback form that checks the contact and content fields, posts them through the inherited
 * apiAskService.feedback call and shows the server's reply. onSuccess wraps the response body in a
 * Message for the handler, and the handler toasts the reply text and closes the screen when the
 * state code is 0.
 */
package org.privevio.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import java.util.HashMap;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.CommonBean;

import retrofit2.Response;

/**
 * Description: 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText etContent, etContact;
    private Button btnSubmit;

    private CommonBean commonBean;

    private Message msg;
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the activity;
     * it handles only what 1, and a null body shows nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(FeedbackActivity.this, commonBean.getMsg());
                        if(commonBean.getStateCode()==0){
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
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        etContent = findViewById(R.id.etContent);
        etContact = findViewById(R.id.etContact);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.feedback_name));
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Contact is checked before content, so with both empty only the contact prompt
                // appears.
                if (StringUtils.isEmpty(etContact.getText().toString())) {
                    ToastUtils.show(this, "请输入微信/QQ");
                } else if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(this, "请输入反馈内容");
                } else {
                    // contactUs and description are the request field names; both texts are sent
                    // as typed, without trimming.
                    params = new HashMap<>();
                    params.put("contactUs", etContact.getText().toString());
                    params.put("description", etContent.getText().toString());
                    sendParams(apiAskService.feedback(params), 1);
                }
                break;
        }
    }

    @Override
    public void onSuccess(Response response, int operationType) {
        super.onSuccess(response, operationType);
        msg = new Message();
        // A body that is not a CommonBean leaves what at 0, which the handler ignores.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
