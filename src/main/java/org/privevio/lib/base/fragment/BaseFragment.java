/*
 * Gives every fragment that extends it a shared setup and network layer. onCreateView inflates the
 * layout chosen by the subclass, builds an OkHttp client that logs traffic and stamps each request
 * with a token header, and builds a Retrofit ApiAskService on a base URL read from stored user
 * info. It then runs the subclass hooks in a fixed order. Requests go out through sendParams to a
 * RequestPresenter, whose onSuccess and onFailure callbacks hide whichever loading indicator
 * sendParams showed. Every successful body is also checked for a stateCode that posts an
 * ExpiredEventMsg on the EventBus.
 */
package org.privevio.lib.base.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.longtu.base.notice.InitListener;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.R;
import org.privevio.lib.api.ApiAskService;
import org.privevio.lib.dialog.LoadingDialog;
import org.privevio.lib.event.ExpiredEventMsg;
import org.privevio.lib.http.ReceiveListener;
import org.privevio.lib.http.RequestPresenter;
import org.privevio.lib.listener.WifiListener;
import org.privevio.lib.permissions.RxPermissions;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.view.LoadingView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 基类Fragment
 * @param <T>泛型
 */
public abstract class BaseFragment<T> extends Fragment implements InitListener, View.OnClickListener, ReceiveListener,WifiListener {
    /**
     * Null until onCreateView reaches initApi, so it can only be used from the hooks that run
     * after that point; initApi replaces it each time it runs.
     */
    public ApiAskService apiAskService;//访问接口
    /**
     * Jump(Class) overwrites this shared field with each new Intent it builds.
     */
    protected Intent intent;
    protected LinearLayoutManager linearLayoutManager;
    protected Map<String, String> params;
    protected View view;
    /**
     * Layout resource id; setContentView must assign it, because onCreateView inflates it
     * immediately after that call.
     */
    protected int layout;
    private RequestPresenter requestPresenter;
    private InputMethodManager inputMethodManager;
    private Retrofit retrofit;
    private LoadingDialog loadingDialog;
    private OkHttpClient client;
    protected static final int SCAN = 3000;
    /**
     * 是否在加载更多
     */
    protected boolean loading = false;
    private LinearLayout llHeaderVip;

    /**
     * 加载更多界面
     */
    private LoadingView loadingView;

    /**
     * log拦截器
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            // Logged at error level under the tag RetrofitLog. In debuggable builds onCreateView sets
            // the level to BODY, so request and response bodies are written out in full.
            Log.e("RetrofitLog", message);
        }
    });
    /**
     * token拦截器
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The header value is read as each request is sent, not when the client is built, so a
            // token set after login reaches later requests without rebuilding the client; with no
            // user bean the header is sent empty.
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "");
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setContentView runs first so that layout holds the resource to inflate, and the view
        // must exist before initLoading looks up R.id.loadingView and before the subclass hooks
        // run.
        setContentView();
        view = inflater.inflate(layout, null);
        requestPresenter = new RequestPresenter(this);
        loggingInterceptor.setLevel((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the request before the token interceptor adds its header, and the logged request
        // does not show the token. The connect timeout is 5 seconds and the read timeout is 10.
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // The client must already be built here, because initApi hands it to Retrofit.
        initApi();
        loadingDialog = new LoadingDialog(getContext());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        // initViews runs before initLoading and the data hooks, so subclasses can find their views
        // first; initDatas, setDatas and setListener then follow in that order on every view
        // creation.
        initViews();
        initLoading();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    /**
     * Picks the base URL: a non-empty baseUrl key in the stored user-info JSON wins. Missing info,
     * a missing key, an empty value or unparsable JSON (whose exception is only printed) all fall
     * back to SharedUtils.getBaseUrl. A subclass may call this again to rebuild apiAskService
     * against a changed URL with the same client.
     */
    protected void initApi() {
        String userInfo = SharedUtils.getUserInfo(getActivity());
        String url = null;
        if(!StringUtils.isEmpty(userInfo)){
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                if(jsonObject.has("baseUrl")){
                    url = jsonObject.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        retrofit = new Retrofit.Builder()
                //用户信息里没有baseUrl时,从SharedUtils.getBaseUrl获取
                .baseUrl(StringUtils.isEmpty(url) ? SharedUtils.getBaseUrl(getActivity()) : url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * 初始化加载更多界面
     */
    private void initLoading() {
        // Optional: in layouts without a view with id loadingView this stays null, and every
        // loading helper below checks for null before touching it.
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setWifiListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ResumeDatas runs on every resume, which on first display comes after all the creation
        // hooks.
        ResumeDatas();
    }

    /**
     * @param intent跳转Activity
     */
    public void Jump(Intent intent){
        startActivity(intent);
    }

    /**
     * @param taget,需跳转的Activity
     */
    public void Jump(Class taget){
        intent = new Intent(getActivity(),taget);
        startActivity(intent);
    }

    /**
     * @param intent
     * @param requestCode,带返回值的跳转
     */
    public void Jump(Intent intent,int requestCode) {
        startActivityForResult(intent, requestCode);
    }
    /**
     * @param call,参数
     * @param isLoading,是否加载圈圈,如果不加,将自己在OnSuccess进行处理
     */
    public void sendParams(Call<T> call,int isLoading){
        // Mode 1 shows the modal LoadingDialog and mode 2 reveals the inline loadingView. Any
        // other value shows nothing and leaves the caller to handle the result itself. The mode is
        // passed on to the presenter, and onSuccess and onFailure branch on the mode they receive
        // to undo the matching indicator.
        if(isLoading == 1){
            show();
        }else if(isLoading == 2){
            showLoading();
        }
        requestPresenter.sendParams(call,isLoading);
    }

    /**
     * 显示加载
     */
    private void showLoading(){
        // Only switches from GONE, so an INVISIBLE loading view stays hidden.
        if (loadingView != null && loadingView.getVisibility() == View.GONE){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载圈圈显示
     */
    private void show() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if(loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * @param t,需要json解析的JavaBean对象
     * @param isLoading,是否需要处理加载圈圈
     */
    @Override
    public void onSuccess(retrofit2.Response t,int isLoading) {
        // The indicator is hidden before the expiry check, so it is dismissed even when the body
        // cannot be parsed.
        if(isLoading == 1){
            disMiss();
        }else if(isLoading == 2){
            disMissLoading();
        }
        isExpiredToken(t);
    }

    /**
     * 登录过期,重新登录逻辑
     * @param t
     */
    private void isExpiredToken(retrofit2.Response t) {
        try {
            // The body is turned back into JSON with Gson and reparsed, so any response type whose
            // serialized form has a top-level stateCode is checked. A null body serializes to
            // "null" and an array body is not an object; both throw a JSONException that is caught
            // and printed, and nothing is posted.
            JSONObject dataObject = new JSONObject(new Gson().toJson(t.body()));
            // Example: a body serializing to {"stateCode":80003,...} posts one ExpiredEventMsg of
            // type 8024; any other code, or no stateCode key, posts nothing.
            if (dataObject.has("stateCode") && dataObject.getInt("stateCode") == 80003) {
                //登录过期
                ExpiredEventMsg eventMsg = new ExpiredEventMsg();
                eventMsg.setType(8024);
                EventBus.getDefault().post(eventMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭显示加载进度
     */
    protected void disMissLoading() {
        // Only acts when the loading view is VISIBLE, mirroring the GONE check in showLoading.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 去掉加载对话框
     */
    private void disMiss() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * 失败逻辑
     * @param msg
     * @param isLoading
     */
    @Override
    public void onFailure(String msg,int isLoading) {
        // In mode 2 a failure does not hide the loading view; NoLoading passes it to
        // loadingView.setLoadingVisible instead.
        if(isLoading == 1){
            disMiss();
        }else if(isLoading == 2){
            NoLoading();
        }
    }

    /**
     * 显示的时候没有获取到数据
     */
    private void NoLoading() {
        if (loadingView != null) {
            loadingView.setLoadingVisible();
        }
    }

    /**
     * @param edit,隐藏软键盘
     */
    protected void hideSoftInput(EditText edit){
        // The keyboard is hidden with the window token of whichever view currently has focus, not
        // that of edit. When nothing is focused the method returns early and edit keeps its focus.
        if (inputMethodManager != null) {
            View v = getActivity().getCurrentFocus();
            if (v == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            edit.clearFocus();
        }
    }

    /**
     * Each true emission calls onPermission and each false one shows a toast; errors are only
     * printed.
     */
    protected void initPermissions(String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(permissions)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            onPermission();
                        } else {
                            ToastUtils.show(getActivity(), "授权被拒绝");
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

    /**
     * Empty hook for subclasses, called from initPermissions whenever the request emits true.
     */
    protected void onPermission() {
    }

    /**
     * Empty WifiListener callback. initLoading registers this fragment as the listener of
     * loadingView, so subclasses override this to act on that callback.
     */
    @Override
    public void Refresh() {

    }
}
