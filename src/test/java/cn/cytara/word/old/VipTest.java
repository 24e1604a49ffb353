/*
 * Drives the old version's VIP purchase flow end to end under Robolectric, with OldVersionTestBase
 * supplying the signed-in user, the screen host and a backend whose orders and payments the test
 * can read and change. Each test plays the VIP page's button by calling executeCallback on the
 * screen. It then finds the order through the "no" extra of the intent the app started. Payment
 * tests run the looper both before and after old.markPaid, so they show the VIP end time appears
 * only once the backend says the order is paid. Other tests cover a missing Alipay, the VIP
 * reminder and a template order.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.WeChat;
import cn.cytara.word.activity.HomeActivity;
import cn.cytara.word.activity.OrderActivity;
import cn.cytara.word.activity.VipRechargeActivity;
import cn.cytara.word.activity.VipRemindActivity;
import cn.cytara.word.activity.WebPayActivity;

import com.google.gson.JsonObject;
import com.telririx.doclib.utils.UserContants;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying VIP on the VIP page and paying on the web page or in the WeChat app, the VIP
 * reminder, and a template order. The VIP page's part (window.VIP) is played by calling the screen's bridge method; the
 * payment stays unpaid until the test marks it paid.
 */
public class VipTest extends OldVersionTestBase {

    /**
     * Registers a package under Alipay's package name with the shadow package manager, so the
     * app's installed check passes; withoutAlipayNoOrderIsMade leaves this out and gets the
     * "未安装支付宝" toast.
     */
    void alipayInstalled() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
    }

    @Test
    public void aVipPlanBoughtOnTheWebPageMakesTheUserVipOncePaid() throws Exception {
        signIn("老用户", 400);
        alipayInstalled();
        open(intent(HomeActivity.class));
        VipRechargeActivity vip = (VipRechargeActivity) open(intent(VipRechargeActivity.class).putExtra("source", "T"));
        // pageLoaded returns the script the screen evaluated after its page loaded; it must open
        // with Vip.setData and carry the plan list and the user's name.
        String shown = pageLoaded(vip, R.id.webPay);
        assertTrue(shown.startsWith("javascript:Vip.setData('"));
        assertTrue(shown.contains("年度会员") && shown.contains("最优惠") && shown.contains("老用户"));

        // Plan id 3 paid with "ali"; the backend must record exactly these two fields under the
        // order number the started WebPayActivity carries.
        vip.executeCallback("VIPBTN", "{\"payWay\":\"ali\",\"id\":3}");
        waitForStart(WebPayActivity.class);
        assertEquals(WebPayActivity.class.getName(), lastStarted());
        Intent pay = host.started.get(host.started.size() - 1);
        String no = pay.getStringExtra("no");
        JsonObject order = old.orders.get(no);
        assertEquals(3, order.get("id").getAsInt());
        assertEquals("ali", order.get("payWay").getAsString());
        assertTrue(pay.getStringExtra("url").startsWith(server.baseUrl + "pay/ali.html"));

        WebView page = host.front().findViewById(R.id.webPay);
        // The page reports it finished loading the order status URL for this number; after a
        // second the order is still unpaid, so the user must have no VIP yet.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://m.orders.example/pages/order/status?no=" + no);
        host.run(1000);
        assertNull(UserContants.userBean.getUser_vip());

        // Once the order is marked paid, 9000 ms of looper time lets the app see it and refresh
        // the user; the end time is in seconds and must be over 364 days ahead (now + 31,449,600
        // s) and be saved into the "userInfo" JSON in the "XLSX" preferences.
        old.markPaid(no);
        host.run(9000);
        long end = UserContants.userBean.getUser_vip().getVipEndTime();
        assertTrue(end > System.currentTimeMillis() / 1000 + 364 * 86400L);
        assertTrue(app.getSharedPreferences("XLSX", 0).getString("userInfo", "").contains("\"vipEndTime\":" + end));
    }

    @Test
    public void aVipPlanPaidInTheWeChatAppMakesTheUserVip() throws Exception {
        signIn("老用户", 400);
        WeChat.install(app);
        open(intent(HomeActivity.class));
        VipRechargeActivity vip = (VipRechargeActivity) open(intent(VipRechargeActivity.class).putExtra("source", "T"));
        pageLoaded(vip, R.id.webPay);
        vip.executeCallback("VIPBTN", "{\"payWay\":\"wx\",\"id\":3}");
        Intent request = WeChat.awaitRequest(host);
        // The prepay id of the WeChat request is "prepay-" followed by the order number, so
        // removing the prefix gives the key into old.orders; an order chosen with "wx" is recorded
        // as "wxapp".
        String no = request.getStringExtra("_wxapi_payreq_prepayid").substring("prepay-".length());
        assertEquals("wxapp", old.orders.get(no).get("payWay").getAsString());

        old.markPaid(no);
        PayResp paid = new PayResp();
        paid.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        // Answers as WeChat would, to the app's WXPayEntryActivity and with the same prepay id;
        // after 1500 ms a success toast shows and the VIP screen is back in front.
        WeChat.answer(app, paid, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        host.run(1500);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(vip, host.front());
        assertTrue(UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000 + 364 * 86400L);
    }

    @Test
    public void withoutAlipayNoOrderIsMade() throws Exception {
        signIn("老用户", 400);
        // No Alipay package and no "source" extra; 300 ms later the toast must be shown and no
        // order made.
        VipRechargeActivity vip = (VipRechargeActivity) open(intent(VipRechargeActivity.class));
        vip.executeCallback("VIPBTN", "{\"payWay\":\"ali\",\"id\":3}");
        host.run(300);
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(old.orders.isEmpty());
    }

    @Test
    public void theReminderSendsAUserWithoutVipToTheVipPage() throws Exception {
        signIn("老用户", 400);
        open(intent(HomeActivity.class));
        Activity remind = open(intent(VipRemindActivity.class));
        assertNotNull(Taps.find(remind, "此模板仅限会员用户享有使用"));
        Taps.tap(remind, "充值会员");
        host.run(300);
        assertEquals(VipRechargeActivity.class.getName(), lastStarted());
        // The reminder hands the VIP screen the source "TP", where the buy tests pass "T"
        // themselves.
        assertEquals("TP", host.started.get(host.started.size() - 1).getStringExtra("source"));
    }

    @Test
    public void aTemplateOrderIsPaidOnItsWebPage() throws Exception {
        signIn("老用户", 400);
        alipayInstalled();
        JsonObject template = new JsonObject();
        template.addProperty("id", 42);
        template.addProperty("name", "年终总结");
        template.addProperty("price", "9.90");
        // Gson turns the JSON into a TemplateBean for the "template" extra; the order made from it
        // must have type 2 and the template's id 42.
        Activity order = open(intent(OrderActivity.class).putExtra("template", new com.google.gson.Gson().fromJson(template, com.telririx.doclib.bean.TemplateBean.class)));
        assertNotNull(Taps.find(order, "年终总结"));
        Taps.tap(order, "立即支付");
        waitForStart(WebPayActivity.class);
        assertEquals(WebPayActivity.class.getName(), lastStarted());
        JsonObject made = old.orders.get(host.started.get(host.started.size() - 1).getStringExtra("no"));
        assertEquals(2, made.get("type").getAsInt());
        assertEquals(42, made.get("id").getAsInt());
    }
}
