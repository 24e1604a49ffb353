/*
 * Cancel listener that forwards the owning runnable's action code and resultText to the activity's
 * onDialogCancel.
 */
package cc.norsavio.kdoclib.activity;

import com.lxj.xpopup.interfaces.OnCancelListener;

class KdocDialogCancelListener implements OnCancelListener {

    public final KdocDialogRunnable owner;

    public KdocDialogCancelListener(KdocDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        KdocDialogRunnable r = owner;
        r.activity.onDialogCancel(r.action, r.resultText);
    }
}
