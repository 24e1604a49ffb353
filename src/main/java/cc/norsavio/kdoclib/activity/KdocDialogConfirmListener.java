/*
 * Confirm listener that passes only the owning runnable's action code to the activity's
 * handleDialogAction.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class KdocDialogConfirmListener implements OnConfirmListener {

    public final KdocDialogRunnable owner;

    public KdocDialogConfirmListener(KdocDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        KdocDialogRunnable r = owner;
        r.activity.handleDialogAction(r.action);
    }
}
