/*
 * Passes a cancel of the confirm popup to BaseExtMarkActivity.onConfirmCancel, using the activity,
 * error code and data held by the runnable.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.interfaces.OnCancelListener;

class CancelListener implements OnCancelListener {

    public final ConfirmPopupRunnable runnable;

    public CancelListener(ConfirmPopupRunnable r) {
        this.runnable = r;
    }

    @Override
    public void onCancel() {
        BaseExtMarkActivity.onConfirmCancel(runnable.activity, runnable.errorCode, runnable.data);
    }
}
