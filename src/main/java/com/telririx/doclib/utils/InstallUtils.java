/*
 * Opens a store address through a VIEW intent, and shows a toast instead of crashing when starting
 * it fails.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.longtu.base.util.ToastUtils;

public class InstallUtils {

    /** Opens the app store at the given market:// address. */
    public static void goToMarket(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when context is not an activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(context, "未安装应用市场");
        }
    }
}
