/*
 * Base activity for screens that fetch data over Retrofit and show a loading indicator while they
 * wait. onCreate builds one OkHttpClient that adds a token header and logs traffic, runs the
 * subclass's initView, then the title, loading and launcher setup hooks in a fixed order.
 * sendRequestWithMessage picks an indicator from the request code and hands the call to
 * RequestPresenter. RequestPresenter reports back through onReceiveSuccess or onReceiveError,
 * which hide the same indicator by the same code. Permission and activity-result launchers are
 * registered during onCreate, and their results come back through onPermissionsChecked and
 * onLaunchResult.
 */
package cc.norsavio.baselib.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.baselib.config.PermissionConfig;
import cc.norsavio.baselib.listener.OnInitListener;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.viewlib.view.LoadingView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * @description: 基础activity，泛型类
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements ReceiveListener, LoadingView.OnWifiListener, OnInitListener, View.OnClickListener, TopTitleView.OnTopTitleListener {
    public TopTitleView topTitleView;
    public RequestPresenter requestPresenter;
    public InputMethodManager inputMethodManager;
    public LoadingPopupView loadingPopup;
    public LoadingView loadingView;
    public Intent intent;
    public Map<String, String> headers;
    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    public BaseApiAskService apiService;
    public BaseApiAskService apiAskService;
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher intentLauncher;
    /**
     * Holds the code of the permission request in progress. The permission callback passes it to
     * onPermissionsChecked and then resets it to 0.
     */
    public int requestCode = 0;
    /**
     * Time when askPermissions launched its request. The permission callback uses it to tell
     * denials that arrive quickly from slower ones.
     */
    public long requestTime;
    /**
     * Created when the activity is constructed and bound to that thread's looper; all delayed
     * hides and the dialog colour reset are posted here.
     */
    public Handler handler = new Handler();
    public Interceptor tokenInterceptor = new Interceptor() {
        @Override
        @NonNull
        public Response intercept(@NonNull Chain chain) throws IOException {
            // getToken returns "" unless a subclass overrides it. A null or empty token is sent as
            // an empty "token" header, so the header is added to every request.
            String token = getToken();
            token = TextUtils.isEmpty(token) ? "" : token;
            Request namRequest = chain.request().newBuilder().addHeader("token", token).build();
            return chain.proceed(namRequest);
        }
    };
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(@NonNull String message) {
            Log.e("RetrofitLog", message);
        }
    });
    /**
     * Delay before the next hide of the loading view or popup. hideLoadingView resets it to 200
     * after it runs, but hideLoadingPopup keeps whatever value was set.
     */
    public long delayMillis = 200L;

    /**
     * 创建网络客户端和加载弹窗，并按顺序调用各初始化回调
     *
     * @param savedInstanceState 上一个Activity的状态
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On re-creation, a null name with POP_BACK_STACK_INCLUSIVE pops every entry on the
            // restored fragment back stack at once.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        requestPresenter = new RequestPresenter<T>(this);

        // Full request and response bodies are logged only when the application is built
        // debuggable; otherwise logging is off.
        loggingInterceptor.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // 日志中不输出token
        loggingInterceptor.redactHeader("token");
        // The client has to exist before initView, because subclasses may call createApiService
        // there and Retrofit is built with this client.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // initView runs before loadingPopup is created and before the title and loading views are
        // looked up. Any showLoadingPopup call made here does nothing, and initView must set the
        // content view for the findViewById lookups below to succeed.
        initView();
        initUserState();

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        onBeforeInitTitle();
        initTopTitleView();
        initTopViews();
        onAfterInitTitle();
        onBeforeInitLoading();
        initLoadingView();
        onAfterInitLoading();
        onViewsReady();
        afterViewsReady();
        onBeforeRegisterLaunchers();
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why both launchers are registered inside onCreate and not on demand.
        registerActivityLauncher();
        registerPermissionLauncher();
        onInitFinished();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onBeforeInitLoading() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public void onPageResume() {

    }

    public void onBeforeRegisterLaunchers() {

    }

    public void navigateTo(Class<?> cls) {
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void toggleSoftInput() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * When no activity can handle the intent, the ActivityNotFoundException is swallowed and
     * nothing happens.
     */
    public void launchIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void launchIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void navigateForResult(Class<?> cls) {
        intent = new Intent(this, cls);
        launchForResult(intent);
    }

    /**
     * Does nothing if called before registerActivityLauncher has run; results come back through
     * onLaunchResult.
     */
    public void launchForResult(Intent intent) {
        if (intentLauncher != null) {
            intentLauncher.launch(intent);
        }
    }

    /**
     * Silently ignored until registerPermissionLauncher has run in onCreate.
     */
    public void askPermissions(String[] permissions, int requestCode) {
        if (permissionLauncher != null) {
            requestTime = System.currentTimeMillis();
            this.requestCode = requestCode;
            permissionLauncher.launch(permissions);
        }
    }

    /**
     * 用来向服务器请求数据，执行异步请求，带有等待动画效果，转圈圈
     *
     * @param call 创建RetroFit api对象以后，允许接收，使用call的方法来获取json数据
     */
    public void sendRequest(Call<T> call, int requestCode) {
        sendRequestWithData(call, requestCode, null);
    }

    public void sendRequestWithData(Call<T> call, int requestCode, @Nullable Object data) {
        sendRequestWithMessage(call, null, requestCode, data);
    }

    /**
     * Code 3 shows the popup with message, or "加载中..." when message is empty. Code 1 shows the
     * popup with an empty title, and code 2 shows the in-page loading view. Any other code sends
     * the request with no indicator. The same codes decide what onReceiveSuccess and
     * onReceiveError hide.
     */
    public void sendRequestWithMessage(Call<T> call, @Nullable String message, int requestCode, @Nullable Object data) {
        if (requestCode == 3) {
            if (TextUtils.isEmpty(message)) {
                message = "加载中...";
            }
            showLoadingPopup(message);
        } else if (requestCode == 1) {
            showLoadingPopup("");
        } else if (requestCode == 2) {
            showLoadingView();
        }
        requestPresenter.request(call, requestCode, data);
    }

    public void showConfirmDialog(String title, String msg, String cancelText, String confirmText, int color, int dialogCode) {
        // Sets the library-wide primary colour for this dialog. It is put back to #282828 both
        // when the dialog is dismissed and 800 ms after it is shown, whichever comes first.
        XPopup.setPrimaryColor(color);
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        });
        builder.asConfirm(title, msg, cancelText, confirmText, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                onDialogConfirm(dialogCode);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                onDialogCancel(dialogCode, cancelText);
            }
        }, TextUtils.isEmpty(cancelText)).show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    public void onDialogConfirm(int dialogCode) {

    }

    public void onDialogCancel(int dialogCode, String cancelText) {

    }

    public String getToken() {
        return "";
    }

    /**
     * 显示等待动画，部分情况下需要手动调用，其余情况下会自动调用
     */
    public void showLoadingView() {
        // Only switches a GONE view to VISIBLE, so calling it while the view is already visible or
        // INVISIBLE changes nothing.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title, then calls dismissLoadingPopup, which shows the popup if it is currently
     * dismissed. A second call while the popup is up only changes its title.
     */
    public void showLoadingPopup(String message) {
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }
        dismissLoadingPopup();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTopTitle(String title) {
        if (topTitleView != null && !TextUtils.isEmpty(title)) {
            topTitleView.setAppTitle(title);
        }
    }

    /**
     * 请求成功收到数据后会调用
     *
     * @param response RetroFit库获取到的数据json转换成定义的对象之后
     */
    public void onResponseReceived(retrofit2.Response response) {

    }

    /**
     * 初始化loadView
     */
    public final void initLoadingView() {
        loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setOnWifiListener(this);
        }
    }

    /**
     * 初始化topTitleView
     */
    public final void initTopTitleView() {
        topTitleView = findViewById(R.id.topTitleView);
        if (topTitleView != null) {
            topTitleView.setOnTopTitleListener(this);
        }
    }

    /**
     * Used on the error path: instead of hiding, it switches the loading view to its no-network
     * display, with no delay.
     */
    public final void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.showNoWifi();
        }
    }

    public final void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            // The view stays visible for delayMillis first. For example, after
            // setDelayMillis(1000) it goes GONE 1000 ms later, and the delay then drops back to
            // 200 for the next hide.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    setDelayMillis(200);
                }
            }, delayMillis);
        }
    }

    public void hideLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, delayMillis);
        }
    }

    /**
     * @param response RetroFit获取到的json数据转换成定义的对象之后
     * @param s        自定义的requestCode
     * @param o        自定义附加对象
     */
    @Override
    public void onReceiveSuccess(retrofit2.Response response, int s, @Nullable Object o) {
        // Hides whichever indicator sendRequestWithMessage showed for the same code before passing
        // the response on; any other code only forwards the response.
        if (s == 2) {
            hideLoadingView();
        } else if (s == 3 || s == 1) {
            hideLoadingPopup();
        }
        onResponseReceived(response);
    }

    /**
     * 出错时回调用，在这里dismissLoadingView
     *
     * @param t        定义泛型捕获到的异常
     * @param s        自定义requestCode
     * @param response 自定义附加对象
     */
    @Override
    public void onReceiveError(Throwable t, int s, @Nullable Object response) {
        // On failure, code 2 turns the loading view into its no-network state rather than hiding
        // it, and onResponseReceived is not called.
        if (s == 2) {
            dismissLoadingView();
        } else if (s == 3 || s == 1) {
            hideLoadingPopup();
        }
    }

    /**
     * 处理申请权限结果
     *
     * @param granted 是否允许
     */
    public void onPermissionsChecked(Boolean granted, int requestCode) {

    }

    public final void registerActivityLauncher() {
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                onLaunchResult(result);
            }

        });
    }

    public void onLaunchResult(ActivityResult result) {

    }

    public final void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // Starts as granted, so a null or empty result counts as granted. The loop stops
                // at the first denied permission.
                boolean granted = true;
                try {
                    if (result != null) {
                        for (String s : result.keySet()) {
                            if (!result.get(s)) {
                                granted = false;
                                // The settings prompt appears only when a denial arrives under 300
                                // ms after askPermissions. For example, a request at 1000 answered
                                // at 1250 gives 250, so the dialog shows; an answer at 1400 gives
                                // 400, so it does not.
                                if (System.currentTimeMillis() - requestTime < 300) {
                                    // Permissions with no entry in PERMISSION_DESCRIPTIONS give a
                                    // null message, which showPermissionDialog ignores.
                                    showPermissionDialog(PermissionConfig.PERMISSION_DESCRIPTIONS.get(s));
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ignore) {

                }
                onPermissionsChecked(granted, requestCode);
                // Reset after the callback so a later result cannot report a stale request code.
                BaseActivity.this.requestCode = 0;
            }

        });
    }

    /**
     * 没有权限，请求用户允许
     */
    public void showPermissionDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        new XPopup.Builder(this).asConfirm("授权提醒", "授权失败，请授予" + message, "取消", "去授权", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                BaseActivity.this.intent = new Intent();
                BaseActivity.this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.this.intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings, where the user can grant
                // the denied permission.
                BaseActivity.this.intent.setData(Uri.fromParts("package", getPackageName(), null));
                launchIntent(BaseActivity.this.intent);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void hideSoftInput() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // When no view has focus, getCurrentFocus returns null; the resulting exception is
                // caught and the keyboard stays as it is.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Returns null for an empty baseUrl. isGson picks a JSON converter or the plain scalar
     * converter, and the built Retrofit instance replaces the retrofit field.
     */
    public BaseApiAskService createApiService(String baseUrl, Class<?> tClass, boolean isGson) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(isGson ? GsonConverterFactory.create() : ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();
        // tClass must be an interface whose proxy can be cast to BaseApiAskService, otherwise the
        // cast throws ClassCastException.
        return (BaseApiAskService) retrofit.create(tClass);
    }

    /**
     * Called from onCreate before the title and loading views are looked up, so it must set a
     * layout that contains them if they are wanted.
     */
    public abstract void initView();
}
