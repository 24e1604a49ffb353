/*
 * Each test launches the app as a user created on the server, opens the folder tab by its button
 * and drives it with taps, then checks that the server's folder records, the local database and
 * the tab's list agree. The fields user and host are set by openFolderTab or by the test itself,
 * and unionid, enterName and newFolder read them, so those helpers only work afterwards. Every
 * action is followed by host.run before anything is asserted. requests counts recorded server
 * requests, which lets a test prove that refused input sent nothing.
 */
package cn.cytara.word.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.DocRoutes;
import backend.FolderRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MyFolderDocsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The folder tab lists, creates, renames and deletes the user's folders, on the server and in the local database. */
public class FolderFragmentTest extends AppTestBase {
    /**
     * Holds the JSON from server.newUser; unionid reads its "unionid" member, so this must be set
     * before unionid is called.
     */
    JsonObject user;
    Host host;

    FolderRoutes folders() {
        return FolderRoutes.of(server);
    }

    String unionid() {
        return user.get("unionid").getAsString();
    }

    /** A returning user with a folder "旧夹" opens the folder tab. */
    FolderFragment openFolderTab() {
        user = server.newUser("夹子", 3);
        folders().create(user, "旧夹");
        host = launchAs(user);
        host.front().findViewById(R.id.btnFolder).performClick();
        host.run(1500);
        return ((MainActivity) host.front()).folderFragment;
    }

    /**
     * Serves both the create and the rename dialogs: it types into the dialog's field and confirms
     * with "确定".
     */
    void enterName(String name) {
        Taps.field(host.front()).setText(name);
        Taps.tap(host.front(), "确定");
        host.run(1500);
    }

    void newFolder(String name) {
        host.front().findViewById(R.id.ivFolders).performClick();
        host.run(300);
        enterName(name);
    }

    /**
     * A substring match, so the count includes every recorded request whose text contains the path
     * anywhere.
     */
    long requests(String path) {
        return server.requests.stream().filter(r -> r.contains(path)).count();
    }

    @Test
    public void foldersAreCreatedRenamedAndDeleted() {
        FolderFragment tab = openFolderTab();
        // Index 0 is always the recycle bin, "回收站", and the user's folders follow it.
        assertEquals("回收站", tab.folders.get(0).getName());
        assertEquals("旧夹", tab.folders.get(1).getName());

        newFolder("合同");
        JsonObject created = folders().folderOf(unionid(), "合同");
        NorsavioFolder local = DaoManager.getInstance(app).getFolderByName("合同");
        assertEquals(created.get("id").getAsLong(), (long) local.getCloudId());
        // The new folder is listed at index 1, right after the recycle bin and ahead of the older
        // "旧夹".
        assertEquals("合同", tab.folders.get(1).getName());
        // getLocalId is the local database id, while the cloud id above matches the server's id.
        assertEquals((long) local.getId(), tab.folders.get(1).getLocalId());

        Taps.tapInRow(host.front(), "合同", R.id.ibtnMore);
        Taps.tap(host.front(), "重命名");
        enterName("租房合同");
        // The rename shows through created, so folderOf hands back the server's live record and
        // not a copy.
        assertEquals("租房合同", created.get("name").getAsString());
        assertEquals("租房合同", DaoManager.getInstance(app).getFolderById(local.getId()).getName());
        assertNotNull(Taps.find(host.front(), "租房合同"));

        Taps.tapInRow(host.front(), "租房合同", R.id.ibtnMore);
        // The first "删除" is the row's menu item and the second one confirms the dialog.
        Taps.tap(host.front(), "删除");
        Taps.tap(host.front(), "删除");
        host.run(1500);
        assertNull(folders().folderOf(unionid(), "租房合同"));
        assertNull(DaoManager.getInstance(app).getFolderById(local.getId()));
        assertNull(Taps.find(host.front(), "租房合同"));
        // Only "回收站" and "旧夹" remain.
        assertEquals(2, tab.folders.size());
    }

    @Test
    public void emptyReservedAndTakenNamesAreRefusedWithoutARequest() {
        openFolderTab();
        host.front().findViewById(R.id.ivFolders).performClick();
        host.run(300);
        // A name of spaces counts as empty.
        enterName("  ");
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
        enterName("回收站");
        assertEquals("系统文件名称不可用", ShadowToast.getTextOfLatestToast());
        enterName("旧夹");
        assertEquals("文件夹名称已存在", ShadowToast.getTextOfLatestToast());
        // All three names are refused on the device, so no create request goes out and the server
        // still has only "旧夹".
        assertEquals(0, requests("folder/create"));
        assertEquals(1, folders().foldersOf(unionid()).size());
    }

    @Test
    public void folderHoldingDocumentsIsNotDeleted() {
        user = server.newUser("夹子", 3);
        JsonObject folder = folders().create(user, "旧夹");
        // the document was put there on another device; this one has not listed the folder yet
        DocRoutes.of(server).create(user, "key-in", "夹中文档", 1, folder.get("id").getAsLong());
        host = launchAs(user);
        host.front().findViewById(R.id.btnFolder).performClick();
        host.run(1500);

        Taps.tapInRow(host.front(), "旧夹", R.id.ibtnMore);
        Taps.tap(host.front(), "删除");
        Taps.tap(host.front(), "删除");
        host.run(1500);
        // The server refuses here because only it knows of the document; the local database does
        // not yet.
        assertEquals("此文件含有文档，不可删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(folders().folderOf(unionid(), "旧夹"));

        // once the folder was opened its document is known here, and the delete stops before the server
        Taps.tap(host.front(), "旧夹");
        host.run(2000);
        host.front().findViewById(R.id.rlAppBack).performClick();
        host.run(500);
        // Deletion goes through folder/update, so this count is the baseline for showing that the
        // second delete sends nothing.
        long sent = requests("folder/update");
        Taps.tapInRow(host.front(), "旧夹", R.id.ibtnMore);
        Taps.tap(host.front(), "删除");
        Taps.tap(host.front(), "删除");
        host.run(1000);
        assertEquals("此文件含有文档，不可删除", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requests("folder/update"));
        assertNotNull(DaoManager.getInstance(app).getFolderByName("旧夹"));
    }

    @Test
    public void folderKeptOnlyOnThePhoneIsUploadedWhenOpened() {
        user = server.newUser("夹子", 3);
        host = launchAs(user);
        // a folder of this user without a cloud id, as the old version's folders come over
        DaoManager.getInstance(app).getOrCreateFolderByName("本机文件夹");
        host.front().findViewById(R.id.btnFolder).performClick();
        host.run(1500);
        // A folder with no cloud id shows an id of -1 in the tab's list, at index 1 after the
        // recycle bin.
        assertEquals(-1, ((MainActivity) host.front()).folderFragment.folders.get(1).getId());

        Taps.tap(host.front(), "本机文件夹");
        host.run(2000);
        JsonObject uploaded = folders().folderOf(unionid(), "本机文件夹");
        NorsavioFolder local = DaoManager.getInstance(app).getFolderByName("本机文件夹");
        // Opening the folder uploads it first and stores the server's id as its cloud id. Then
        // MyFolderDocsActivity opens with the local id.
        assertEquals(uploaded.get("id").getAsLong(), (long) local.getCloudId());
        assertTrue(host.front() instanceof MyFolderDocsActivity);
        assertEquals((long) local.getId(), ((MyFolderDocsActivity) host.front()).folderId);
    }
}
