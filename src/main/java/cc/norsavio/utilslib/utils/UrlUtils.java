/*
 * Parses the query part of a URL into a map of raw, undecoded key and value strings.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    public static Map parseQueryParams(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // The limit of -1 keeps empty trailing pieces, so the URL must contain exactly one "?"
        // followed by a non-empty query; otherwise the result is null.
        String[] split = url.split("\\?", -1);
        if (split == null || split.length != 2 || TextUtils.isEmpty(split[1])) return null;
        String query = split[1];
        String[] params = query.split("&");
        if (params == null || params.length <= 0) return null;
        Map<String, Object> paramMap = new HashMap<>();
        for (String s : params) {
            if (TextUtils.isEmpty(s)) continue;
            // Each pair must split into exactly two parts with a non-empty key. So "x?a=1&b=&c"
            // gives {a=1, b=""}, "a=b=c" is skipped, and a repeated key keeps its last value.
            String[] param = s.split("=", -1);
            if (param == null || param.length != 2 || TextUtils.isEmpty(param[0]))
                continue;
            paramMap.put(param[0], param[1]);
        }
        return paramMap;
    }
}
