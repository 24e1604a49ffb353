/*
 * Holds mutable static state shared across the app: the signed-in user, app settings, OCR and
 * image-upload tokens, note labels and VIP entries, plus fixed constants; other classes read and
 * assign these fields directly.
 */
package org.privevio.lib.utils;

import java.util.ArrayList;
import java.util.List;

import org.privevio.lib.bean.AppBean;
import org.privevio.lib.bean.LabelBean;
import org.privevio.lib.bean.OcrTokenBean;
import org.privevio.lib.bean.QiniuTokenBean;
import org.privevio.lib.bean.UserBean;
import org.privevio.lib.bean.UserLabelBean;
import org.privevio.lib.bean.VipBean;

public class UserContants {

    /**
     * Set once, when the class is first loaded, to the current time in seconds.
     */
    public static long AVATARTIME = TimeUtils.getCurrentTime();
    public static final String defalutAvatarUrl = "http://v1.img.notes.example/ico_share_logo.png";
    public static final int USERBAN = 0;//用户屏蔽标示
    public static final int USER_TOKEN_TIME = 72000;

    public static final String USERINFO = "userinfo";

    public static UserBean userBean;
    public static AppBean appBean;
    public static String wxCode = null;
    public static OcrTokenBean ocrToken;
    /**
     * When this is null, WlUtils falls back to a fixed image base URL.
     */
    public static QiniuTokenBean qiniuTokenBean;//图片上传配置参数

    public static int vipType = 1;
    public static final String WX = "wx";
    public static final String QQ = "qq";

    public static final int initVerCode = 208;

    public static int verCode = initVerCode;
    public static int wxErrCode = 0;

    public static List<LabelBean> noteLabels = new ArrayList<>();  //标签

    public static List<UserLabelBean> userNoteLabels = new ArrayList<>();  //标签

    /**
     * Unlike the label lists, this starts null until it is assigned.
     */
    public static List<VipBean> listVips;
}
