/*
 * Builds the common request headers: a platform tag, the current time in seconds, and a state
 * value that a native helper computes from the package name and that same timestamp.
 */
package cn.cytara.word.utils;

import android.content.Context;

import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 头部工具
 *
 */
public class HeaderUtils {

    /**
     * 系统头部
     */
    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String timestamp = TimeUtils.currentTimeSeconds() + "";
        headers.put("sys", "android");
        headers.put("timestamp", timestamp);
        // The state is derived from the exact timestamp string sent in its own header, so the two
        // must come from one value.
        headers.put("state", NativeUtils.getAppState(context.getPackageName(), timestamp));
        return headers;
    }
}
