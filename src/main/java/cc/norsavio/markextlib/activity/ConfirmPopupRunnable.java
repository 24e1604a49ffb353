/*
 * Shows a confirm popup for one error case when run. The runnable carries the popup's color, texts
 * and error code. Its listeners read those fields back: confirm goes to the activity's
 * handleErrorCode, and cancel goes to onConfirmCancel with the data string. PopupCallback undoes
 * the global color change when the popup is dismissed.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.XPopup;

class ConfirmPopupRunnable implements Runnable {
    public final BaseExtMarkActivity activity;
    public final int color;
    public final String title;
    public final String message;
    public final String data;
    public final String confirmText;
    public final int errorCode;
    public final boolean destroyOnDismiss;

    public ConfirmPopupRunnable(BaseExtMarkActivity activity, int color, String title, String message, String data, String confirmText, int errorCode, boolean destroyOnDismiss) {
        this.activity = activity;
        this.color = color;
        this.title = title;
        this.message = message;
        this.data = data;
        this.confirmText = confirmText;
        this.errorCode = errorCode;
        this.destroyOnDismiss = destroyOnDismiss;
    }

    @Override
    public void run() {
        // The primary color is global XPopup state, so it is set just before building.
        // PopupCallback restores a fixed color on dismiss.
        XPopup.setPrimaryColor(color);
        new XPopup.Builder(activity).setPopupCallback(new PopupCallback(this))
                .asConfirm(title, message, data, confirmText, new ConfirmListener(this), new CancelListener(this), destroyOnDismiss)
                .show();
    }
}
