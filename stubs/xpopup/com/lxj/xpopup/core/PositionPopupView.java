// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * A popup at the top of the screen. Its layout is inflated by the constructor, so subclasses can
 * look up their views in theirs.
 */
public class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
        inflateImplView();
    }
}
