/*
 * Checks mobile numbers and email addresses with regexes. Checks installed apps by asking the
 * package manager for a fixed package name, treating a failed lookup as not installed.
 */
package org.privevio.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of what the user typed, and of the apps installed for sign-in, sharing and payment.
 */
public class ValidateUtils {

    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits, so
        // 13800000000 passes and +8613800000000 fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
