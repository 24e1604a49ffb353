package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cytara.word.Host;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.FileNotesActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.fragment.FileFragment;

/**
 * Job P6: note folders, and restoring a note from the trash, which only a VIP may do.
 */
public class NotesFoldersTest extends NotesTestBase {

    FileFragment files(HomeActivity home) {
        return (FileFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileFragment).findFirst().get();
    }

    /** Opens the trash (folder 2) from the file tab and taps its first note. */
    FileNotesActivity tapNoteInTrash(Host host) {
        FileFragment files = files((HomeActivity) host.front());
        host.run(1000);
        files.OnItemClick(null, 1);
        FileNotesActivity trash = front(host, FileNotesActivity.class);
        host.run(1500);
        trash.OnItemClick(null, 0);
        host.run(500);
        return trash;
    }

    @Test
    public void vipCreatesAFolderAndRestoresANoteFromTheTrash() {
        JsonObject user = server.notes.newUser("会员", System.currentTimeMillis() / 1000 + 3600);
        JsonObject note = server.notes.newChapter(user, "旧笔记", 2);
        Host host = startNotes(user);
        HomeActivity home = (HomeActivity) host.front();
        tapNoteInTrash(host);
        clickText(host, "恢复");
        host.run(1500);
        assertTrue(server.requests.contains("GET notes/v1/chapter/auth/recovery"));
        assertEquals(1, note.get("contentsId").getAsLong());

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
        clickText(host, "确定");
        host.run(500);
        assertFalse(server.requests.contains("GET notes/v1/chapter/auth/recovery"));
        assertEquals(2, note.get("contentsId").getAsLong());
        assertEquals("_D", host.started.get(host.started.size() - 1).getStringExtra("source"));
    }
}
