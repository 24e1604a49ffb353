/*
 * Builds its whole view in code, with no layout file: a vertical column holding the logo, the app
 * name, the reason text, the upgrade button and a cancel button. The caller fills the texts and
 * the image through the setters before showing the dialog. A tap on the upgrade button is passed
 * to the UpListener, and a tap on cancel only dismisses the dialog.
 */
package cn.cytara.word.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytara.word.listener.UpListener;

/**
 * The old home's upgrade dialog: the app's logo and name, what the new version brings, and the
 * upgrade button; a forced upgrade cannot be cancelled.
 */
public class UpDialog extends Dialog {
    private final ImageView ivLogo;
    private final TextView tvAppName;
    private final TextView tvReason;
    private final Button btnUp;
    private final Button btnCancel;
    /**
     * Stays null until setUpListener is called; until then the upgrade button does nothing.
     */
    private UpListener upListener;

    public UpDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ivLogo = new ImageView(context);
        tvAppName = new TextView(context);
        tvReason = new TextView(context);
        btnUp = new Button(context);
        btnCancel = new Button(context);
        // Cancel is the only label fixed here; the upgrade button's text comes from setUp.
        btnCancel.setText("取消");
        layout.addView(ivLogo);
        layout.addView(tvAppName);
        layout.addView(tvReason);
        layout.addView(btnUp);
        layout.addView(btnCancel);
        setContentView(layout);
        // The listener is read when the tap happens, not when the dialog is built, so
        // setUpListener still takes effect after the constructor has run.
        btnUp.setOnClickListener(v -> {
            if (upListener != null) {
                upListener.Up();
            }
        });
        btnCancel.setOnClickListener(v -> dismiss());
    }

    public void setUpListener(UpListener upListener) {
        this.upListener = upListener;
    }

    public void setAppName(String appName) {
        tvAppName.setText(appName);
    }

    /**
     * Expects a drawable resource id, as ImageView.setImageResource does.
     */
    public void setLogo(int logo) {
        ivLogo.setImageResource(logo);
    }

    public void setTvReason(String reason) {
        tvReason.setText(reason);
    }

    public void setUp(String up) {
        btnUp.setText(up);
    }

    /** A forced upgrade: no cancel button, and back does not close the dialog. */
    public void setCancelHide() {
        btnCancel.setVisibility(android.view.View.GONE);
        setCancelable(false);
    }
}
