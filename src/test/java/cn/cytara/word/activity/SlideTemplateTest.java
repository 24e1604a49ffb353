/*
 * Drives the presentation flows through the launched app: a template opened from the create menu,
 * and a stored outline document turned into slides with a chosen template, then paid for or
 * counted against a plan. The helpers chain screen taps with host.run, which advances app time,
 * and poll until a screen or a text appears; SlidePage answers for the page, and MarkPage.Recorder
 * keeps the scripts the editor sent to it. The field host is set by useTemplate or aiPresentation,
 * and the later helpers all read it, so one of those two must run first. The tests end by checking
 * what the server recorded: template uses, pay orders, requests and cloud documents.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.SlidePage.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import backend.DocRoutes;
import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.EncodingUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.WeChat;
import cn.cytara.word.view.BottomPayView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A slide template opened in the editor, its encrypted pages decrypted for the page
 * (SlidePage plays it); slides generated from an outline and a template, paid for in the editor.
 */
@Config(shadows = MarkPage.Recorder.class)
public class SlideTemplateTest extends AppTestBase {
    /**
     * Set by useTemplate or aiPresentation and read by waitFor, tapWhenShown, back and buy, so
     * those helpers need one of the first two to have run.
     */
    Host host;

    /** A user with the monthly VIP plan (three templates a day). */
    JsonObject vipUser() {
        return vipUser(1);
    }

    /** A user with this VIP plan for 30 days (plan 4: the AI plan, five generations a day). */
    JsonObject vipUser(int plan) {
        JsonObject user = server.newUser("模板用户", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", plan);
        // The end time is in epoch seconds: current milliseconds divided by 1000, plus 30 days of
        // 86400 seconds, which is 2,592,000.
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 30 * 86400L);
        // Appended to the user's vips array, so any entries newUser put there stay.
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    /** Launcher → create menu → presentation → a template's details → use. */
    TempDetailsActivity useTemplate(JsonObject user, String title) {
        host = launchAs(user);
        // Cleared right after launch, so the recorded scripts begin with this template's screens
        // and not the launcher's.
        MarkPage.Recorder.scripts.clear();
        host.front().findViewById(R.id.fabCreate).performClick();
        ((MainActivity) host.front()).createDocsView.findViewById(R.id.llCreatePptx).performClick();
        // Two seconds of app time let the template list load before its title can be tapped.
        host.run(2000);
        Taps.tap(host.front(), title);
        host.run(2000);
        TempDetailsActivity details = (TempDetailsActivity) host.front();
        // Only the use button is tapped here; each caller runs the host itself, so it can step in
        // before the editor loads its pages.
        details.findViewById(R.id.tvUseApply).performClick();
        return details;
    }

    @Test
    public void templateOpensInTheEditorWithItsDecryptedPages() throws Exception {
        JsonObject user = vipUser();
        useTemplate(user, "商务汇报AI模板");
        host.run(3000);
        PresentationEditorActivity edit = (PresentationEditorActivity) host.front();
        // The editor's document tag holds 6, the same key that the next test removes from the
        // server's templates.
        assertEquals(6L, (long) edit.currentDocInfo.getTag());
        // The ready handshake is answered first, because the editor sends its load script only
        // after that.
        SlidePage.ready(host, edit);

        // last picks the newest recorded handle call whose action is load and whose type is
        // template; its data.value carries the outline list and the page map.
        JSONObject value = last("handle", "action", "load", "type", "template").getJSONObject("data").getJSONObject("value");
        JSONArray outlines = value.getJSONArray("outlines");
        assertEquals(7, outlines.length());
        // Each outline entry names its page by k and its master by mk, and both are looked up in
        // the pages map; a page's elements field is a JSON string, so it is parsed a second time.
        JSONObject cover = value.getJSONObject("pages").getJSONObject(outlines.getJSONObject(0).getString("k"));
        assertEquals("商务汇报AI模板", new JSONArray(cover.getString("elements")).getJSONObject(0).getString("text"));
        JSONObject master = value.getJSONObject("pages").getJSONObject(outlines.getJSONObject(0).getString("mk"));
        assertEquals("shape", new JSONArray(master.getString("elements")).getJSONObject(0).getString("type"));
        // The server counted exactly one use under its key for this user and 7.
        assertEquals(1, (int) server.templates.uses.get(server.templates.usesKey(user, 7)));
        assertTrue(edit.pageReady);
    }

    @Test
    public void aTemplateTakenDownWhileOpeningDeletesTheNewPresentation() throws Exception {
        TempDetailsActivity details = useTemplate(vipUser(), "商务汇报AI模板");
        // Polls at most 40 times 50 ms, two seconds of app time, until the details screen holds
        // its apply data, so the removal below comes after that fetch and before the editor asks
        // for pages.
        for (int i = 0; i < 40 && details.applyData == null; i++) {
            host.run(50);
        }
        // With template 6 gone, the editor's page request now fails.
        server.templates.templates.remove(6);
        host.run(3000);
        assertEquals("模板数据加载失败！", ShadowToast.getTextOfLatestToast());
        // The editor opened, found no pages, deleted its new document and closed.
        Intent opened = host.started.get(host.started.size() - 1);
        assertEquals(PresentationEditorActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(DaoManager.getInstance(app).getDocById(opened.getLongExtra("docId", 0)));
        // Once the editor has finished, the details screen is back in front.
        assertEquals(details, host.front());
    }

    /**
     * A user's saved outline (document type 7, its text on the storage server) reopened from the
     * cloud list, a template picked for it, and the slides generated in the editor.
     */
    PresentationEditorActivity aiPresentation(JsonObject user, String template) throws Exception {
        validatedNetwork();
        String uid = user.get("unionid").getAsString();
        String key = KeyUtils.generateMd5Key("OUTLINE");
        long now = System.currentTimeMillis() / 1000;
        // Registers the document with the server as type 7, version 1, and sets its position to
        // the current time in seconds.
        DocRoutes.of(server).create(user, key, "新品发布", 7, 1).addProperty("position", now);
        JsonObject outline = new JsonObject();
        // The outline text is AES-encrypted with the document key; its headings and bullet lines
        // become the outline elements that the load script carries.
        outline.addProperty("mark", AesUtils.encrypt(key, "# 新品发布\n## 市场\n### 现状\n- 需求旺盛\n## 计划\n- 三季度上市"));
        outline.addProperty("timeStamp", now);
        outline.addProperty("ver", 1);
        // Written in the data bucket at data.outline/<unionid>/<key>.JSON, in UTF-8.
        server.storage.put(StorageRoutes.aliyunBucket("data"), "data.outline/" + uid + "/" + key + ".JSON", outline.toString().getBytes(StandardCharsets.UTF_8));
        Host.trackPausedRecords(app);
        host = launchAs(user);
        MarkPage.Recorder.scripts.clear();
        tapWhenShown("新品发布");
        OutlineGenerateActivity outlineScreen = waitFor(OutlineGenerateActivity.class);
        // The outline is shown once it is read from storage and its first save is done.
        for (int i = 0; i < 100 && (outlineScreen.generateDataList.isEmpty() || outlineScreen.saving); i++) {
            host.run(200);
        }
        outlineScreen.findViewById(R.id.rlTemplateSelect).performClick();
        waitFor(SearchTempListsActivity.class);
        tapWhenShown(template);
        PresentationEditorActivity edit = waitFor(PresentationEditorActivity.class);
        // One second lets the editor start its page before the ready handshake is answered.
        host.run(1000);
        SlidePage.ready(host, edit);
        return edit;
    }

    /** The page's save, then the buy button of the prompt that the AI use is not granted. */
    BottomPayView buy(PresentationEditorActivity edit) throws Exception {
        // The save comes first, because the buy button sits on the prompt that this save brings
        // up.
        SlidePage.save(host, "{\"slides\":[]}");
        edit.vipTipsView.findViewById(R.id.btnBuyOrUse).performClick();
        host.run(300);
        return edit.bottomPayView;
    }

    /** Runs the app until an activity of this class is in front (requests take real time). */
    <T extends Activity> T waitFor(Class<T> cls) {
        // At most 100 rounds of 200 ms, 20 seconds of app time; if another screen is still in
        // front after that, cast throws ClassCastException and the test fails.
        for (int i = 0; i < 100 && !cls.isInstance(host.front()); i++) {
            host.run(200);
        }
        return cls.cast(host.front());
    }

    /** Runs the app until a view shows this text, then taps it. */
    void tapWhenShown(String text) {
        // The same bound as waitFor; if the text never shows, Taps.tap still runs and fails there.
        for (int i = 0; i < 100 && Taps.find(host.front(), text) == null; i++) {
            host.run(200);
        }
        Taps.tap(host.front(), text);
        host.run(500);
    }

    /** Leaves the front screen, as the back key does. */
    void back() {
        // finish() stands for the back key, and the half second lets the screen underneath resume.
        host.front().finish();
        host.run(500);
    }

    @Test
    public void generationIsPaidForInTheEditorAndTheOrderStaysUnpaid() throws Exception {
        PresentationEditorActivity edit = aiPresentation(server.newUser("作者", 3), "课堂教学AI模板");
        // The outline load script carries the parsed outline: its first element's title is the top
        // heading of the stored text.
        JSONObject value = last("handle", "action", "load", "type", "outline").getJSONObject("data").getJSONObject("value");
        assertEquals("新品发布", value.getJSONArray("outlines").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getString("title"));

        BottomPayView pay = buy(edit);
        // The buy button's label shows the price.
        assertEquals("购买保存 ¥6.0", ((TextView) edit.vipTipsView.findViewById(R.id.btnBuyOrUse)).getText().toString());
        pay.findViewById(R.id.tvWepay).performClick();
        host.run(2000);
        // This test creates only one order, so the first value the server holds is that order.
        JsonObject order = server.pay.orders.values().iterator().next();
        assertEquals(18, order.get("type").getAsInt());
        assertEquals(7, order.get("keyId").getAsInt());
        assertEquals(edit.currentDoc.getKey(), order.get("k").getAsString());
        MyWebPayActivity web = (MyWebPayActivity) host.front();
        // The expected address: the server's web pay link for the order number, with a redirect
        // back to the base pay URL, all URL-encoded as the single payUrl parameter.
        String h5 = server.baseUrl + "pay/h5/wx?no=" + order.get("no").getAsString();
        assertEquals(SharedUtils.getBaseWxPayUrl(app) + "?payUrl=" + EncodingUtils.urlEncode(h5 + "&redirect_url=" + SharedUtils.getBaseWxPayUrl(app)),
                web.getIntent().getStringExtra("url"));

        // The pay page is left without paying, so the server never marks the order paid and the
        // paid-done tap below gets the unpaid toast.
        back();
        Taps.tap(edit, "支付已完成");
        host.run(1000);
        assertEquals("未支付，请重新支付！", ShadowToast.getTextOfLatestToast());
        // No doc/create request went out, so the unpaid generation never reached the cloud.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/create")));
    }

    @Test
    public void paidThroughTheWeChatAppTheGeneratedSlidesAreSaved() throws Exception {
        // With payWap at 0 and WeChat installed, the pay button sends an app pay request instead
        // of opening the web pay page of the test above.
        server.pay.payWap = 0;
        WeChat.install(app);
        JsonObject user = server.newUser("作者", 3);
        PresentationEditorActivity edit = aiPresentation(user, "课堂教学AI模板");
        buy(edit).findViewById(R.id.tvWepay).performClick();
        Intent request = WeChat.awaitRequest(host);
        JsonObject order = server.pay.orders.values().iterator().next();
        // The request's prepay id is the server's prefix followed by the order number.
        assertEquals("prepay" + order.get("no").getAsString(), request.getStringExtra("_wxapi_payreq_prepayid"));
        // The order is marked paid before the answer arrives, so the app's order check finds it
        // paid.
        server.pay.markPaid(order.get("no").getAsString());
        PayResp resp = new PayResp();
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        // The pay response is delivered to the app's WXPayEntryActivity, whose name is built from
        // the package name.
        WeChat.answer(app, resp, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        host.run(1500);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(edit, host.front());

        // Once paid, the save goes through, and the cloud document carries templateId 7 and type
        // 3.
        SlidePage.save(host, "{\"slides\":[]}");
        JsonObject cloud = DocRoutes.of(server).docOf(user.get("unionid").getAsString(), edit.currentDoc.getKey());
        assertEquals(7, cloud.get("templateId").getAsInt());
        assertEquals(3, cloud.get("type").getAsInt());
    }

    @Test
    public void anAiVipsGenerationIsSavedAndSpendsOneOfTheDaysUses() throws Exception {
        JsonObject user = vipUser(4);
        PresentationEditorActivity edit = aiPresentation(user, "课堂教学AI模板");
        SlidePage.save(host, "{\"slides\":[]}");
        assertEquals(7, DocRoutes.of(server).docOf(user.get("unionid").getAsString(), edit.currentDoc.getKey()).get("templateId").getAsInt());
        // For a plan-4 user, one use is counted under key 18, and no pay order is made.
        assertEquals(1, (int) server.templates.uses.get(server.templates.usesKey(user, 18)));
        assertTrue(server.pay.orders.isEmpty());
    }

    @Test
    public void anAiVipsGenerationsOfTheDayRunOut() throws Exception {
        JsonObject user = vipUser(4);
        // Starts the day with 5 uses already spent, so the save is refused and nothing is created
        // in the cloud.
        server.templates.uses.put(server.templates.usesKey(user, 18), 5);
        PresentationEditorActivity edit = aiPresentation(user, "课堂教学AI模板");
        SlidePage.save(host, "{\"slides\":[]}");
        assertEquals("今日5次生成已使用完毕", ((TextView) edit.vipTipsView.findViewById(R.id.tvVipDesc)).getText().toString());
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/create")));
    }
}
