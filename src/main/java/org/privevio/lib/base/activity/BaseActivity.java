/*
 * Gives every screen two Retrofit services built over one OkHttp client, which adds the signed-in
 * user's token as a header to each request. It also holds shared helpers for the loading popup and
 * the page's loadingView, the soft keyboard, moving between screens, the VIP check and dialog, and
 * permission requests. Because onCreate builds the client and apiAskService before it runs any
 * set-up hook, subclasses can send requests from initViews on.
 */
package org.privevio.lib.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.longtu.base.notice.InitListener;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.privevio.lib.R;
import org.privevio.lib.api.ApiAskService;
import org.privevio.lib.event.ExpiredEventMsg;
import org.privevio.lib.http.ReceiveListener;
import org.privevio.lib.http.RequestPresenter;
import org.privevio.lib.listener.WifiListener;
import org.privevio.lib.permissions.RxPermissions;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.view.LoadingView;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the notes app's screens. onCreate calls the set-up hooks in the order setContentView,
 * initViews, initDatas, setDatas, setListener; onResume calls ResumeDatas. Requests go through
 * sendParams with a loading code (1: the loading popup, 2: the page's loadingView, 3: the loading
 * popup with the title already set, other: none), which onSuccess and onFailure take down again;
 * an answer with stateCode 80003 (session expired) posts an ExpiredEventMsg.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements InitListener, View.OnClickListener, ReceiveListener, WifiListener {
    /**
     * Null until initApi runs in onCreate, then rebuilt on each later initApi call, for example
     * after the saved user info changes.
     */
    public ApiAskService apiAskService;
    /**
     * Stays null until a subclass calls initOtherApi.
     */
    public ApiAskService otherApiService;
    /**
     * Jump(Class) and the vipDialog confirmation both overwrite this field each time they run.
     */
    protected Intent intent;
    protected Map<String, String> params;
    protected boolean backbool = false;
    protected LoadingPopupView loadingPopupView;
    protected BasePopupView loginPopupView;
    protected BasePopupView vipPopupView;
    /**
     * Both services share this client. It has to exist before initApi or initOtherApi runs, since
     * create wires it into each service.
     */
    private OkHttpClient client;
    private RequestPresenter<T> requestPresenter;
    private InputMethodManager inputMethodManager;
    /**
     * Present only when the subclass layout has a view with the id loadingView. It is looked up
     * after initViews, and every use of it checks for null.
     */
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sync service the notes home binds to: JQApplication set its intent up, but the app's
        // Application is NorsavioApplication, so the notes screens' base does.
        if (org.privevio.activity.JQApplication.backgroundService == null) {
            org.privevio.activity.JQApplication.backgroundService = new Intent(getApplicationContext(), org.privevio.service.BackgroundService.class);
        }
        requestPresenter = new RequestPresenter<>(this);
        // The token is read on each request, not when the client is built, so a later login or
        // logout affects the next call. With no user, the header is sent with an empty value.
        // Connecting fails after 5 s and reading after 10 s.
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "").build()))
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // This must follow the client build, because create passes the client to Retrofit.
        initApi();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The popup cannot be closed by touching outside it, so only titleDisMiss hides it.
        loadingPopupView = new XPopup.Builder(this).dismissOnTouchOutside(false).asLoading("加载中...");
        setContentView();
        initViews();
        // Looked up here and not earlier, because findViewById only finds it once setContentView
        // has set the subclass layout.
        loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setWifiListener(this);
        }
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    /** The service at the user's baseUrl, else at the baseUrl setting. */
    public void initApi() {
        // If the saved user info is empty, is not JSON, or has no baseUrl or an empty one, url
        // stays null or empty and the saved base URL setting is used. A parse error is only
        // printed.
        String url = null;
        String userInfo = SharedUtils.getUserInfo(this);
        if (!StringUtils.isEmpty(userInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                if (jsonObject.has("baseUrl")) {
                    url = jsonObject.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        apiAskService = create(StringUtils.isEmpty(url) ? SharedUtils.getBaseUrl(this) : url);
    }

    /** otherApiService at another base url (the redis or a note's file host). */
    public void initOtherApi(String url) {
        otherApiService = create(url);
    }

    /**
     * Each call builds a new Retrofit with Gson conversion. Retrofit's builder rejects a base URL
     * that does not end in '/'.
     */
    private ApiAskService create(String url) {
        return new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(ApiAskService.class);
    }

    /**
     * The indicator for the code is shown before RequestPresenter takes the call. RequestPresenter
     * reports back through onSuccess or onFailure with the same code, so the matching indicator
     * can be taken down. Code 2 on a page without loadingView shows nothing.
     */
    public void sendParams(Call<T> call, int isLoading) {
        if (isLoading == 1) {
            show();
        } else if (isLoading == 3) {
            showTitleLoading();
        } else if (isLoading == 2 && loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        requestPresenter.sendParams(call, isLoading);
    }

    /**
     * A subclass that overrides this should call super, so the indicator is hidden and the expiry
     * check runs.
     */
    @Override
    public void onSuccess(retrofit2.Response response, int isLoading) {
        if (isLoading == 1 || isLoading == 3) {
            titleDisMiss();
        } else if (isLoading == 2) {
            disMissLoading();
        }
        try {
            // The body is turned back into JSON so stateCode can be read whatever class it was
            // parsed into. A body without stateCode posts nothing. A null body serialises to
            // "null", which JSONObject rejects, so the exception is only printed.
            JSONObject body = new JSONObject(new Gson().toJson(response.body()));
            if (body.has("stateCode") && body.getInt("stateCode") == 80003) {
                ExpiredEventMsg eventMsg = new ExpiredEventMsg();
                // The event is posted on the default EventBus with type 8024. The answer still
                // reaches the subclass as usual.
                eventMsg.setType(8024);
                EventBus.getDefault().post(eventMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With code 2, loadingView is not hidden as in onSuccess; setLoadingVisible is called on it
     * instead. The message is not shown here.
     */
    @Override
    public void onFailure(String msg, int isLoading) {
        if (isLoading == 1 || isLoading == 3) {
            titleDisMiss();
        } else if (isLoading == 2 && loadingView != null) {
            loadingView.setLoadingVisible();
        }
    }

    /** The loading popup with the default title. */
    public void show() {
        // The title is reset on each call, so a title set for a code-3 request does not carry over
        // to later code-1 requests.
        loadingPopupView.setTitle("加载中...");
        showTitleLoading();
    }

    /** The loading popup with the title set before. */
    public void showTitleLoading() {
        // There is one popup and no count of requests, so overlapping requests share it and the
        // first answer hides it. The isShow checks make repeated show or dismiss calls do nothing.
        if (!loadingPopupView.isShow()) {
            loadingPopupView.show();
        }
    }

    public void titleDisMiss() {
        if (loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
    }

    public void disMiss() {
        titleDisMiss();
    }

    public void disMissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideInput() {
        // Does nothing when no view has focus.
        View focus = getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void toggleInput() {
        inputMethodManager.toggleSoftInput(0, 0);
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Class<?> cls) {
        // The new intent replaces the one stored in the intent field.
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Opens the login screen. */
    public void login(Class<?> cls) {
        Jump(cls);
    }

    /** Whether the user's VIP has not ended yet (vipEndTime in seconds). */
    public boolean isVip() {
        // Both times are compared in whole seconds, because the millis are divided by 1000 with
        // integer division. For example, 999500 ms gives 999, so a vipEndTime of 1000 counts as
        // VIP and 999 does not. Returns false when there is no user or no VIP record.
        return UserContants.userBean != null && UserContants.userBean.getUser_vip() != null
                && UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000;
    }

    /** Says the feature is for VIPs; confirming opens the VIP page with the feature as source. */
    public void vipDialog(final Class<?> cls, String msg, final String source) {
        // Cancelling does nothing. The popup just shown is kept in vipPopupView.
        vipPopupView = new XPopup.Builder(this).asConfirm("升级VIP", msg, () -> {
            intent = new Intent(this, cls);
            intent.putExtra("source", source);
            Jump(intent);
        }).show();
    }

    /** A custom view in place of the action bar's title. */
    public void setBar(View view) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view);
        }
    }

    /** The status bar in the theme colour. */
    public void setStatusBackgroundColor() {
        // getThemeColor must return a colour resource id, because ContextCompat.getColor resolves
        // it.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
    }

    protected void initPermissions(String... permissions) {
        new RxPermissions(this).request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
                // When permission is refused, only a toast is shown and onPermission is not
                // called. Errors are only printed.
                if (granted) {
                    onPermission();
                } else {
                    ToastUtils.show(BaseActivity.this, "授权被拒绝");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** Runs once the permissions asked for are granted. */
    protected void onPermission() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Runs from onResume: on the first start after setListener, and again each time the screen
     * comes back to the front.
     */
    @Override
    public void ResumeDatas() {
    }

    public void setListener() {
    }

    @Override
    public void Refresh() {
    }
}
