package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.SearchActivity;
import org.privevio.activity.SearchNoteActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.robolectric.shadows.ShadowToast;

/**
 * Notes searched on the device from home's search action; the keyword is kept as a
 * search record, and a found note opens in the editor once the server says where it is.
 */
public class NotesSearchTest extends NotesTestBase {

    /** Two notes written and created on the server, then a search typed in the search bar. */
    SearchNoteActivity search(Host host, String keyWord) {
        writeAndLeave(host, "<p>买牛奶</p><p>还有面包</p>");
        writeAndLeave(host, "<p>周一开会</p>");
        ((HomeActivity) host.front()).onActionSearch();
        SearchActivity search = front(host, SearchActivity.class);
        EditText field = search.findViewById(R.id.etSearch);
        field.setText(keyWord);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the soft keyboard's search key
        return front(host, SearchNoteActivity.class);
    }

    @Test
    public void foundNoteOpensInTheEditor() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        SearchNoteActivity found = search(host, "牛奶");
        assertEquals("牛奶", DaoManager.getInstance(app).getSearchRecord().get(0).getKeyWord());

        Taps.tap(found, "买牛奶");
        EditorActivity editor = front(host, EditorActivity.class);
        JsonObject chapter = server.notes.chapters.values().stream()
                .filter(c -> c.get("title").getAsString().equals("买牛奶")).findFirst().get();
        assertEquals(chapter.get("id").getAsLong(), editor.getIntent().getLongExtra("chapterId", 0));
    }

    @Test
    public void noteDeletedElsewhereLeavesTheDevice() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        SearchNoteActivity found = search(host, "开会");
        Note note = DaoManager.getInstance(app).searchNotes("开会", 1).get(0);
        server.notes.chapters.remove(note.getSyncId());

        found.OnItemClick(null, 0);
        host.run(1000);
        assertEquals("此篇笔记已被其他机器删除", ShadowToast.getTextOfLatestToast());
        assertNull(DaoManager.getInstance(app).findNote(note.getId()));
    }
}
