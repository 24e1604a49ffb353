/*
 * Converts dp to pixels by display density and reads the system status bar height.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // A zero id means the system defines no such dimension, so the height falls back to 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
