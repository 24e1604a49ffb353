/*
 * Holds a fixed registry of the apps the share menu can offer, keyed by package name and filled
 * once in a static initializer. ShareDocView checks installed ACTION_SEND handlers against these
 * keys. It then copies the matching beans into its own map, reads their activity names to build
 * explicit intents, and uses their sortOrder to order the menu. Each entry follows the same steps:
 * create a bean, set its position, icon, package, activity and label, then store it under its
 * package name.
 */
package cc.norsavio.sharelib.config;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareIconBean;

import java.util.HashMap;
import java.util.Map;

public class ShareConfig {

    /**
     * Public, mutable and shared by every caller. After class initialization it holds ten entries
     * with distinct package keys. A later put with an existing package would replace that entry
     * rather than add a second one.
     */
    public static Map<String,ShareIconBean> iconBeans = new HashMap<>();

    static {
        // Sort orders 1 to 10 decide each app's position in the menu. They stay below
        // ShareDocView.MORE_SORT_ORDER, so "more" is always placed after them.
        ShareIconBean iconBean_wx = new ShareIconBean();
        iconBean_wx.setSortOrder(1);
        iconBean_wx.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_wx);
        // The package name does double duty: it is the map key and the first half of the
        // ComponentName that ShareDocView.onClick launches.
        iconBean_wx.setPackageName("com.tencent.mm");
        iconBean_wx.setActivityName("com.tencent.mm.ui.tools.ShareImgUI");
        iconBean_wx.setLabel("微信");
        // The key is read back from the bean, so the key and getPackageName() cannot diverge.
        // onClick depends on this, because it looks beans up by the view tag, which is the package
        // name.
        iconBeans.put(iconBean_wx.getPackageName(),iconBean_wx);

        ShareIconBean iconBean_ww = new ShareIconBean();
        iconBean_ww.setSortOrder(2);
        iconBean_ww.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_wework);
        iconBean_ww.setPackageName("com.tencent.wework");
        iconBean_ww.setActivityName("com.tencent.wework.launch.AppSchemeLaunchActivity");
        iconBean_ww.setLabel("企业微信");
        iconBeans.put(iconBean_ww.getPackageName(),iconBean_ww);

        ShareIconBean iconBean_qq = new ShareIconBean();
        iconBean_qq.setSortOrder(3);
        iconBean_qq.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_qq);
        iconBean_qq.setPackageName("com.tencent.mobileqq");
        iconBean_qq.setActivityName("com.tencent.mobileqq.activity.JumpActivity");
        iconBean_qq.setLabel("QQ");
        iconBeans.put(iconBean_qq.getPackageName(),iconBean_qq);

        ShareIconBean iconBean_dd = new ShareIconBean();
        iconBean_dd.setSortOrder(4);
        iconBean_dd.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_dingding);
        iconBean_dd.setPackageName("com.alibaba.android.rimet");
        // The activity name must exist and be exported in the target package. Otherwise
        // startActivity fails and ShareDocView falls back to the generic share.
        iconBean_dd.setActivityName("com.alibaba.android.rimet.biz.BokuiActivity");
        iconBean_dd.setLabel("钉钉");
        iconBeans.put(iconBean_dd.getPackageName(),iconBean_dd);

        ShareIconBean iconBean_tim = new ShareIconBean();
        iconBean_tim.setSortOrder(5);
        iconBean_tim.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_tim);
        iconBean_tim.setPackageName("com.tencent.tim");
        // This entry reuses the same activity class name as the QQ entry under a different
        // package. The ComponentName pairs the TIM package with that class name.
        iconBean_tim.setActivityName("com.tencent.mobileqq.activity.JumpActivity");
        iconBean_tim.setLabel("TIM");
        iconBeans.put(iconBean_tim.getPackageName(),iconBean_tim);

        ShareIconBean iconBean_wymail = new ShareIconBean();
        iconBean_wymail.setSortOrder(6);
        iconBean_wymail.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_mail);
        iconBean_wymail.setPackageName("com.netease.mail");
        iconBean_wymail.setActivityName("com.netease.mail.biz.main.SplashActivity");
        iconBean_wymail.setLabel("邮箱大师");
        iconBeans.put(iconBean_wymail.getPackageName(),iconBean_wymail);

        ShareIconBean iconBean_qqmail = new ShareIconBean();
        iconBean_qqmail.setSortOrder(7);
        iconBean_qqmail.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_qq_mail);
        iconBean_qqmail.setPackageName("com.tencent.androidqqmail");
        iconBean_qqmail.setActivityName("com.tencent.qqmail.launcher.third.LaunchComposeMail");
        iconBean_qqmail.setLabel("QQ邮箱");
        iconBeans.put(iconBean_qqmail.getPackageName(),iconBean_qqmail);

        ShareIconBean iconBean_wyqqmail = new ShareIconBean();
        iconBean_wyqqmail.setSortOrder(8);
        iconBean_wyqqmail.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_mobimail);
        iconBean_wyqqmail.setPackageName("com.netease.mobimail");
        // Same activity name as the entry with sortOrder 6. The packages differ, so each one
        // resolves inside its own app.
        iconBean_wyqqmail.setActivityName("com.netease.mail.biz.main.SplashActivity");
        iconBean_wyqqmail.setLabel("网易邮箱");
        iconBeans.put(iconBean_wyqqmail.getPackageName(),iconBean_wyqqmail);

        ShareIconBean iconBean_wpsoffice = new ShareIconBean();
        iconBean_wpsoffice.setSortOrder(9);
        iconBean_wpsoffice.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_wps);
        iconBean_wpsoffice.setPackageName("cn.wps.moffice_eng");
        iconBean_wpsoffice.setActivityName("cn.wps.moffice.docer.entrance.BeautifySharePreProcessActivity");
        iconBean_wpsoffice.setLabel("WPS");
        iconBeans.put(iconBean_wpsoffice.getPackageName(),iconBean_wpsoffice);

        ShareIconBean iconBean_tencentdoc = new ShareIconBean();
        iconBean_tencentdoc.setSortOrder(10);
        iconBean_tencentdoc.setIconRes(cc.norsavio.sharelib.R.mipmap.icon_share_docs);
        iconBean_tencentdoc.setPackageName("com.tencent.docs");
        iconBean_tencentdoc.setActivityName("com.tencent.docs.scheme.SchemeHandleActivity");
        iconBean_tencentdoc.setLabel("腾讯文档");
        // Because the last put completes the map during class initialization, code that reads
        // iconBeans first triggers this block and sees all ten entries.
        iconBeans.put(iconBean_tencentdoc.getPackageName(),iconBean_tencentdoc);
    }

}
