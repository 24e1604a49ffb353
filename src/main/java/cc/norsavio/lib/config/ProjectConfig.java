/*
 * Mixes fixed constants, such as platform, app name, ids, keys and channel codes, with mutable
 * static fields such as upgradeBean, syncMode, appVersion, launchCount and debugFlag that act as
 * process-wide state. Any class can reassign those mutable fields, and every later reader in the
 * same process sees the new value.
 */
package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.UpgradeBean;

public class ProjectConfig {


    /**
     * Starts as null, so readers must check it before use.
     */
    public static UpgradeBean upgradeBean = null;
    // 平台
    public static final String platformAndroid = "android";
    // 平台版本
    public static final String platformVersionCode = "1";
    // 应用名称
    public static final String appName = "norsavio";
    /**
     * Mode codes 0, 1 and 2, with 0 named as none.
     */
    public static final int modeNone = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    // 同步模式
    public static String syncMode = "sync";
    // 软件版本
    public static String appVersion = "2.5.5";
    public static int maxLength = 255;
    // 模板主题所存在的key
    public static final String templateThemeKey = "template_theme_key";
    // 模板使用ai所存在的key
    public static final String templateAiKey = "template_ai_key";
    // wx appid
    public static final String wxAppId = "YOUR_WX_APP_ID";
    // qq appid
    public static final String appIdQq = "YOUR_QQ_APP_ID";
    // dingtalkAppKey
    public static final String dingtalkAppKey = "YOUR_DINGTALK_APP_KEY";
    public static final String placeholderOne = "";
    public static final String placeholderTwo = "";
    public static int launchCount = 0;
    public static String lastLaunchInfo;
    // 渠道
    public static final String channelQumi = "qumi";
    public static final String channelQumiAlt = "qumi";
    // token所存在的key
    public static final String tokensKey = "tokens";
    // 共享key
    public static final String shareKey = "share";
    // icpRecordNumber
    public static final String icpRecordNumber = "苏ICP备17065288号-7A";
    // 渠道编码
    public static final String channelCode = "HW";
    // appSlogan
    public static final String appSlogan = "碎米文档，智能办公助手";
    /**
     * A boxed Boolean, so it can be set to null, and unboxing a null in a condition throws
     * NullPointerException.
     */
    public static Boolean debugFlag = false;
}
