/*
 * Drives the notes app under Robolectric to check version history. twoVersions writes a note, then
 * reopens and rewrites it so the device keeps the earlier text as a version. firstVersionFromHome
 * goes through home's popup menu to the history list and opens that version's preview. restore
 * confirms the recovery dialog. Each test starts a session for a user whose VIP end is an hour
 * ahead, or zero, and then checks the local database, the server's chapters and its request log,
 * relying on the fixed host.run waits to let background work finish.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HistoryActivity;
import org.privevio.activity.HistoryNoteActivity;
import org.privevio.activity.HistoryPreviewActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.fragment.HistoryNoteFragment;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryNote;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * Each time a note is opened its version is kept on the device; a VIP previews an
 * earlier version and restores it, from the note's editor or from home's history screen.
 */
public class NotesHistoryTest extends NotesTestBase {

    /**
     * Integer division drops the milliseconds, so the result is in seconds, one hour past now; the
     * user stays a VIP for the whole test.
     */
    static long vipUntil() {
        return System.currentTimeMillis() / 1000 + 3600;
    }

    /** A note written as 第一版, then opened and rewritten as 第二版 (opening kept 第一版). */
    HomeActivity twoVersions(Host host) {
        // Taken before any editor opens, so the caller gets home back and not the editor.
        HomeActivity home = (HomeActivity) host.front();
        writeAndLeave(host, "<p>第一版</p>");
        // The existing note is reopened and written to, not a new one, so both texts belong to the
        // same note id.
        write(host, openFromList(host), "<p>第二版</p>");
        return home;
    }

    /** Home's menu, "查看历史", and the kept version 第一版 in its list. */
    HistoryPreviewActivity firstVersionFromHome(Host host, HomeActivity home) {
        // onRight on the indicator shows a popup menu; ShadowPopupMenu hands back the latest one,
        // and its first item leads to the history screen.
        home.onRight(home.findViewById(R.id.indicator));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        HistoryActivity history = front(host, HistoryActivity.class);
        // No order is assumed for the kept versions; the loop scans for the one whose html is 第一版
        // and would run past the end with IndexOutOfBoundsException if none matched.
        List<HistoryNote> kept = DaoManager.getInstance(app).getHistoryNoteLists(0, 20, 1);
        int first = 0;
        while (!kept.get(first).getHtml().equals("<p>第一版</p>")) {
            first++;
        }
        // The index found in the DAO list is passed to the fragment's click handler, so both must
        // list the versions in the same order.
        fragment(history, HistoryNoteFragment.class).OnItemClick(null, first);
        return front(host, HistoryPreviewActivity.class);
    }

    /**
     * The recovery action raises a confirmation dialog; the short wait lets it show before 确定 is
     * tapped, and the long one lets the restore finish.
     */
    void restore(Host host, HistoryPreviewActivity preview) {
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_recovery));
        host.run(300);
        Taps.tap(preview, "确定");
        host.run(1500);
    }

    @Test
    public void theEditorRestoresAnEarlierVersionAndKeepsTheCurrentOne() {
        Host host = startNotes(server.notes.newUser("会员", vipUntil()));
        twoVersions(host);
        EditorActivity editor = openFromList(host);
        // The local note id comes from the editor's intent; 0 would mean the extra was absent.
        long noteId = editor.getIntent().getLongExtra("noteId", 0);
        tapEditorMenu(host, editor, R.id.tvHistroy);
        HistoryNoteActivity versions = front(host, HistoryNoteActivity.class);
        // Two versions: 第一版, kept by the reopen in twoVersions, and 第二版, kept by opening the note
        // again here.
        assertEquals(2, DaoManager.getInstance(app).getHistoryNotes(noteId).size());

        // Position 1 in this list is the older version, so the preview is titled 第一版.
        versions.OnItemClick(null, 1);
        HistoryPreviewActivity preview = front(host, HistoryPreviewActivity.class);
        assertEquals("第一版", preview.getTitle().toString());
        restore(host, preview);
        // The preview and the version list are closed back down to the editor before the note is
        // read.
        handBack(host, preview, versions);
        handBack(host, versions, editor);

        assertEquals("<p>第一版</p>", DaoManager.getInstance(app).findNote(noteId).getHtml());
        List<HistoryNote> kept = DaoManager.getInstance(app).getHistoryNotes(noteId);
        // Restoring keeps the replaced text 第二版 as a version of its own.
        assertTrue(kept.stream().anyMatch(h -> h.getHtml().equals("<p>第二版</p>")));
    }

    @Test
    public void homeHistoryRestoresTheNoteOnTheServer() {
        JsonObject user = server.notes.newUser("会员", vipUntil());
        Host host = startNotes(user);
        HomeActivity home = twoVersions(host);
        // One chapter exists on the server, so the first value is this note; the same JsonObject
        // is checked after the restore, so the server must change it in place.
        JsonObject chapter = server.notes.chapters.values().iterator().next();
        assertEquals("第二版", chapter.get("title").getAsString());

        HistoryPreviewActivity preview = firstVersionFromHome(host, home);
        restore(host, preview);
        // Hands back to whatever screen is now at the top of the host's stack.
        handBack(host, preview, host.stack.get(host.stack.size() - 1).get());
        host.run(2000);

        // The restore first asks the server whether the chapter still exists.
        assertTrue(server.requests.contains("GET notes/v1/chapter/auth/exits"));
        assertEquals("第一版", chapter.get("title").getAsString());
        // The server counts exactly one recovery against this user's id.
        assertEquals(1, (int) server.notes.recoveries.get(user.get("id").getAsLong()));
    }

    @Test
    public void aNoteDeletedOnTheServerIsRestoredAsANewNote() {
        Host host = startNotes(server.notes.newUser("会员", vipUntil()));
        HomeActivity home = twoVersions(host);
        // With the server's chapters emptied, the existence check fails, so the restore has to
        // create the chapter anew.
        server.notes.chapters.clear();

        HistoryPreviewActivity preview = firstVersionFromHome(host, home);
        restore(host, preview);
        handBack(host, preview, host.stack.get(host.stack.size() - 1).get());
        host.run(2000);

        // Any chapter present now was created by the restore.
        JsonObject recreated = server.notes.chapters.values().iterator().next();
        assertEquals("第一版", recreated.get("title").getAsString());
    }

    @Test
    public void restoringNeedsVip() {
        Host host = startNotes(server.notes.newUser("普通用户", 0));
        HomeActivity home = twoVersions(host);
        HistoryPreviewActivity preview = firstVersionFromHome(host, home);
        // The same steps as restore, with a shorter final wait because nothing should be restored.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_recovery));
        host.run(300);
        Taps.tap(preview, "确定");
        host.run(500);

        // The last started intent carries source "_H", no existence check was sent and the
        // server's title is still 第二版, so the flow stopped before reaching the server.
        assertEquals("_H", host.started.get(host.started.size() - 1).getStringExtra("source"));
        assertFalse(server.requests.contains("GET notes/v1/chapter/auth/exits"));
        assertEquals("第二版", server.notes.chapters.values().iterator().next().get("title").getAsString());
    }
}
