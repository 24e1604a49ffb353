/*
 * Builds a non-cancelable dialog in code: two clickable texts and two buttons stacked vertically,
 * each forwarding its click to its own method of the listener given to setOnNoticeListener.
 */
package org.privevio.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.privevio.lib.listener.OnNoticeListener;

/**
 * The privacy notice shown on first start: the user agreement and privacy policy links, and the
 * buttons to refuse or agree.
 */
public class NoticeDialog extends Dialog {
    private OnNoticeListener onNoticeListener;

    public NoticeDialog(Context context) {
        super(context);
        // With cancel turned off, the back key cannot close the dialog, so it stays until some
        // code dismisses it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvAgree = new TextView(context);
        tvAgree.setText("《用户协议》");
        // The lambda reads the field at click time, so a listener set after construction is used,
        // but a click before one is set throws NullPointerException.
        tvAgree.setOnClickListener(v -> onNoticeListener.onAgree());
        TextView tvPolicies = new TextView(context);
        tvPolicies.setText("《隐私政策》");
        tvPolicies.setOnClickListener(v -> onNoticeListener.onPolicies());
        Button btnNo = new Button(context);
        btnNo.setText("不同意");
        btnNo.setOnClickListener(v -> onNoticeListener.onAgreeNo());
        Button btnYes = new Button(context);
        btnYes.setText("同意");
        btnYes.setOnClickListener(v -> onNoticeListener.onAgrreYes());
        // Views appear top to bottom in the order they are added.
        layout.addView(tvAgree);
        layout.addView(tvPolicies);
        layout.addView(btnNo);
        layout.addView(btnYes);
        setContentView(layout);
    }

    public void setOnNoticeListener(OnNoticeListener onNoticeListener) {
        this.onNoticeListener = onNoticeListener;
    }
}
