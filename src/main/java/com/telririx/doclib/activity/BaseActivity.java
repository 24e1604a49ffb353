/*
 * A generic base activity for the app's screens. onCreate builds two OkHttp clients that differ
 * only in which token header they add, creates the Retrofit service, then calls setContentView,
 * initViews, setBar, initDatas, setDatas and setListener in that order, finding the optional
 * loadingView between setBar and initDatas. Requests go through sendParams, whose num argument
 * picks a loading indicator that onSuccess and onFailure later hide using the same num; onSuccess
 * also checks each body for a token-expired state code and posts an event. The logged-in user
 * lives in the static UserContants.userBean, which the interceptors read on every request. The
 * rest is shared helpers: permission requests, confirm dialogs, error-log upload, VIP checks and a
 * top notification.
 */
package com.telririx.doclib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.longtu.base.notice.InitListener;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.doclib.R;
import com.telririx.doclib.api.ApiAskService;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.config.PermissionConfig;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.ExpiredEventMsg;
import org.privevio.lib.flyn.Eyes;
import com.telririx.doclib.http.ReceiveListener;
import com.telririx.doclib.http.RequestPresenter;
import com.telririx.doclib.listener.WifiListener;
import org.privevio.lib.permissions.RxPermissions;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.TencentUtils;
import org.privevio.lib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.LoadingView;
import com.telririx.doclib.view.NotiMsgView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * T only types the Call handed to sendParams; addHandle and addErrSaveTxt cast their calls to
 * Call<T>, which is an unchecked cast.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements View.OnClickListener, InitListener, ReceiveListener, WifiListener {
    protected ActionBar actionBar;
    protected Intent intent;
    private LoadingView loadingView;
    private LoadingPopupView loadingPopupView;
    private BasePopupView msgPopup;
    private InputMethodManager inputMethodManager;
    private RequestPresenter requestPresenter;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Stamped when initPermissions starts a request; onNext compares the current time against it
     * to split denials into those arriving within 300 ms and slower ones.
     */
    protected long permissionTime;

    /**
     * Replaced with a new map on every addErrSaveTxt call.
     */
    protected Map<String, String> params;
    protected ApiAskService apiAskService;
    /**
     * Null until initOtherApi or initOtherJqApi runs; each of those calls replaces its service
     * with one bound to the given base URL.
     */
    public ApiAskService otherApiService, otherJqApiService;
    protected UserBean userBean;
    /**
     * onCompletePermission resets permissionType to 0, and showDialog's buttons reset dialogType
     * to -1, so a value set before the call stays readable in onPermission or onDialogConfirm
     * until that reset.
     */
    protected int permissionType = 0, dialogType = -1;

    protected static final int TOAST = 1001, TITLEDISMISS = 1002, BACKSYS = 1003;
    /**
     * Holds whichever Retrofit instance initApi, initOtherApi or initOtherJqApi built last;
     * services already created from an earlier instance keep working.
     */
    private Retrofit retrofit;

    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.e("RetrofitLog", message);
        }
    });
    /**
     * client sends the user's token and jqClient sends the jqUser token; they share the logging
     * interceptor and the 5 s connect and 10 s read timeouts.
     */
    private OkHttpClient client;
    private OkHttpClient jqClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, pops every back-stack entry so the screen starts again from its base
        // fragments instead of restored ones.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        requestPresenter = new RequestPresenter(this);
        // In debuggable builds BODY logs full request and response bodies through Log.e on both
        // clients; other builds log nothing. The logger
        // runs before the token interceptor, so logged requests do not show the token header.
        loggingInterceptor.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // The clients must exist before initApi, which hands client to Retrofit; the interceptor
        // fields are initialised at construction, so they are already set here.
        client = new OkHttpClient.Builder()
                // 打印retrofit日志 记得加入HttpLogging Interceptor拦截器
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        jqClient = new OkHttpClient.Builder()
                // 打印retrofit日志 记得加入HttpLogging Interceptor拦截器
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mjqTokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        initApi();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Prepared up front so num==3 requests have a popup to show; back press and outside
        // touches cannot close it.
        loadingPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...");

        // This no-argument setContentView is the subclass hook; it must run before initLoading so
        // that findViewById can locate loadingView.
        setContentView();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Eyes.setStatusBarLightMode(BaseActivity.this, ContextCompat.getColor(BaseActivity.this, R.color.colorbar));
        }
        initViews();
        setBar();
        initLoading();

        // Data hooks run last, so any request they start can already use loadingView and the
        // loading popup.
        initDatas();
        setDatas();
        setListener();
    }

    public void initOtherApi(String url) {
        retrofit = new Retrofit.Builder().baseUrl(url)
                // 设置 Json 转换器
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        otherApiService = retrofit.create(ApiAskService.class);
    }

    public void initOtherJqApi(String url) {
        retrofit = new Retrofit.Builder().baseUrl(url)
                // 设置 Json 转换器
                .addConverterFactory(GsonConverterFactory.create())
                .client(jqClient)
                .build();
        otherJqApiService = retrofit.create(ApiAskService.class);
    }

    /**
     * Base URL priority: a non-empty "baseUrl" inside the saved user-info JSON, otherwise
     * SharedUtils.getBaseUrl. Malformed JSON is only printed and falls through to the saved
     * default.
     */
    protected void initApi() {
        String baseUrl = null;
        // 用户信息中带有baseUrl时优先使用
        String userInfo = SharedUtils.getUserInfo(this);
        if (!StringUtils.isEmpty(userInfo)) {
            try {
                JSONObject object = new JSONObject(userInfo);
                if (object.has("baseUrl")) {
                    baseUrl = object.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = SharedUtils.getBaseUrl(this);
        }
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                // 设置 Json 转换器
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * 在请求头中添加Token的拦截器
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The header is read on each request, so logging in or out changes the token without
            // rebuilding the client; with no user an empty token header is still sent.
            Request originalRequest = chain.request();
            Request authorised = originalRequest.newBuilder()
                    .addHeader("token", UserContants.userBean != null ? UserContants.userBean.getToken() : "")
                    .build();
            return chain.proceed(authorised);
        }
    };
    private Interceptor mjqTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Empty unless both the user and its jqUser exist.
            Request originalRequest = chain.request();
            Request authorised = originalRequest.newBuilder()
                    .addHeader("token", UserContants.userBean != null && UserContants.userBean.getJqUser() != null ? UserContants.userBean.getJqUser().getToken() : "")
                    .build();
            return chain.proceed(authorised);
        }
    };

    /**
     * loadingView is optional; when the layout has no R.id.loadingView it stays null and every
     * inline loading call becomes a no-op.
     */
    private void initLoading() {
        loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) loadingView.setWifiListener(this);
    }

    /**
     * Same as setBar() except the caller's icon is used as given instead of the tinted default
     * arrow.
     */
    protected void setBar(final Drawable icon) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorbar)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0f);
            }
            getSupportActionBar().setHomeAsUpIndicator(icon);
            actionBar.setTitle("");
        }
    }

    protected void setBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorbar)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0f);
            }
            final Drawable icon = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape but paints it in color1D.
            icon.setColorFilter(getResources().getColor(R.color.color1D), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(icon);
            actionBar.setTitle("");
        }
    }

    /**
     * Needs actionBar from an earlier setBar call, which onCreate makes;
     * setDisplayOptions(DISPLAY_SHOW_CUSTOM) replaces all display flags, so home-as-up is switched
     * off too.
     */
    protected void setBar(View view) {
        if (actionBar != null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(view, layoutParams);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    protected void setTitle(String title) {
        // A null or empty title is ignored, leaving the blank title that setBar set.
        if (!StringUtils.isEmpty(title) && actionBar != null) actionBar.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the one in front through the shared CommonUtils.topMsg before
        // the ResumeDatas hook runs.
        CommonUtils.topMsg = this;
        ResumeDatas();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    public void hideInput() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // With no focused view, getCurrentFocus() returns null, and the exception that
                // follows is swallowed, so the call then does nothing.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {

            }
        }
    }

    protected void toggleInput() {
        if (inputMethodManager != null) inputMethodManager.toggleSoftInput(0, 0);
    }

    public void Jump(Intent it) {
        startActivity(it);
    }

    public void Jump(Class cls) {
        // Also stores the Intent in the shared intent field.
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void Jump(Intent it, int req) {
        startActivityForResult(it, req);
    }

    /**
     * num picks the indicator: 1 builds a fresh untitled popup, 2 shows the inline loadingView, 3
     * reuses the existing popup, and any other value (addHandle passes 0) shows none. The same num
     * comes back to onSuccess or onFailure to undo it.
     */
    public void sendParams(Call<T> call, int num) {
        if (num == 3) {
            showTitleLoading();
        } else if (num == 1) {
            showLoadingTitle("");
        } else if (num == 2) {
            showLoading();
        }
        requestPresenter.sendParams(call, num);
    }

    @Override
    public void onSuccess(retrofit2.Response response, int num) {
        // num 0 skips both branches, so only the expiry check runs.
        if (num == 2) {
            disMissLoading();
        } else if (num == 3 || num == 1) {
            titleDisMiss();
        }
        isExpiredToken(response);
    }

    /**
     * Serialises the parsed body back to JSON with Gson and looks for stateCode 80003; on a match
     * it posts an ExpiredEventMsg of type 4000 through EventBus. A null body becomes "null", which
     * JSONObject rejects, and that exception is only printed.
     */
    private void isExpiredToken(retrofit2.Response response) {
        try {
            Gson gson = new Gson();
            JSONObject object = new JSONObject(gson.toJson(response.body()));
            if (object.has("stateCode") && object.getInt("stateCode") == 80003) {
                ExpiredEventMsg msg = new ExpiredEventMsg();
                msg.setType(4000);
                EventBus.getDefault().post(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String str, int num) {
        // A failed num==2 request hands loadingView to setLoadingVisible instead of hiding it as
        // onSuccess does.
        if (num == 2) {
            NoLoading();
        } else if (num == 3 || num == 1) {
            titleDisMiss();
        }
    }

    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.GONE)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected void disMissLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.GONE);
    }

    private void NoLoading() {
        if (loadingView != null) loadingView.setLoadingVisible();
    }

    protected void showTitleLoading() {
        // Shows only when the popup is dismissed, so repeated num==3 calls never stack a second
        // show.
        if (loadingPopupView != null && loadingPopupView.isDismiss()) loadingPopupView.show();
    }

    /**
     * Each call dismisses and replaces loadingPopupView, so titleDisMiss can only reach the newest popup.
     */
    protected void showLoadingTitle(String s) {
        if (loadingPopupView != null && !loadingPopupView.isDismiss()) loadingPopupView.dismiss();
        if (!StringUtils.isEmpty(s))
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading(s);
        else
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading();
        showTitleLoading();
    }

    protected void titleDisMiss() {
        if (loadingPopupView != null && loadingPopupView.isShow()) loadingPopupView.dismiss();
    }

    /**
     * Each permission result reaches onNext: a grant calls the onPermission hook, a denial either
     * opens the settings prompt or shows a toast. Errors are only printed, and completion calls
     * onCompletePermission.
     */
    protected void initPermissions(final String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(this);
        permissionTime = System.currentTimeMillis();
        rxPermissions.request(permissions)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        try {
                            if (result) {
                                onPermission();
                            } else {
                                // Example: a denial 120 ms after the request opens
                                // goAuthPermission, while one after 2 s only shows the "授权被拒绝"
                                // toast.
                                if (System.currentTimeMillis() - permissionTime < 300) {
                                    // The message is looked up for permissions[0] only, even when
                                    // several permissions were requested.
                                    goAuthPermission(PermissionConfig.msgs.get(permissions[0]));
                                } else {
                                    ToastUtils.show(BaseActivity.this, "授权被拒绝");
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        onCompletePermission();
                    }
                });
    }

    protected void onPermission() {
    }

    protected void onCompletePermission() {
        permissionType = 0;
    }

    /**
     * Confirming opens the system app-details settings page for this package in a new task;
     * cancelling does nothing.
     */
    protected void goAuthPermission(String msg) {
        new XPopup.Builder(BaseActivity.this)
                .asConfirm("授权提醒", "授权被拒绝，请授予" + msg, "取消", "前往授权",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    public void login(Class cls) {
        new XPopup.Builder(BaseActivity.this)
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // cls is captured from login's parameter; only confirming
                                // navigates.
                                Jump(cls);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    /**
     * An information prompt with its cancel button hidden and an empty confirm action.
     */
    public void noCloud() {
        new XPopup.Builder(BaseActivity.this)
                .asConfirm("编辑提醒", "云端暂停编辑，请分享电脑自行编辑使用",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        })
                .setHideCancel(true)
                .show();
    }

    /**
     * 显示确认提示框
     *
     * @param title
     * @param content
     * @param cancelTxt
     * @param confirmTxt
     * @param primaryColor
     */
    protected void showDialog(String title, String content, String cancelTxt, String confirmTxt, int primaryColor) {
        // primaryColor is taken as a colour resource id, and values of 0 or less keep the current
        // colour. XPopup.setPrimaryColor is global, so the Handler below restores #121212 after
        // 1000 ms, after the dialog has been built.
        if (primaryColor > 0) {
            XPopup.setPrimaryColor(ContextCompat.getColor(this, primaryColor));
        }
        new XPopup.Builder(this)
                .asConfirm(title, content, cancelTxt, confirmTxt,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // onDialogConfirm runs before the reset, so it can still read
                                // dialogType.
                                onDialogConfirm();
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        dialogType = -1;
                    }
                }, false)
                .show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#121212"));
            }
        }, 1000);
    }

    protected void onDialogConfirm() {
    }

    /**
     * 当前登录用户是否与已记录的用户不同，不同时更新记录
     */
    protected boolean isChangeUser() {
        // Compares the cached userBean with the global user and adopts the global one when they
        // differ. Example: cached null and global null gives false; cached set and global null
        // clears the cache and gives true; otherwise a different unionid or id gives true.
        if (userBean == null) {
            if (UserContants.userBean != null) {
                userBean = UserContants.userBean;
                return true;
            }
        } else {
            if (UserContants.userBean == null) {
                userBean = UserContants.userBean;
                return true;
            }
            if (!userBean.getUnionid().equals(UserContants.userBean.getUnionid())) {
                userBean = UserContants.userBean;
                return true;
            }
            if (userBean.getId() != UserContants.userBean.getId()) {
                userBean = UserContants.userBean;
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds otherApiService against the Redis base URL on every call, then sends with num 0, so
     * no loading indicator appears.
     */
    public void addHandle(String url) {
        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        sendParams((Call<T>) otherApiService.handleRecord(url), 0);
    }

    /**
     * Returns without reporting when file is null or path is empty. Any exception along the way,
     * including from writing or uploading, is swallowed.
     */
    public void addErrSaveTxt(int docType, int handleType, int type, String path, File file, String errBody, int isSave) {
        try {
            if (file == null || StringUtils.isEmpty(path)) return;
            if (!FileUtils.isFolderExist(DaoManager.errPath))
                FileUtils.makeFolders(DaoManager.errPath);
            // Only when isSave is 0: the path argument is written as the content of errPath plus
            // the file name, and that file is uploaded through TencentUtils under the same name.
            if (isSave == 0) {
                String outfpath = DaoManager.errPath + file.getFileName();
                FileUtils.writeFile(outfpath, path, false);
                TencentUtils.upload(this, outfpath, file.getFileName());

                if (!StringUtils.isEmpty(errBody)) {
                    // Example: "report.json" becomes "report.err.json" for the error body.
                    String errF = file.getFileName().replace(".json", ".err.json");
                    String errJ = DaoManager.errPath + errF;
                    FileUtils.writeFile(errJ, errBody, false);
                    TencentUtils.upload(this, errJ, errF);
                }
            }
            params = new HashMap<>();
            params.put("package", "" + getPackageName());
            params.put("appVer", UserContants.appVer);
            params.put("mobileVer", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("docType", docType + "");
            params.put("handleType", handleType + "");
            params.put("errType", type + "");
            // The reported URL is built from the package name and file name, whether or not the
            // file was uploaded in this call.
            params.put("fileUrl", "http://errlog.example/" + getPackageName() + "/" + file.getFileName());
            if (UserContants.userBean != null)
                params.put("userId", "" + UserContants.userBean.getId());
            params.put("isSave", "" + isSave);
            sendParams((Call<T>) apiAskService.addErrTxt(params), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Writes and uploads only the error body, named as in addErrSaveTxt; unlike that method it
     * neither checks file for null nor creates errPath.
     */
    public void uploadErrTxt(File file, String errBody) {
        if (!StringUtils.isEmpty(errBody)) {
            String errF = file.getFileName().replace(".json", ".err.json");
            String errJ = DaoManager.errPath + errF;
            FileUtils.writeFile(errJ, errBody, false);
            TencentUtils.upload(this, errJ, errF);
        }
    }

    /**
     * True through either of two routes, compared in seconds: the account is younger than
     * SharedUtils.getPeriodStamp, or user_vip has an end time still in the future. No user means
     * false.
     */
    public boolean isVip() {
        if (UserContants.userBean != null) {
            if (!StringUtils.isEmpty(UserContants.userBean.getCreateTime())) {
                long createTime = TimeUtils.dateToTimestamp(UserContants.userBean.getCreateTime());
                // Example: created at 1000 s, now 1500 s, period 600 gives 500 <= 600, so true.
                if (System.currentTimeMillis() / 1000 - createTime <= SharedUtils.getPeriodStamp(this))
                    return true;
            }
            if (UserContants.userBean.getUser_vip() != null && UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000)
                return true;
        }

        return false;
    }

    public void showVipDialog(String txt, String source) {
        new XPopup.Builder(BaseActivity.this)
                .asConfirm("会员提醒", txt, "取消", "升级VIP",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Opens the activity in CommonUtils.vcls, passing source as the
                                // "source" extra.
                                intent = new Intent(BaseActivity.this, CommonUtils.vcls);
                                intent.putExtra("source", source);
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    protected void setLoginUser() {
        // Runs only when no user is loaded yet: parses the saved user info with Gson into the
        // global user and then calls DaoManager.addUser.
        if (UserContants.userBean == null) {
            String c = SharedUtils.getUserInfo(this);
            if (!StringUtils.isEmpty(c)) {
                UserContants.userBean = new Gson().fromJson(SharedUtils.getUserInfo(this), UserBean.class);
                DaoManager manager = DaoManager.getInstance(this);
                manager.addUser();
            }
        }
    }

    public void showTopMessage(String msg) {
        // Dismisses any previous message first, so at most one top notification is open at a time.
        if (msgPopup != null) msgPopup.dismiss();
        msgPopup = new XPopup.Builder(this)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .popupAnimation(PopupAnimation.TranslateFromTop)
                .asCustom(new NotiMsgView(this, msg))
                .show();
    }

    /**
     * Left empty for subclasses to override.
     */
    @Override
    public void Refresh() {

    }
}
