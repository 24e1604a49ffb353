// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/** A spinner with an optional line of text under it, built in code. */
public class LoadingPopupView extends CenterPopupView {
    public enum Style {
        Spinner, ProgressBar
    }

    private CharSequence title;
    private Style style = Style.Spinner;
    private TextView tv_title;

    public LoadingPopupView(Context context) {
        super(context);
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
        return this;
    }

    public LoadingPopupView setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        int pad = XPopupUtils.dp2px(getContext(), 20);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CF000000"));
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        // In this stub, Spinner gives a plain indeterminate ProgressBar and ProgressBar gives the
        // large system one. In XPopup, Spinner is drawn with the library's own loading view, and
        // only ProgressBar uses a ProgressBar.
        ProgressBar progressBar = style == Style.ProgressBar
                ? new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge) : new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        tv_title = new TextView(getContext());
        tv_title.setTextColor(Color.WHITE);
        tv_title.setPadding(0, pad / 2, 0, 0);
        layout.addView(tv_title);
        ((ViewGroup) getPopupContentView()).addView(layout);
        applyTitle();
    }

    private void applyTitle() {
        if (tv_title == null) return;
        tv_title.setText(title);
        tv_title.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
}
