package cn.cytara.word.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.lib.utils.MarkUtils;

import cn.cytara.word.AppTestBase;

import com.telririx.doclib.dao.DBOpenHelper;
import com.telririx.doclib.dao.DaoMaster;
import com.telririx.doclib.dao.DaoSession;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.dao.Images;
import com.telririx.doclib.dao.RootFile;
import com.telririx.doclib.dao.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * On start the app carries the old version's user, folders and documents from its
 * database (telririx_docs.db) into the new store.
 */
public class MigrationTest extends AppTestBase {

    static final String UNION_ID = "old-union-1";

    @Test
    public void oldUserFolderAndDocsLandInTheNewStore() throws Exception {
        writeOldDatabase();
        runStartMigration();

        cc.norsavio.dblib.dao.DaoManager store = cc.norsavio.dblib.dao.DaoManager.getInstance(app);
        NorsavioUser user = store.getUserByUnionId(UNION_ID);
        assertNotNull(user);
        assertEquals("Old User", user.getNickName());
        assertEquals("https://cdn.example/a.png", user.getAvatar());
        assertEquals(3, user.getGender());
        NorsavioFolder folder = store.getFolderByNameAndUser(user.getId(), "Work");
        assertNotNull(folder);

        store.switchCurrentUser(UNION_ID);
        List<String> names = new ArrayList<>();
        for (NorsavioLocalDoc doc : store.listLocalDocsInFolder(folder.getId(), null, null)) {
            assertEquals(user.getId(), doc.getUserId());
            names.add(doc.getName() + ":" + doc.getType());
        }
        names.sort(null);
        assertEquals(List.of("Notes:2", "Sheet:4"), names);
    }

    /** The old rows are marked as carried over, so the next start of the app copies nothing again. */
    @Test
    public void aSecondStartAddsNothing() throws Exception {
        writeOldDatabase();
        runStartMigration();
        runStartMigration();

        cc.norsavio.dblib.dao.DaoManager store = cc.norsavio.dblib.dao.DaoManager.getInstance(app);
        store.switchCurrentUser(UNION_ID);
        List<NorsavioFolder> folders = store.listFolders();
        assertEquals(1, folders.size());
        assertEquals(2, store.listLocalDocsInFolder(folders.get(0).getId(), null, null).size());
    }

    /**
     * The old version's database as it left it: the fixed folders 1 and 2, a user with an avatar
     * row, the user's folder "Work" and two documents in it. The first start of the app (Robolectric
     * creates the Application before the test) found no old database and left an empty file, which
     * is removed first.
     */
    void writeOldDatabase() {
        app.deleteDatabase("telririx_docs.db");
        DBOpenHelper helper = new DBOpenHelper(app, "telririx_docs.db", null);
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        long time = 1700000000L;

        session.getFolderDao().insert(new Folder(1L, "根目录", 0, null, time, time));
        session.getFolderDao().insert(new Folder(2L, "回收站", 0, null, time, time));
        Images avatar = new Images(null, "https://cdn.example/a.png", 0);
        session.getImagesDao().insert(avatar);
        User user = new User(null, UNION_ID, "Old User", 1, avatar.getID());
        session.getUserDao().insert(user);
        Folder work = new Folder(null, "Work", user.getID(), null, time, time);
        session.getFolderDao().insert(work);

        RootFile root = new RootFile(null, app.getFilesDir().getPath() + "/assets/doc/");
        session.getRootFileDao().insert(root);
        String[][] docs = {{"Sheet", "2"}, {"Notes", "4"}};
        for (String[] d : docs) {
            File file = new File(null, d[0] + ".json", 0, root.getID());
            session.getFileDao().insert(file);
            session.getDocsDao().insert(new Docs(null, d[0], 1, Integer.parseInt(d[1]), 1, 0, 0, file.getID(),
                    work.getID(), null, user.getID(), null, null, null, time, time + 1));
        }
        helper.close();
    }

    /** A start of the app: the Application's onCreate, waited for with the threads it starts. */
    void runStartMigration() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        app.onCreate();
        long deadline = System.currentTimeMillis() + 20000;
        boolean waited = true;
        while (waited && System.currentTimeMillis() < deadline) {
            waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()) {
                    t.join(10000);
                    waited = true;
                }
            }
        }
    }

    /** An old document's HTML becomes markdown: each ordered list counts from one, and a comment is passed over. */
    @Test
    public void oldHtmlListsCountFromOneAndCommentsArePassedOver() {
        String markdown = (String) MarkUtils.htmlToMarkdown("<ol class=\"list\"><li>a<br></li><li>b<br></li></ol>x<br><ol class=\"list\"><li>c<br></li></ol><!-- c -->").get("markdown");
        assertEquals("\n1. a\n2. b\nx\n1. c\n", markdown);
    }
}
