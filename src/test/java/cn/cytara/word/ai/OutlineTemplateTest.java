package cn.cytara.word.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import backend.DocRoutes;
import backend.NativeRule;
import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import cn.cytara.word.Taps;
import cn.cytara.word.activity.OutlineGenerateActivity;
import cn.cytara.word.activity.PresentationAiActivity;
import cn.cytara.word.activity.PresentationEditorActivity;
import cn.cytara.word.activity.SearchTempListsActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The outline is edited and saved, then a template is picked and the slides open in the editor. */
public class OutlineTemplateTest extends AiTestBase {

    @Test
    public void editedOutlineIsSavedThenATemplateOpensTheEditor() {
        PresentationAiActivity ai = openAiScreen();
        ai.etThemeContent.setText("城市交通 地铁 公交 骑行");
        ai.ivAiGenerate.performClick();
        OutlineGenerateActivity outline = generated();

        // the user renames the outline's theme in its first row
        EditText theme = outline.generateRecycler.getChildAt(0).findViewById(cc.norsavio.slideextlib.R.id.etContents);
        theme.requestFocus();
        // Robolectric's activity reports the focused view only when told (Android asks the window)
        shadowOf(outline).setCurrentFocus(theme);
        theme.setText("城市绿色出行");
        assertEquals("# 城市绿色出行", outline.generateDataList.get(0).getMark());

        // the first tap saves the outline: the document on the server, the outline in storage
        Taps.tap(outline, "选择模板");
        until(() -> Boolean.TRUE.equals(DaoManager.getInstance(app).getDocById(outline.docId).getStatus()));
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(outline.docId);
        JsonObject cloud = DocRoutes.of(server).docOf(unionid(), doc.getKey());
        assertEquals(7, cloud.get("type").getAsInt());
        assertEquals(llm().tokens.get(), cloud.get("tokens").getAsLong());
        assertEquals(cloud.get("id").getAsLong(), (long) doc.getCloudId());
        byte[] stored = server.storage.get(StorageRoutes.aliyunBucket("data"), "data.outline/" + unionid() + "/" + doc.getKey() + ".JSON");
        String mark = JsonParser.parseString(new String(stored, StandardCharsets.UTF_8)).getAsJsonObject().get("mark").getAsString();
        assertTrue(NativeRule.decryptData(mark, doc.getKey()).startsWith("# 城市绿色出行\n## 1. 城市交通\n"));
        // and in the background its backup, whose name the document's version then carries
        until(() -> !cloud.get("mkey").getAsString().isEmpty());
        assertNotNull(server.storage.get(StorageRoutes.huaweiBucket("data", "backups"), "data.mkey/" + unionid() + "/" + cloud.get("mkey").getAsString() + ".JSON"));

        // the next tap lists the AI templates for this outline; picking one opens the editor
        Taps.tap(outline, "选择模板");
        host.run(1500);
        assertStarted(host, SearchTempListsActivity.class);
        assertEquals(outline.docId, host.started.get(host.started.size() - 1).getLongExtra("outlineId", 0));
        Taps.tap(host.front(), "课堂教学AI模板");
        host.run(500);

        assertStarted(host, PresentationEditorActivity.class);
        long slideId = host.started.get(host.started.size() - 1).getLongExtra("docId", 0);
        assertEquals(7, host.started.get(host.started.size() - 1).getIntExtra("templateId", 0));
        NorsavioDoc slides = DaoManager.getInstance(app).getDocById(slideId);
        assertNotNull(slides);
        assertEquals(3, (int) slides.getType());
        assertEquals(outline.docId, (long) DaoManager.getInstance(app).getDocInfoByDocId(slideId).getMark());
    }
}
