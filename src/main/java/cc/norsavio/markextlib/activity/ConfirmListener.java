/*
 * Handles the popup's confirm action by passing the runnable's error code to the activity's
 * handleErrorCode.
 */
package cc.norsavio.markextlib.activity;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class ConfirmListener implements OnConfirmListener {

    public final ConfirmPopupRunnable runnable;

    public ConfirmListener(ConfirmPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        runnable.activity.handleErrorCode(runnable.errorCode);
    }
}
