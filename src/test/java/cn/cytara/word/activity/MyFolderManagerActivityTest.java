/*
 * Checks the picker reached from a document's menu item 移动: a picked folder takes the document in
 * both the cloud and the local database, a folder made inside the picker also shows in the folder
 * tab, and a move the server refuses leaves the local row where it was. openMove seeds one root
 * document and one folder, taps through to the picker and sets user, folder and host for the test
 * that follows. report() reads the server's current record, so each call sees the latest folderId.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.DocRoutes;
import backend.FolderRoutes;

import cc.norsavio.dblib.dao.DaoManager;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A document's menu "移动" opens the folder picker, and the picked folder takes the document. */
public class MyFolderManagerActivityTest extends AppTestBase {
    JsonObject user;
    JsonObject folder;
    Host host;

    /** The user's report in the root and a folder "合同"; the report's menu → 移动. */
    MyFolderManagerActivity openMove() {
        user = server.newUser("夹子", 3);
        folder = FolderRoutes.of(server).create(user, "合同");
        DocRoutes.of(server).create(user, "key-report", "周报", 1, 1);
        host = launchAs(user);
        Taps.tapInRow(host.front(), "周报", R.id.ibtnMore);
        Taps.tap(host.front(), "移动");
        // Polls in 100 ms steps, at most 50 times, which is 5 seconds of app time, until the
        // picker is in front.
        for (int i = 0; i < 50 && !(host.front() instanceof MyFolderManagerActivity); i++) {
            host.run(100);
        }
        // A further 1.5 seconds lets the picker load its folder list.
        host.run(1500);
        return (MyFolderManagerActivity) host.front();
    }

    JsonObject report() {
        return DocRoutes.of(server).docOf(user.get("unionid").getAsString(), "key-report");
    }

    @Test
    public void cloudDocMovesToThePickedFolder() {
        MyFolderManagerActivity picker = openMove();
        // the folder that holds the document is not offered
        assertEquals(1, picker.folders.size());
        assertEquals("合同", picker.folders.get(0).getName());

        Taps.tap(picker, "合同");
        Taps.tap(picker, "确定");
        host.run(1500);
        assertEquals(folder.get("id").getAsLong(), report().get("folderId").getAsLong());
        // The local document must point at the local id of the cloud folder, not at the cloud id
        // itself.
        long localFolder = DaoManager.getInstance(app).getFolderByCloudId(folder.get("id").getAsLong()).getId();
        assertEquals(localFolder, (long) DaoManager.getInstance(app).getDocByKey("key-report").getFolderId());
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        // After a successful move the app is back on the main screen, whose root list no longer
        // shows 周报.
        assertTrue(host.front() instanceof MainActivity);
        assertNull(Taps.find(host.front(), "周报"));
    }

    @Test
    public void folderMadeInThePickerAlsoShowsInTheFolderTab() {
        MyFolderManagerActivity picker = openMove();
        // rlAppMore opens the new-folder prompt, whose text field Taps.field fills.
        picker.findViewById(R.id.rlAppMore).performClick();
        host.run(300);
        Taps.field(picker).setText("发票");
        Taps.tap(picker, "确定");
        host.run(1500);
        assertNotNull(FolderRoutes.of(server).folderOf(user.get("unionid").getAsString(), "发票"));
        // The new folder comes first in the picker's list.
        assertEquals("发票", picker.folders.get(0).getName());

        picker.findViewById(R.id.rlAppBack).performClick();
        host.run(500);
        host.front().findViewById(R.id.btnFolder).performClick();
        host.run(1500);
        assertNotNull(Taps.find(host.front(), "发票"));
    }

    @Test
    public void moveTheServerRefusesLeavesTheDocWhereItWas() {
        MyFolderManagerActivity picker = openMove();
        // meanwhile the document was deleted for good on another device
        DocRoutes.of(server).docs.remove(report().get("id").getAsLong());
        Taps.tap(picker, "合同");
        Taps.tap(picker, "确定");
        // Waits for any toast, at most 50 steps of 100 ms.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.run(100);
        }
        assertEquals("移动失败，请重试！", ShadowToast.getTextOfLatestToast());
        // The local document still has folder id 1, the root it was seeded in.
        assertEquals(1L, (long) DaoManager.getInstance(app).getDocByKey("key-report").getFolderId());
        // The picker stays open after the failure.
        assertTrue(host.front() instanceof MyFolderManagerActivity);
    }
}
