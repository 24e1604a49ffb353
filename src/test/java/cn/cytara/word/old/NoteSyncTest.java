/*
 * Checks that opening the old home copies the notes account's folders and notes into the local
 * store, and does so only once per user. Notes are added to the old routes for the signed-in user,
 * the home is opened, and waitForSync polls the flag the sync leaves behind.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cytara.word.activity.HomeActivity;

import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;

import org.junit.Test;

import java.util.List;

/**
 * The notes of the user's notes account (folders and notes) are shown as documents of the
 * old home's list, once per user.
 */
public class NoteSyncTest extends OldVersionTestBase {

    void waitForSync() {
        // The sync stores true under the user's unionid in the XLSX prefs; polls up to 40 rounds
        // of 100 until the flag is set.
        for (int i = 0; i < 40 && !app.getSharedPreferences("XLSX", 0).getBoolean(user.get("unionid").getAsString(), false); i++) {
            host.run(100);
        }
    }

    @Test
    public void theNotesAccountsFoldersAndNotesBecomeDocuments() throws Exception {
        signIn("老用户", 400);
        old.addNoteFolder(user, 11, "读书笔记");
        old.addNote(user, 101, "三体摘录", 11);
        old.addNote(user, 102, "随笔", 1);
        // The note in folder 2 must not become a document; the one in folder 1 lands in local
        // folder 1, and the one in account folder 11 lands in the local folder made for it.
        old.addNote(user, 103, "已删除的笔记", 2);
        open(intent(HomeActivity.class));
        waitForSync();

        DaoManager dao = DaoManager.getInstance(app);
        Folder books = dao.getFolderByCloudID(11);
        assertEquals("读书笔记", books.getName());
        Docs excerpt = dao.getDocByCloudID(101);
        assertEquals("三体摘录", excerpt.getTitle());
        // Notes become type-3 documents.
        assertEquals(3, excerpt.getType());
        assertEquals((long) books.getID(), (long) excerpt.getFolderId());
        assertEquals(1L, (long) dao.getDocByCloudID(102).getFolderId());
        assertNull(dao.getDocByCloudID(103));
    }

    @Test
    public void theNotesAreTakenOncePerUser() throws Exception {
        signIn("老用户", 400);
        old.addNote(user, 102, "随笔", 1);
        open(intent(HomeActivity.class));
        waitForSync();
        // Counts the requests to the notes list route after the first sync; opening the home a
        // second time must add none and leave note 104 untaken.
        long requests = server.requests.stream().filter(r -> r.contains("jq/v1/chapter/me/lists")).count();
        old.addNote(user, 104, "新笔记", 1);
        open(intent(HomeActivity.class));
        host.run(1500);
        assertEquals(requests, server.requests.stream().filter(r -> r.contains("jq/v1/chapter/me/lists")).count());
        assertNotNull(DaoManager.getInstance(app).getDocByCloudID(102));
        assertNull(DaoManager.getInstance(app).getDocByCloudID(104));
        assertTrue(requests > 0);
    }
}
