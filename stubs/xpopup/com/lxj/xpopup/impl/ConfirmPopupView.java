// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

/** Title, content, and a cancel and a confirm button, all built in code. */
public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {
    protected OnConfirmListener confirmListener;
    protected OnCancelListener cancelListener;
    protected CharSequence title, content, hint, cancelText, confirmText;
    public boolean isHideCancel = false;
    protected LinearLayout layout;
    protected TextView tv_title, tv_content, tv_cancel, tv_confirm;

    public ConfirmPopupView(Context context) {
        super(context);
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        this.title = title;
        this.content = content;
        this.hint = hint;
        return applyTexts();
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return applyTexts();
    }

    public ConfirmPopupView setHideCancel(boolean isHideCancel) {
        this.isHideCancel = isHideCancel;
        return applyTexts();
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return applyTexts();
    }

    protected int dp(float value) {
        return XPopupUtils.dp2px(getContext(), value);
    }

    protected TextView addText(ViewGroup parent, float sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        parent.addView(view);
        return view;
    }

    /**
     * The stub builds the card in code, unlike XPopup's ConfirmPopupView, which inflates its own
     * layout resource for it. Subclasses here reach the views only through the protected fields
     * set below.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(20), dp(20), dp(10));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(15));
        layout.setBackground(bg);
        tv_title = addText(layout, 18, Color.parseColor("#222222"));
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setGravity(Gravity.CENTER);
        tv_content = addText(layout, 15, Color.parseColor("#555555"));
        tv_content.setPadding(0, dp(10), 0, dp(10));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        layout.addView(buttons);
        tv_cancel = addText(buttons, 16, Color.parseColor("#666666"));
        tv_confirm = addText(buttons, 16, XPopup.getPrimaryColor());
        for (TextView button : new TextView[]{tv_cancel, tv_confirm}) {
            button.setPadding(dp(15), dp(10), dp(15), dp(10));
            button.setOnClickListener(this);
        }
        ((ViewGroup) getPopupContentView()).addView(layout);
        applyTexts();
    }

    protected ConfirmPopupView applyTexts() {
        if (tv_title == null) return this;
        tv_title.setText(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        tv_content.setText(content);
        tv_content.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        tv_cancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        tv_cancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        tv_confirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        return this;
    }

    @Override
    protected void onShow() {
        super.onShow();
        applyTexts();
        tv_confirm.setTextColor(XPopup.getPrimaryColor());
    }

    @Override
    public void onClick(View v) {
        if (v == tv_cancel) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        } else if (v == tv_confirm) {
            if (confirmListener != null) confirmListener.onConfirm();
            if (Boolean.TRUE.equals(popupInfo.autoDismiss)) dismiss();
        }
    }
}
