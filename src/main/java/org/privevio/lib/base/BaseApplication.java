/*
 * Sets process-wide values once at application start: it initializes the file downloader, records
 * the default display's pixel size in static fields, and points CommonUtils.assetesFilePath at an
 * assets folder inside the app's private files directory.
 */
package org.privevio.lib.base;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.liulishuo.filedownloader.FileDownloader;

import org.privevio.lib.utils.CommonUtils;

public class BaseApplication extends Application  {


    public static int height;
    public static int width;
    public static String AppPath;

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        FileDownloader.setupOnApplicationOnCreate(this);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // The notes screens keep their files under AppPath.
        AppPath = getFilesDir().getPath();
        // For a files directory F, the result is F + "/assets/", which always ends in a slash.
        CommonUtils.assetesFilePath = AppPath + "/assets/";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
