/*
 * Reads and clears values in the private preferences file named by preferencesName. The
 * SharedPreferences object is cached in a static field, which getPreferences fills on first use
 * and every other method reuses.
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedOldUtils {

    public static SharedPreferences preferences = null;

    public static final String preferencesName = "XLSX";

    public static boolean isAgreementAccepted(Context context) {
        preferences = getPreferences(context);
        // Returns false when the flag has never been stored.
        return preferences.getBoolean("agreement", false);
    }

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getUserInfo(Context context) {
        preferences = getPreferences(context);
        return preferences.getString("userInfo", null);
    }

    public static void clearUserInfo(Context context) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("userInfo");
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
    }
}
