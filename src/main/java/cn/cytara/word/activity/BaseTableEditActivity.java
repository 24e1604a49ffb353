/*
 * Gives a spreadsheet-editing screen token-bearing Retrofit services and a shared check for
 * expired sessions. initConfig builds one OkHttpClient with tokenInterceptor and two ApiAskService
 * proxies on it, pointed at SharedUtils' base URL and its OBS base URL. requestWithLoading sets
 * the loading message and passes calls to presenter, which is built with this activity as its
 * ReceiveListener. onReceiveSuccess sends successful, non-empty responses to checkExpiredResponse.
 * That method re-reads the body as JSON on a new thread and posts a user-expiry event through
 * EventBus when the state code matches.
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
import cc.norsavio.sheetextlib.activity.BaseExtSheetActivity;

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
 * Networking is created in initConfig, so presenter and both services are null until it runs
 * and no request may precede it.
 */
public abstract class BaseTableEditActivity<T> extends BaseExtSheetActivity implements ReceiveListener {

    /**
     * requestWithLoading dereferences this, so it throws if called early.
     */
    public RequestPresenter presenter;
    public Map<String, String> requestParams;
    public OkHttpClient httpClient4;
    /**
     * After initConfig this holds the OBS Retrofit instance, the last one built.
     */
    public Retrofit retrofit5;
    public ApiAskService askService;
    public ApiAskService secondaryAskService;
    public Intent intent;

    // Adds the user's token to every request, falling back to the saved login info
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The token comes from the in-memory user first. The saved user info is consulted only
            // when that user or its token is missing.
            Request request = chain.request();
            String token = "";
            if (UserConfig.currentUser != null) {
                token = UserConfig.currentUser.getToken();
            }
            // Also true when getToken returns null, so a null token triggers the fallback.
            if (UserConfig.currentUser == null || TextUtils.isEmpty(UserConfig.currentUser.getToken())) {
                String userInfoString = SharedUtils.getUserInfo(BaseTableEditActivity.this);
                if (!TextUtils.isEmpty(userInfoString)) {
                    try {
                        JSONObject object = new JSONObject(userInfoString);
                        // Both keys are required. A missing isQuit key or isQuit true leaves the
                        // header empty, e.g. {"token":"a"} alone gives "".
                        if (object.has("token") && object.has("isQuit")) {
                            boolean isQuit = object.getBoolean("isQuit");
                            if (!isQuit) {
                                token = object.getString("token");
                            }
                        }
                    } catch (Exception e) {
                        // Malformed saved info is only logged; the request still goes out.
                        e.printStackTrace();
                    }
                }
            }
            // This turns a null from getToken into "", because OkHttp's addHeader rejects a null
            // value.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            // addHeader appends rather than replaces any "token" header the request already had.
            request = request.newBuilder()
                    .addHeader("token", token)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Returns a new two-entry map, e.g. ("sheet", 2) gives {key=sheet, value=2}.
     */
    public Map<String, Object> buildParamMap(String key, Object value) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("key", key);
        requestMap.put("value", value);
        return requestMap;
    }

    public void checkExpiredResponse(retrofit2.Response response) {
        // A new thread is started on every call, so the JSON conversion runs off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is Gson-serialized and then parsed. A non-object body throws here
                    // and is only logged, so no event is posted.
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
        // Method 3 shows the message, or the default text when it is empty. Method 1 shows an
        // empty message. Other values change nothing, and the request is sent in all cases.
        if (method == 3) {
            showLoadingMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        } else if (method == 1) {
            showLoadingMessage("");
        }
        presenter.request(call, method, intentKey);
    }

    @Override
    public void onReceiveSuccess(retrofit2.Response response, int method, Object intentKey) {
        // Unsuccessful responses and null bodies are never checked for expiry.
        if (response.isSuccessful() && response.body() != null) {
            checkExpiredResponse(response);
        }
    }

    @Override
    public void initConfig() {
        presenter = new RequestPresenter<>(this);
        // The single client shared by both services adds the token header and sets 60-second
        // connect, read and write limits.
        httpClient4 = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit5 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient4)
                .build();
        askService = retrofit5.create(ApiAskService.class);
        // Reassigning retrofit5 does not affect askService, which already holds its proxy from the
        // first builder.
        retrofit5 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient4)
                .build();
        secondaryAskService = retrofit5.create(ApiAskService.class);
    }

}
