package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.WeChat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.PersonalActivity;
import org.privevio.activity.VipRechargeActivity;
import org.privevio.activity.WebPayActivity;
import org.privevio.lib.utils.UserContants;

/**
 * Buying VIP from the personal centre: the VIP page (viprecharge.html) orders a plan and
 * the pay page opens; billing is a stand-in that takes no payment, so an order is paid only when
 * the test pays it. Robolectric runs no script, so the test answers for the pages.
 */
public class NotesVipTest extends NotesTestBase {
    static final String STATUS_PAGE = "http://m.payorder.example/pages/order/status?no=";
    JsonObject user;

    /** A plan ordered on the VIP page with the pay way given; the pay screen it opens. */
    WebPayActivity order(Host host, String payWay) {
        ((HomeActivity) host.front()).onPersonal();
        front(host, PersonalActivity.class).findViewById(R.id.rlVip).performClick();
        VipRechargeActivity vip = front(host, VipRechargeActivity.class);
        WebView page = vip.findViewById(R.id.webPay);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/viprecharge.html");
        vip.executeCallback("vipId", "1");
        vip.executeCallback("payWay", payWay);
        vip.executeCallback("vipBtn", "click");
        return front(host, WebPayActivity.class);
    }

    /** The pay page ends on the order status page. */
    static void statusPage(Host host, WebPayActivity pay, String no) {
        WebView web = pay.findViewById(R.id.webPay);
        shadowOf(web).getWebViewClient().onPageFinished(web, STATUS_PAGE + no + "&v=v2");
        host.run(1000);
    }

    @Test
    public void paidOrderMakesTheUserVip() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        user = server.notes.newUser("笔记用户", 0);
        Host host = startNotes(user);
        WebPayActivity pay = order(host, "ali");
        JsonObject order = server.notes.account.orders.values().iterator().next();
        String no = order.get("no").getAsString();
        assertEquals(server.notes.baseUrl + "pay/ali?no=" + no, shadowOf((WebView) pay.findViewById(R.id.webPay)).getLastLoadedUrl());

        server.notes.account.markPaid(no);
        statusPage(host, pay, no);
        assertTrue(UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
    }

    @Test
    public void weChatPayLeftUnpaidGivesNoVip() throws Exception {
        WeChat.install(app);
        user = server.notes.newUser("笔记用户", 0);
        Host host = startNotes(user);
        WebPayActivity pay = order(host, "wx");
        String no = server.notes.account.orders.values().iterator().next().get("no").getAsString();
        WebView web = pay.findViewById(R.id.webPay);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.notes.baseUrl + "pay/wx?payUrl="));

        // The pay page hands over to WeChat, which comes back without paying.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=" + no));
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("weixin", toWeChat.getData().getScheme());
        host.stack.get(host.stack.size() - 1).pause().resume();
        clickText(host, "支付已完成");
        assertEquals(STATUS_PAGE + no + "&v=v2", shadowOf(web).getLastLoadedUrl());
        statusPage(host, pay, no);
        assertFalse(pay.isVip());
        assertEquals(0, server.notes.account.orders.get(no).get("status").getAsInt());
    }
}
