/*
 * Tests note folders against the notes server. Trash restore is run for a VIP, whose expiry lies
 * an hour ahead in epoch seconds, and for a user with expiry 0, who is instead shown a dialog.
 * Folders are created from the file tab and from the move screen that the editor menu opens. The
 * results are checked in the server's contents and chapters maps, the recorded request lines and
 * the device database.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.FileNotesActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.MoveNoteFileActivity;
import org.privevio.fragment.FileFragment;
import org.privevio.lib.dao.DaoManager;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Note folders, moving a note into a folder, and restoring a note from the trash, which
 * only a VIP may do.
 */
public class NotesFoldersTest extends NotesTestBase {

    /**
     * get() throws when the home screen holds no FileFragment.
     */
    FileFragment files(HomeActivity home) {
        return (FileFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileFragment).findFirst().get();
    }

    /** Opens the trash from the file tab and taps its note (旧笔记). */
    FileNotesActivity tapNoteInTrash(Host host) {
        host.run(1000);
        Taps.tap(host.front(), "回收站");
        FileNotesActivity trash = front(host, FileNotesActivity.class);
        host.run(1500);
        Taps.tap(trash, "旧笔记");
        host.run(500);
        return trash;
    }

    @Test
    public void vipCreatesAFolderAndRestoresANoteFromTheTrash() {
        JsonObject user = server.notes.newUser("会员", System.currentTimeMillis() / 1000 + 3600);
        // The chapter starts with contentsId 2. A restore sets it to 1, while a refused restore
        // must leave it at 2.
        JsonObject note = server.notes.newChapter(user, "旧笔记", 2);
        Host host = startNotes(user);
        HomeActivity home = (HomeActivity) host.front();
        tapNoteInTrash(host);
        clickText(host, "恢复");
        host.run(1500);
        assertTrue(server.requests.contains("GET notes/v1/chapter/auth/recovery"));
        assertEquals(1, note.get("contentsId").getAsLong());

        // addFile is called on the fragment directly, and the new folder must be created on the
        // server under this user's id.
        files(home).addFile("工作");
        host.run(1500);
        JsonObject folder = server.notes.contents.values().stream()
                .filter(c -> c.get("name").getAsString().equals("工作")).findFirst().get();
        assertEquals(user.get("id").getAsLong(), folder.get("userId").getAsLong());
    }

    @Test
    public void restoringFromTheTrashNeedsVip() {
        JsonObject user = server.notes.newUser("普通用户", 0);
        JsonObject note = server.notes.newChapter(user, "旧笔记", 2);
        Host host = startNotes(user);
        tapNoteInTrash(host);
        // A user who is not a VIP gets a dialog instead of the restore. Confirming it sends no
        // recovery request, and the last started intent carries the "source" extra checked below.
        clickText(host, "确定");
        host.run(500);
        assertFalse(server.requests.contains("GET notes/v1/chapter/auth/recovery"));
        assertEquals(2, note.get("contentsId").getAsLong());
        assertEquals("_D", host.started.get(host.started.size() - 1).getStringExtra("source"));
    }

    MoveNoteFileActivity moveScreen(Host host) {
        return fromEditorMenu(host, "<p>周报</p>", R.id.tvMoreFile, MoveNoteFileActivity.class);
    }

    @Test
    public void aNoteMovesIntoAFolderMadeForIt() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        Host host = startNotes(user);
        MoveNoteFileActivity move = moveScreen(host);
        // Before any folder is made, the move list holds a single entry.
        assertEquals(1, ((RecyclerView) move.findViewById(R.id.recyclerFiles)).getAdapter().getItemCount());

        // A folder is created from the menu and then picked at position 1. Position 0 holds the
        // note's current folder, which the next test shows cannot be chosen.
        move.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_file));
        Taps.field(move).setText("工作");
        Taps.tap(move, "确定");
        host.run(1000);
        move.OnItemClick(null, 1);
        Taps.tap(move, "确定");
        host.run(1500);

        JsonObject folder = server.notes.contents.values().stream()
                .filter(c -> c.get("name").getAsString().equals("工作")).findFirst().get();
        JsonObject note = server.notes.chapters.values().iterator().next();
        // The move is checked on both sides: the server chapter and the device note, linked
        // through localId, now carry the new folder's id.
        assertEquals(folder.get("id").getAsLong(), note.get("contentsId").getAsLong());
        assertEquals(folder.get("id").getAsLong(), DaoManager.getInstance(app).findNote(note.get("localId").getAsLong()).getContentsId());
        assertTrue(move.isFinishing());
    }

    @Test
    public void aNoteIsNotMovedIntoTheFolderItIsIn() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        MoveNoteFileActivity move = moveScreen(host);
        // Picking position 0, the folder the note is already in, is refused with a toast, and no
        // move request is sent.
        move.OnItemClick(null, 0);
        host.run(300);
        assertEquals("笔记已存在当前文件下", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("GET notes/v1/chapter/auth/move"));
    }
}
