package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cytara.word.Host;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.EditorActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;

/**
 * A text note written in the editor is kept on the device and created on the server when
 * the user leaves the editor. Robolectric runs no script, so the test calls the editor page's
 * bridge as the page would.
 */
public class NotesEditorTest extends NotesTestBase {

    @Test
    public void textNoteIsSavedAndCreatedOnTheServer() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        String html = "<p>买牛奶</p><p>还有面包</p>";
        EditorActivity editor = writeAndLeave(host, html);

        assertTrue(editor.isFinishing());
        Note note = DaoManager.getInstance(app).findNote(editor.getIntent().getLongExtra("noteId", 0));
        assertEquals(html, note.getHtml());
        assertTrue(server.requests.contains("POST notes/v1/chapter/auth/create"));
        JsonObject chapter = server.notes.chapters.values().iterator().next();
        assertEquals("买牛奶", chapter.get("title").getAsString());
        assertEquals(chapter.get("id").getAsLong(), note.getSyncId());
    }

    @Test
    public void emptyNoteIsNotCreated() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        EditorActivity editor = writeAndLeave(host, "<p> </p>");
        assertTrue(editor.isFinishing());
        assertFalse(server.requests.contains("POST notes/v1/chapter/auth/create"));
        assertTrue(server.notes.chapters.isEmpty());
    }
}
