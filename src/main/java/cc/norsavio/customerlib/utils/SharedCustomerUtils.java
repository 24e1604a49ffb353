/*
 * Keeps customer-service settings and an unread-message count in one private SharedPreferences
 * file named CUSTOMER, with a setter and a getter per key. Every access goes through
 * getPreferences, which opens the file once and caches it in a static field, so later calls ignore
 * the Context they pass. Setters call commit, which writes synchronously on the calling thread,
 * and its boolean result is dropped. Getters fall back to a built-in default, an empty string or 0
 * when a key was never set.
 */
package cc.norsavio.customerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service settings from the project config, and the unread message count.
 */
public class SharedCustomerUtils {

    public static final String PREFS_NAME = "CUSTOMER";

    /**
     * getPreferences assigns this only while it is null; until then it stays null.
     */
    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setBaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("baseUrl", value).commit();
    }

    public static String getBaseUrl(Context context) {
        return getPreferences(context).getString("baseUrl", "http://api.comm.config.apivendor.example/");
    }

    public static void setCustomerUrl(Context context, String value) {
        getPreferences(context).edit().putString("customerUrl", value).commit();
    }

    public static String getCustomerUrl(Context context) {
        return getPreferences(context).getString("customerUrl", "http://m.comm.example/m/customer.html");
    }

    public static void setCustomerMsgUrl(Context context, String value) {
        // Stored key strings differ from the method names (cmsgUrl, qyUrl, customerlogoUrl), so
        // renaming a key orphans the values already saved under the old one.
        getPreferences(context).edit().putString("cmsgUrl", value).commit();
    }

    public static String getCustomerMsgUrl(Context context) {
        return getPreferences(context).getString("cmsgUrl", "");
    }

    public static void setCustomerLogoUrl(Context context, String value) {
        getPreferences(context).edit().putString("customerlogoUrl", value).commit();
    }

    public static String getCustomerLogoUrl(Context context) {
        return getPreferences(context).getString("customerlogoUrl", "http://m.comm.example/m/images/customer-logo.png");
    }

    public static void setWxCustomerUrl(Context context, String value) {
        getPreferences(context).edit().putString("wxCustomerUrl", value).commit();
    }

    public static String getWxCustomerUrl(Context context) {
        return getPreferences(context).getString("wxCustomerUrl", "");
    }

    public static void setQiyuUrl(Context context, String value) {
        getPreferences(context).edit().putString("qyUrl", value).commit();
    }

    public static String getQiyuUrl(Context context) {
        return getPreferences(context).getString("qyUrl", "");
    }

    public static void setDownFormats(Context context, String value) {
        getPreferences(context).edit().putString("downFormats", value).commit();
    }

    /**
     * File suffixes (upper case, with the dot) that pages hand to another app instead of opening.
     */
    public static List<String> getDownFormats(Context context) {
        // The value is kept as a JSON array string: for example, ["PDF" with a leading dot, "DOC"
        // with a leading dot] parses to a two-element list.
        String value = getPreferences(context).getString("downFormats", "");
        List<String> formats = TextUtils.isEmpty(value) ? null : new Gson().fromJson(value, new TypeToken<List<String>>() {
        }.getType());
        // An empty stored value skips Gson, and a JSON null also parses to null, so both return a
        // new empty list; malformed JSON makes Gson throw instead.
        return formats == null ? new ArrayList<>() : formats;
    }

    public static void setUnreadMsgNum(Context context, int value) {
        getPreferences(context).edit().putInt("unreadMsgNum", value).commit();
    }

    public static int getUnreadMsgNum(Context context) {
        // Reads 0 until a count has been stored.
        return getPreferences(context).getInt("unreadMsgNum", 0);
    }

}
