/*
 * Checks whether fixed package names are installed by asking the package manager for their package
 * info; a NameNotFoundException means the package is absent.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps a payment, share or chat needs are installed.
 */
public class ValidateUtils {

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        // True when either package name is installed; the second is checked only when the first is
        // missing.
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
