/*
 * Popup callback for the confirm dialog built by KdocDialogRunnable. On dismiss, it sets XPopup's
 * global primary colour back to #282828, replacing the bgColor that the runnable set before
 * showing.
 */
package cc.norsavio.kdoclib.activity;

import android.graphics.Color;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

class KdocDialogCallback extends SimpleCallback {

    public final KdocDialogRunnable owner;

    public KdocDialogCallback(KdocDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        super.onDismiss(popupView);
        XPopup.setPrimaryColor(Color.parseColor("#282828"));
    }
}
