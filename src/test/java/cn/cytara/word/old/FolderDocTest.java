/*
 * Drives the old folder list screen through its tap flows and checks both the intents it starts
 * and the document store. Each test signs in and puts documents into the store with docOnDevice.
 * It then opens the home and the folder screen by intent, and taps rows and menu entries by their
 * shown text. Results are read from host.started (the intents the screens launched), host.front
 * (the topmost screen), the DaoManager store and the records logged by the old routes.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;
import cn.cytara.word.activity.HistoryDocsActivity;
import cn.cytara.word.activity.VipRechargeActivity;

import com.longtu.base.util.FileUtils;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.activity.TxtPreviewActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A folder's documents: open one, and its menu's history, move, share, delete and restore. */
public class FolderDocTest extends OldVersionTestBase {

    /**
     * Id of the document folderWithDiary creates; the tests compare it with docId extras and with
     * store lookups.
     */
    long diary;

    Activity folderWithDiary() throws Exception {
        // A type-10 document with plain text content in folder 1; the first test shows this type
        // opens in TxtEditorActivity.
        diary = docOnDevice("日记", 10, 1, "今天晴");
        open(intent(HomeActivity.class));
        return open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
    }

    @Test
    public void aDocumentOpensAndItsMenuShowsItsHistoryAndMovesIt() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        long work = DaoManager.getInstance(app).createFolder("工作").getID();
        // Tapping the row opens the editor; its docId extra must be the diary's id, and the routes
        // must log the txt_update record.
        Taps.tap(folder, "日记");
        host.run(600);
        assertEquals(TxtEditorActivity.class.getName(), lastStarted());
        assertEquals(diary, host.started.get(host.started.size() - 1).getLongExtra("docId", 0));
        assertTrue(old.records.contains("txt_update"));
        // Finishing the editor brings the folder list back to the front so the next taps reach its
        // rows.
        host.front().finish();
        host.run(600);

        // ivMore is the row's more button; tapInRow finds it in the row showing 日记 and opens the
        // row's menu.
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "历史版本");
        host.run(600);
        Activity history = host.front();
        assertEquals(HistoryDocsActivity.class, history.getClass());
        Taps.tap(history, "日记");
        host.run(600);
        assertEquals(TxtPreviewActivity.class.getName(), lastStarted());
        // The preview must receive the id of the first history entry stored for the diary as its
        // hId extra.
        long version = DaoManager.getInstance(app).getHistoryDocLists(diary).get(0).getID();
        assertEquals(version, host.started.get(host.started.size() - 1).getLongExtra("hId", 0));
        host.front().finish();
        // Both the preview and the history screen are finished so that the folder list is in front
        // again for the move.
        history.finish();
        host.run(600);

        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "移动");
        host.run(600);
        // The move dialog lists folders by name; picking 工作 must set the document's folder id to
        // the folder created above.
        Taps.tap(host.front(), "工作");
        host.run(600);
        assertEquals(work, (long) DaoManager.getInstance(app).getDoc(diary).getFolderId());
        assertEquals(folder, host.front());
        // After the move the dialog is closed and the row is gone from folder 1's list.
        assertNull(Taps.find(folder, "日记"));
    }

    @Test
    public void aWordDocumentOpensInTheOldEditorWithItsContent() throws Exception {
        signIn("老用户", 400);
        // Type 3 with HTML content also opens in TxtEditorActivity; the loaded content then shows
        // up in the static DaoManager.docData checked below.
        long report = docOnDevice("报告", 3, 1, "<p>季度总结</p>");
        open(intent(HomeActivity.class));
        Activity folder = open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
        Taps.tap(folder, "报告");
        host.run(600);
        assertEquals(TxtEditorActivity.class, host.front().getClass());
        assertEquals(report, host.started.get(host.started.size() - 1).getLongExtra("docId", 0));
        assertTrue(DaoManager.docData.contains("季度总结"));
    }

    @Test
    public void sharingIsForVipUsersAndTheVipPromptOpensTheVipPage() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "分享");
        host.run(300);
        // For a user without VIP, the share entry shows the VIP prompt instead of the share sheet,
        // whose 更多 entry must not appear.
        assertNotNull(Taps.find(folder, "此功能VIP用户独享"));
        assertNull(Taps.find(folder, "更多"));
        Taps.tap(folder, "升级VIP");
        host.run(300);
        assertEquals(VipRechargeActivity.class.getName(), lastStarted());
        // The VIP page is told where it was opened from through the source extra, which is S for
        // this prompt.
        assertEquals("S", host.started.get(host.started.size() - 1).getStringExtra("source"));
    }

    @Test
    public void aVipUserSharesTheSavedFile() throws Exception {
        signIn("会员", 400);
        vipFor(30);
        Activity folder = folderWithDiary();
        Docs doc = DaoManager.getInstance(app).getDoc(diary);
        // Sharing reads the saved text file, so the file is written first at the path the old
        // editors use: the base path, then user_<userId>, then the title plus .txt.
        FileUtils.writeFile(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/日记.txt", "今天晴", false);
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "分享");
        host.run(300);
        // For a VIP the share sheet appears, recognised by its 更多 entry, and the routes log
        // txt_share.
        assertNotNull(Taps.find(folder, "更多"));
        assertTrue(old.records.contains("txt_share"));
    }

    @Test
    public void deletingMovesTheDocumentToTheRecycleBinAndRestoringBringsItBack() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        // The first 删除 is the menu entry and the second is the confirm button of the dialog it
        // opens.
        Taps.tap(folder, "删除");
        host.run(300);
        Taps.tap(folder, "删除");
        host.run(300);
        // Deleting keeps the document in the store and moves it to folder 2, the folder the
        // recycle bin screen is opened with below.
        assertEquals(2L, (long) DaoManager.getInstance(app).getDoc(diary).getFolderId());
        assertNull(Taps.find(folder, "日记"));
        assertEquals(1, DaoManager.getInstance(app).getDocLists(2).size());

        Activity bin = open(intent(FolderDocActivity.class).putExtra("folderId", 2L));
        // Tapping the row in the bin selects it, 恢复 asks for a target folder, and 根目录 puts the
        // document back into folder 1.
        Taps.tap(bin, "日记");
        Taps.tap(bin, "恢复");
        host.run(600);
        Taps.tap(host.front(), "根目录");
        host.run(600);
        assertEquals(1L, (long) DaoManager.getInstance(app).getDoc(diary).getFolderId());
        assertNull(Taps.find(bin, "日记"));
        // The bin drops the row, and the folder screen that is still open lists it again.
        assertNotNull(Taps.find(folder, "日记"));
    }

    @Test
    public void renamingRefusesAnEmptyName() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "重命名");
        host.run(300);
        // Saving an empty name must show a toast and leave the stored title unchanged.
        Taps.field(folder).setText("");
        Taps.tap(folder, "保存");
        assertEquals("请输入文本名称", ShadowToast.getTextOfLatestToast());
        assertEquals("日记", DaoManager.getInstance(app).getDoc(diary).getTitle());
    }
}
