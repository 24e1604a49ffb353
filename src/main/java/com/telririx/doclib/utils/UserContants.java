/*
 * Holds app-wide state in public static fields that any class can read or reassign: the user, app,
 * category and VIP data, version numbers, the wx code, error code and pay flag, plus a few fixed
 * string keys.
 */
package com.telririx.doclib.utils;

import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.CategoryBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.VipBean;

import java.util.List;

public class UserContants {
    public static UserBean userBean;
    public static AppBean appBean;

    public static List<CategoryBean> listCates;

    public static List<VipBean> listVips;
    public static final String defalutAvatarUrl = "https://cdn.example/avatars/default.png";
    public static String appVer = "2.3.6";
    public static final int initVerCode = 236;
    /**
     * Starts equal to initVerCode but is not final, so it can be reassigned at runtime while
     * initVerCode stays 236.
     */
    public static int verCode = 236;
    public static final String WX = "wx";
    public static final String QQ = "qq";
    public static final String orderWay = "recommendTime";
    public static final String ProjectName = "docseven";
    public static String wxCode;
    public static int wxErrCode;
    public static boolean wxPay;
}
