/*
 * Tests sharing a template's link from its details screen. shareTemplate adds a banner for the
 * template, launches as a new user, long-clicks the banner item and opens the share sheet on the
 * details screen. Fake WeChat and DingTalk packages are installed so their SDKs treat the apps as
 * present, and the test rebuilds what each app would receive from the started intent's extras. The
 * tests cover WeChat chat and Moments, DingTalk and its answer, the system sheet, and the toasts
 * shown when no app is installed.
 */
package cn.cytara.word.sharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import backend.DocRoutes;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.TempDetailsActivity;
import cn.cytara.word.ddshare.DDShareActivity;

import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Share a template's link from its details screen (ShareLinkView) to WeChat, QQ, DingTalk
 * or the system sheet; DingTalk answers through DDShareActivity.
 */
public class ShareLinkViewTest extends AppTestBase {
    /**
     * DingTalk's package name, used both for the installed package and for the package named in
     * its answer.
     */
    static final String DINGTALK = "com.alibaba.android.rimet";

    Host host;

    /** Launcher → home → the banner to this template → its details → the share button. */
    TempDetailsActivity shareTemplate(int templateId) {
        // The banner points at the given template id.
        DocRoutes.of(server).addBanner(6, 7, templateId, "");
        host = launchAs(server.newUser("分享用户", 3));
        MainActivity main = (MainActivity) host.front();
        // The long-click is sent to the cloud fragment directly for banner position 1; after 2000
        // ms the details screen must be in front.
        main.docFragment.cloudFragment.onItemLongClick(main.findViewById(R.id.bannerExercises), 1);
        host.run(2000);
        TempDetailsActivity details = (TempDetailsActivity) host.front();
        details.findViewById(R.id.rlAppShare).performClick();
        return details;
    }

    /** DingTalk as Android would list it, with the share SDK version its manifest declares. */
    void installDingTalk() {
        PackageInfo dingTalk = new PackageInfo();
        dingTalk.packageName = DINGTALK;
        dingTalk.applicationInfo = new ApplicationInfo();
        dingTalk.applicationInfo.packageName = DINGTALK;
        dingTalk.applicationInfo.metaData = new Bundle();
        // The meta-data under the SDK's key is set on the fake package as the class comment above
        // describes.
        dingTalk.applicationInfo.metaData.putInt("android.intent.ding.SHARE_SDK_KEY", 20180101);
        shadowOf(app.getPackageManager()).installPackage(dingTalk);
    }

    /** WeChat as Android would list it: its package, signed with the certificate the SDK checks. */
    void installWeChat() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE by reflection and signs the fake package with
        // it, so the package passes the SDK's signature check.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** Runs the app until WeChat is sent a request (after the share image has loaded), read as WeChat reads it. */
    SendMessageToWX.Req weChatReceives() throws InterruptedException {
        // Polls at most 100 times, each time moving the main looper 50 ms on and sleeping 20 ms of
        // real time, so at most 5 s of looper time and 2 s of real time are spent.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle reads the extras back into a request the way WeChat reads them.
        req.fromBundle(sent.getExtras());
        return req;
    }

    @Test
    public void templateLinkGoesToWeChatAsTheMiniProgramAndToMoments() throws Exception {
        installWeChat();
        shareTemplate(1);
        Taps.tap(host.front(), "微信");
        SendMessageToWX.Req chat = weChatReceives();
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("简约个人简历", chat.message.title);
        assertTrue(chat.message.thumbData.length > 0);
        // the mini-program's id and page as the SDK writes them for WeChat ("@app", ".html")
        WXMiniProgramObject card = (WXMiniProgramObject) chat.message.mediaObject;
        assertEquals("gh_standin@app", card.userName);
        // The path carries template id 1 and a scene of the app's name followed by "android".
        assertEquals("pages/template/details.html?id=1&scene=" + app.getString(R.string.app_name) + "android", card.path);
        assertEquals(server.baseUrl + "share/tpl1", card.webpageUrl);

        // The share button is clicked again before the Moments tap; Moments receives a plain
        // webpage with the same link.
        host.front().findViewById(R.id.rlAppShare).performClick();
        Taps.tap(host.front(), "朋友圈");
        SendMessageToWX.Req moments = weChatReceives();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(server.baseUrl + "share/tpl1", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
    }

    @Test
    public void templateLinkGoesToDingTalkWhoseAnswerClosesTheCallback() {
        installDingTalk();
        shareTemplate(1);
        Taps.tap(host.front(), "钉钉");

        Intent sent = shadowOf(app).getNextStartedActivity();
        // DingTalk is reached through its forward URI, and its extras are read back into a
        // SendMessageToDD.Req.
        assertEquals("dingtalk://qr.dingtalk.com/im/forward.html", sent.getDataString());
        SendMessageToDD.Req received = new SendMessageToDD.Req(sent.getExtras());
        assertEquals("简约个人简历", received.mMediaMessage.mTitle);
        assertEquals(server.baseUrl + "share/tpl1", ((DDWebpageMessage) received.mMediaMessage.mMediaObject).mUrl);
        assertNull("the sheet closes", Taps.find(host.front(), "钉钉"));

        // An empty response is written into a bundle and started at DDShareActivity with
        // DingTalk's package name and the response's command type; the activity must be finishing
        // after handling it.
        SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Intent callback = new Intent().setClassName(app, DDShareActivity.class.getName()).putExtras(answer)
                .putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", DINGTALK)
                .putExtra("android.intent.ding.EXTRA_COMMAND_TYPE", resp.getType());
        host.start(callback);
        assertTrue(host.front().isFinishing());
    }

    @Test
    public void moreSendsTheLinkToTheSystemSheet() {
        shareTemplate(1);
        Taps.tap(host.front(), "更多");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the link, then 《欢迎使用<app name>》，点击链接浏览☞ and the template's title.
        assertEquals(server.baseUrl + "share/tpl1《欢迎使用" + app.getString(R.string.app_name) + "》，点击链接浏览☞ 简约个人简历",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheAppsEachShareSaysSo() {
        shareTemplate(1);
        // Each row pairs a button with its toast; WeChat and Moments share one message and QQ and
        // 空间 another. The button label is the assertion message, so a failure names the row, and
        // at the end no app may have been started.
        String[][] said = {{"微信", "未安装微信"}, {"朋友圈", "未安装微信"}, {"QQ", "未安装QQ"}, {"空间", "未安装QQ"}, {"钉钉", "未安装钉钉"}};
        for (String[] each : said) {
            host.front().findViewById(R.id.rlAppShare).performClick();
            Taps.tap(host.front(), each[0]);
            host.run(100);
            assertEquals(each[0], each[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
