/*
 * Sets up token-bearing Retrofit services and a server-sent-events client for an
 * outline-generation screen, before the base activity is created. onCreate calls initNetwork2,
 * which builds one intercepted OkHttpClient and three ApiAskService proxies: a fixed assistant
 * host, SharedUtils' base URL and its OBS base URL. It also builds a plain OkHttpClient whose
 * EventSource factory feeds eventSourceListener. Stream events go to the abstract onStreamEvent, a
 * closed stream sets themeChanged through setStreamClosed, and a failed stream calls
 * finishGenerateFailure. requestWithLoading and checkExpiredResponse follow the same loading-text
 * and expiry-event rules as the other edit bases.
 */
package cn.cytara.word.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.slideextlib.activity.BaseGenerateActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * T is the call type that requestWithLoading accepts and forwards to presenter.
 */
public abstract class BaseOutlineGenerateActivity<T> extends BaseGenerateActivity implements ReceiveListener {

    public RequestPresenter presenter;
    public Map<String, String> requestParams;
    public ApiAskService copilotService;
    public ApiAskService primaryService;
    public ApiAskService secondaryService;
    /**
     * httpClient carries tokenInterceptor and 60-second timeouts. streamHttpClient has neither, so
     * stream requests get no token header from it.
     */
    public OkHttpClient httpClient, streamHttpClient;
    /**
     * After initNetwork2 this holds the last builder's result, the OBS one.
     */
    public Retrofit retrofit3;
    /**
     * Built from streamHttpClient. Listeners are not bound here, so each stream a subclass opens
     * must be given eventSourceListener for the callbacks below to run.
     */
    public EventSource.Factory eventSourceFactory;

    public EventSourceListener eventSourceListener = new EventSourceListener() {
        @Override
        public void onOpen(@NonNull EventSource eventSource, @NonNull Response response) {
            super.onOpen(eventSource, response);
        }

        @Override
        public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
            super.onEvent(eventSource, id, type, data);
            // Each event is passed unchanged, including a null id or type, to the subclass's
            // onStreamEvent.
            onStreamEvent(eventSource, id, type, data);
        }

        @Override
        public void onClosed(@NonNull EventSource eventSource) {
            super.onClosed(eventSource);
            // The closed flag is stored in the inherited themeChanged field.
            setStreamClosed(BaseOutlineGenerateActivity.this, true);
        }

        @Override
        public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
            super.onFailure(eventSource, t, response);
            // Runs for transport errors and for HTTP failures alike; t or response may be null.
            notifyGenerateFailed(BaseOutlineGenerateActivity.this);
        }
    };

    /**
     * Static, so it takes the activity explicitly.
     */
    public static void notifyGenerateFailed(BaseOutlineGenerateActivity activity) {
        activity.finishGenerateFailure();
    }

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
            if (UserConfig.currentUser == null || TextUtils.isEmpty(UserConfig.currentUser.getToken())) {
                String userInfoString = SharedUtils.getUserInfo(BaseOutlineGenerateActivity.this);
                if (!TextUtils.isEmpty(userInfoString)) {
                    try {
                        JSONObject object = new JSONObject(userInfoString);
                        // Both keys must be present, and a saved session marked as quit is
                        // ignored, so the header is sent empty.
                        if (object.has("token") && object.has("isQuit")) {
                            boolean isQuit = object.getBoolean("isQuit");
                            if (!isQuit) {
                                token = object.getString("token");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This turns a null from getToken into "", because OkHttp's addHeader rejects a null
            // value.
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            request = request.newBuilder()
                    .addHeader("token", token)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Final, so subclasses cannot change this wiring. The three services differ only in base URL
     * and share httpClient.
     */
    public final void initNetwork2() {
        presenter = new RequestPresenter<>(this);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit3 = new Retrofit.Builder()
                .baseUrl("https://api.assistant.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        copilotService = retrofit3.create(ApiAskService.class);
        retrofit3 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        primaryService = retrofit3.create(ApiAskService.class);
        retrofit3 = new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        secondaryService = retrofit3.create(ApiAskService.class);
        // Default timeouts apply here, not the 60-second ones, and no interceptor is attached.
        streamHttpClient = new OkHttpClient();
        eventSourceFactory = EventSources.createFactory(streamHttpClient);
    }

    /**
     * Returns a new two-entry map, e.g. ("title", 5) gives {key=title, value=5}.
     */
    public Map<String, Object> buildParamMap(String key, Object value) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("key", key);
        requestMap.put("value", value);
        return requestMap;
    }

    public abstract void onStreamEvent(EventSource eventSource, String id, String type, String data);

    /**
     * Returns the value it stores, so callers can chain on it.
     */
    public static Boolean setStreamClosed(BaseOutlineGenerateActivity activity, Boolean closed) {
        activity.themeChanged = closed;
        return closed;
    }

    /**
     * A new thread is started per call. The body is Gson-serialized and then parsed, and a
     * non-object body throws and is only logged, so no event is posted.
     */
    public void checkExpiredResponse(retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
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
        // empty text. Other values leave the text unchanged, and the call is always sent.
        if (method == 3) {
            showLoadingText(TextUtils.isEmpty(message) ? "加载中..." : message);
        } else if (method == 1) {
            showLoadingText("");
        }
        presenter.request(call, method, intentKey);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so presenter, the services and the stream factory already
        // exist while the base class creates the screen.
        initNetwork2();
        super.onCreate(savedInstanceState);
    }
}
