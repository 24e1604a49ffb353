/*
 * Reads and writes object-storage settings in one private SharedPreferences file named OBS: base
 * URLs, image styles, moderation categories and confidence, and per-provider tokens. Every
 * accessor goes through getPreferences, which opens the file once and caches it in a static field.
 * Setters use commit, so each write reaches disk before the call returns. Getters fall back to an
 * ObsConfig URL or an empty string when nothing is stored.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.norsavio.obslib.config.ObsConfig;

/**
 * Object-storage settings from the project config, and the STS tokens per provider and bucket type.
 */
public class SharedObsUtils {

    public static final String PREFS_NAME = "OBS";

    /**
     * Opened on first use; later calls reuse it whatever Context they pass.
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
        // Uses the same ObsConfig.DATA_URL default as getDataBaseUrl, so both return the same
        // value until one of them is set.
        return getPreferences(context).getString("baseUrl", ObsConfig.DATA_URL);
    }

    public static void setDataBaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("dataBaseUrl", value).commit();
    }

    public static String getDataBaseUrl(Context context) {
        return getPreferences(context).getString("dataBaseUrl", ObsConfig.DATA_URL);
    }

    public static void setImgBase64BaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("imgBase64BaseUrl", value).commit();
    }

    public static void setBackupsBaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("backupsBaseUrl", value).commit();
    }

    public static String getBackupsBaseUrl(Context context) {
        return getPreferences(context).getString("backupsBaseUrl", ObsConfig.BACKUP_DATA_URL);
    }

    public static void setHistoryBaseUrl(Context context, String value) {
        getPreferences(context).edit().putString("historyBaseUrl", value).commit();
    }

    public static String getHistoryBaseUrl(Context context) {
        return getPreferences(context).getString("historyBaseUrl", ObsConfig.HISTORICAL_DATA_URL);
    }

    public static void setAliOssImgStyle(Context context, String value) {
        getPreferences(context).edit().putString("aliOssImgStyle", value).commit();
    }

    public static void setVioOssImgStyle(Context context, String value) {
        getPreferences(context).edit().putString("vioOssImgStyle", value).commit();
    }

    public static void setModerationCategories(Context context, String value) {
        getPreferences(context).edit().putString("moderationCategories", value).commit();
    }

    public static String getModerationCategories(Context context) {
        // Returns an empty string, not null, when no categories were stored.
        return getPreferences(context).getString("moderationCategories", "");
    }

    public static void setModerationConfidence(Context context, float value) {
        getPreferences(context).edit().putFloat("moderationConfidence", value).commit();
    }

    /**
     * The stored (encrypted) STS token of a provider ("aliyun" or "huawei") for one bucket type.
     */
    public static void setToken(Context context, String provider, String token, String type) {
        // The key is the provider, an underscore, then the type: provider "aliyun" with type
        // "history" gives "aliyun_history". Each pair gets its own slot, and a second call for the
        // same pair overwrites the first.
        getPreferences(context).edit().putString(provider + "_" + type, token).commit();
    }

    /**
     * Returns an empty string when no token is stored for the pair.
     */
    public static String getToken(Context context, String provider, String type) {
        return getPreferences(context).getString(provider + "_" + type, "");
    }

}
