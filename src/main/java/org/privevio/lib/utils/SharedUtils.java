/*
 * Keeps the app's settings in SharedPreferences: server endpoints, share limits, the OCR quota,
 * the theme, the privacy consent, Qiniu keys, labels and cached list JSON. Almost every value
 * lives in the private "PROJECT" file. The user record is the one exception and lives in a
 * separate "userinfo" file. Each setter writes one key with commit(), which finishes the write
 * before returning and ignores its boolean result. Each getter supplies a default when the key is
 * absent; only some string getters also replace an empty stored value, and the JSON getters fall
 * back to text read from bundled assets before Gson parses it.
 */
package org.privevio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import cc.norsavio.utilslib.utils.AssetsUtils;
import com.longtu.base.util.StringUtils;

import org.privevio.lib.R;
import org.privevio.lib.bean.LabelListsBean;
import org.privevio.lib.bean.QiniuTokenBean;

public class SharedUtils {
    /**
     * Name of the preferences file that every method here uses except setUserInfo and getUserInfo.
     */
    private static final String PROJECT = "PROJECT";
    private static final String BASE_URL = "https://api.notes.example/";
    private static final String V1_BASE_URL = "https://api-v1.notes.example/";
    private static final String REDIS_BASE_URL = "https://api-redis.notes.example/";
    private static final String SHARE_BASE_URL = "http://m.notes.example/";
    private static final String FILE_BASE_URL = "http://html.notes.example/";

    /**
     * Starting free OCR quota; getOcrFreeNum returns it until a lower value is stored.
     */
    public static final int FREEOCRNUM = 3;

    private static final String DEFALUT_IMG = "http://static.notes.example/ico_default_chapter.png";

    /**
     * Reassigned from the passed Context at the start of every method, so it only ever holds the
     * PROJECT preferences, and no method relies on an earlier call having set it.
     */
    private static SharedPreferences sharedPreferences;

    //键盘高度
    public static void setSoftHeight(Context context, int height) {
        // commit() writes synchronously on the calling thread; apply() would return before the
        // disk write finishes.
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight", height);
        editor.commit();
    }

    public static Integer getSoftHeight(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // 800 is returned until a height has been saved.
        return sharedPreferences.getInt("softHeight", 800);
    }


    //微信支付地址
    public static void setWxPayUrl(Context context, String wxPayUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxPayUrl", wxPayUrl);
        editor.commit();
    }

    public static String getWxPayUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Both an absent key and a stored empty string resolve to the same default payment page,
        // so clearing the value with "" restores the default.
        String sharedUrl = sharedPreferences.getString("wxPayUrl", "http://pay.notes.example/pages/wxpay/wxpay");
        return StringUtils.isEmpty(sharedUrl) ? "http://pay.notes.example/pages/wxpay/wxpay" : sharedUrl;
    }

    //接口地址
    public static void setBaseUrl(Context context, String baseUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("baseUrlV2", baseUrl);
        editor.commit();
    }

    public static String getBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The stored key is "baseUrlV2"; as with the payment URL, an empty stored string falls
        // back to BASE_URL.
        String sharedUrl = sharedPreferences.getString("baseUrlV2", BASE_URL);
        return StringUtils.isEmpty(sharedUrl) ? BASE_URL : sharedUrl;
    }

    //redis接口地址
    public static void setRedisBaseUrl(Context context, String baseUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("redisBaseUrl", baseUrl);
        editor.commit();
    }

    public static String getRedisBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // An empty stored value falls back to REDIS_BASE_URL.
        String sharedUrl = sharedPreferences.getString("redisBaseUrl", REDIS_BASE_URL);
        return StringUtils.isEmpty(sharedUrl) ? REDIS_BASE_URL : sharedUrl;
    }

    //文档地址地址
    public static void setFileBaseUrl(Context context, String baseUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fileBaseUrl", baseUrl);
        editor.commit();
    }

    public static String getFileBaseUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Unlike getBaseUrl, there is no empty-string fallback here: a stored "" is returned as
        // is, and only an absent key yields FILE_BASE_URL.
        String sharedUrl = sharedPreferences.getString("fileBaseUrl", FILE_BASE_URL);
        return sharedUrl;
    }

    // V2用户信息
    public static void setUserInfo(Context context, String perinfo) {
        // User data goes to its own "userinfo" file under the key "userV2", so it is kept apart
        // from every PROJECT key.
        SharedPreferences userPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("userV2", perinfo);
        editor.commit();
    }

    public static String getUserInfo(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no user record has been saved, so callers have
        // to null-check.
        return userPreferences.getString("userV2", null);
    }

    //图书封面默认图片
    public static void setDefalutImg(Context context, String defalutImg) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("defalutImg", defalutImg);
        editor.commit();
    }

    public static String getDefalutImg(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default applies only when the key is absent; a stored empty string is returned
        // unchanged.
        return sharedPreferences.getString("defalutImg", DEFALUT_IMG);
    }

    //分享地址
    public static void setShareUrl(Context context, String shareUrl) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("shareUrl", shareUrl);
        editor.commit();
    }

    public static String getShareUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // No empty-string fallback; an absent key yields SHARE_BASE_URL.
        return sharedPreferences.getString("shareUrl", SHARE_BASE_URL);
    }

    //V1接口地址
    public static void setV1Url(Context context, String v1Url) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("v1Url", v1Url);
        editor.commit();
    }

    public static String getV1Url(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // An absent key yields V1_BASE_URL, and a stored "" is returned as is.
        return sharedPreferences.getString("v1Url", V1_BASE_URL);
    }

    //分享设置
    public static void setShareWordNum(Context context, int wordNum) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("shareWordNum", wordNum);
        editor.commit();
    }

    public static int getShareWordNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Share limits default to 300 words, 5 images and a maximum of 15, each read from its own
        // key.
        return sharedPreferences.getInt("shareWordNum", 300);
    }

    public static void setShareImgNum(Context context, int imgNum) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("shareImgNum", imgNum);
        editor.commit();
    }

    public static int getShareImgNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("shareImgNum", 5);
    }

    public static void setShareMaxNum(Context context, int maxNum) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("shareMaxNum", maxNum);
        editor.commit();
    }

    public static int getShareMaxNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("shareMaxNum", 15);
    }

    //本地版本
    public static void setVersion(Context context, int verCode) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("verCode", verCode);
        editor.commit();
    }

    public static int getVersion(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // An absent key reads as 208, so code comparing versions sees 208 before any version has
        // been saved.
        return sharedPreferences.getInt("verCode", 208);
    }

    //主题
    public static void setThemeColor(Context context, int themeColor) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("themeColor", themeColor);
        editor.commit();
    }

    public static int getThemeColor(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default is the resource id of colorPrimary, not a resolved ARGB value, so callers
        // must treat whatever they read back in the same way as what they stored.
        return sharedPreferences.getInt("themeColor", R.color.colorPrimary);
    }


    //免费ocr次数
    public static void setOcrFreeNum(Context context, int ocrFreeNum) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The quota can only go down: the new value is written only if it is below the current
        // one. For example, with 3 stored, passing 2 saves 2 and passing 5 changes nothing.
        int num = getOcrFreeNum(context);
        if (num > ocrFreeNum) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ocrFreeNum", ocrFreeNum);
            editor.commit();
        }
    }

    public static int getOcrFreeNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // An absent key reads as FREEOCRNUM (3).
        int num = sharedPreferences.getInt("ocrFreeNum", FREEOCRNUM);
        return num;
    }

    //免费ocr使用次数
    public static void setOcrUseNum(Context context, String uid, int num) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The uid string itself is the preference key, in the same PROJECT file as every other
        // setting; each user's count starts at 0.
        editor.putInt(uid, num);
        editor.commit();
    }

    public static int getOcrUseNum(Context context, String uid) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(uid, 0);
    }


    //七牛AsKey
    public static void setQiniuAsKey(Context context, String qiniuAsKey) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("qiniuKeyV2", qiniuAsKey);
        editor.commit();
    }

    public static QiniuTokenBean getQiniuAsKey(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The bundled jq_key.json is read on every call because Java evaluates the default
        // argument before getString runs, even when a stored value exists; the text is then parsed
        // as QiniuTokenBean.
        String qiniuKey = sharedPreferences.getString("qiniuKeyV2", AssetsUtils.readAssetText(context, "jq_key.json"));
        Gson g = new Gson();
        return g.fromJson(qiniuKey, QiniuTokenBean.class);
    }

    //小程序原始ID
    public static void setMpID(Context context, String mpId) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mpId", mpId);
        editor.commit();
    }

    public static String getMpID(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Returns the stored mini-program id, or the fixed default when none has been saved.
        return sharedPreferences.getString("mpId", "YOUR_MP_ID");
    }


    //JS下载地址
    public static void setJsDownUrl(Context context, String jsDown) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jsDownUrl", jsDown);
        editor.commit();
    }

    public static String getJsDownUrl(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default script URL is used until a value is stored; there is no empty-string
        // fallback.
        return sharedPreferences.getString("jsDownUrl", "https://cdn.jsdelivr.net/npm/china_vfs_fonts_all@1.0.0/china_vfs_fonts_all.js");
    }


    //字体文件名称
    public static void setJsFont(Context context, String jsName) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("jsFont", jsName);
        editor.commit();
    }

    public static String getJsFont(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The default font file name pairs with the default download URL above.
        return sharedPreferences.getString("jsFont", "china_vfs_fonts_all_v1.0.0.js");
    }

    //分类
    public static void setLabels(Context context, String labels) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("labels", labels);
        editor.commit();
    }

    public static LabelListsBean getLabels(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // As with the Qiniu keys, labels.json is read from assets on every call and used only when
        // no "labels" value is stored.
        String labels = sharedPreferences.getString("labels", AssetsUtils.readAssetText(context, "labels.json"));
        Gson g = new Gson();
        // Gson parses whatever string was stored; an empty stored string gives null rather than an
        // empty LabelListsBean.
        LabelListsBean labelListsBean = g.fromJson(labels, LabelListsBean.class);
        return labelListsBean;
    }

    //最近恢复次数
    public static void setHistoryRecoveryNum(Context context, int num) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("historyRecoveryNum", num);
        editor.commit();
    }

    public static int getHistoryRecoveryNum(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Counts start at 0 until a value is saved.
        return sharedPreferences.getInt("historyRecoveryNum", 0);
    }

    //是否同意协议
    public static void setPrivacy(Context context, boolean privacy) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("privacy", privacy);
        editor.commit();
    }

    public static boolean getPrivacy(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // Consent reads as false until setPrivacy(true) has been called.
        return sharedPreferences.getBoolean("privacy", false);
    }


    //图书列表
    public static void setNoteLists(Context context, String noteLists) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("noteLists", noteLists);
        editor.commit();
    }

    public static String getNoteLists(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        // The cached note list is raw text; "" means nothing has been cached, and callers parse it
        // themselves.
        return sharedPreferences.getString("noteLists", "");
    }


    //文档列表
    public static void setFileLists(Context context, String noteLists) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The parameter is named noteLists but is stored under "fileLists", separate from the note
        // list.
        editor.putString("fileLists", noteLists);
        editor.commit();
    }

    public static String getFileLists(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("fileLists", "");
    }


    //分类列表
    public static void setLabelLists(Context context, String noteLists) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under "labelLists", a different key from the "labels" value that getLabels
        // parses.
        editor.putString("labelLists", noteLists);
        editor.commit();
    }

    public static String getLabelLists(Context context) {
        sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        return sharedPreferences.getString("labelLists", "");
    }
}
