// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

public class XPopupUtils {

    public static int dp2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width of the area the app draws in. */
    public static int getAppWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the window's visible display area. */
    public static int getWindowHeight(Context context) {
        return displaySize(context, false).y;
    }

    /** Full screen size, status and navigation bars included. */
    public static int getScreenWidth(Context context) {
        return displaySize(context, true).x;
    }

    public static int getScreenHeight(Context context) {
        return displaySize(context, true).y;
    }

    private static Point displaySize(Context context, boolean real) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (real) wm.getDefaultDisplay().getRealSize(point); else wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /** The status bar height of the window's screen (the system value). */
    public static int getStatusBarHeight(Window window) {
        return getStatusBarHeight();
    }
}
