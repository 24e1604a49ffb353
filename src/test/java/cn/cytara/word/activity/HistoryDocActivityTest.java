/*
 * Checks document history in the Markdown editor, with MarkPage.Recorder installed as a shadow. A
 * VIP user saves a new Word document twice, opens the history list, opens the older version with
 * editing turned off in the page, and restores it. A user without VIP only gets a notice. A last
 * test calls DiffUtils directly: diffLines followed by applyLineDeltas rebuilds the newer text.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.MarkPage.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.DocRoutes;

import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.marklib.config.MarkConfig;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The saved versions of a Word document, and one of them opened (a VIP feature). */
@Config(shadows = MarkPage.Recorder.class)
public class HistoryDocActivityTest extends AppTestBase {

    @Test
    public void savedVersionsAreListedAndOneOpens() throws Exception {
        JsonObject user = server.newUser("会员", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        // endTime is in seconds, one day after now: at 1,700,000,000 it is 1,700,086,400, so the
        // VIP is valid during the test.
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 86400);
        JsonArray vips = new JsonArray();
        vips.add(vip);
        user.add("vips", vips);
        validatedNetwork();
        Host host = launchAs(user);
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        String name = edit.doc.getName();
        // The first save leaves the editor through its back action, so the document is reopened by
        // tapping its name in the list.
        MarkPage.save(host, edit, edit::onBack, "第一版");
        Taps.tap(host.front(), name);
        host.run(2000);
        edit = (MarkdownEditActivity) host.front();
        MarkPage.ready(host, edit);
        // The second save uses the save button, so the editor stays open for the history button.
        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "第二版");

        edit.findViewById(R.id.rlTopHistory).performClick();
        host.run(2000);
        HistoryDocActivity history = (HistoryDocActivity) host.front();
        // Two saves give one history entry: the earlier text, which the opened version shows
        // below.
        assertEquals(1, history.historyDocs.size());
        Taps.tap(history, name);
        host.run(2000);
        MarkdownEditActivity version = (MarkdownEditActivity) host.front();
        // The opened version's historyDocId is the id of the tapped entry, widened to long to
        // match the field.
        assertEquals((long) history.historyDocs.get(0).getId(), version.historyDocId);
        MarkPage.ready(host, version);
        assertShown("第一版", MarkConfig.WELCOME_TEXT);
        // setContenteditable(0) having run means the version is shown without editing.
        MarkPage.assertRan("NorsavioMark.setContenteditable(0)");

        // Restoring the version saves it as the document's newest version.
        MarkPage.save(host, version, () -> {
            version.findViewById(R.id.rlTopHistory).performClick();
            host.run(500);
            Taps.tap(version, "恢复");
        }, "第一版");
        // ver 3 counts the two saves plus the restore.
        assertEquals(3, DocRoutes.of(server).docOf(user.get("unionid").getAsString(), version.doc.getKey()).get("ver").getAsInt());
        // The version screen closes once the restore is saved.
        assertTrue(version.isFinishing());
    }

    @Test
    public void historyNeedsVip() throws Exception {
        Host host = launchAs(server.newUser("非会员", 3));
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        edit.findViewById(R.id.rlTopHistory).performClick();
        host.run(1000);
        // Without VIP, the history button leaves the editor in front and only shows the
        // members-only notice.
        assertTrue(host.front() instanceof MarkdownEditActivity);
        assertTrue(Taps.find(edit, "此功能会员用户独享使用") != null);
    }

    /** A saved version is rebuilt from line changes; a change that ends in blank lines keeps them. */
    @Test
    public void aChangeEndingInBlankLinesIsRebuiltWithThem() {
        List<String> saved = Arrays.asList("a", "z");
        List<String> now = Arrays.asList("ab", "", "z");
        // Here "a" becomes "ab" followed by an empty line, and "z" stays. Applying the deltas to
        // the saved lines and joining them with newlines gives "ab\n\nz", with the empty line
        // kept.
        assertEquals("ab\n\nz", DiffUtils.applyLineDeltas(saved, DiffUtils.diffLines(saved, now)));
    }
}
