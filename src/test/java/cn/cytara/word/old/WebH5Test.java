package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.WebH5Activity;

import com.telririx.doclib.utils.EncodingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The H5 pages: a page opens with the WeChat customer-service flag; its share:// and QQ links are handled by the app. */
public class WebH5Test extends OldVersionTestBase {

    @Test
    public void aPageSharesThroughTheAppAndAsksForQq() throws Exception {
        signIn("老用户", 400);
        String url = server.baseUrl + "static/activity.html";
        Activity h5 = open(intent(WebH5Activity.class).putExtra("url", url).putExtra("title", "活动"));
        WebView web = h5.findViewById(R.id.webH5);
        assertEquals(url + "?wxKf=0", shadowOf(web).getLastLoadedUrl());

        String details = "{\"title\":\"邀请好友\",\"desc\":\"一起用\",\"url\":\"" + server.baseUrl + "static/invite.html\",\"login\":false}";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share://details=" + EncodingUtils.encodeURIComponent(details)));
        host.run(300);
        assertNotNull(Taps.find(h5, "QQ空间"));

        // The QQ chat link is taken by the app as well, which answers with the "未安装QQ" toast.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wpa.qq.com/msgrd?v=3&uin=800012345"));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
