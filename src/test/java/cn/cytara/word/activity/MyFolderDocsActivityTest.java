/*
 * Drives the app under Robolectric against the test server to check that a cloud folder opened
 * from the folder tab lists only its own documents, scopes a search to itself and saves new
 * documents into itself. openFolder seeds a user whose folder holds two documents, with a third in
 * the root, then launches the app and taps through to the folder. It sets the fields user, folder
 * and host, which later steps read, so every test starts with it. newDocInFolder continues that
 * path into a blank editor, and the save tests compare the cloud record's folderId with the seeded
 * folder's id.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.widget.EditText;

import backend.DocRoutes;
import backend.FolderRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** A folder opened from the folder tab lists its documents, searches in them and takes new ones. */
@Config(shadows = MarkPage.Recorder.class)
public class MyFolderDocsActivityTest extends AppTestBase {
    JsonObject user;
    JsonObject folder;
    Host host;

    /** The user's folder "合同" holds two documents; the root holds a third. The folder tab opens it. */
    MyFolderDocsActivity openFolder() {
        user = server.newUser("夹子", 3);
        folder = FolderRoutes.of(server).create(user, "合同");
        // The last argument is the cloud folder id, so this document and the next are placed in
        // 合同.
        DocRoutes.of(server).create(user, "key-lease", "租赁合同", 1, folder.get("id").getAsLong());
        DocRoutes.of(server).create(user, "key-sale", "买卖协议", 1, folder.get("id").getAsLong());
        // Folder id 1 places this document in the root, so the folder's list must not show it.
        DocRoutes.of(server).create(user, "key-root", "根目录笔记", 1, 1);
        validatedNetwork();
        host = launchAs(user);
        host.front().findViewById(R.id.btnFolder).performClick();
        // Advances the app long enough for the folder tab to fetch its list; otherwise the tap on
        // 合同 below finds no row.
        host.run(1500);
        Taps.tap(host.front(), "合同");
        host.run(2000);
        return (MyFolderDocsActivity) host.front();
    }

    @Test
    public void folderListsItsCloudDocsAndSearchesInThem() {
        MyFolderDocsActivity docs = openFolder();
        // The activity keeps the local database id, not the cloud id, so the local folder row is
        // looked up by its cloud id before comparing.
        NorsavioFolder local = DaoManager.getInstance(app).getFolderByCloudId(folder.get("id").getAsLong());
        assertEquals((long) local.getId(), docs.folderId);
        assertNotNull(Taps.find(docs, "租赁合同"));
        assertNotNull(Taps.find(docs, "买卖协议"));
        assertNull(Taps.find(docs, "根目录笔记"));
        // Opening the folder also stored its documents locally, under the local folder id.
        assertEquals((long) local.getId(), (long) DaoManager.getInstance(app).getDocByKey("key-lease").getFolderId());

        docs.searchIcon.performClick();
        host.run(1000);
        EditText search = host.front().findViewById(R.id.etSearch);
        search.setText("协议");
        // A hardware Enter key-down triggers the search here.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.run(2000);
        SearchDocsListsActivity found = (SearchDocsListsActivity) host.front();
        // The results page keeps the folder's id, so the search stays inside the folder: 买卖协议
        // contains 协议 and is listed, while 租赁合同 does not and is left out.
        assertEquals((long) local.getId(), found.folderId);
        assertNotNull(Taps.find(found, "买卖协议"));
        assertNull(Taps.find(found, "租赁合同"));
    }

    /** The folder's create button → this kind → a blank document, opened in its editor. */
    Object newDocInFolder(int kind) {
        MyFolderDocsActivity docs = openFolder();
        docs.createFab.performClick();
        // kind is the view id of an entry in the create sheet, such as R.id.llCreateDocx or
        // R.id.llCreateXlsx.
        docs.createDocsView.findViewById(kind).performClick();
        host.run(1500);
        host.front().findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);
        return host.front();
    }

    @Test
    public void newWordDocInAFolderIsSavedIntoThatCloudFolder() throws Exception {
        MarkdownEditActivity edit = (MarkdownEditActivity) newDocInFolder(R.id.llCreateDocx);
        MarkPage.ready(host, edit);
        // The save is triggered by the title bar's tvSaveMark and writes the Markdown "# 补充条款".
        MarkPage.save(host, edit, () -> edit.findViewById(R.id.tvSaveMark).performClick(), "# 补充条款");

        // The server's record is found by the user's unionid and the new document's key.
        JsonObject cloud = DocRoutes.of(server).docOf(user.get("unionid").getAsString(), edit.doc.getKey());
        assertEquals(folder.get("id").getAsLong(), cloud.get("folderId").getAsLong());
    }

    @Test
    public void newSheetInAFolderIsSavedIntoThatCloudFolder() throws Exception {
        TableEditActivity edit = (TableEditActivity) newDocInFolder(R.id.llCreateXlsx);
        SheetPage.ready(host, edit);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells()));
        // The editor saves a workbook whose A1 holds 租金, with these bytes as the file contents.
        TableEditActivityTest.save(host, edit, SheetPage.book("Sheet1", SheetPage.cells("A1", "租金")), "xlsx".getBytes(StandardCharsets.UTF_8));

        JsonObject cloud = DocRoutes.of(server).docOf(user.get("unionid").getAsString(), edit.doc.getKey());
        assertEquals(folder.get("id").getAsLong(), cloud.get("folderId").getAsLong());
    }
}
