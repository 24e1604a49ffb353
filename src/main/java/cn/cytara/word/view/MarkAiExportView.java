/*
 * Bottom sheet that collects pasted text for an AI export and offers local and cloud document
 * upload. XPopup calls initPopupContent, which finds the views and then wires the click handler
 * and a text watcher. Clicks are routed by view id in onClick to the OnMarkAiExportListener set by
 * the host, and text is submitted only when it is non-empty and at least 50 characters long.
 * onDismiss disables the input, and setInput later clears it and sets whether it accepts input.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;

import com.lxj.xpopup.core.BottomPopupView;

public class MarkAiExportView extends BottomPopupView implements View.OnClickListener{
    public TextView titleView,localDocView,cloudDocView;
    public EditText contentInput;
    public Button submitButton;
    public ImageView closeIcon;
    public OnMarkAiExportListener listener;
    public interface OnMarkAiExportListener {
        void onUploadLocalDoc();
        void onUploadCloudDoc();
        void onSubmit(String content);
    }
    public MarkAiExportView(@NonNull Context context) {
        super(context);
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.mark_ai_export_view;
    }
    @Override
    public void initPopupContent() {
        super.initPopupContent();
        // initViews must run first because bindListeners dereferences the fields it fills;
        // reversing the calls would throw a NullPointerException.
        initViews();
        bindListeners();
    }
    private void initViews() {
        titleView = findViewById(R.id.tvExportTitle);
        localDocView = findViewById(R.id.tvUploadLocalDoc);
        cloudDocView = findViewById(R.id.tvUploadCloudDoc);
        contentInput = findViewById(R.id.etTxtContent);
        submitButton = findViewById(R.id.btnSumbit);
        closeIcon = findViewById(R.id.ivClose);
        FakeBoldUtils.setFakeBold(titleView);
    }
    private void bindListeners() {
        localDocView.setOnClickListener(this);
        cloudDocView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the background changes here; the button stays clickable, which is why
                // onClick checks the text again.
                if (!TextUtils.isEmpty(s)){
                    submitButton.setBackgroundResource(R.drawable.btn_theme_selector);
                }else {
                    submitButton.setBackgroundResource(R.drawable.enable_border_pressed);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (contentInput != null) {
            // The input stays disabled after dismissal until setInput(true) turns it back on.
            contentInput.setEnabled(false);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvUploadLocalDoc) {
            if (listener != null){
                listener.onUploadLocalDoc();
            }
        }else if (v.getId() == R.id.tvUploadCloudDoc) {
            if (listener != null){
                listener.onUploadCloudDoc();
            }
        }else if (v.getId() == R.id.btnSumbit) {
            // Empty text returns silently with no toast, unlike the too-short case below.
            if (TextUtils.isEmpty(contentInput.getText())) {
                return;
            }
            String content = contentInput.getText().toString();
            // length() counts UTF-16 chars, so 49 characters shows the toast and sends nothing,
            // while 50 reaches the listener.
            if (content.length()<50){
                ToastUtils.showText(getContext(), "请输入50字以上内容");
                return;
            }
            // With no listener set, a valid submission is dropped without feedback.
            if (listener != null){
                listener.onSubmit(content);
            }
        }else if (v.getId() == R.id.ivClose) {
            dismiss();
        }
    }
    // 延迟清空输入框并设置是否可输入
    public void setInput(boolean input){
        // The Runnable captures input, so each call applies its own flag. Calls posted with the
        // same delay run in posting order, so the last call's flag wins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentInput!=null) {
                    contentInput.setText("");
                    // The null check covers a call made before initPopupContent has found the
                    // view.
                    contentInput.setEnabled(input);
                }
            }
        }, 350);
    }
    /**
     * listener is also a public field, so assigning it directly has the same effect.
     */
    public void setOnMarkAiExportListener(OnMarkAiExportListener listener) {
        this.listener = listener;
    }
}
