package cn.cytara.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Plays the WeChat app for the tests: installed on the device, and answering the app's requests. */
public final class WeChat {
    private WeChat() {
    }

    /**
     * WeChat on the device: its package, signed with the certificate the served SDK checks for, and
     * naming in its metadata the activity that takes pay requests.
     */
    public static void install(Application app) throws Exception {
        byte[] sdkClass = IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes();
        Matcher certificate = Pattern.compile("3082[0-9a-f]{200,}").matcher(new String(sdkClass, StandardCharsets.ISO_8859_1));
        certificate.find();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * Runs the app as Host.run does until it sends WeChat a request, and returns that request
     * (the test then answers in WeChat's place).
     */
    public static Intent awaitRequest(Host host) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                return shadowOf(app).getNextStartedActivity();
            }
            host.follow();
        }
        throw new AssertionError("WeChat was not asked");
    }

    /** The app's request went to WeChat. */
    public static void assertAsked(Intent request) {
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
    }

    /** WeChat's answer, sent to the app's entry activity of this class (null: the SDK's default one) as WeChat sends it. */
    public static void answer(Application app, BaseResp resp, String entryClass) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryClass;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
    }
}
