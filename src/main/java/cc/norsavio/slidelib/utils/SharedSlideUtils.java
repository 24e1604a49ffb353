/*
 * Stores one integer under the key "softHeight" in the private preferences file "SLIDE", and
 * returns 800 when nothing was stored. The SharedPreferences instance is fetched on first use and
 * kept in a static field that every later call reuses.
 */
package cc.norsavio.slidelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 软件盘高度工具类
 */
public class SharedSlideUtils {
    public static SharedPreferences prefs;
    public final static String PREF_NAME = "SLIDE";

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /*
        软件盘高度默认800
     */
    public static int getSoftHeight(Context context) {
        prefs = getPrefs(context);
        return prefs.getInt("softHeight", 800);
    }

    public static void setSoftHeight(Context context, int value) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("softHeight", value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
