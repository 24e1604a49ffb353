/*
 * Persists the cloud document settings and session values in one private SharedPreferences file,
 * each under a fixed key, with getters falling back to a default (an empty string, a UrlConfig
 * address or a KdocConfig value) when the key was never written. Every method goes through
 * getPreferences, which caches the preferences object in a static field on first use. Writes use
 * commit(), so they reach disk before returning on the calling thread.
 */
package cc.norsavio.kdoclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.norsavio.kdoclib.config.KdocConfig;
import cc.norsavio.kdoclib.config.UrlConfig;

/**
 * KDocs (WPS) settings from the project config, and the stored access token (JSON).
 */
public class SharedKdoctils {

    /**
     * Every key below lives in this one file; the key strings (such as "appid", "parentid",
     * "maxPage") differ from the method names, and renaming one strands values already stored
     * under the old key.
     */
    public static final String PREFS_NAME = "KDOC";

    /**
     * Filled lazily without locking; concurrent first calls each ask the context for the same
     * named file, which Android hands back as one shared instance per process.
     */
    public static SharedPreferences preferences;

    /**
     * The context is consulted only on the first call; later calls ignore it.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * commit() returns false when the write fails, but the result is dropped here, so callers
     * cannot tell that a save failed.
     */
    public static void setBaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("baseUrl", value).commit();
    }

    /**
     * Until setBaseUrl runs, the default UrlConfig.apiBaseUrl is returned; a stored empty string
     * would be returned as is rather than fall back to it.
     */
    public static String getBaseUrl(Context context) {
        return getPreferences(context).getString("baseUrl", UrlConfig.apiBaseUrl);
    }

    public static void setProject(Context context, String value) {
        getPreferences(context).edit().putString("project", value).commit();
    }

    public static void setAppId(Context context, String value) {
        getPreferences(context).edit().putString("appid", value).commit();
    }

    public static String getAppId(Context context) {
        return getPreferences(context).getString("appid", "");
    }

    public static void setAuthorizeUrl(Context context, String value) {
        getPreferences(context).edit().putString("authorizeUrl", value).commit();
    }

    public static String getAuthorizeUrl(Context context) {
        return getPreferences(context).getString("authorizeUrl", "");
    }

    public static void setRedirectUri(Context context, String value) {
        getPreferences(context).edit().putString("redirectUri", value).commit();
    }

    public static String getRedirectUri(Context context) {
        return getPreferences(context).getString("redirectUri", "");
    }

    public static void setTestingLoginUrl(Context context, String value) {
        getPreferences(context).edit().putString("testingLoginUrl", value).commit();
    }

    public static String getTestingLoginUrl(Context context) {
        return getPreferences(context).getString("testingLoginUrl", "");
    }

    public static void setIntercepts(Context context, String value) {
        getPreferences(context).edit().putString("intercepts", value).commit();
    }

    public static void setAdopts(Context context, String value) {
        getPreferences(context).edit().putString("adopts", value).commit();
    }

    public static void setBackUri(Context context, String value) {
        getPreferences(context).edit().putString("backUri", value).commit();
    }

    public static String getBackUri(Context context) {
        return getPreferences(context).getString("backUri", "");
    }

    public static void setReportUri(Context context, String value) {
        getPreferences(context).edit().putString("reportUri", value).commit();
    }

    public static String getReportUri(Context context) {
        return getPreferences(context).getString("reportUri", "");
    }

    public static void setMeetingUri(Context context, String value) {
        getPreferences(context).edit().putString("meetingUri", value).commit();
    }

    public static void setLoginUri(Context context, String value) {
        getPreferences(context).edit().putString("loginUri", value).commit();
    }

    public static void setLinkUri(Context context, String value) {
        getPreferences(context).edit().putString("linkUri", value).commit();
    }

    public static void setWxLoginUri(Context context, String value) {
        getPreferences(context).edit().putString("wxLoginUri", value).commit();
    }

    public static void setAipptUri(Context context, String value) {
        getPreferences(context).edit().putString("aipptUri", value).commit();
    }

    /**
     * Stored with putInt, so the key holds an int; reading "maxPage" as a string would throw
     * ClassCastException.
     */
    public static void setExportPicMaxPage(Context context, int value) {
        getPreferences(context).edit().putInt("maxPage", value).commit();
    }

    /**
     * Falls back to KdocConfig.defaultLimit when no limit was set.
     */
    public static int getExportPicMaxPage(Context context) {
        return getPreferences(context).getInt("maxPage", KdocConfig.defaultLimit);
    }

    public static void setParentId(Context context, String value) {
        getPreferences(context).edit().putString("parentid", value).commit();
    }

    /**
     * Defaults to the string KdocConfig.zeroValue, not to an empty string, when no parent id was
     * set.
     */
    public static String getParentId(Context context) {
        return getPreferences(context).getString("parentid", KdocConfig.zeroValue);
    }

    public static void setAccessToken(Context context, String value) {
        getPreferences(context).edit().putString("accessToken", value).commit();
    }

    /**
     * An empty result means no token was stored; the value is the JSON text passed to
     * setAccessToken and is not parsed here.
     */
    public static String getAccessToken(Context context) {
        return getPreferences(context).getString("accessToken", "");
    }

    /**
     * The session cookie (wps_sid) of the cloud document account, taken from the web view after
     * login.
     */
    public static void setWpsSid(Context context, String value) {
        getPreferences(context).edit().putString("wpsSid", value).commit();
    }

    public static String getWpsSid(Context context) {
        // Empty until setWpsSid stores the cookie value.
        return getPreferences(context).getString("wpsSid", "");
    }

    /**
     * Address of the account check that answers {"result":"ok"} for a signed-in session: the
     * setting "vipInfoUrl", by default the written address.
     */
    public static String getVipInfoUrl(Context context) {
        return getPreferences(context).getString("vipInfoUrl", UrlConfig.isLoginUrl);
    }

}
