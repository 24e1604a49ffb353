package cn.cytara.word.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import backend.ReleaseRoutes;

import cc.norsavio.baselib.activity.WebBrowseActivity;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.account.AccountTestBase;
import cn.cytara.word.activity.CustomerOnlineActivity;
import cn.cytara.word.activity.MyWebBrowseActivity;
import cn.cytara.word.activity.SettingActivity;

import java.util.Map;

import org.junit.Test;

/**
 * The settings' agreement pages, the developer entry (hidden while the build is
 * newer than the server's release) and its key check, the about page and its links.
 */
public class SettingsAndAboutTest extends AccountTestBase {

    static String loaded(Host host) {
        return shadowOf(((WebBrowseActivity) host.front()).webView).getLastLoadedUrl();
    }

    /** What the WebView hands its client when the page's link to this address is tapped. */
    static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static boolean tapLink(Host host, String url) {
        WebBrowseActivity page = (WebBrowseActivity) host.front();
        return shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link(url));
    }

    @Test
    public void settingsOpenTheAgreementPrivacyAndAlgorithmPages() {
        // The installed build is newer than the server's latest release (a build in store review).
        ReleaseRoutes.of(server).latestVersion = 238;
        Host host = openMyTab(server.newUser("设置用户", 3));
        tapMy(host, R.id.ivSetting);
        assertEquals(SettingActivity.class, front(host));
        assertEquals(View.GONE, host.front().findViewById(R.id.llDevlop).getVisibility());
        String[][] pages = {{"《用户协议》", "http://m.site.example/m/app/protocol.html?name=文档"},
                {"《隐私政策》", "http://m.site.example/m/app/v2/privacy.html?a=a1&name=文档"},
                {"算法说明", "http://m.site.example/m/app/algorithm.html?a=a1&model=" + SharedUtils.getLlmInfo(app, "outline").getPlatform()}};
        for (String[] page : pages) {
            tapText(host, page[0]);
            assertEquals(MyWebBrowseActivity.class, front(host));
            assertEquals(page[1], loaded(host));
            ((MyWebBrowseActivity) host.front()).onBackClick();
            host.run(300);
            assertEquals(SettingActivity.class, front(host));
        }
    }

    @Test
    public void developerEntryAsksForTheAccessKeyAndRefusesAWrongOne() {
        Host host = openMyTab(server.newUser("设置用户", 3));
        tapMy(host, R.id.ivSetting);
        // Shown because the installed version is not newer than the server's latest.
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.llDevlop).getVisibility());
        tapText(host, "开发者选项");
        tapText(host, "确定");
        assertEquals("请输入访问密钥", toast());
        Taps.field(host.front()).setText("developer");
        tapText(host, "确定");
        assertEquals("访问密钥错误！", toast());
        assertEquals(SettingActivity.class, front(host));
    }

    @Test
    public void aboutPageShowsTheAppAndItsLinksLeaveForTheStoreOrCustomerService() {
        Host host = openMyTab(null);
        tapMy(host, R.id.tvAbout);
        assertEquals(MyWebBrowseActivity.class, front(host));
        String url = loaded(host);
        assertTrue(url, url.startsWith("http://m.about.example/m/about-app.html?appInfo={"));
        assertTrue(url, url.contains("\"version\":\"v " + ProjectConfig.appVersion + "\"") && url.contains("\"iconUrl\":\"" + server.baseUrl + "static/logo.png\""));
        assertTrue(url, url.contains("&icpInfo={\"icp\":\"" + SharedUtils.getAppIcp(app) + "\"}"));

        // An AI tool of another app opens that app's store page; a link to this app itself does nothing.
        assertTrue(tapLink(host, "https://aippt.example/download?id=com.example.slides"));
        assertEquals("market://details?id=com.example.slides", host.takeOutside().getData().toString());
        assertTrue(tapLink(host, "https://aitools.example/download?id=" + app.getPackageName()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The page's customer-service link opens the chat screen.
        assertTrue(tapLink(host, "customer://open"));
        host.run(500);
        assertEquals(CustomerOnlineActivity.class, front(host));
    }
}
