/*
 * Seeds the server with a user, one chapter whose file holds a note body, and one unread message
 * about it. It then checks that the notes tab shows the unread count, that opening the message
 * marks it read on the server, and that the preview starts with type 5, the message text and the
 * chapter id.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.MsgNotesActivity;
import org.privevio.activity.PreviewActivity;
import org.privevio.fragment.NoteFragment;

/**
 * The messages about the user's notes; opening an unread one marks it read and shows
 * the note with what the message says about it.
 */
public class NotesMessagesTest extends NotesTestBase {

    @Test
    public void unreadMessageIsReadAndItsNoteShown() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        JsonObject chapter = server.notes.account.noteFile(server.notes.newChapter(user, "周末", 1), "<p>周末去爬山</p>");
        JsonObject message = server.notes.account.newMessage(user, chapter, "广告");
        Host host = startNotes(user);
        // The notes tab is one of home's fragments; the stream takes the first NoteFragment, and
        // get() throws if none is attached.
        NoteFragment notes = (NoteFragment) ((HomeActivity) host.front()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteFragment).findFirst().get();
        // The badge holds the unread count as text, so it is compared as the string "1".
        assertEquals("1", ((TextView) notes.getView().findViewById(R.id.tvMsgNum)).getText().toString());

        notes.onMsg();
        MsgNotesActivity messages = front(host, MsgNotesActivity.class);
        Taps.tap(messages, "周末");
        PreviewActivity preview = front(host, PreviewActivity.class);
        // message is the server's own object, so its isRead field changing shows the server was
        // told.
        assertEquals(1, message.get("isRead").getAsInt());
        assertEquals(5, preview.getIntent().getIntExtra("type", 0));
        assertEquals("广告", preview.getIntent().getStringExtra("msgContent"));
        assertEquals(chapter.get("id").getAsLong(), preview.getIntent().getLongExtra("chapterId", 0));
    }
}
