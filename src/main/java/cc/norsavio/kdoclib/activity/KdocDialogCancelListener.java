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
        BaseKdocActivity.handleDialogResult(r.activity, r.action, r.resultText);
    }
}
