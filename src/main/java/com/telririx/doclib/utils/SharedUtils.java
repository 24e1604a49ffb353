/*
 * Keeps the app's settings, server addresses, image-suffix strings, login tokens, consent flags
 * and counters in one private SharedPreferences file named by PROJECT, mostly through paired
 * static setters and getters that share a key string. Every accessor gets that file from the
 * Context it is passed and stores it in the shared static field. It then either writes one value
 * through an editor and commit, or reads one value with a default. Many string getters fall back
 * to a built-in constant both when the key is missing and when the stored value is empty. A few
 * keys hold JSON written or parsed with Gson, and a few methods take their key from the caller, so
 * those keys live in the same file as the fixed ones.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.StringUtils;
import cc.norsavio.kdoclib.config.UrlConfig;
import com.telririx.doclib.bean.OcrTokenBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no instance state, so callers use the class directly and every
 * method needs a Context to reach the file.
 */
public class SharedUtils {
    /**
     * Name of the preferences file that every accessor opens. Values stored under an earlier name
     * would no longer be read if this changed.
     */
    private static final String PROJECT = "XLSX";
    private static final String BASE_URL = "https://api.service-a.example/";
    /**
     * Defaults returned by the list and detail suffix getters when their key is missing or holds
     * an empty string.
     */
    private static final String XLSX_LISTS_SUFFIX = "?imageView2/2/w/450";
    private static final String PPTX_LISYS_SUFFIX = "?imageMogr2/thumbnail/450x/crop/x900";
    private static final String DOCX_LISYS_SUFFIX = "?imageMogr2/thumbnail/450x/crop/x675";
    private static final String PPTX_DETAILS_SUFFIX = "?imageMogr2/thumbnail/750x";
    public static final String PPTX_VIDEO_SUFFIX = "?imageMogr2/thumbnail/800x/crop/x450";
    private static final String REDIS_BASE_URL = "https://api.redis.service-b.example/";
    /**
     * Starting free count returned by getOcrFreeNum until a lower value is stored. Because
     * setOcrFreeNum only ever lowers the stored number, no value written through it can reach 3 or
     * more.
     */
    public static final int FREEOCRNUM = 3;
    private static final String WPS_ISLOGIN_URL = "https://account.kdocs.cn/api/v3/islogin";

    //wps重定向地址
    private static final String WPS_REDIRECT_URL = "https://m.service-c.example/pages/kauthorize/kauthorize";

    /**
     * Handle shared by every accessor and reassigned by almost all of them on each call. All
     * assignments use the same name and MODE_PRIVATE, so whichever method last set it, it refers
     * to the same file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Fills the static field only on the first call and ignores the given context afterwards. Only
     * getVersion, setSoftHeight and getSoftHeight go through this helper; every other method opens
     * the file directly.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    //是否七牛云
    public static void setQiniu(Context mContext, int isQiniu) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isQiniu", isQiniu);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. Here and in every other setter that result is dropped, so a failed write goes
        // unreported.
        editor.commit();
    }

    public static int getQiniu(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Yields 1 until setQiniu has stored a value, so a fresh install reads as 1.
        int isQiniu = sharedPreferences.getInt("isQiniu", 1);
        return isQiniu;
    }

    public static void setCould(Context mContext, int isCould) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isCould", isCould);
        editor.commit();
    }

    public static int getCould(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Same pattern as getQiniu: the default is 1 when the key has never been written.
        int isCould = sharedPreferences.getInt("isCould", 1);
        return isCould;
    }

    public static void setVersion(Context mContext, int version) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("verCode", version);
        editor.commit();
    }

    public static int getVersion(Context mContext) {
        sharedPreferences = getSharedPreferences(mContext);
        // Returns 236 when no version has been stored yet.
        int version = sharedPreferences.getInt("verCode", 236);
        return version;
    }

    public static void setSoftHeight(Context mContext, int softHeight) {
        sharedPreferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight", softHeight);
        editor.commit();
    }

    public static Integer getSoftHeight(Context mContext) {
        sharedPreferences = getSharedPreferences(mContext);
        // Read as an int with a default of 600 and returned auto-boxed as Integer, so the result
        // is never null.
        int softHeight = sharedPreferences.getInt("softHeight", 600);
        return softHeight;
    }

    //user信息
    public static void setUserInfo(Context mContext, String userInfo) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userInfo", userInfo);
        editor.commit();
    }

    public static String getUserInfo(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null until setUserInfo has stored something, so callers must handle a missing
        // user.
        String userInfo = sharedPreferences.getString("userInfo", null);
        return userInfo;
    }

    //设置baseurl
    public static void setBaseUrl(Context mContext, String baseUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // On Android, putting a null string removes the key, so setBaseUrl(ctx, null) makes the
        // getter fall back to BASE_URL again.
        editor.putString("baseUrl", baseUrl);
        editor.commit();
    }

    //获取baseurl
    public static String getBaseUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String baseUrl = sharedPreferences.getString("baseUrl", BASE_URL);
        // Falls back in two places. getString supplies BASE_URL when the key is absent, and the
        // ternary replaces a stored empty string, so after setBaseUrl(ctx, "") this still returns
        // BASE_URL.
        return StringUtils.isEmpty(baseUrl) ? BASE_URL : baseUrl;
    }

    //表格列表页后缀
    public static void setXlsxListsSuffix(Context mContext, String xlsxListsSuffix) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("xlsxListsSuffix", xlsxListsSuffix);
        editor.commit();
    }

    public static String getXlsxListsSuffix(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String xlsxListsSuffix = sharedPreferences.getString("xlsxListsSuffix", XLSX_LISTS_SUFFIX);
        return StringUtils.isEmpty(xlsxListsSuffix) ? XLSX_LISTS_SUFFIX : xlsxListsSuffix;
    }

    //幻灯片列表页后缀
    public static void setPptxListsSuffix(Context mContext, String pptxListsSuffix) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pptxListsSuffix", pptxListsSuffix);
        editor.commit();
    }

    public static String getPptxListsSuffix(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String pptxListsSuffix = sharedPreferences.getString("pptxListsSuffix", PPTX_LISYS_SUFFIX);
        return StringUtils.isEmpty(pptxListsSuffix) ? PPTX_LISYS_SUFFIX : pptxListsSuffix;
    }

    //幻灯片详情页后缀
    public static void setPptxDetailsSuffix(Context mContext, String pptxDetailsSuffix) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pptxDetailsSuffix", pptxDetailsSuffix);
        editor.commit();
    }

    /**
     * The docxListsSuffix key read here is written by setDocxDetailsSuffix, the only method in
     * this class that stores it.
     */
    public static String getDocxListsSuffix(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String docxListsSuffix = sharedPreferences.getString("docxListsSuffix", DOCX_LISYS_SUFFIX);
        return StringUtils.isEmpty(docxListsSuffix) ? DOCX_LISYS_SUFFIX : docxListsSuffix;
    }

    public static void setDocxDetailsSuffix(Context mContext, String docxListsSuffix) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("docxListsSuffix", docxListsSuffix);
        editor.commit();
    }

    /**
     * Paired with setPptxDetailsSuffix, which stores the pptxDetailsSuffix key. An empty stored
     * value falls back to PPTX_DETAILS_SUFFIX.
     */
    public static String getPptxDetailsSuffix(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String pptxDetailsSuffix = sharedPreferences.getString("pptxDetailsSuffix", PPTX_DETAILS_SUFFIX);
        return StringUtils.isEmpty(pptxDetailsSuffix) ? PPTX_DETAILS_SUFFIX : pptxDetailsSuffix;
    }

    //记录时间间隔
    public static void setPeriodStamp(Context mContext, long periodStamp) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("periodStamp", periodStamp);
        editor.commit();
    }

    public static long getPeriodStamp(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // 0 means no interval has been recorded yet.
        long periodStamp = sharedPreferences.getLong("periodStamp", 0);
        return periodStamp;
    }

    //存储支付方式
    public static void setPayWay(Context mContext, int payWay) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the int 1 is stored as true. For example, 1 gives true, while 0, 2 or -1 all give
        // false, so the distinction between non-1 values is lost.
        editor.putBoolean("payWay", payWay == 1);
        editor.commit();
    }

    /**
     * getBoolean returns a primitive that is auto-boxed, so this Boolean is never null. It is
     * false until setPayWay(ctx, 1) has been called.
     */
    public static Boolean getPayWay(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        Boolean payWay = sharedPreferences.getBoolean("payWay", false);
        return payWay;
    }

    //存储rootId
    public static void setRootID(Context mContext, long rootID) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("rootId", rootID);
        editor.commit();
    }

    public static long getRootID(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns 0 when no root id has been stored.
        long baseUrl = sharedPreferences.getLong("rootId", 0);
        return baseUrl;
    }

    //设置redisBaseURL
    public static void setRedisBaseUrl(Context mContext, String redisBaseUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("redisBaseUrl", redisBaseUrl);
        editor.commit();
    }

    //获取redisBaseURL
    public static String getRedisBaseUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String redisBaseUrl = sharedPreferences.getString("redisBaseUrl", REDIS_BASE_URL);
        // Uses the same two-step fallback as getBaseUrl, with REDIS_BASE_URL as the default.
        return StringUtils.isEmpty(redisBaseUrl) ? REDIS_BASE_URL : redisBaseUrl;
    }


    //微信支付地址
    public static void setWxPayUrl(Context mContext, String wxPayUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxPayUrl", wxPayUrl);
        editor.commit();
    }

    public static String getWxPayUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default address appears twice as a literal, once for a missing key and once for an
        // empty value, so changing it means editing both.
        String wxPayUrl = sharedPreferences.getString("wxPayUrl", "http://m.comm.service-d.example/m/wxpay.html");
        return StringUtils.isEmpty(wxPayUrl) ? "http://m.comm.service-d.example/m/wxpay.html" : wxPayUrl;
    }

    //js加载字体
    public static void setJsFontUrl(Context mContext, String jsFontUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jsFontUrl", jsFontUrl);
        editor.commit();
    }

    public static String getJsFontUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String jsFontUrl = sharedPreferences.getString("jsFontUrl", "https://code.bdstatic.com/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js");
        // As in getWxPayUrl, the literal fallback is repeated for the missing and the empty case.
        return StringUtils.isEmpty(jsFontUrl) ? "https://code.bdstatic.com/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js" : jsFontUrl;
    }

    // 客服在线状态地址; the code wrote this host out in full, kept here as the default
    public static String getCustomerOnlineBaseUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // No method in this class writes customerOnlineBaseUrl, so unless other code stores that
        // key, this returns the literal default.
        String url = sharedPreferences.getString("customerOnlineBaseUrl", "https://api.comm.config.apivendor.example/");
        return StringUtils.isEmpty(url) ? "https://api.comm.config.apivendor.example/" : url;
    }

    //ocr地址
    public static void setOcrBaseUrl(Context mContext, String ocrBaseUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ocrBaseUrl", ocrBaseUrl);
        editor.commit();
    }

    public static String getOcrBaseUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Both fallbacks use this literal rather than BASE_URL, so changing BASE_URL does not
        // change the OCR default.
        String ocrBaseUrl = sharedPreferences.getString("ocrBaseUrl", "http://api.service-a.example/");
        return StringUtils.isEmpty(ocrBaseUrl) ? "http://api.service-a.example/" : ocrBaseUrl;
    }

    //设置wps Xlsx文件名
    public static void setWpsXlsxName(Context mContext, String xlsxName) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_xlsx_name", xlsxName);
        editor.commit();
    }

    public static String getWpsXlsxName(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null when unset, and unlike the address getters it returns an empty stored
        // string as it is.
        String xlsxName = sharedPreferences.getString("wps_xlsx_name", null);
        return xlsxName;
    }

    //设置wps Docx文件名
    public static void setWpsDocxName(Context mContext, String docxName) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_docx_name", docxName);
        editor.commit();
    }

    public static String getWpsDocxName(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String docxName = sharedPreferences.getString("wps_docx_name", null);
        return docxName;
    }

    //设置wps Pptx文件名
    public static void setWpsPptxName(Context mContext, String pptxName) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_pptx_name", pptxName);
        editor.commit();
    }

    public static String getWpsPptxName(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String pptxName = sharedPreferences.getString("wps_pptx_name", null);
        return pptxName;
    }

    //设置wps sid
    public static void setWpsSid(Context mContext, String sid) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_sid", sid);
        editor.commit();
    }

    public static String getWpsSid(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns null when no value is stored. The value is kept as a plain string in the private
        // preferences file.
        String sid = sharedPreferences.getString("wps_sid", null);
        return sid;
    }

    //设置wps是否登陆接口
    public static void setWpsIsLoginUrl(Context mContext, String wpsIsLoginUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_islogin_url", wpsIsLoginUrl);
        editor.commit();
    }

    public static String getWpsIsLoginUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String wpsIsLoginUrl = sharedPreferences.getString("wps_islogin_url", WPS_ISLOGIN_URL);
        // Falls back to WPS_ISLOGIN_URL both when the key is missing and when it holds an empty
        // string.
        return StringUtils.isEmpty(wpsIsLoginUrl) ? WPS_ISLOGIN_URL : wpsIsLoginUrl;
    }

    //设置wps refresh_token
    public static void setWpsRefreshToken(Context mContext, String refreshToken) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_refresh_token", refreshToken);
        editor.commit();
    }

    public static String getWpsRefreshToken(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String refreshToken = sharedPreferences.getString("wps_refresh_token", null);
        // Returns null when no refresh token has been stored, which callers can use to detect a
        // missing login.
        return refreshToken;
    }

    //设置wps access_token
    public static void setWpsAccessToken(Context mContext, String accessToken) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_access_token", accessToken);
        editor.commit();
    }

    public static String getWpsAccessToken(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String wpsAccessToken = sharedPreferences.getString("wps_access_token", null);
        // Returns null until setWpsAccessToken has stored a value.
        return wpsAccessToken;
    }

    //设置wps项目id
    public static void setWpsAppId(Context mContext, String appiId) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wps_appid", appiId);
        editor.commit();
    }

    public static String getWpsAppId(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String appId = sharedPreferences.getString("wps_appid", "YOUR_WPS_APP_ID");
        // A missing or empty app id both yield the literal default, so this method never returns
        // null or "".
        return StringUtils.isEmpty(appId) ? "YOUR_WPS_APP_ID" : appId;
    }

    //wps重定向地址
    public static void setWpsRedirectUrl(Context mContext, String wpsRedirectUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wpsRedirectUrl", wpsRedirectUrl);
        editor.commit();
    }

    public static String getWpsRedirectUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String wpsRedirectUrl = sharedPreferences.getString("wpsRedirectUrl", WPS_REDIRECT_URL);
        // Falls back to WPS_REDIRECT_URL in both the missing and the empty case.
        return StringUtils.isEmpty(wpsRedirectUrl) ? WPS_REDIRECT_URL : wpsRedirectUrl;
    }

    //wps授权地址: a format taking the app id and the redirect address, as the written KDocs one
    public static String getWpsAuthorizeUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default is read from UrlConfig.oauthAuthorizeUrl on each call. No method in this
        // class stores the wpsAuthorizeUrl key.
        String wpsAuthorizeUrl = sharedPreferences.getString("wpsAuthorizeUrl", UrlConfig.oauthAuthorizeUrl);
        return StringUtils.isEmpty(wpsAuthorizeUrl) ? UrlConfig.oauthAuthorizeUrl : wpsAuthorizeUrl;
    }

    public static void setMpID(Context mContext, String mpId) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mpId", mpId);
        editor.commit();
    }

    public static String getMpID(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Unlike getWpsAppId, there is no empty-string check here, so a stored "" is returned as
        // "" and only a missing key yields the literal default.
        String mpId = sharedPreferences.getString("mpId", "YOUR_MP_ID");
        return mpId;
    }

    //是否同意 用户协议和隐私政策
    public static void setAgreement(Context mContext, boolean agreement) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreement", agreement);
        editor.commit();
    }

    public static boolean getAgreement(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        boolean agreement = sharedPreferences.getBoolean("agreement", false);
        return agreement;
    }

    //存储权限标识 permissionName为权限名
    public static void setPermission(Context mContext, String permissionName, boolean permission) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the permission name with a prefix. For example, permissionName "CAMERA" is
        // stored under "permission_CAMERA", so names cannot collide with the other fixed keys
        // unless those start with "permission_".
        editor.putBoolean("permission_" + permissionName, permission);
        editor.commit();
    }

    public static boolean getPermission(Context mContext, String permissionName) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // A permission that was never recorded reads as false.
        boolean permission = sharedPreferences.getBoolean("permission_" + permissionName, false);
        return permission;
    }


    //是否显示vip 提示
    public static void setVipTips(Context mContext, boolean vipTips) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("vipTips", vipTips);
        editor.commit();
    }

    public static boolean getVipTips(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Defaults to false, so the tip flag is off until it is explicitly set.
        boolean vipTips = sharedPreferences.getBoolean("vipTips", false);
        return vipTips;
    }

    //设置是否切换wps账号
    public static void setWpsSwitchAccount(Context mContext, boolean switchAccount) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("wps_switch_account", switchAccount);
        editor.commit();
    }

    public static boolean getWpsSwitchAccount(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Reads false until setWpsSwitchAccount(ctx, true) is called.
        boolean switchAccount = sharedPreferences.getBoolean("wps_switch_account", false);
        return switchAccount;
    }

    //设置用户同步状态
    public static void setUserSyncStatus(Context mContext, String key, boolean status) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The caller's key goes straight into the shared file. If the same key already holds a
        // non-boolean value, getBoolean on it throws ClassCastException, so callers must keep
        // these keys apart from the fixed ones.
        editor.putBoolean(key, status);
        editor.commit();
    }

    public static boolean getUserSyncStatus(Context mContext, String key) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // An unknown key reads as false.
        boolean status = sharedPreferences.getBoolean(key, false);
        return status;
    }

    //是否同意使用说明
    public static void setAgreeUse(Context mContext, boolean agreeUse) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreeUse", agreeUse);
        editor.commit();
    }

    public static boolean getAgreeUse(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Defaults to false, so usage terms count as not accepted until stored.
        boolean agreeUse = sharedPreferences.getBoolean("agreeUse", false);
        return agreeUse;
    }

    /**
     * 日志报告
     */
    public static void setCrashReport(Context mContext, boolean crashReport) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("CrashReport", crashReport);
        editor.commit();
    }

    public static boolean getCrashReport(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Crash reporting reads as disabled until setCrashReport(ctx, true) is stored.
        boolean crashReport = sharedPreferences.getBoolean("CrashReport", false);
        return crashReport;
    }

    public static void setOcrToken(Context mContext, String token) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The token string is stored unchanged. getOcrToken parses it as JSON into OcrTokenBean,
        // so callers must pass JSON in that shape.
        editor.putString("ocrToken", token);
        editor.commit();
    }

    public static OcrTokenBean getOcrToken(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default "" together with the emptiness check makes a missing or blank token return
        // null without calling Gson. Malformed JSON makes gson.fromJson throw JsonSyntaxException
        // rather than return null.
        String ocrToken = sharedPreferences.getString("ocrToken", "");
        if (!StringUtils.isEmpty(ocrToken)) {
            Gson gson = new Gson();
            OcrTokenBean ocrTokenDto = gson.fromJson(ocrToken, OcrTokenBean.class);
            return ocrTokenDto;
        }
        return null;
    }

    /**
     * 免费的ocr次数
     * 只在新值小于当前次数时更新
     */
    public static void setOcrFreeNum(Context mContext, int num) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The current count is read before the write. With the default 3 stored, num 2 is written,
        // num 3 or 5 is ignored, and later only values below the stored one take effect.
        int ocrFreeNum = getOcrFreeNum(mContext);
        if (ocrFreeNum > num) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ocrFreeNum", num);
            editor.commit();
        }
    }

    public static int getOcrFreeNum(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns FREEOCRNUM (3) until setOcrFreeNum stores a lower number.
        int ocrFreeNum = sharedPreferences.getInt("ocrFreeNum", FREEOCRNUM);
        return ocrFreeNum;
    }

    /**
     * 使用次数
     */
    public static void setOcrUseNum(Context mContext, String key, int num) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is stored under a key chosen by the caller in the same file. Reading that key
        // with getOcrUseNum returns 0 when it has never been written.
        editor.putInt(key, num);
        editor.commit();
    }

    public static int getOcrUseNum(Context mContext, String key) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        int ocrNum = sharedPreferences.getInt(key, 0);
        return ocrNum;
    }

    //是否有广告字样
    public static void setAd(Context mContext, int isAd) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isAd", isAd);
        editor.commit();
    }

    public static int getAd(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns 1 when the key has never been stored.
        int isAd = sharedPreferences.getInt("isAd", 1);
        return isAd;
    }

    //是否显示字数
    public static void setIsWordsNum(Context mContext, boolean isWordsNum) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isWordsNum", isWordsNum);
        editor.commit();
    }

    public static boolean getIsWordsNum(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        boolean isWordsNum = sharedPreferences.getBoolean("isWordsNum", false);
        // Word count display reads as off until set.
        return isWordsNum;
    }

    //logo地址
    public static void setLogoUrl(Context mContext, String logoUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("logoUrl", logoUrl);
        editor.commit();
    }

    public static String getLogoUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Unlike the address getters, there is no empty check, so a stored "" comes back as "".
        String logoUrl = sharedPreferences.getString("logoUrl", "https://img.zcool.cn/community/015af261d8eeb711013e8cd037e60b.png");
        return logoUrl;
    }

    public static void setCustomerLogoUrl(Context mContext, String customerlogoUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customerlogoUrl", customerlogoUrl);
        editor.commit();
    }

    public static String getCustomerLogoUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String customerlogoUrl = sharedPreferences.getString("customerlogoUrl", "https://img.zcool.cn/community/01eb8261d7b46311013f01cd628716.jpg");
        // A size suffix is added on each read and never written back, so the stored address stays
        // bare. indexOf must be greater than 0, so a marker at position 0 does not match. The
        // built-in default contains the second marker and is returned with "@150w" appended.
        if (customerlogoUrl.indexOf(".meipian.") > 0) {
            customerlogoUrl = customerlogoUrl + "?imageMogr2/thumbnail/150x";
        } else if (customerlogoUrl.indexOf(".zcool.") > 0) {
            customerlogoUrl = customerlogoUrl + "@150w";
        }
        return customerlogoUrl;
    }

    //是否跳转微信客服
    public static void setWxCustomer(Context mContext, boolean wxCustomer) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isWxCustomer", wxCustomer);
        editor.commit();
    }

    public static boolean getWxCustomer(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // This flag is the only boolean here that defaults to true, so customer-service jumps are
        // on until explicitly turned off.
        boolean wxCustomer = sharedPreferences.getBoolean("isWxCustomer", true);
        return wxCustomer;
    }

    //用户意见反馈跳转地址
    public static void setCustomerUrl(Context mContext, String customerUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("customerUrl", customerUrl);
        editor.commit();
    }

    public static String getCustomerUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns the stored value with no empty check, and the literal only when the key is
        // missing.
        String customerUrl = sharedPreferences.getString("customerUrl", "http://m.common.service-d.example/pages/customer/customer");
        return customerUrl;
    }

    //消息列表跳转地址
    public static void setCmsgUrl(Context mContext, String cmsgUrl) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cmsgUrl", cmsgUrl);
        editor.commit();
    }

    public static String getCmsgUrl(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Same missing-key-only fallback as getCustomerUrl.
        String customerUrl = sharedPreferences.getString("cmsgUrl", "http://m.common.service-d.example/pages/cmsg/cmsg");
        return customerUrl;
    }

    //微信客服跳转时间段
    public static void setCustomerStamp(Context mContext, List<Long> list) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // The list is stored as a JSON array, for example [5400,32400]. Passing null makes Gson
        // write "null", which the getter then parses back to a null list instead of the defaults.
        String json = gson.toJson(list);
        editor.putString("customerStamp", json);
        editor.commit();
    }

    public static List<Long> getCustomeStamp(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("customerStamp", "");
        // The defaults are 1800 + 3600 = 5400 and 32400. When JSON is stored, the whole list is
        // replaced by the parsed one, so a stored "[]" yields an empty list rather than these two
        // values.
        List<Long> customeStamp = new ArrayList<>();
        customeStamp.add(1800 + 3600L);
        customeStamp.add(32400L);
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so the numbers are
            // parsed as Long rather than Gson's default Double.
            customeStamp = gson.fromJson(json, new TypeToken<List<Long>>() {
            }.getType());
        }
        return customeStamp;
    }

    /**
     * 未读消息
     */
    public static void setUnreadMsg(Context mContext, String msgContent) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("unreadMsg", msgContent);
        editor.commit();
    }

    public static String getUnreadMsg(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns "" rather than null when no unread message is stored.
        String msgContent = sharedPreferences.getString("unreadMsg", "");
        return msgContent;
    }

    public static void setUnreadMsgNum(Context mContext, int unread) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("unreadMsgNum", unread);
        editor.commit();
    }

    public static int getUnreadMsgNum(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns 0 until setUnreadMsgNum stores a count.
        int unreadMsgNum = sharedPreferences.getInt("unreadMsgNum", 0);
        return unreadMsgNum;
    }
}
