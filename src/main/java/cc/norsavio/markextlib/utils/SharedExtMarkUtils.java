/*
 * Reads and writes this library's settings: loading image addresses, the script download address
 * and a version number. All of them are stored in one private SharedPreferences file. Every
 * accessor goes through getPrefs, which caches the preferences object statically.
 */
package cc.norsavio.markextlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description: SP操作
 */
public class SharedExtMarkUtils {

    public static final String PREFS_NAME = "EXTMARK";

    /**
     * Each accessor fills this lazily. The first context passed in opens it, and later calls reuse
     * the same object.
     */
    public static SharedPreferences prefs;

    public static String getLoadingImageUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("loadingImageUrl", "https://static.example/images/loading.gif");
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getUpLoadingImageUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("upLoadingImageUrl", "https://static.example/images/uploading.gif");
    }

    public static int getVersionMob(Context context) {
        prefs = getPrefs(context);
        // When the value has never been set, 10 is returned. handleSaveEvent passes this value
        // when uploading history.
        return prefs.getInt("versionMob", 10);
    }

    public static String getVfsFontsUrl(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("vfsFontsUrl", "https://static.example/fonts/vfs_fonts.js");
    }

    public static void setLoadingImageUrl(Context context, String loadingImageUrl) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loadingImageUrl", loadingImageUrl);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void setUpLoadingImageUrl(Context context, String upLoadingImageUrl) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("upLoadingImageUrl", upLoadingImageUrl);
        editor.commit();
    }

    public static void setVersionMob(Context context, int version) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionMob", version);
        editor.commit();
    }

    public static void setVfsFontsUrl(Context context, String vfsFontsUrl) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vfsFontsUrl", vfsFontsUrl);
        editor.commit();
    }

}
