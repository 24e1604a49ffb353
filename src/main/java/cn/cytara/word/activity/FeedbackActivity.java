/*
 * Collects a mobile number and feedback text, checks them, and posts them through
 * ApiAskService.feedback. The reply comes back through onReceiveSuccess, which wraps the body in a
 * Message and passes it to handler. The handler toasts the server message and, when the state code
 * is 0, closes the screen 150 ms later. A TextWatcher keeps the character counter under the text
 * box up to date.
 */
package cn.cytara.word.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;

import cn.cytara.word.R;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    public EditText contactInput;
    public EditText descInput;
    public TextView wordCountView;
    public Button submitButton;

    /**
     * Hold the latest reply; each successful response builds a new Message rather than reusing
     * this one.
     */
    public Message message;
    public CommonBean result;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onViewsReady() {
        contactInput = findViewById(R.id.etContact);
        descInput = findViewById(R.id.etDesc);
        wordCountView = findViewById(R.id.tvDescWordNum);
        submitButton = findViewById(R.id.btnSumbit);
    }

    @Override
    public void onBeforeRegisterLaunchers() {

    }

    @Override
    public void onInitFinished() {
        setTopTitle(getString(R.string.my_feedback));
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object tag) {
        super.onReceiveSuccess(response, requestCode, tag);

        // Only a successful response with a body goes on. A body that is not a CommonBean leaves
        // what at 0, so the handler falls to its default branch and ignores it.
        if (response.isSuccessful() && null != response.body()) {
            message = new Message();
            message.obj = response.body();

            if (response.body() instanceof CommonBean) {
                message.what = MSG_FEEDBACK_RESULT;
            }

            handler.sendMessage(message);
        }
    }

    @Override
    public void afterViewsReady() {
        submitButton.setOnClickListener(this);
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 150, e.g. "12/150"; this code only displays the
                // figure.
                wordCountView.setText((TextUtils.isEmpty(s)? 0 : s.length()) + "/150");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSumbit) {
            // The checks run in order and stop at the first failure with a toast: empty number, a
            // number ValidateUtils.isMobile rejects, then empty text.
            if (TextUtils.isEmpty(contactInput.getText())) {
                ToastUtils.showText(this, "请输入手机号");
                return;
            } else if (!ValidateUtils.isMobile(contactInput.getText().toString())) {
                ToastUtils.showText(this, "手机号格式错误");
                return;
            } else if (TextUtils.isEmpty(descInput.getText())) {
                ToastUtils.showText(this, "请输入反馈内容");
                return;
            }
            submitFeedback();
        }
    }

    /**
     * Tag set in onReceiveSuccess for CommonBean bodies and matched in handleMessage.
     */
    public static final int MSG_FEEDBACK_RESULT = 20001;

    /**
     * handler 消息
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_FEEDBACK_RESULT:
                    result = (CommonBean) msg.obj;

                    if (null != result) {
                        ToastUtils.showText(FeedbackActivity.this, result.getMsg());
                        // 请求成功
                        if (result.getStateCode() == 0) {
                            // The screen closes 150 ms after the toast, and only for state code 0.
                            // Any other code leaves the form open for another try.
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
     * 提交反馈
     */
    public final void submitFeedback() {
        // The map is rebuilt on each submit with the two fields and passed as the first argument
        // of feedback; 1 is the request code given to sendRequest.
        headers = new HashMap<>();
        headers.put("contactUs", contactInput.getText().toString());
        headers.put("description", descInput.getText().toString());

        sendRequest(((ApiAskService) apiService).feedback(headers), 1);
    }
}
