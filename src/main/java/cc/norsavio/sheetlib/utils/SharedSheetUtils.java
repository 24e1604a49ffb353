/*
 * Stores two values in the private SharedPreferences file named "SHEET": a string under
 * "sheetJsCode", defaulting to SheetConfig.SHEET_JS_PATH, and an int under "softHeight",
 * defaulting to 800. Every accessor goes through getPreferences, which opens the file once and
 * caches it in a static field.
 */
package cc.norsavio.sheetlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.norsavio.sheetlib.config.SheetConfig;

public class SharedSheetUtils {
    public static SharedPreferences preferences;

    public static final String PREFS_NAME = "SHEET";

    /**
     * The Context of the first call opens the file. Later calls reuse the cached instance and
     * ignore their own context.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getSheetJsCode(Context context) {
        preferences = getPreferences(context);
        return preferences.getString("sheetJsCode", SheetConfig.SHEET_JS_PATH);
    }

    public static void setSheetJsCode(Context context, String sheetJsCode) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sheetJsCode", sheetJsCode);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static Integer getSoftHeight(Context context) {
        preferences = getPreferences(context);
        return preferences.getInt("softHeight", 800);
    }

    public static void setSoftHeight(Context context, int softHeight) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("softHeight", softHeight);
        editor.commit();
    }
}
