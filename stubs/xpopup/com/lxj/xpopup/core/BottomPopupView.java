// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.core;

import android.content.Context;

/** A full-width popup at the bottom of the screen. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }
}
