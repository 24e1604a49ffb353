/*
 * Prepares the process at startup: loads the native library when the class loads, enables
 * MultiDex, starts crash reporting, derives an assets directory under the app's files directory
 * and starts BackgroundService.
 */
package org.privevio.activity;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;

import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.service.BackgroundService;

/**
 * 自定义Application
 */
public class JQApplication extends BaseApplication {

    public static Intent backgroundService; //启动后台程序

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
        AppPath = getFilesDir().getPath();
        // For example, files dir "/data/x/files" gives "/data/x/files/assets/".
        CommonUtils.assetesFilePath = AppPath + "/assets/";
        //启动常驻service
        backgroundService = new Intent(getApplicationContext(), BackgroundService.class);
        // From Android O, startForegroundService is used for this start.
        if (android.os.Build.VERSION. SDK_INT >= android.os.Build.VERSION_CODES. O)
            startForegroundService( backgroundService);
        else
            startService( backgroundService);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    static {
        // Runs when the class loads, before attachBaseContext and onCreate.
        System.loadLibrary("privevio-lib");
    }

}
