/*
 * Stores and reads the slide font list and a version number in one private preferences file. Every
 * accessor goes through getPrefs, which opens that file once and caches it in the static prefs
 * field. The font list is kept as a JSON string array.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.norsavio.slideextlib.config.FontConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * sharedPreferences 扩展工具类（幻灯片）
 */
public class SharedExtSlideUtils {
    public static final String PREFS_NAME = "EXTSLIDE";

    /**
     * This field is shared by all accessors. After the first getPrefs call, later Context
     * arguments are not used to open the file.
     */
    public static SharedPreferences prefs;

    /**
     * 获取字体列表
     *
     * @param context 上下文
     * @return 字体列表
     */
    public static List<String> getFonts(Context context) {
        List<String> list;
        prefs = getPrefs(context);
        String result = prefs.getString("fonts", "");
        if (!TextUtils.isEmpty(result)) {
            // A stored value must be a JSON array of strings; other JSON makes Gson throw.
            list = new Gson().fromJson(result, new TypeToken<List<String>>(){}.getType());
        } else {
            // With nothing stored, the FontConfig.fontUrls list object itself is returned, so
            // callers that change it change the default.
            list = FontConfig.fontUrls;
        }
        return list;
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersion(Context context) {
        prefs = getPrefs(context);
        // Defaults to 10 when no version has been stored.
        return prefs.getInt("versionMob", 10);
    }

    /**
     * 缓存字体列表
     *
     * @param context 上下文
     * @param fontStr 字体列表
     */
    public static void setFonts(Context context, String fontStr) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // fontStr is stored as given, without checking it is valid JSON.
        editor.putString("fonts", fontStr);
        // commit writes synchronously, and its success result is not checked.
        editor.commit();
    }

    /**
     * 缓存版本号
     *
     * @param context 上下文
     * @param version 版本号
     */
    public static void setVersion(Context context, int version) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionMob", version);
        editor.commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
