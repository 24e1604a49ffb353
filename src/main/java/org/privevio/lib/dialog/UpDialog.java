/*
 * Builds the upgrade dialog in code as one vertical column, with no layout file. Callers fill it
 * through the setters. The upgrade button only forwards to the listener set by setUpListener,
 * while the cancel button dismisses the dialog itself. setCancelHide removes the cancel button and
 * also stops back presses and outside taps from closing the dialog.
 */
package org.privevio.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.privevio.lib.listener.UpListener;

/**
 * The upgrade dialog: the app's logo and name, the reason, and the upgrade and cancel buttons.
 * A forced upgrade hides the cancel button.
 */
public class UpDialog extends Dialog {
    private final ImageView ivLogo;
    private final TextView tvName;
    private final TextView tvReason;
    private final Button btnUp;
    private final Button btnCancel;
    /**
     * Null until setUpListener is called. The click handler reads it at tap time, so it may be set
     * after the dialog is shown.
     */
    private UpListener upListener;

    public UpDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ivLogo = new ImageView(context);
        tvName = new TextView(context);
        tvReason = new TextView(context);
        btnUp = new Button(context);
        // This button does not dismiss the dialog, so closing it is left to the listener.
        btnUp.setOnClickListener(v -> {
            if (upListener != null) {
                upListener.Up();
            }
        });
        btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(v -> dismiss());
        layout.addView(ivLogo);
        layout.addView(tvName);
        layout.addView(tvReason);
        layout.addView(btnUp);
        layout.addView(btnCancel);
        // The views are added in this order, so this is their top-to-bottom order on screen.
        setContentView(layout);
    }

    public void setAppName(String name) {
        tvName.setText(name);
    }

    public void setLogo(int resId) {
        ivLogo.setImageResource(resId);
    }

    public void setTvReason(String reason) {
        tvReason.setText(reason);
    }

    public void setUp(String text) {
        btnUp.setText(text);
    }

    public void setCancelHide() {
        btnCancel.setVisibility(android.view.View.GONE);
        // With setCancelable(false) the dialog ignores back presses and taps outside it, so once
        // the button is gone the upgrade button is the only control left.
        setCancelable(false);
    }

    public void setUpListener(UpListener upListener) {
        this.upListener = upListener;
    }
}
