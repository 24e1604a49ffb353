package com.telririx.doclib.utils;

import com.telririx.doclib.activity.BaseActivity;

/**
 * What the old library is given by the app and keeps for all its screens: the app's login screen
 * (lcls) and VIP screen (vcls), and the screen in front (topMsg), which shows the top messages.
 */
public class CommonUtils {
    public static Class<?> lcls;
    public static Class<?> vcls;
    public static BaseActivity topMsg;
}
