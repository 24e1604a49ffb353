/*
 * Reads and writes three settings in the private EXTSHEET SharedPreferences file: the loading
 * image URL, the upload loading image URL, and versionMob. The SharedPreferences object is fetched
 * once and kept in a static field. Each getter returns a default when its key is absent. Each
 * setter uses commit, which writes synchronously, so the value is stored before the setter
 * returns.
 */
package cc.norsavio.sheetextlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.norsavio.sheetextlib.config.UrlConfig;

/**
 * 功能：共享配置工具类
 * ----------------------------------------
 */
public class SharedExtSheetUtils {

    public static final String PREFS_NAME = "EXTSHEET";
    /**
     * Fetched with the context of the first call. Later contexts are only used while this is null.
     */
    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 获取文件上传时的 loading url
     */
    public static String getUpLoadingImageUrl(Context context) {
        return getPreferences(context).getString("upLoadingImageUrl", UrlConfig.upLoadingImageUrl);
    }

    /**
     * 设置文件上传时的 loading url
     */
    public static void setUpLoadingImageUrl(Context context, String upLoadingImageUrl) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("upLoadingImageUrl", upLoadingImageUrl);
        // commit blocks until the write finishes. Its success flag is not passed back to the
        // caller.
        editor.commit();
    }

    /**
     * 获取资源加载时的 loading url
     */
    public static String getLoadingImageUrl(Context context) {
        return getPreferences(context).getString("loadingImageUrl", UrlConfig.loadingImageUrl);
    }

    /**
     * 设置资源加载时的 loading url
     */
    public static void setLoadingImageUrl(Context context, String loadingImageUrl) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("loadingImageUrl", loadingImageUrl);
        editor.commit();
    }

    /**
     * 获取 versionMob 配置，默认 10
     */
    public static int getVersionMob(Context context) {
        // SheetDataHandleUtils reads this value when it uploads history records.
        return getPreferences(context).getInt("versionMob", 10);
    }

    /**
     * 设置 versionMob 配置
     */
    public static void setVersionMob(Context context, int versionMob) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("versionMob", versionMob);
        editor.commit();
    }
}
