package com.telririx.doclib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendUtils {

    /**
     * 分享文件
     * @param context
     * @param file
     */
    public static void sendAll(final Context context, final File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/*");

        // From Android N on, a FileProvider content Uri is sent, and its authority (package name
        // plus ".file.provider") must match the declared provider. Earlier versions send a plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".file.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 用来分享所有与文档相关的平台
     *
     * @param context
     * @param file
     */
    public static void sendDocSahre(final Context context, final File file) {
        // Any exception, including a FileProvider failure, is only logged, so the caller gets no
        // sign that sharing did not start.
        try {
            List<Intent> sendList = new ArrayList<Intent>();
            List<Intent> sendList2 = new ArrayList<Intent>();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String absolutePath = file.getAbsolutePath();
            String type = "application/*";
            if (absolutePath.toLowerCase().endsWith(".jpg")
                    || absolutePath.toLowerCase().endsWith(".png")
                    || absolutePath.toLowerCase().endsWith(".jpeg")) {
                type = "image/*";
            }
            sendIntent.setType(type);

            int indexQQ = -1;
            // Targets are looked up with the bare send intent, before any stream is attached.
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);
            if (resInfos != null && resInfos.size() > 0) {
                Iterator<ResolveInfo> it = resInfos.iterator();
                while (it.hasNext()) {
                    ResolveInfo info = it.next();
                    // Only activities whose package is in this fixed list are kept, and each one
                    // gets its own explicit intent aimed at that activity.
                    if ("com.tencent.mobileqq".equals(info.activityInfo.packageName)
                            || "com.tencent.tim".equals(info.activityInfo.packageName)
                            || "com.tencent.qqlite".equals(info.activityInfo.packageName)//QQ精简版
                            || "com.tencent.mm".equals(info.activityInfo.packageName)
                            || "com.tencent.eim".equals(info.activityInfo.packageName)
                            || "com.alibaba.android.rimet".equals(info.activityInfo.packageName)
                            || "com.netease.mail".equals(info.activityInfo.packageName)//网易邮件
                            || "com.tencent.androidqqmail".equals(info.activityInfo.packageName)
                            || "com.netease.mobimail".equals(info.activityInfo.packageName)
                            || "com.alibaba.cloudmail".equals(info.activityInfo.packageName)) {
                        Intent otherIntent = new Intent(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // getFileUri also grants that package read access. If the file is
                            // missing it returns null, and the intent then carries a null stream.
                            Uri imageUri = getFileUri(context, file, info.activityInfo.packageName);
                            otherIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        } else {
                            otherIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        // NEW_TASK lets the target start from a non-Activity context. The grant
                        // flags pass URI access along with the intent.
                        otherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        otherIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        otherIntent.setType(type);
                        otherIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                                info.activityInfo.name));
                        // Intents for these four activity names also go into sendList2, the
                        // preferred list, while every kept intent goes into sendList.
                        if (info.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")
                                || info.activityInfo.name.equals("com.netease.mobimail.activity.LaunchComposeActivity")
                                || info.activityInfo.name.equals("com.tencent.mobileqq.activity.JumpActivity")
                                || info.activityInfo.name.equals("com.alibaba.android.rimet.biz.BokuiActivity")) { // 筛选分享应用：微信、网易邮箱、QQ、钉钉

                            if (info.activityInfo.name.contains(".LaunchComposeActivity")) {
                                // Records where the compose activity sits in sendList2 so it can
                                // be dropped below.
                                indexQQ = sendList2.size();
                            }
                            sendList2.add(otherIntent);
                        }
                        sendList.add(otherIntent);
                    }
                }
            }
            // With more than three preferred targets, the compose activity is removed if present,
            // leaving three. With three or fewer it stays.
            if (sendList2.size() > 3 && indexQQ > -1) {
                sendList2.remove(indexQQ);
            }
            // If any preferred target was found, only the preferred list is offered; otherwise
            // every kept target is.
            if (sendList2.size() != 0) {
                sendList = sendList2;
            }
            if (sendList.size() > 0) {
                // The first intent becomes the chooser's main target and is removed from the list,
                // so the rest go in as extra initial intents without a duplicate. With no kept
                // targets, nothing is started.
                Intent chooserIntent = Intent.createChooser(sendList.remove(0), "选择分享打开方式");
                Parcelable[] arrayList = sendList.toArray(new Parcelable[]{});
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayList);

                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            Log.e("err", "file err share");
        }

    }

    /**
     * 通过FileProvider获取文件Uri，并授予目标应用读取权限
     * @param context
     * @param file
     * @param packageName
     * @return
     */
    public static Uri getFileUri(final Context context, final File file, final String packageName) {
        // Returns null when the file is null or does not exist. FileProvider.getUriForFile throws
        // if the file lies outside the paths the provider declares.
        Uri imageUri = null;
        if (file != null && file.exists()) {
            imageUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".file.provider", file);
            // Grants read access only, tied to this one package name.
            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return imageUri;
    }

}
