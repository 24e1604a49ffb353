/*
 * Restores XPopup's global primary color after a confirm popup closes, undoing the color that
 * ConfirmPopupRunnable set before showing it.
 */
package cc.norsavio.markextlib.activity;

import android.graphics.Color;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

class PopupCallback extends SimpleCallback {

    public final ConfirmPopupRunnable runnable;

    public PopupCallback(ConfirmPopupRunnable r) {
        this.runnable = r;
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        super.onDismiss(popupView);
        // Without this reset, every later popup would keep the error popup's color.
        XPopup.setPrimaryColor(Color.parseColor("#282828"));
    }
}
