// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onCreated(BasePopupView popupView);
    void beforeShow(BasePopupView popupView);
    void onShow(BasePopupView popupView);
    void onDismiss(BasePopupView popupView);
    void beforeDismiss(BasePopupView popupView);
    /** Returns true when the back press is handled here and the popup should stay. */
    boolean onBackPressed(BasePopupView popupView);
    void onKeyBoardStateChanged(BasePopupView popupView, int height);
    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);
}
