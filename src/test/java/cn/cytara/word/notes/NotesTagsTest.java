/*
 * Covers two ways a tag reaches the server: the label tab's picker, which saves the user's own
 * tags, and the note editor's tag screen, which saves tags for one note. Server state is set up
 * before the app starts, and the server's maps are read afterwards to see what the app sent.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.AddNoteTagActivity;
import org.privevio.activity.LabelNotesActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The user picks a tag in the label tab, then opens it to list the notes that carry it;
 * and adds one of the tags to a note from its editor.
 */
public class NotesTagsTest extends NotesTestBase {

    @Test
    public void pickedTagListsItsNotes() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        JsonObject tagged = server.notes.newChapter(user, "旅行清单", 1);
        server.notes.newChapter(user, "别的笔记", 1);
        // Only the first chapter carries label 4, so listing that label should show it and leave
        // out the other chapter.
        server.notes.chapterLabels.put(tagged.get("id").getAsLong(), Arrays.asList(4));
        Host host = startNotes(user);
        com.google.android.material.tabs.TabLayout tabs = host.front().findViewById(R.id.indicator);
        // Index 2 is the third tab, the label tab.
        tabs.getTabAt(2).select();
        host.run(1000);

        Taps.tap(host.front().findViewById(R.id.ivRight));
        host.run(500);
        android.widget.ListView picker = host.front().findViewById(R.id.lvLabels);
        // The fourth row of the picker is the one whose save leaves label 4 as the user's only
        // tag, as the assertion below checks.
        picker.performItemClick(picker.getChildAt(3), 3, 3);
        Taps.tap(host.front(), "完成");
        host.run(1500);
        List<Integer> mine = server.notes.userLabels.get(user.get("id").getAsLong());
        assertEquals(Arrays.asList(4), mine);

        // Tapping the chosen tag by its text opens the list of notes that carry it.
        Taps.tap(host.front(), "旅行");
        LabelNotesActivity notes = front(host, LabelNotesActivity.class);
        host.run(1500);
        assertTrue(server.requests.contains("GET notes/v1/chapter/auth/me/label/lists"));
        RecyclerView list = notes.findViewById(R.id.recyclerNotes);
        // The adapter has one row besides the notes, so a count of 1 after subtracting it means
        // only the tagged chapter was listed.
        assertEquals(1, list.getAdapter().getItemCount() - 1);
    }

    /**
     * Writes a note, opens it from the list and opens the editor's add-tag row, which returns the
     * tag screen.
     */
    AddNoteTagActivity tagScreen(Host host) {
        return fromEditorMenu(host, "<p>旅行清单</p>", R.id.tvAddTag, AddNoteTagActivity.class);
    }

    @Test
    public void aTagPickedInTheEditorIsSavedForTheNote() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        // The list is mutable so the server can change the user's tags. The screen below shows
        // only these two tags.
        server.notes.userLabels.put(user.get("id").getAsLong(), new java.util.ArrayList<>(Arrays.asList(2, 4)));
        Host host = startNotes(user);
        AddNoteTagActivity tags = tagScreen(host);
        android.widget.ListView list = tags.findViewById(R.id.lvLabels);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second of the user's tags, 4. No row view is needed for the click.
        list.performItemClick(null, 1, 1);
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        host.run(1000);
        // The note written in tagScreen is the only chapter on the server.
        long chapter = server.notes.chapters.keySet().iterator().next();
        assertEquals(Arrays.asList(4), server.notes.chapterLabels.get(chapter));
        assertTrue(tags.isFinishing());
    }

    @Test
    public void savingWithNoTagPickedIsRefused() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        server.notes.userLabels.put(user.get("id").getAsLong(), new java.util.ArrayList<>(Arrays.asList(2)));
        Host host = startNotes(user);
        AddNoteTagActivity tags = tagScreen(host);
        // Done is pressed with no tag picked, so the screen shows 请选择标签 and sends nothing.
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        host.run(300);
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertTrue(server.notes.chapterLabels.isEmpty());
    }
}
