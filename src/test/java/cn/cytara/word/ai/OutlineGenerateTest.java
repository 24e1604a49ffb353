package cn.cytara.word.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import cn.cytara.word.Host;
import cn.cytara.word.activity.OutlineGenerateActivity;
import cn.cytara.word.activity.PresentationAiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An outline generated from a topic, streamed from the LLM, with its token use recorded. */
public class OutlineGenerateTest extends AiTestBase {

    @Test
    public void topicOutlineStreamsFromTheModelAndItsTokensAreRecorded() {
        PresentationAiActivity ai = openAiScreen();
        ai.tvLanguage.performClick();
        ai.etLanguageEn.performClick();
        ai.etThemeContent.setText("人工智能 历史 现状 未来");
        ai.ivAiGenerate.performClick();
        OutlineGenerateActivity outline = generated();

        List<String> marks = marks(outline);
        assertEquals("# 人工智能 历史 现状 未来", marks.get(0));
        assertTrue(marks.contains("## 3. 现状"));
        assertEquals(4, outline.generateDataList.get(0).getContents().size());
        assertEquals(List.of("slide.outline"), llm().prompts);
        assertTrue(llm().bodies.get(0).get("messages").toString().contains("以英文语言输出！"));
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(outline.docId);
        assertEquals(7, (int) doc.getType());
        assertEquals("人工智能 历史 现状 未来", doc.getName());
        assertEquals(llm().tokens.get(), (long) doc.getSyncTime());

        // the next start of the app reports the tokens used to the server
        Host.launch().run(3000);
        assertEquals(llm().tokens.get(), user.getAsJsonObject("info").get("tokenNum").getAsLong());
    }

    @Test
    public void emptyTopicAsksForOneWithoutAnOutline() {
        PresentationAiActivity ai = openAiScreen();
        ai.ivAiGenerate.performClick();
        host.run(500);

        assertEquals("请输入撰写主题", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof PresentationAiActivity);
        assertTrue(llm().prompts.isEmpty());
    }

    @Test
    public void unreachableModelFailsAndDropsTheUnsavedOutline() {
        PresentationAiActivity ai = openAiScreen();
        pasteText(ai, "光伏发电把太阳光直接变成电能。它的核心部件是太阳能电池板，由许多硅片组成。阳光照射时，硅片中产生电流，再经逆变器送入电网。");
        server.stop();
        ai.ivAiGenerate.performClick();
        host.run(1000);

        assertStarted(host, OutlineGenerateActivity.class);
        assertEquals("文案生成失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof PresentationAiActivity);
        assertNull(DaoManager.getInstance(app).getDocById(host.started.get(host.started.size() - 1).getLongExtra("docId", 0)));
    }
}
