package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cytara.word.Host;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.HomeActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;

/**
 * The background sync service (bound by the notes home) sends the notes the device has
 * not synced when the user taps sync: the server takes the device's copy, hands back a newer one
 * of its own, or says the note is gone.
 */
public class NotesSyncTest extends NotesTestBase {
    Host host;
    Note note;
    JsonObject chapter;

    /** A note written (and created on the server), still unsynced on the device (its file was not uploaded). */
    void writeNote() {
        host = startNotes(server.notes.newUser("笔记用户", 0));
        writeAndLeave(host, "<p>买牛奶</p>");
        note = DaoManager.getInstance(app).getUserNoSyncNotes(1).get(0);
        chapter = server.notes.chapters.get(note.getSyncId());
    }

    void tapSync() {
        ((HomeActivity) host.front()).onSyncRefresh();
        host.run(2000);
    }

    @Test
    public void deviceCopyIsSaved() {
        writeNote();
        chapter.addProperty("title", "旧标题");
        chapter.addProperty("updateTime", "2020-01-01 00:00:00");
        tapSync();
        assertTrue(server.requests.contains("POST notes/v1/chapter/auth/saves"));
        assertEquals("买牛奶", chapter.get("title").getAsString());
        assertEquals(1, DaoManager.getInstance(app).findNote(note.getId()).getSyncStatus());
    }

    @Test
    public void newerServerCopyIsTaken() {
        writeNote();
        chapter.addProperty("title", "买牛奶和鸡蛋");
        chapter.addProperty("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() + 3600_000)));
        tapSync();
        assertEquals("买牛奶和鸡蛋", DaoManager.getInstance(app).findNote(note.getId()).getTitle());
    }

    @Test
    public void noteGoneFromTheServerLeavesTheDevice() {
        writeNote();
        server.notes.chapters.remove(note.getSyncId());
        tapSync();
        assertNull(DaoManager.getInstance(app).findNote(note.getId()));
    }
}
