/*
 * Stores app settings, service addresses, image-processing suffixes, server lists and per-user
 * values in one private SharedPreferences file, with one string, int, long or boolean key per
 * setting. Every accessor first calls getPrefs, which fills the shared static prefs field on first
 * use and returns it afterward, so all callers share the field and setPrefs can replace it.
 * Setters write through commit, which blocks until the value is saved. Getters pass a fixed
 * default that applies only while the key is absent. List and map settings are stored as JSON text
 * and parsed with Gson on each read.
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.LlmConfig;
import cc.norsavio.lib.config.ProjectConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * SharedPreferences 存储工具
 */
public class SharedUtils {

	// 文件名
	public static final String PREFS_NAME = "NORSAVIO";
	/**
	 * Null until the first accessor runs. Every method reassigns it to getPrefs(context), which
	 * hands back this same field once it is set, so after the first open that assignment changes
	 * nothing and a value placed by setPrefs stays in use.
	 */
	public static SharedPreferences prefs;

	/**
	 * Opens the "NORSAVIO" file once and keeps it. The context matters only on the first call; later
	 * calls return the cached instance even for another context. Renaming PREFS_NAME points every
	 * key at a new, empty file.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			// MODE_PRIVATE keeps the file readable and writable only by this app.
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Writes one string off the calling thread. The method returns before the value is saved, so
	 * an immediate getString may still see the old value, and two calls for the same key finish in
	 * no fixed order.
	 */
	public static void putStringAsync(final Context context, final String key, final String value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Opens the file if needed before getCachedPrefs reads the field. If this were the
				// first access in the process and the step were skipped, the field would be null
				// and edit() would throw a NullPointerException.
				prefs = getContextPrefs(context);
				Editor editor = getCachedPrefs().edit();
				editor.putString(key, value);
				// commit blocks only this worker thread, so the caller's thread never waits on the
				// disk write.
				editor.commit();
			}
		}).start();
	}

	/**
	 * An absent key and a stored empty string both return "", so callers cannot tell the two
	 * apart.
	 */
	public static String getString(Context context, String key) {
		prefs = getPrefs(context);
		return prefs.getString(key, "");
	}

	public static void setLongVip(Context context, boolean value) {
		prefs = getPrefs(context);
		// Each setter and its getter share one literal key; if the two ever differ, the getter
		// silently returns its default.
		Editor editor = prefs.edit();
		editor.putBoolean("isLongVip", value);
		// commit writes before returning, so the value is readable as soon as the setter returns,
		// at the cost of blocking the calling thread.
		editor.commit();
	}

	public static Boolean getLongVip(Context context) {
		prefs = getPrefs(context);
		// getBoolean yields a primitive, so the boxed result is never null; it reads false until
		// setLongVip(context, true) runs.
		return prefs.getBoolean("isLongVip", false);
	}

	public static void setPrivacy(Context context, boolean value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isPrivacy", value);
		editor.commit();
	}

	public static boolean isPrivacy(Context context) {
		prefs = getPrefs(context);
		// False on a fresh install or after app data is cleared, until setPrivacy stores true.
		return prefs.getBoolean("isPrivacy", false);
	}

	public static void setDeclaration(Context context, boolean value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isDeclaration", value);
		editor.commit();
	}

	public static boolean isDeclaration(Context context) {
		prefs = getPrefs(context);
		// Same rule as isPrivacy, under its own key.
		return prefs.getBoolean("isDeclaration", false);
	}

	public static void setTemplateUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("templateUrl", value);
		editor.commit();
	}

	public static String getTemplateUrl(Context context) {
		prefs = getPrefs(context);
		// The built-in default applies only while the key is missing; storing "" makes this return
		// "", not the default.
		return prefs.getString("templateUrl", "http://m.app.example/template/details");
	}	

	public static void setTemplateMpPath(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("templateMpPath", value);
		editor.commit();
	}	

	public static String getTemplateMpPath(Context context) {
		prefs = getPrefs(context);
		// Empty string when unset, so callers need an isEmpty check rather than a null check.
		return prefs.getString("templateMpPath", "");
	}	

	public static void setShareUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("shareUrl", value);
		editor.commit();
	}

	public static String getShareUrl(Context context) {
		prefs = getPrefs(context);
		// This default is a bare host with no scheme, unlike the other address defaults in this
		// class.
		return prefs.getString("shareUrl", "l.link.example");
	}

	public static void setBaseUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("baseUrl", value);
		editor.commit();
	}

	public static String getBaseUrl(Context context) {
		prefs = getPrefs(context);
		// The default ends with a slash; values stored with setBaseUrl are returned exactly as
		// given, with no slash added.
		return prefs.getString("baseUrl", "https://api.app.example/");
	}

	/**
	 * Host of the project config service; a setting so that a run can point it at another server.
	 */
	public static String getConfigBaseUrl(Context context) {
		prefs = getPrefs(context);
		// The class has no setter for this key; only putStringAsync with key "configBaseUrl", or a
		// direct edit through prefs, changes what this returns.
		return prefs.getString("configBaseUrl", "https://api.example/");
	}

	/**
	 * Host of the LLM forwarding service; a setting so that a run can point it at another server.
	 */
	public static String getLlmForwardingUrl(Context context) {
		prefs = getPrefs(context);
		// Likewise has no setter here; until "llmForwardingUrl" is written, the built-in default
		// is returned.
		return prefs.getString("llmForwardingUrl", "https://api.copilot.example/llm/forwarding/");
	}

	public static void setBaseWxPayUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("baseWxPayUrl", value);
		editor.commit();
	}

	public static String getBaseWxPayUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("baseWxPayUrl", "http://m.pay.example/m/wxpay.html");
	}

	public static void setImgBaseUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgBaseUrl", value);
		editor.commit();
	}

	public static String getImgBaseUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgBaseUrl", "http://img.storage.example/");
	}

	public static void setObsBaseUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("obsBaseUrl", value);
		editor.commit();
	}

	public static String getObsBaseUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("obsBaseUrl", "https://server.data.storage.example/");
	}

	public static void setSmsPlatform(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("smsPlatform", value);
		editor.commit();
	}

	/**
	 * Stored with putInt. Writing this key as a string, for example through putStringAsync, would
	 * make getSmsTemplate throw ClassCastException.
	 */
	public static void setSmsTemplate(Context context, int value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("smsTemplate", value);
		editor.commit();
	}

	public static void setSmsSign(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("smsSign", value);
		editor.commit();
	}

	public static String getSmsPlatform(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("smsPlatform", "aliyun");
	}

	public static int getSmsTemplate(Context context) {
		prefs = getPrefs(context);
		return prefs.getInt("smsTemplate", 3);
	}

	public static String getSmsSign(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("smsSign", "example");
	}

	public static void setAppIcp(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("appIcp", value);
		editor.commit();
	}

	public static String getAppIcp(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("appIcp", "苏ICP备17065288号-7A");
	}

	/**
	 * Each image size and use below has two setter/getter pairs, one Qiniu-named and one
	 * Ali-named, each on its own key. Their defaults use different parameter syntax, so a value
	 * stored for one variant does not suit its pair.
	 */
	public static void setImgQiniuListSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuListSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuListSuffix(Context context) {
		prefs = getPrefs(context);
		// Defaults are fixed strings; setters store the given text as is and getters return it
		// verbatim.
		return prefs.getString("imgQiniuListSuffix", "imageMogr2/thumbnail/450x/gravity/North/crop/450x540/format/webp");
	}

	public static void setImgAliListSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliListSuffix", value);
		editor.commit();
	}

	public static String getImgAliListSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliListSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_576/sharpen,100/format,webp");
	}

	public static void setImgQiniuShareSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuShareSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuShareSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgQiniuShareSuffix", "imageMogr2/thumbnail/368x/gravity/North/crop/207x207/format/webp");
	}

	public static void setImgAliShareSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliShareSuffix", value);
		editor.commit();
	}

	public static String getImgAliShareSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliShareSuffix", "x-oss-process=image/resize,w_432/crop,x_94,w_243,h_243/sharpen,100/format,webp");
	}

	public static void setImgQiniuMpShareSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuMpShareSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuMpShareSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgQiniuMpShareSuffix", "imageMogr2/thumbnail/650x/gravity/North/crop/650x520/format/webp");
	}

	public static void setImgAliMpShareSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliMpShareSuffix", value);
		editor.commit();
	}

	public static String getImgAliMpShareSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliMpShareSuffix", "x-oss-process=image/resize,w_650/crop,w_650,h_520/sharpen,100/format,webp");
	}

	public static void setImgQiniuHalfSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuHalfSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuHalfSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgQiniuHalfSuffix", "imageMogr2/thumbnail/400x/format/webp");
	}

	public static void setImgAliHalfSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliHalfSuffix", value);
		editor.commit();
	}

	public static String getImgAliHalfSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliHalfSuffix", "x-oss-process=image/resize,w_480/sharpen,100/format,webp");
	}

	public static void setImgQiniuHalfCoverSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuHalfCoverSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuHalfCoverSuffix(Context context) {
		prefs = getPrefs(context);
		// The cover defaults add a crop step that the plain half and full defaults lack.
		return prefs.getString("imgQiniuHalfCoverSuffix", "imageMogr2/thumbnail/400x/gravity/North/crop/400x227/format/webp");
	}

	public static void setImgAliHalfCoverSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliHalfCoverSuffix", value);
		editor.commit();
	}

	public static String getImgAliHalfCoverSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliHalfCoverSuffix", "x-oss-process=image/resize,w_480/crop,w_480,h_270/sharpen,100/format,webp");
	}

	public static void setImgQiniuFullSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuFullSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuFullSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgQiniuFullSuffix", "imageMogr2/thumbnail/800x/format/webp");
	}

	public static void setImgAliFullSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliFullSuffix", value);
		editor.commit();
	}

	public static String getImgAliFullSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliFullSuffix", "x-oss-process=image/resize,w_850/sharpen,100/format,webp");
	}

	public static void setImgQiniuFullCoverSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgQiniuFullCoverSuffix", value);
		editor.commit();
	}

	public static String getImgQiniuFullCoverSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgQiniuFullCoverSuffix", "imageMogr2/thumbnail/800x/gravity/North/crop/800x452/format/webp");
	}

	public static void setImgAliFullCoverSuffix(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("imgAliFullCoverSuffix", value);
		editor.commit();
	}

	public static String getImgAliFullCoverSuffix(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("imgAliFullCoverSuffix", "x-oss-process=image/resize,w_900/crop,w_900,h_507/sharpen,100/format,webp");
	}

	/**
	 * Takes the list already serialized as JSON; getCategorys parses it back, so the text must be
	 * a JSON array of CategoryBean objects.
	 */
	public static void setCategorys(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("categorys", value);
		editor.commit();
	}

	public static List<CategoryBean> getCategorys(Context context) {
		prefs = getPrefs(context);
		String json = prefs.getString("categorys", "");
		// Returns null, not an empty list, when the key is absent or holds "", so callers must
		// null-check.
		if (!TextUtils.isEmpty(json)) {
			// The anonymous TypeToken subclass carries List<CategoryBean> past type erasure;
			// without it Gson would build generic maps instead of beans. Invalid JSON makes
			// fromJson throw JsonSyntaxException.
			List<CategoryBean> categoryList = new Gson().fromJson(json,
					new TypeToken<List<CategoryBean>>() {
					}.getType());
			return categoryList;
		}
		return null;
	}

	public static void setAipptGenerateImgUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("aipptGenerateImgUrl", value);
		editor.commit();
	}

	public static String getAipptGenerateImgUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("aipptGenerateImgUrl", "https://img.alicdn.com/imgextra/i3/1753348658/O1CN01KZYBbR2DpQCedDPM2_!!1753348658.png");
	}

	public static void setApplogoUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("applogoUrl", value);
		editor.commit();
	}

	public static String getApplogoUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("applogoUrl", "https://img.alicdn.com/imgextra/i4/1753348658/O1CN01aK930f2DpQ0sdZjg8_!!1753348658.png");
	}

	public static void setVipInterImgUrl(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("vipInterImgUrl", value);
		editor.commit();
	}

	public static String getVipInterImgUrl(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("vipInterImgUrl", "https://img.alicdn.com/imgextra/i2/1753348658/O1CN01aIUH1f2DpQCRDARrt_!!1753348658.png");
	}

	/**
	 * The key is type followed by "LlmInfo": for example, type "outline" writes "outlineLlmInfo".
	 * getLlmInfo must be called with the same type to read it back.
	 */
	public static void setLlmInfo(Context context, String value, String type) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString(type+"LlmInfo", value);
		editor.commit();
	}

	public static LlmBean getLlmInfo(Context context, String type) {
		prefs = getPrefs(context);
		// When nothing is stored, the default JSON is picked by type. "outline" uses
		// outlinePromptJson, "text" uses extractPromptJson and "subject" uses analyzePromptJson.
		// Any other type, including a misspelling, uses languagePromptJson. type must be non-null
		// because type.equals is called on it.
		String json = prefs.getString(type+"LlmInfo", type.equals("outline")?LlmConfig.outlinePromptJson:(type.equals("text")?LlmConfig.extractPromptJson:(type.equals("subject")?LlmConfig.analyzePromptJson:LlmConfig.languagePromptJson)));
		// A new LlmBean is parsed on each call; invalid stored JSON makes Gson throw
		// JsonSyntaxException.
		LlmBean llmBean = new Gson().fromJson(json, LlmBean.class);
		return llmBean;
	}

	/**
	 * Replaces rather than adds. Saving 1200 for "outline" stores 1200 under "outline_totalTokens"
	 * whatever was there before, so callers must pass the running total.
	 */
	public static void saveTotalTokens(Context context, long totalTokens, String type) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putLong(type+"_totalTokens", totalTokens);
		editor.commit();
	}

	public static long getTotalTokens(Context context, String type) {
		prefs = getPrefs(context);
		// A type that was never saved returns 0.
		return prefs.getLong(type+"_totalTokens", 0l);
	}

	/**
	 * VipUtils.fetchAndCacheVips writes here with the server list serialized by Gson, so the text
	 * is a JSON array that getVips can read.
	 */
	public static void setVips(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("vips", value);
		editor.commit();
	}

	public static List<VipBean> getVips(Context context) {
		prefs = getPrefs(context);
		// As with getCategorys, an absent or empty value returns null rather than an empty list.
		String json = prefs.getString("vips", "");
		if (!TextUtils.isEmpty(json)) {
			List<VipBean> vips = new Gson().fromJson(json,
					new TypeToken<List<VipBean>>() {
					}.getType());
			return vips;
		}
		return null;
	}

	public static void setVipTypes(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("vipTypes", value);
		editor.commit();
	}

	public static Map<Integer, List<Integer>> getVipTypes(Context context) {
		prefs = getPrefs(context);
		String json = prefs.getString("vipTypes", "");
		if (!TextUtils.isEmpty(json)) {
			// JSON object keys are strings, and Gson converts them to Integer through the
			// TypeToken. For example, a stored {"1":[2,3]} reads back as key 1 mapped to [2, 3].
			Map<Integer, List<Integer>> vipTypes = new Gson().fromJson(json,
					new TypeToken<Map<Integer, List<Integer>>>() {
					}.getType());
			return vipTypes;
		}
		// With nothing stored, returns CommonConfig.tagGroups, so UserUtils.getBestVipMap has a
		// tag map before any value is saved.
		return CommonConfig.tagGroups;
	}

	/**
	 * Same as getPrefs. putStringAsync calls it so that the field is set before getCachedPrefs
	 * reads it.
	 */
	public static SharedPreferences getContextPrefs(Context context){
		return getPrefs(context);
	}

	/**
	 * Reads the field without opening the file, so it returns null if no accessor has run yet and
	 * setPrefs was not called.
	 */
	public static SharedPreferences getCachedPrefs(){
		return prefs;
	}

	/**
	 * getPrefs opens the file only while the field is null, so an instance set here is used by
	 * every later accessor. Passing null makes the next accessor reopen the "NORSAVIO" file.
	 */
	public static void setPrefs(SharedPreferences prefs) {
		SharedUtils.prefs = prefs;
	}

	public static void setPayType(Context context, int value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("payType", value);
		editor.commit();
	}

	public static int getPayType(Context context) {
		prefs = getPrefs(context);
		// Reads 1 until setPayType stores another int.
		return prefs.getInt("payType", 1);
	}

	public static void setMpAppId(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("mpAppId", value);
		editor.commit();
	}

	public static String getMpAppId(Context context) {
		prefs = getPrefs(context);
		// Empty string, not null, when unset; the same holds for getMpId and getCodeId.
		return prefs.getString("mpAppId", "");
	}

	public static void setMpId(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("mpId", value);
		editor.commit();
	}

	public static String getMpId(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("mpId", "");
	}

	public static void setCodeId(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("codeId", value);
		editor.commit();
	}

	public static String getCodeId(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("codeId", "");
	}

	public static void setWxMerchant(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("wxMerchant", value);
		editor.commit();
	}

	public static String getWxMerchant(Context context) {
		prefs = getPrefs(context);
		// Both merchant getters fall back to "merchant" when unset.
		return prefs.getString("wxMerchant", "merchant");
	}

	public static void setAliMerchant(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("aliMerchant", value);
		editor.commit();
	}

	public static String getAliMerchant(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("aliMerchant", "merchant");
	}

	/**
	 * Stores the user record as the given text; nothing in this class parses it.
	 */
	public static void setUserInfo(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("userInfo", value);
		editor.commit();
	}

	public static String getUserInfo(Context context) {
		prefs = getPrefs(context);
		// Unlike the other string getters, the default is null, so callers must null-check the
		// result before using it.
		return prefs.getString("userInfo", null);
	}

	public static void setUserMobile(Context context, String value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("userMobile", value);
		editor.commit();
	}

	public static String getUserMobile(Context context) {
		prefs = getPrefs(context);
		return prefs.getString("userMobile", "");
	}

	public static void setVerCode(Context context, int value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("verCode", value);
		editor.commit();
	}

	public static int getVerCode(Context context) {
		prefs = getPrefs(context);
		// Falls back to ProjectConfig.maxLength, read at call time, if no value has been stored.
		return prefs.getInt("verCode", ProjectConfig.maxLength);
	}

	/**
	 * Takes a boxed Boolean, and a null value would fail unboxing into putBoolean with a
	 * NullPointerException; the same precondition holds for setWebp.
	 */
	public static void setCloud(Context context, Boolean value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isCloud", value);
		editor.commit();
	}

	public static Boolean isCloud(Context context) {
		prefs = getPrefs(context);
		// Defaults to true, so the setting stays on until setCloud(context, false) is stored;
		// isWebp follows the same rule.
		return prefs.getBoolean("isCloud", true);
	}

	public static void setWebp(Context context, Boolean value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isWebp", value);
		editor.commit();
	}

	public static Boolean isWebp(Context context) {
		prefs = getPrefs(context);
		return prefs.getBoolean("isWebp", true);
	}

	public static void setPayWap(Context context, int value) {
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		// Only 1 stores true: setPayWap(ctx, 1) saves true, while 0, 2 or -1 all save false.
		editor.putBoolean("payWap", value==1);
		editor.commit();
	}

	public static Boolean getPayWap(Context context) {
		prefs = getPrefs(context);
		// Reads false until a 1 has been stored through setPayWap.
		return prefs.getBoolean("payWap", false);
	}

}
