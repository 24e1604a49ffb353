/*
 * Splash screen that reports device and user details to the server, loads app settings from a
 * second service and then opens HomeActivity. initDatas builds params from the package version,
 * app name, OS release, device model and any cached userType and unionid, then sends userStart
 * and, through appInfo, the settings request. onSuccess picks the handler's what from the reply's
 * body class. what 1 stores or clears the cached user, what 2 writes URLs and limits to
 * SharedUtils, and message 66 finishes this screen and starts HomeActivity. Message 66 can be
 * queued twice, and the start flag lets only the first one launch home.
 */
package org.privevio.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;

import java.util.HashMap;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.AppInfoBean;
import org.privevio.lib.bean.UserStartBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.flyn.Eyes;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class StartActivity extends BaseActivity {


    private Message msg;

    /**
     * Guards the launch of HomeActivity. It is set by the first 66 message and by onDestroy.
     */
    private boolean start = false;

    private AppInfoBean appInfoBean;

    private DaoManager daoManager;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {


    }

    @Override
    public void initDatas() {
        Eyes.setStatusBarLightMode(this, -1);
        daoManager = DaoManager.getInstance(this);
        // params is inherited and rebuilt on each start, so no values are carried over from an
        // earlier run.
        params = new HashMap<>();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            params.put("appVer", packageInfo.versionName);
            // verCode is kept in UserContants for other screens. If the package lookup fails,
            // neither appVer nor verCode is set.
            UserContants.verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appName", getResources().getString(com.lihang.R.string.app_name) + "MI");
        params.put("mobileVer", android.os.Build.VERSION.RELEASE);
        // A model name longer than 15 characters is replaced by a fixed string. For example, a
        // 16-character model is not sent; a 10-character one is sent as is.
        params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        params.put("type", CommonUtils.ANDROID);
        // The cached user info is a JSON string. A missing key is sent as an empty string, and a
        // parse error leaves both userType and unionid out of params.
        if (SharedUtils.getUserInfo(this) != null) {
            try {
                JSONObject jsonObject = new JSONObject(SharedUtils.getUserInfo(this));
                params.put("userType", jsonObject.has("userType") ? jsonObject.getString("userType") : "");
                params.put("unionid", jsonObject.has("unionid") ? jsonObject.getString("unionid") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Both requests use id 0, and onSuccess tells the replies apart by body class. Their
        // replies may arrive in either order.
        sendParams(apiAskService.userStart(params), 0);
        appInfo();
    }

    private void appInfo() {
        // The settings service is built on the base url stored in SharedUtils before the request
        // on the next line uses it.
        initOtherApi(SharedUtils.getRedisBaseUrl(this));
        sendParams(otherApiService.appInfo("privevio.word"), 0);
    }

    @Override
    public void setDatas() {
        // Fallback timer: home opens after 2 s even if the user reply never arrives.
        handler.sendEmptyMessageDelayed(66, 2000);
    }

    @Override
    public void setListener() {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A reply that is null, has a nonzero state code, has no data or has data with
                    // status 0 clears the cached user. Only a nonzero status stores the data as
                    // JSON, sets UserContants.userBean and adds the user to the database.
                    userStartBean = (UserStartBean) msg.obj;
                    if (userStartBean != null) {
                        if (userStartBean.getStateCode() == 0) {
                            if (userStartBean.getData() != null) {
                                if (userStartBean.getData().getStatus() != 0) {
                                    SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userStartBean.getData()));
                                    UserContants.userBean = userStartBean.getData();
                                    daoManager.addUser(false);
                                } else {
                                    SharedUtils.setUserInfo(StartActivity.this, null);
                                }
                            } else {
                                SharedUtils.setUserInfo(StartActivity.this, null);
                            }
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this, null);
                        }
                    } else {
                        SharedUtils.setUserInfo(StartActivity.this, null);
                    }
                    // After the user reply, home opens 1 s later, which may come before the 2 s
                    // fallback from setDatas.
                    sendEmptyMessageDelayed(66, 1000);
                    break;
                case 66:
                    // Whichever 66 message arrives second returns here.
                    if (start) {
                        return;
                    }
                    start = true;
                    // Finishing removes the splash screen from the back stack, so going back from
                    // home does not return to it.
                    finish();
                    intent = new Intent(StartActivity.this, HomeActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    appInfoBean = (AppInfoBean) msg.obj;
                    // Settings are applied only for state code 0 with data. Otherwise the values
                    // stored earlier stay in place.
                    if (appInfoBean != null && appInfoBean.getStateCode() == 0) {
                        if (appInfoBean.getData() != null) {
                            UserContants.appBean = appInfoBean.getData();
                            setShared();
                        }
                    }
                    break;
            }
        }
    };

    private void setShared() {
        // Each string setting is written only when it is not empty, so a blank value from the
        // server keeps the value stored before.
        if (!StringUtils.isEmpty(appInfoBean.getData().getBaseUrl())) {
            SharedUtils.setBaseUrl(this, appInfoBean.getData().getBaseUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getDefalutImgUrl())) {
            SharedUtils.setDefalutImg(this, appInfoBean.getData().getDefalutImgUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getShareBaseUrl())) {
            SharedUtils.setShareUrl(this, appInfoBean.getData().getShareBaseUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getV1())) {
            SharedUtils.setV1Url(this, appInfoBean.getData().getV1());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getWxPayUrl())) {
            SharedUtils.setWxPayUrl(this, appInfoBean.getData().getWxPayUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getJsFontUrl())) {
            SharedUtils.setJsDownUrl(this, appInfoBean.getData().getJsFontUrl());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getJsFont())) {
            SharedUtils.setJsFont(this, appInfoBean.getData().getJsFont());
        }
        if (!StringUtils.isEmpty(appInfoBean.getData().getMpId())) {
            SharedUtils.setMpID(this, appInfoBean.getData().getMpId());
        }
        // The numeric limits and the version share one try block. If one setter throws, the ones
        // after it are skipped and the exception is dropped.
        try {
            SharedUtils.setShareWordNum(this, appInfoBean.getData().getShareWordNum());
            SharedUtils.setShareImgNum(this, appInfoBean.getData().getShareImgNum());
            SharedUtils.setShareMaxNum(this, appInfoBean.getData().getShareMaxNum());
            SharedUtils.setVersion(this, appInfoBean.getData().getVmCode());
        } catch (Exception e) {
        }

    }


    private UserStartBean userStartBean;

    @Override
    public void onSuccess(Response call, int what) {
        super.onSuccess(call, what);
        msg = new Message();
        // A body of any other type leaves what at 0, which the handler ignores.
        if (call.body() instanceof UserStartBean) {
            msg.what = 1;
        } else if (call.body() instanceof AppInfoBean) {
            msg.what = 2;
        }
        msg.obj = call.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Marks the launch as done and drops pending 66 and reply messages, so nothing runs
        // against the destroyed screen.
        start = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
