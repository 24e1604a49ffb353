/*
 * Reports whether the version code read through SharedUtils reaches ProjectConfig.maxLength,
 * answering true when the lookup throws.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.config.ProjectConfig;

public class OnlineUtils {
    public static boolean isVersionSupported(Context context) {
        try {
            int verCode = SharedUtils.getVerCode(context);
            if (verCode < ProjectConfig.maxLength) {
                return false;
            }

        } catch (Exception ex) {

        }
        return true;
    }
}
