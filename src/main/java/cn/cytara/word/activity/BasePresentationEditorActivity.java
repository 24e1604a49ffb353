/*
 * Gives a presentation-editing screen token-bearing Retrofit services and a shared check for
 * expired sessions. initData builds one OkHttpClient with tokenInterceptor and two ApiAskService
 * proxies on it, for SharedUtils' base URL and its OBS base URL. requestWithLoading sets the
 * loading text and passes calls to presenter, which is built with this activity as its
 * ReceiveListener. onReceiveSuccess sends successful, non-empty responses to checkExpiredResponse,
 * which posts a user-expiry event through EventBus when the body's state code matches.
 */
package cn.cytara.word.activity;

import android.text.TextUtils;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;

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
public abstract class BasePresentationEditorActivity<T> extends BaseExtSlideActivity implements ReceiveListener {

    /**
     * Null until initData runs; requestWithLoading dereferences it.
     */
    public RequestPresenter presenter;
    public Map<String, String> requestParams;
    public OkHttpClient httpClient3;
    /**
     * After initData this holds the OBS Retrofit instance; the two services keep their own.
     */
    public Retrofit retrofit4;
    public ApiAskService askService;
    public ApiAskService secondaryAskService;
    // Adds the user's token to every request, falling back to the saved login info
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The in-memory user's token is used when present. Otherwise the saved user info is
            // parsed for one.
            Request request = chain.request();
            String token = "";
            if (UserConfig.currentUser != null) {
                token = UserConfig.currentUser.getToken();
            }
            if (UserConfig.currentUser == null || TextUtils.isEmpty(UserConfig.currentUser.getToken())) {
                String userInfoString = SharedUtils.getUserInfo(BasePresentationEditorActivity.this);
                if (!TextUtils.isEmpty(userInfoString)) {
                    try {
                        JSONObject object = new JSONObject(userInfoString);
                        // Both keys must be present. For example, {"token":"a","isQuit":true}
                        // yields an empty header, while isQuit false yields "a".
                        if (object.has("token") && object.has("isQuit")) {
                            boolean isQuit = object.getBoolean("isQuit");
                            if (!isQuit) {
                                token = object.getString("token");
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the request still proceeds.
                        e.printStackTrace();
                    }
                }
            }
            // This turns a null from getToken into "", because OkHttp's addHeader rejects a null
            // value.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            // addHeader appends rather than replaces any "token" header already on the request.
            request = request.newBuilder()
                    .addHeader("token", token)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Returns a new map with exactly the entries "key" and "value", e.g. ("size", 12) gives
     * {key=size, value=12}.
     */
    public Map<String, Object> buildParamMap(String key, Object value) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("key", key);
        requestMap.put("value", value);
        return requestMap;
    }

    public void checkExpiredResponse(retrofit2.Response response) {
        // A new thread is started per call, so the JSON conversion stays off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that serializes to something other than a JSON object throws here.
                    // The exception is only logged and no event is posted.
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
        // Method 3 shows the message, or the default text when it is empty. Method 1 shows empty
        // text. Other values leave the text unchanged, and the request is always sent.
        if (method == 3) {
            updateLoadingText(TextUtils.isEmpty(message) ? "加载中..." : message);
        } else if (method == 1) {
            updateLoadingText("");
        }
        presenter.request(call, method, intentKey);
    }

    @Override
    public void onReceiveSuccess(retrofit2.Response response, int method, Object intentKey) {
        // Unsuccessful responses and null bodies skip the expiry check entirely.
        if (response.isSuccessful() && response.body() != null) {
            checkExpiredResponse(response);
        }
    }

    @Override
    public void initData() {
        presenter = new RequestPresenter<>(this);
        // One client backs both services, so both send the token header and use 60-second limits.
        httpClient3 = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit4 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient3)
                .build();
        askService = retrofit4.create(ApiAskService.class);
        // Reusing retrofit4 is fine because askService already holds its proxy from the first
        // builder.
        retrofit4 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient3)
                .build();
        secondaryAskService = retrofit4.create(ApiAskService.class);
    }

}
