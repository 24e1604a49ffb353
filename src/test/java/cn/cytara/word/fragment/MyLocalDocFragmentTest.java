/*
 * Tests the local tab of the home screen. The fixture registers an imported document in the device
 * database with no user signed in, and writes its file under the directory from
 * DocUtils.getDocPath. It then launches signed in and switches to the 本地 tab. The tests check the
 * listing, that a tap opens KdocEditActivity with the record's id, and how rename treats the
 * record and the file.
 */
package cn.cytara.word.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.utils.DocUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.KdocEditActivity;
import cn.cytara.word.activity.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** On the home screen's local tab: imported documents from the local DB, opened and renamed. */
public class MyLocalDocFragmentTest extends AppTestBase {

    long docId;
    File file;

    Host launchWithImportedDoc() throws Exception {
        DaoManager.getInstance(app).switchCurrentUser(""); // nobody signed in on this device yet
        // The 2 passed here is the same value later given to DocUtils.getDocPath, so the file
        // lands in the directory for this kind of document.
        docId = DaoManager.getInstance(app).addLocalDocId("key-imported", "合同", 2, 1L);
        DaoManager.getInstance(app).updateLocalDocInfoString(docId, "DOCX");
        // The path is built as directory + key + "/" + name + "." + the info string set just
        // above, which gives key-imported/合同.DOCX; rename is expected to move exactly this file.
        file = new File(DocUtils.getDocPath(app, 2) + "key-imported/合同.DOCX");
        file.getParentFile().mkdirs();
        // The file only has to exist with some content; the tests check only its presence and
        // name.
        Files.write(file.toPath(), new byte[]{'P', 'K'});
        Host host = launchAs(server.newUser("本地用户", 3));
        Taps.tap(host.front(), "本地");
        host.run(500);
        return host;
    }

    @Test
    public void localTabListsImportedDocsAndOpensThemInTheirEditor() throws Exception {
        Host host = launchWithImportedDoc();
        MyLocalDocFragment local = ((MainActivity) host.front()).docFragment.localFragment;
        assertEquals(1, local.docs.size());

        Taps.tap(host.front(), "合同");
        host.run(500);
        assertEquals(KdocEditActivity.class.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
        // The editor is told which record to open through the "docId" long extra.
        assertEquals(docId, host.started.get(host.started.size() - 1).getLongExtra("docId", 0));
    }

    @Test
    public void renameChangesTheRecordAndTheFile() throws Exception {
        Host host = launchWithImportedDoc();
        Taps.tapInRow(host.front(), "合同", R.id.ibtnMore);
        Taps.tap(host.front(), "重命名");
        Taps.field(host.front()).setText("合同终稿");
        Taps.tap(host.front(), "确定");
        host.run(500);

        assertEquals("合同终稿", DaoManager.getInstance(app).getLocalDocById(docId).getName());
        // Rename moves the file within the same directory and keeps the DOCX extension, so the old
        // path must be gone and the new name present.
        assertFalse(file.exists());
        assertTrue(new File(file.getParentFile(), "合同终稿.DOCX").isFile());
    }

    @Test
    public void renameConfirmedWithTheNameItOpensWithKeepsTheFile() throws Exception {
        Host host = launchWithImportedDoc();
        Taps.tapInRow(host.front(), "合同", R.id.ibtnMore);
        Taps.tap(host.front(), "重命名");
        // The dialog opens prefilled with the current name; confirming it unchanged leaves both
        // the record and the file as they were.
        assertEquals("合同", Taps.field(host.front()).getText().toString());
        Taps.tap(host.front(), "确定");
        host.run(500);

        assertEquals("合同", DaoManager.getInstance(app).getLocalDocById(docId).getName());
        assertTrue(file.isFile());
    }
}
