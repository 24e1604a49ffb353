/*
 * Abstract fragment base that builds an OkHttp client and Retrofit services, manages two loading
 * indicators, and owns the permission and activity-result launchers. onCreateView fixes the setup
 * order: inflate, create the RequestPresenter, build the client, let the subclass call createApi
 * in initApi, build the loading popup, then run the subclass init hooks. Requests go through
 * executeRequest, whose type picks the indicator: 1 and 3 use the popup, 2 the in-page
 * LoadingView. The presenter reports back through onReceiveSuccess or onReceiveError with the same
 * type, which hides the matching indicator; success then reaches onResponseReceived.
 */
package cc.norsavio.baselib.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.baselib.config.PermissionConfig;
import cc.norsavio.baselib.listener.OnInitListener;
import cc.norsavio.baselib.request.ReceiveListener;
import cc.norsavio.baselib.request.RequestPresenter;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.viewlib.view.LoadingView;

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
 * T is the body type of every Call passed to request, requestWithData and executeRequest.
 */
public abstract class BaseFragment<T> extends Fragment implements View.OnClickListener,OnInitListener,ReceiveListener, LoadingView.OnWifiListener
{
    /**
     * Inflated in onCreateView; initLoadingView searches inside it, so it must exist first.
     */
    public View rootView;
    /**
     * Read by the inflate call right after the first initLayout(), so it must hold a valid layout
     * resource by then.
     */
    public int layoutId;
    public Intent intent;
    public LoadingView loadingView;
    /**
     * Delay before hideLoadingViewDelayed hides the view; reset to 200 after every hide, so
     * setHideDelay only affects the next one.
     */
    public long hideDelayMillis=200;
    public LoadingPopupView loadingPopup;
    public RequestPresenter presenter;
    public Map<String,String> extraHeaders;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * delayed popup and loading-view changes run there.
     */
    public Handler handler = new Handler();
    /**
     * Overwritten by each createApi call, so it holds the most recently built instance.
     */
    public Retrofit retrofit;
    public OkHttpClient httpClient;
    public BaseApiAskService apiService;
    public BaseApiAskService secondApiService;
    // 权限请求回调
    public ActivityResultLauncher<String[]> permissionLauncher;
    // 记录权限请求时间，用于判断权限是否被立即拒绝
    public long permissionRequestTime;
    /**
     * Null until onCreateView registers it; startIntentForResultContract does nothing while it is
     * null.
     */
    public ActivityResultLauncher<Intent> startActivityLauncher;
    // 请求权限时保存请求码
    public int pendingRequestCode = 0;

    // 注册ActivityResult启动器
    private void registerStartActivityLauncher()
    {
        // Registered in onCreateView, before the fragment is started as AndroidX requires; every
        // result is forwarded to onActivityResultReceived.
        startActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        onActivityResultReceived(result);
                    }
                }
        );
    }

    // 注册权限请求回调
    private void registerPermissionLauncher()
    {
        // The callback receives one granted flag per requested permission and reduces them to a
        // single result for onPermissionResult.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>()
        {
            @Override
            public void onActivityResult(Map<String, Boolean> result)
            {
                // Starts as true, so a null or empty result map is reported as granted.
                Boolean mergedResult = true;

                if (result != null)
                {
                    // Any exception in the loop, such as unboxing a missing value, is dropped and
                    // mergedResult keeps its current value.
                    try
                    {
                        for (String key : result.keySet())
                        {
                            // Only the first denied key found decides whether a prompt appears.
                            if (!result.get(key))
                            {
                                mergedResult = false;
                                // 处理权限被拒绝的情况
                                if (System.currentTimeMillis() - permissionRequestTime < 300)
                                {
                                    // Permissions without a label give null, and
                                    // showPermissionDialog returns on empty input, so they show no
                                    // prompt.
                                    showPermissionDialog(PermissionConfig.PERMISSION_DESCRIPTIONS.get(key));
                                }

                                // Stops at the first denial; one denied permission makes the
                                // merged result false.
                                break;
                            }
                        }
                    } catch (Exception exception)
                    {
                    }
                }

                // 调用权限获取结果回调
                onPermissionResult(mergedResult, pendingRequestCode);

                // 重置状态
                pendingRequestCode = 0;
            }
        });
    }

    /**
     * Its level is set in onCreateView from the app's debuggable flag; output goes to Log.e.
     */
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger()
    {
        @Override
        public void log(String message)
        {
            Log.e("RetrofitLog",message);
        }
    });

    /**
     * Shows the loading popup, and only when it is currently dismissed, so repeated showLoading
     * calls do not show it again.
     */
    private void dismissLoadingPopup()
    {
        if (loadingPopup != null && loadingPopup.isDismiss())
        {
            loadingPopup.show();
        }
    }

    /**
     * Layouts without R.id.loadingView leave loadingView null, and every loading-view method then
     * does nothing.
     */
    private void initLoadingView()
    {
        loadingView = rootView.findViewById(R.id.loadingView);

        if (loadingView != null)
        {
            loadingView.setOnWifiListener(this);
        }
    }

    /**
     * Switches the in-page LoadingView to its no-wifi state; onReceiveError uses it for type 2
     * failures.
     */
    private void dismissLoadingView()
    {
        if (loadingView != null)
        {
            loadingView.showNoWifi();
        }
    }

    /**
     * Adds a "token" header to every request made through httpClient, calling getToken once per
     * request.
     */
    public Interceptor tokenInterceptor = new Interceptor()
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            String token = getToken();

            // TextUtils.isEmpty is also true for null, so the header value is never null, which
            // addHeader needs.
            if (TextUtils.isEmpty(token))
            {
                token = "";
            }

            Request request = chain.request()
                    .newBuilder()
                    .addHeader("token",token)
                    .build();

            return chain.proceed(request);
        }
    };

    @Override
    public void beforeInitView()
    {
    }

    // 请求异常捕获
    @Override
    public void onReceiveError(Throwable throwable,int type, Object data)
    {
        // Failure mirrors onReceiveSuccess: type 2 affects the in-page view, 1 and 3 close the
        // popup, other types leave the UI unchanged.
        if (type == 2)
        {
            dismissLoadingView();
        }else
        {
            if (type == 3 || type == 1)
            {
                hideLoadingPopup();
            }
        }
    }

    public void startIntent(Intent mIntent)
    {
        startActivity(mIntent);
    }

    /**
     * Passes null tips, so a type 3 request shows the default text.
     */
    public void requestWithData(Call<T> call,int type,Object data)
    {
        executeRequest(call,null,type,data);
    }

    public void request(Call<T> call,int type)
    {
        executeRequest(call,null,type,null);
    }

    /**
     * Shows the indicator for the given type, then hands the call to the presenter, which reports
     * back with the same type and data.
     */
    public void executeRequest(Call<T> call,String tips,int type,Object data)
    {
        // 请求对话框，锁定屏幕
        if (type == 3)
        {
            // Example: tips null or "" gives the popup title "加载中...".
            showLoading(TextUtils.isEmpty(tips) ? "加载中..." : tips);
        }else
        {
            if (type == 1)
            {
                // Type 1 shows the popup with an empty title.
                showLoading("");
            }else
            {
                if (type == 2)
                {
                    showLoadingView();
                }
            }
        }

        presenter.request(call,type,data);
    }

    public void setHideDelay(int millis)
    {
        this.hideDelayMillis = millis;
    }

    /**
     * XPopup.setPrimaryColor is global, so the custom color is reset to #282828 on dismiss and 800
     * ms after showing, leaving later popups in the default color.
     */
    public void showConfirmDialog(String title,String content,String cancelTxt,String confirmText,int defaultNavigationBarColor,int dialogId)
    {
        XPopup.setPrimaryColor(defaultNavigationBarColor);

        new XPopup.Builder(getActivity())
                .setPopupCallback(new SimpleCallback()
                {
                    @Override
                    public void onDismiss(BasePopupView popupView)
                    {
                        super.onDismiss(popupView);
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                })
                .asConfirm(title, content, cancelTxt, confirmText,
                        new OnConfirmListener()
                        {
                            @Override
                            public void onConfirm()
                            {
                                onDialogConfirmed(dialogId);
                            }
                        }
                        , new OnCancelListener()
                        {
                            @Override
                            public void onCancel()
                            {
                                onDialogCancelled(dialogId,cancelTxt);
                            }
                        }, TextUtils.isEmpty(cancelTxt)).show();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        },800);
    }

    /**
     * Override hook for the confirm button; dialogId is the value given to showConfirmDialog.
     */
    public void onDialogConfirmed(int dialogId)
    {}

    public void onDialogCancelled(int dialogId,String cancelText)
    {

    }

    // 请求进度框显示
    public void showLoading(String txt)
    {
        // The popup exists only after onCreateView; a null txt becomes an empty title.
        if (loadingPopup != null)
        {
            loadingPopup.setTitle(TextUtils.isEmpty(txt) ? "" : txt);
        }

        dismissLoadingPopup();
    }

    /**
     * Uses the older fragment API, so results go to onActivityResult, not
     * onActivityResultReceived.
     */
    public void startIntentForResult(Intent intent,int requestCode)
    {
        startActivityForResult(intent,requestCode);
    }

    // 请求进度框取消
    @Override
    public void onReceiveSuccess(retrofit2.Response response, int requestType, Object data)
    {
        // Type 2 hides the view after hideDelayMillis, 1 and 3 close the popup at once;
        // onResponseReceived then runs for every type.
        if (requestType == 2)
        {
            hideLoadingViewDelayed();
        }else
        {
            if (requestType == 3 || requestType == 1)
            {
                hideLoadingPopup();
            }
        }

        onResponseReceived(response);
    }

    public void onResponseReceived(retrofit2.Response response)
    {

    }

    /**
     * Only a GONE view is shown; an INVISIBLE one stays hidden.
     */
    public void showLoadingView()
    {
        if (loadingView != null && loadingView.getVisibility() == View.GONE)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingPopup()
    {
        if (loadingPopup != null && loadingPopup.isShow())
        {
            loadingPopup.dismiss();
        }
    }

    public void hideLoadingViewDelayed()
    {
        // Example: after setHideDelay(1000) the next success hides the view after 1000 ms and the
        // one after that after 200 ms.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingView.setVisibility(View.GONE);
                    // 恢复默认值
                    setHideDelay(200);
                }
            },hideDelayMillis);
        }
    }

    /**
     * Returns empty by default, which sends an empty token header; subclasses override it.
     */
    public String getToken()
    {
        return "";
    }

    public void startIntentForResultContract(Intent infoIntent)
    {
        if (startActivityLauncher != null)
        {
            startActivityLauncher.launch(infoIntent);
        }
    }

    public void onActivityResultReceived(ActivityResult result)
    {
    }

    // 请求权限
    public void askPermissions(String[] permissions,int requestCode)
    {
        // Nothing happens before the launcher is registered; a second call before the answer
        // overwrites the saved time and request code.
        if (permissionLauncher != null)
        {
            // 记录权限请求时间
            permissionRequestTime = System.currentTimeMillis();
            // 保存请求码
            pendingRequestCode = requestCode;
            // 使用ActivityResult API请求权限
            permissionLauncher.launch(permissions);
        }
    }

    // 权限获取回调
    public void onPermissionResult(Boolean result, int requestCode)
    {
        // 可重写此方法处理权限获取结果
    }

    /**
     * Offers to open this app's system details settings page; a null or empty description returns
     * without a dialog.
     */
    public void showPermissionDialog(String permissionDescription)
    {
        if (TextUtils.isEmpty(permissionDescription))
        {
            return;
        }

        new XPopup.Builder(getActivity()).asConfirm("授权提醒",
                "授权失败，请授予" + permissionDescription, "取消", "去授权", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));

                        startIntent(intent);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }

    /**
     * Returns null for a null or empty baseUrl, otherwise a service on the shared httpClient using
     * Gson or scalar conversion; serviceClass must be BaseApiAskService or extend it, or the cast
     * throws.
     */
    public BaseApiAskService createApi(String baseUrl, Class<?> serviceClass, boolean useGsonConverter)
    {
        if (!TextUtils.isEmpty(baseUrl))
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(useGsonConverter ? GsonConverterFactory.create() : ScalarsConverterFactory.create())
                    .client(httpClient)
                    .build();

            return (BaseApiAskService) retrofit.create(serviceClass);
        }

        return null;
    }

    @Override
    public void onRefresh()
    {}

    public void startActivityOf(Class<?> cls)
    {
        intent = new Intent(getActivity(),cls);
        startActivity(intent);
    }

    /**
     * Unlike startActivityOf, the result comes back through onActivityResultReceived.
     */
    public void launchActivityOf(Class<?> cls)
    {
        intent = new Intent(getActivity(),cls);
        startIntentForResultContract(intent);
    }

    @Override
    public void afterInitView()
    {

    }

    @Override
    public void onFragmentResume()
    {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Called here and again after the popup is built, so it runs twice per onCreateView.
        initLayout();
        // With a null parent, layout params on the layout's root element are not applied at
        // inflation.
        rootView = inflater.inflate(layoutId,null);
        // The fragment is the presenter's ReceiveListener, so results arrive in onReceiveSuccess
        // and onReceiveError.
        presenter = new RequestPresenter(this);
        // In debuggable builds BODY logs full headers and bodies, including the token, under the
        // RetrofitLog tag; other builds log nothing.
        loggingInterceptor.setLevel((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Interceptors added with addInterceptor run in order, so the logger sees each request
        // before tokenInterceptor adds the token header.
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(tokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Runs after httpClient is built, so createApi calls made here get a configured client.
        initApi();

        // Back presses and outside touches cannot close it; only hideLoadingPopup does.
        loadingPopup = new XPopup.Builder(getActivity())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...",LoadingPopupView.Style.Spinner);

        initLayout();
        initParams();
        beforeInitView();
        initLoadingView();
        initView();
        afterInitView();
        initListener();
        // Both launchers are registered just before initData, so initData can call askPermissions
        // or launchActivityOf; calls from earlier hooks find them null and do nothing.
        registerStartActivityLauncher();
        registerPermissionLauncher();
        initData();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Subclass hook that runs after the framework's onResume.
        onFragmentResume();
    }

    /**
     * Subclasses build their services here, normally through createApi; it runs before the loading
     * popup and the init hooks exist.
     */
    public abstract void initApi();
}
