/*
 * Shows an XPopup confirm dialog for a BaseExtSlideActivity when run, using the background colour,
 * title, content, button texts and cancelability fixed at construction. Confirm calls the
 * activity's handlePendingAction, and cancel calls handleCancel with the cancel text. The
 * activity's pendingAction field is shared state that this dialog clears on its way out.
 */
package cc.norsavio.slideextlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * 确认弹窗
 */
class ConfirmPopupRunnable implements Runnable {
    private BaseExtSlideActivity activity;
    private int bgColor;
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private boolean cancelable;

    public ConfirmPopupRunnable(BaseExtSlideActivity activity,
                                int bgColor,
                                String title,
                                String content,
                                String cancelText,
                                String confirmText,
                                boolean cancelable) {
        super();
        this.activity = activity;
        this.bgColor = bgColor;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        // bgColor goes to XPopup.setPrimaryColor before the builder runs, and onDismiss later
        // passes #282828 to the same call.
        XPopup.setPrimaryColor(bgColor);
        // setPrimaryColor is a static XPopup setting, so any popup built while this dialog is open
        // also picks up bgColor until onDismiss sets the other colour.
        new XPopup.Builder(activity).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                // pendingAction is set to -1 in onDismiss, on confirm and on cancel, so every way
                // out of the dialog clears it.
                activity.pendingAction = -1;
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }).asConfirm(title, content, cancelText, confirmText, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The action runs before the reset, so if handlePendingAction reads pendingAction
                // it still sees the chosen value rather than -1.
                activity.handlePendingAction();
                activity.pendingAction = -1;
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                activity.handleCancel(cancelText);
                activity.pendingAction = -1;
            }
        }, cancelable).show();
    }
}
