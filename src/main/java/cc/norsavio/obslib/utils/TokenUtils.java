package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.oslib.utils.NativeUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the object-storage STS tokens from the app server and stores them, as the server sends
 * them (encrypted), in SharedObsUtils: one per provider ("aliyun" or "huawei") and bucket type.
 * AliOssUtils and HuaweiObsUtils read and decrypt them from there. The calls block, so they run
 * on worker threads.
 */
public class TokenUtils {

    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET {obsBaseUrl}v1/sts/{provider}/token?types=&mode=&refresh= with headers sys, timestamp
     * and state. types is a comma-separated list of bucket types; refresh is 1 when a rejected
     * token is replaced.
     *
     * @return the answer's data ({type: token, ...}), or null when no token came back
     */
    public static JSONObject getToken(Context context, String provider, String types, int mode, int refresh) {
        HttpUrl baseUrl = HttpUrl.parse(SharedUtils.getObsBaseUrl(context));
        if (baseUrl == null || TextUtils.isEmpty(provider) || TextUtils.isEmpty(types)) {
            return null;
        }
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegments("v1/sts/" + provider + "/token")
                .addQueryParameter("types", types)
                .addQueryParameter("mode", "" + mode)
                .addQueryParameter("refresh", "" + refresh)
                .build();
        long timestamp = System.currentTimeMillis() / 1000L;
        Request request = new Request.Builder().url(url)
                .addHeader("sys", "android")
                .addHeader("timestamp", "" + timestamp)
                .addHeader("state", NativeUtils.getObjConfigState("" + timestamp))
                .build();
        return requestToken(context, provider, request);
    }

    /**
     * The same request to a configured address (ObsRetrofitBean): GET url with params in the query
     * and the given headers.
     */
    public static JSONObject getToken(Context context, String url, String provider,
                                      Map<String, String> params, Map<String, String> headers) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || TextUtils.isEmpty(provider)) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return requestToken(context, provider, builder.build());
    }

    /**
     * The answer is {stateCode, msg, data}; with stateCode 0 every entry of data is stored as the
     * token of that bucket type.
     */
    private static JSONObject requestToken(Context context, String provider, Request request) {
        try (Response response = getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("stateCode", -1) != 0 || data == null || data.length() == 0) {
                return null;
            }
            Iterator<String> types = data.keys();
            while (types.hasNext()) {
                String type = types.next();
                SharedObsUtils.setToken(context, provider, data.getString(type), type);
            }
            return data;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * The Aliyun token of one bucket type; fetched from the server when none is stored or it is
     * about to expire.
     */
    public static AliOssStsTokenBean getAliOssStsToken(Context context, String type) {
        AliOssStsTokenBean tokenBean = AliOssUtils.getToken(context, type, true);
        if (tokenBean == null && getToken(context, "aliyun", type, 0, 0) != null) {
            tokenBean = AliOssUtils.getToken(context, type, true);
        }
        return tokenBean;
    }
}
