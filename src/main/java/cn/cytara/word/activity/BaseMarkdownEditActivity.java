/*
 * Gives a markdown-editing screen token-bearing Retrofit services and a shared check for expired
 * sessions. initData builds one OkHttpClient with tokenInterceptor and two ApiAskService proxies
 * on it, one for SharedUtils' base URL and one for its OBS base URL. Subclasses send calls through
 * requestWithLoading, which sets the loading text and passes the call to presenter. This activity
 * is registered as presenter's ReceiveListener. onReceiveSuccess passes successful, non-empty
 * responses to checkExpiredResponse, which posts a user-expiry event when the body carries the
 * expiry state code.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.text.TextUtils;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.markextlib.activity.BaseExtMarkActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * T is the call type that requestWithLoading accepts and forwards to presenter.
 */
public abstract class BaseMarkdownEditActivity<T> extends BaseExtMarkActivity implements ReceiveListener {

    /**
     * Null until initData runs, so requestWithLoading fails if it is called before then.
     */
    public RequestPresenter presenter;
    public Map<String, String> requestParams;
    public Intent intent2;
    public OkHttpClient httpClient2;
    /**
     * After initData this holds the second builder's result, the OBS one; the two services keep
     * their own instances.
     */
    public Retrofit retrofit;
    public ApiAskService askService;
    public ApiAskService secondaryAskService;
    // Adds the user's token to every request, falling back to the saved login info
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The token comes first from the in-memory user. Saved user info is read only when
            // that user or its token is missing.
            Request request = chain.request();
            String token = "";
            if (UserConfig.currentUser != null) {
                token = UserConfig.currentUser.getToken();
            }
            // Also true when getToken returns null, so a null in-memory token falls through to the
            // saved info.
            if (UserConfig.currentUser == null || TextUtils.isEmpty(UserConfig.currentUser.getToken())) {
                String userInfoString = SharedUtils.getUserInfo(BaseMarkdownEditActivity.this);
                if (!TextUtils.isEmpty(userInfoString)) {
                    try {
                        JSONObject object = new JSONObject(userInfoString);
                        // Both keys must be present. If either is missing, the token keeps its
                        // earlier value, which is empty or null at this point.
                        if (object.has("token") && object.has("isQuit")) {
                            boolean isQuit = object.getBoolean("isQuit");
                            // A saved session marked as quit is ignored, so the request goes out
                            // with an empty token header.
                            if (!isQuit) {
                                token = object.getString("token");
                            }
                        }
                    } catch (Exception e) {
                        // Malformed saved info is only logged; the request still proceeds with
                        // whatever token was resolved.
                        e.printStackTrace();
                    }
                }
            }
            // This turns a null from getToken into "", because OkHttp's addHeader rejects a null
            // value.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            // addHeader appends rather than replaces, so a "token" header already on the request
            // would be sent alongside this one.
            request = request.newBuilder()
                    .addHeader("token", token)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Returns a new two-entry map, e.g. ("title", 5) gives {key=title, value=5}. The key is not
     * used as a map key.
     */
    public Map<String, Object> buildParamMap(String key, Object value) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("key", key);
        requestMap.put("value", value);
        return requestMap;
    }

    public void checkExpiredResponse(retrofit2.Response response) {
        // A new thread is started on every call, so the JSON work stays off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is re-serialized with Gson and then parsed. A body that serializes
                    // to a JSON array or primitive throws here and is only logged, so no event is
                    // posted.
                    JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                    if (object.has("stateCode")) {
                        int stateCode = object.getInt("stateCode");
                        // 60009 signals an expired user session
                        if (stateCode == 60009) {
                            ExpiredEventMsg msg = new ExpiredEventMsg();
                            msg.setType(ExpiredEventMsg.Type.USER);
                            EventBus.getDefault().post(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void requestWithLoading(Call<T> call, String message, int method, Object intentKey) {
        // Method 3 shows the given message, or the default text when it is empty. Method 1 shows
        // empty text. Any other value leaves the loading text unchanged, and the call is sent in
        // every case.
        if (method == 3) {
            updateLoadingText(TextUtils.isEmpty(message) ? "加载中..." : message);
        } else if (method == 1) {
            updateLoadingText("");
        }
        presenter.request(call, method, intentKey);
    }

    @Override
    public void onReceiveSuccess(retrofit2.Response response, int method, Object intentKey) {
        // Error responses and empty bodies are never checked for expiry.
        if (response.isSuccessful() && response.body() != null) {
            checkExpiredResponse(response);
        }
    }

    @Override
    public void initData() {
        presenter = new RequestPresenter<>(this);
        // Both services share this single client, so every call they make gets the token header
        // and the 60-second limits.
        httpClient2 = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient2)
                .build();
        askService = retrofit.create(ApiAskService.class);
        // Both services use the same Gson converter and client, and differ only in base URL.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient2)
                .build();
        secondaryAskService = retrofit.create(ApiAskService.class);
    }

}
