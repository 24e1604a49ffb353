package org.privevio.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendUtils {
    private final static String QQ_PKG = "com.tencent.mobileqq";
    private final static String MM_PKG = "com.tencent.mm";
    private final static String QQ_LITE_PKG = "com.tencent.qqlite";
    private final static String TIM_PKG = "com.tencent.tim";

    public static void sendPc(Context context, File file) {
        try {
            List<Intent> targetIntents = new ArrayList<>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/*");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            if (resInfo != null && resInfo.size() > 0) {
                for (ResolveInfo resolveInfo : resInfo) {
                    // The ".mail" test matches the substring anywhere in the package name, so any
                    // package containing it qualifies, not only one exact name.
                    if (QQ_PKG.equals(resolveInfo.activityInfo.packageName) || TIM_PKG.equals(resolveInfo.activityInfo.packageName) || QQ_LITE_PKG.equals(resolveInfo.activityInfo.packageName) || MM_PKG.equals(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.packageName.indexOf(".mail") > -1) {
                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        // getFileUri returns null when the file is missing, in which case the
                        // intent carries a null stream extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//即Android 10及以上
                            targeted.putExtra(Intent.EXTRA_STREAM, SendUtils.getFileUri(context, file, resolveInfo.activityInfo.packageName));
                        } else {
                            targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        // NEW_TASK lets this start from a non-activity Context; the read grant
                        // flag covers content URIs for the receiving activity.
                        targeted.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        targeted.setType("application/*");
                        // The explicit component makes each chooser entry open exactly the
                        // activity that was found, not a fresh resolution of the intent.
                        targeted.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        targetIntents.add(targeted);
                    }
                }
            }
            // The first matching intent becomes the chooser's main target and the rest become
            // initial intents. If no activity matched, remove(0) throws IndexOutOfBoundsException,
            // which the catch below logs, and nothing is shown.
            Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
            return;
        } catch (Exception e) {
            Log.e("SendUtils", "sendPc failed", e);
        }
    }


    /**
     * 配置FileProvider读取的临时文件
     *
     * @param context
     * @param file
     * @param PackageName
     */
    public static Uri getFileUri(Context context, File file, String PackageName) {
        // The authority is the app's own package name plus ".provider", which has to match a
        // FileProvider declared with that authority, or getUriForFile throws
        // IllegalArgumentException. The explicit grant lets the named package read the URI even
        // outside the intent's own permission flags.
        if (null != file && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            context.grantUriPermission(PackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        }
        return null;
    }
}
