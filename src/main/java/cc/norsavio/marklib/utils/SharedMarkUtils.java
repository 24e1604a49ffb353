/*
 * Persists two settings, a script code string and a soft keyboard height, in one private
 * SharedPreferences file, and each getter falls back to a default when nothing was stored. Every
 * method goes through getPreferences, which caches the instance in a static field.
 */
package cc.norsavio.marklib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.norsavio.marklib.config.MarkConfig;

/**
 * SharedPreferences工具类
 *
 */
public class SharedMarkUtils {

    /**
     * Set from the first Context seen; later calls reuse it whatever Context they pass.
     */
    public static SharedPreferences preferences;

    public static final String PREFS_NAME = "MARK"; // 默认SharedPreferences控制字段

    /**
     * 设置Mark JS Code
     *
     * @param context
     * @param markJsCode
     */
    public static void setMarkJsCode(Context context, String markJsCode) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("markJsCode", markJsCode);
        // commit writes synchronously and its boolean result is ignored, so a failed write goes
        // unnoticed.
        editor.commit();
    }

    /**
     * 获取Mark的JS Code
     *
     * @param context
     * @return
     */
    public static String getMarkJsCode(Context context) {
        preferences = getPreferences(context);
        return preferences.getString("markJsCode", MarkConfig.DEFAULT_JS_PATH);
    }

    /**
     * 获取问文档的preferences
     *
     * @param context 上下文对象
     * @return SharedPreferences
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 设置键盘高度
     *
     * @param context
     * @param height
     */
    public static void setSoftHeight(Context context, int height) {
        preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("softHeight", height);
        editor.commit();
    }

    /**
     * 获取键盘高度
     *
     * @param context
     */
    public static Integer getSoftHeight(Context context) {
        preferences = getPreferences(context);
        // Returns 800 until setSoftHeight has stored a value.
        return preferences.getInt("softHeight", 800);
    }
}
