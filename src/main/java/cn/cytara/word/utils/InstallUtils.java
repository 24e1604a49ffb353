/*
 * Reports whether one fixed app package is installed by asking PackageManager for its package
 * info.
 */
package cn.cytara.word.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 是否安装对应程序的工具类
 *
 */
public class InstallUtils {

    /**
     * 判断是否安装了支付宝
     *
     * @return true 为已经安装
     */
    public static boolean isAlipayInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstall;
        try {
            // Flags 0 requests only basic package info.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0);
            isInstall = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, and that
            // counts as not installed.
            isInstall = false;
        }
        return isInstall;
    }
}
