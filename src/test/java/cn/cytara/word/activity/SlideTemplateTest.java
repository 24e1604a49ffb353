package cn.cytara.word.activity;

import static cn.cytara.word.activity.SlidePage.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cc.norsavio.dblib.dao.DaoManager;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 39: a slide template opened in the editor, its encrypted pages decrypted for the page (SlidePage plays it). */
@Config(shadows = MarkPage.Recorder.class)
public class SlideTemplateTest extends AppTestBase {
    Host host;

    /** A user with the monthly VIP plan (three templates a day). */
    JsonObject vipUser() {
        JsonObject user = server.newUser("模板用户", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 30 * 86400L);
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    /** Launcher → create menu → presentation → a template's details → use. */
    TempDetailsActivity useTemplate(JsonObject user, String title) {
        host = launchAs(user);
        MarkPage.Recorder.scripts.clear();
        host.front().findViewById(R.id.fabCreate).performClick();
        ((MainActivity) host.front()).createDocsView.findViewById(R.id.llCreatePptx).performClick();
        host.run(2000);
        Taps.tap(host.front(), title);
        host.run(2000);
        TempDetailsActivity details = (TempDetailsActivity) host.front();
        details.findViewById(R.id.tvUseApply).performClick();
        return details;
    }

    @Test
    public void templateOpensInTheEditorWithItsDecryptedPages() throws Exception {
        JsonObject user = vipUser();
        useTemplate(user, "商务汇报AI模板");
        host.run(3000);
        PresentationEditorActivity edit = (PresentationEditorActivity) host.front();
        assertEquals(6L, (long) edit.currentDocInfo.getTag());
        SlidePage.ready(host, edit);

        JSONObject value = last("handle", "action", "load", "type", "template").getJSONObject("data").getJSONObject("value");
        JSONArray outlines = value.getJSONArray("outlines");
        assertEquals(7, outlines.length());
        JSONObject cover = value.getJSONObject("pages").getJSONObject(outlines.getJSONObject(0).getString("k"));
        assertEquals("商务汇报AI模板", new JSONArray(cover.getString("elements")).getJSONObject(0).getString("text"));
        JSONObject master = value.getJSONObject("pages").getJSONObject(outlines.getJSONObject(0).getString("mk"));
        assertEquals("shape", new JSONArray(master.getString("elements")).getJSONObject(0).getString("type"));
        assertEquals(1, (int) server.templates.uses.get(server.templates.usesKey(user, 7)));
        assertTrue(edit.pageReady);
    }

    @Test
    public void aTemplateTakenDownWhileOpeningDeletesTheNewPresentation() throws Exception {
        TempDetailsActivity details = useTemplate(vipUser(), "商务汇报AI模板");
        for (int i = 0; i < 40 && details.applyData == null; i++) {
            host.run(50);
        }
        server.templates.templates.remove(6);
        host.run(3000);
        assertEquals("模板数据加载失败！", ShadowToast.getTextOfLatestToast());
        // The editor opened, found no pages, deleted its new document and closed.
        Intent opened = host.started.get(host.started.size() - 1);
        assertEquals(PresentationEditorActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(DaoManager.getInstance(app).getDocById(opened.getLongExtra("docId", 0)));
        assertEquals(details, host.front());
    }
}
