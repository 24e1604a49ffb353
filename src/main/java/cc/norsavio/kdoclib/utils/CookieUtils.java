package cc.norsavio.kdoclib.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * Cookies of the web views (the cloud document session cookie wps_sid).
 */
public class CookieUtils {

    /**
     * Sets one cookie for url, which may be a bare host such as "kdocs.cn". With allDomain the
     * cookie is set for the host and its subdomains, otherwise for the host alone.
     */
    public static void setCookie(Context context, String url, String value, boolean allDomain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = value;
        if (allDomain) {
            String host = Uri.parse(url).getHost();
            cookie = value + "; Domain=" + (TextUtils.isEmpty(host) ? url : host);
        }
        cookieManager.setCookie(url, cookie);
        cookieManager.flush();
    }

    /**
     * Reads the value of one cookie sent to url, or "" when there is none.
     */
    public static String getCookie(String url, String name) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return "";
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return "";
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
