/*
 * Covers VIP purchase and order payment, with Robolectric shadows standing in for the web page and
 * the WeChat SDK. openVipPage fires the page-finished callback itself, and MarkPage.Recorder
 * captures the scripts the app then runs, which pageData parses. choose sends the page's pay
 * message straight to the activity's onMessage. For WeChat, the test reads the outgoing request,
 * marks the order paid on the server where needed, and answers with a PayResp. The tests then
 * check the toast, the front screen, the stored user and the server's orders and requests.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.WeChat;
import cn.cytara.word.account.AccountTestBase;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Buy a VIP plan on vip.html (WeChat app pay, or an H5 pay page), pay a pending template
 * order, the main screen's confirmation of a paid order, and the VIP's expiry on the "my" tab; then
 * unpaid and mistaken payments. Billing is the stand-in's: only markPaid pays an order.
 */
@Config(shadows = MarkPage.Recorder.class)
public class VipPayTest extends AccountTestBase {
    /**
     * One day in seconds, the unit of VIP end times.
     */
    static final long DAY = 86400;
    /**
     * Set by openVipPage, openMyTab or launchAs; the helpers that read it must come after one of
     * these.
     */
    Host host;

    /** Launcher → the "my" tab → 我的会员: vip.html loads and is handed the plans. */
    RechargeVipActivity openVipPage(JsonObject user) {
        host = openMyTab(user);
        // Clears the recorded scripts so that pageData only sees what this page load produced.
        MarkPage.Recorder.scripts.clear();
        tapMy(host, R.id.rlMyVip);
        RechargeVipActivity vip = (RechargeVipActivity) host.front();
        WebView web = vip.findViewById(R.id.webRechargeVip);
        // The WebView does not load the page here, so the test calls onPageFinished itself; this
        // is what makes the app hand the page its data.
        shadowOf(web).getWebViewClient().onPageFinished(web, RechargeVipActivity.VIP_PAGE_URL);
        host.run(300);
        return vip;
    }

    /** What the app handed the page with Vip.setData. */
    static JSONObject pageData() throws Exception {
        String prefix = "Vip.setData('";
        for (String script : MarkPage.Recorder.scripts) {
            if (script.startsWith(prefix)) {
                // Drops the prefix and the last two characters, leaving only the JSON argument of
                // the call.
                return new JSONObject(script.substring(prefix.length(), script.length() - 2));
            }
        }
        throw new AssertionError("no Vip.setData in " + MarkPage.Recorder.scripts);
    }

    /** The page's pay button: the chosen plan and pay way go to the bridge. */
    static void choose(RechargeVipActivity vip, String payWay, int vipId) throws Exception {
        // Builds the page's message: the target GOPAY, with the pay way and plan id under data.
        vip.onMessage(new JSONObject().put("target", "GOPAY").put("data", new JSONObject().put("payWay", payWay).put("vipId", vipId)).toString());
    }

    /** WeChat reports the payment back to the app's pay callback. */
    void weChatPays(Intent request, int errCode) {
        WeChat.assertAsked(request);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Copies the prepay id from the request so that the response matches the pending payment.
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        WeChat.answer(app, resp, app.getPackageName() + ".wxapi.WXPayEntryActivity");
    }

    JsonObject onlyOrder() {
        // Fails unless the server holds exactly one order.
        assertEquals(1, server.pay.orders.size());
        return server.pay.orders.values().iterator().next();
    }

    /** The user (of the server) with a VIP of this plan that ends at this time. */
    static JsonObject withVip(JsonObject user, int plan, long endTime) {
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", plan);
        vip.addProperty("endTime", endTime);
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    String myVipText() {
        // The activity at the bottom of the host's stack is the main screen, whose "my" fragment
        // shows the VIP end date.
        return ((MainActivity) host.stack.get(0).get()).myFragment.vipEndTimeView.getText().toString();
    }

    static String date(long seconds) {
        // Formats the date in the default time zone, matching what the tab is expected to show.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    long queries() {
        // Counts the pay-status requests the app has made.
        return server.requests.stream().filter(r -> r.startsWith("GET cloud/v1/pay/")).count();
    }

    @Test
    public void vipPlanBoughtThroughTheWeChatApp() throws Exception {
        server.pay.payWap = 0;
        WeChat.install(app);
        RechargeVipActivity vip = openVipPage(server.newUser("微信用户", 2));
        JSONObject page = pageData();
        assertEquals("微信用户", page.getString("nickname"));
        JSONArray plans = page.getJSONArray("vips");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < plans.length(); i++) {
            titles.add(plans.getJSONObject(i).getString("title") + " " + plans.getJSONObject(i).getInt("price"));
        }
        // The plans reach the page in the server's order, with each title paired with its
        // whole-number price.
        assertEquals(List.of("永久会员 198", "年度会员 98", "月度会员 25", "Ai会员 30"), titles);

        choose(vip, "wx", 2);
        Intent request = WeChat.awaitRequest(host);
        String no = onlyOrder().get("no").getAsString();
        // The server's prepay id is "prepay" followed by the order number.
        assertEquals("prepay" + no, request.getStringExtra("_wxapi_payreq_prepayid"));
        // The order is marked paid before WeChat answers, because only markPaid pays it.
        server.pay.markPaid(no);
        weChatPays(request, BaseResp.ErrCode.ERR_OK);
        host.run(1000);

        assertEquals("支付成功", toast());
        assertEquals(vip, host.front());
        UserVipBean bought = UserConfig.currentUser.getVips().get(0);
        assertEquals(2, bought.getVipId());
        assertEquals(onlyOrder().get("unionid").getAsString(), UserConfig.currentUser.getUnionid());
        // The stored VIP end time equals the one the server now holds for the user.
        assertEquals(server.users.get(UserConfig.currentUser.getUnionid()).getAsJsonArray("vips").get(0).getAsJsonObject().get("endTime").getAsLong(), bought.getEndTime());
        // The saved user info holds that same end time.
        assertTrue(SharedUtils.getUserInfo(app).contains("\"endTime\":" + bought.getEndTime()));
    }

    @Test
    public void pendingTemplateOrderPaidThroughTheWeChatApp() throws Exception {
        server.pay.payWap = 0;
        WeChat.install(app);
        host = launchAs(server.newUser("模板用户", 3));
        host.front().findViewById(R.id.fabCreate).performClick();
        host.run(300);
        host.front().getWindow().getDecorView().findViewById(R.id.llCreateDocx).performClick();
        host.run(2000);
        Taps.tap(host.front(), "会议通知");
        host.run(2000);
        TempDetailsActivity details = (TempDetailsActivity) host.front();
        tap(host, R.id.tvUseApply);
        details.vipTipsView.findViewById(R.id.btnBuyOrUse).performClick();
        host.run(2000);
        MyOrderPayActivity order = (MyOrderPayActivity) host.front();
        assertEquals("会议通知", ((TextView) order.findViewById(R.id.tvOrderTitle)).getText().toString());

        order.findViewById(R.id.rlWeixinSelect).performClick();
        order.findViewById(R.id.btnPay).performClick();
        Intent request = WeChat.awaitRequest(host);
        server.pay.markPaid(order.orderNo);
        weChatPays(request, BaseResp.ErrCode.ERR_OK);
        host.run(1000);

        assertEquals("支付成功", toast());
        assertEquals(details, host.front());
        // After payment, the app stores "1" on disk under the order number.
        assertEquals("1", DiskLruCacheUtils.read(app, order.orderNo));
    }

    @Test
    public void mainScreenConfirmsAnOrderPaidAfterThePayPageAndTheMyTabShowsTheVip() throws Exception {
        RechargeVipActivity vip = openVipPage(server.newUser("网页用户", 2));
        choose(vip, "ali", 1);
        host.run(1500);
        String no = onlyOrder().get("no").getAsString();
        // With the ali pay way, the app opens a web pay page whose URL carries the new order
        // number.
        assertEquals(server.baseUrl + "pay/h5/ali?no=" + no, ((MyWebPayActivity) host.front()).payUrl);
        host.front().finish();
        host.run(300);
        Taps.tap(host.front(), "支付已完成");
        host.run(500);
        assertEquals("未支付，请重新支付！", toast());

        server.pay.markPaid(no);
        // No tap follows: after markPaid, the main screen confirms the order on its own within
        // 1500 ms.
        host.run(1500);
        long endTime = server.users.get(UserConfig.currentUser.getUnionid()).getAsJsonArray("vips").get(0).getAsJsonObject().get("endTime").getAsLong();
        assertEquals(endTime, UserConfig.currentUser.getVips().get(0).getEndTime());
        vip.finish();
        host.run(300);
        assertEquals("会员到期：" + date(endTime), myVipText());
    }

    @Test
    public void myTabShowsTheLatestExpiryOfTheActiveVips() {
        long now = System.currentTimeMillis() / 1000;
        // Three plans: one ended yesterday, one ends in 60 days and one in 30 days. The tab must
        // show the 60-day date, the latest active end, not the one added last.
        JsonObject user = withVip(withVip(withVip(server.newUser("会员用户", 2), 1, now - DAY), 4, now + 60 * DAY), 2, now + 30 * DAY);
        host = openMyTab(user);
        assertEquals("会员到期：" + date(now + 60 * DAY), myVipText());
    }

    @Test
    public void cancelledWeChatPayStaysUnpaid() throws Exception {
        server.pay.payWap = 0;
        WeChat.install(app);
        // Starts with only an expired VIP, so the tab later reads as expired.
        RechargeVipActivity vip = openVipPage(withVip(server.newUser("会员用户", 2), 1, System.currentTimeMillis() / 1000 - DAY));
        choose(vip, "wx", 1);
        weChatPays(WeChat.awaitRequest(host), BaseResp.ErrCode.ERR_USER_CANCEL);
        host.run(1000);
        assertEquals("未支付，请重新支付！", toast());

        // After the cancel, the app keeps querying, making 3 pay queries in all, while the order
        // stays at status 0.
        host.run(7000);
        assertEquals(3, queries());
        assertEquals(0, onlyOrder().get("status").getAsInt());
        vip.finish();
        host.run(300);
        assertEquals("会员已到期", myVipText());
    }

    @Test
    public void payWithoutWeChatOrForAPlanNoLongerSold() throws Exception {
        server.pay.payWap = 0;
        RechargeVipActivity vip = openVipPage(server.newUser("会员用户", 2));
        choose(vip, "wx", 2);
        host.run(1500);
        assertEquals("未安装微信", toast());
        // Choosing again without WeChat still leaves only one order on the server.
        choose(vip, "wx", 2);
        host.run(1500);
        assertEquals(1, server.pay.orders.size());

        // Removes plan 3 from the server, so an order for it cannot be created.
        server.pay.vips.remove(server.pay.vip(3));
        choose(vip, "ali", 3);
        host.run(1500);
        assertEquals("订单创建失败，请重试！", toast());
        assertEquals(vip, host.front());
        assertTrue(UserConfig.currentUser.getVips().isEmpty());

        choose(vip, "ali", 2);
        host.run(1500);
        // A plan still on sale goes on to the ali pay page as usual.
        assertTrue(((MyWebPayActivity) host.front()).payUrl.startsWith(server.baseUrl + "pay/h5/ali?no="));
    }
}
