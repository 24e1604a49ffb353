/*
 * Sets the colour of the status and navigation bars of an activity's window from a colour string,
 * and can also switch the status bar icon appearance. Both methods parse the same string twice and
 * apply it to both bars.
 */
package cc.norsavio.utilslib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class NavigationStatusUtils {

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
     * missing "#"; the flag is needed for the window to draw the bar backgrounds at all.
     */
    public static void setBarsColor(Activity activity, String color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setNavigationBarColor(Color.parseColor(color));
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }

    public static void setBarsColorAndIconStyle(Activity activity, String color, Boolean lightIcons) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setNavigationBarColor(Color.parseColor(color));
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Only the status bar appearance changes. Passing true requests light-appearance bars,
        // which the platform draws with dark icons; a null Boolean would throw when unboxed.
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(lightIcons);
        }
    }
}
