package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.norsavio.doc.base.activity.HistoryDocActivity;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;
import cn.cytara.word.activity.MyFolderManagerActivity;

import com.longtu.base.util.FileUtils;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job T3: a folder's documents: open one, and its menu's move, history, share and delete. */
public class FolderDocTest extends OldVersionTestBase {

    long diary;

    Activity folderWithDiary() throws Exception {
        diary = docOnDevice("日记", 10, 1, "今天晴");
        open(intent(HomeActivity.class));
        return open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
    }

    @Test
    public void aDocumentOpensAndItsMenuMovesItAndShowsItsHistory() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tap(folder, "日记");
        host.run(600);
        assertEquals(TxtEditorActivity.class.getName(), lastStarted());
        assertEquals(diary, host.started.get(host.started.size() - 1).getLongExtra("docId", 0));
        assertTrue(old.records.contains("txt_update"));
        host.front().finish();
        host.run(600);

        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "移动");
        Intent move = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFolderManagerActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("移动", move.getStringExtra("tag"));
        assertEquals(diary, move.getLongExtra("docId", 0));

        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "历史版本");
        assertEquals(HistoryDocActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingIsForVipUsers() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "分享");
        host.run(300);
        assertNotNull(Taps.find(folder, "此功能VIP用户独享"));
        assertNull(Taps.find(folder, "更多"));
    }

    @Test
    public void aVipUserSharesTheSavedFile() throws Exception {
        signIn("会员", 400);
        vipFor(30);
        Activity folder = folderWithDiary();
        Docs doc = DaoManager.getInstance(app).getDoc(diary);
        FileUtils.writeFile(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/日记.txt", "今天晴", false);
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "分享");
        host.run(300);
        assertNotNull(Taps.find(folder, "更多"));
        assertTrue(old.records.contains("txt_share"));
    }

    @Test
    public void deletingMovesTheDocumentToTheRecycleBin() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "删除");
        host.run(300);
        Taps.tap(folder, "删除");
        host.run(300);
        assertEquals(2L, (long) DaoManager.getInstance(app).getDoc(diary).getFolderId());
        assertNull(Taps.find(folder, "日记"));
        assertEquals(1, DaoManager.getInstance(app).getDocLists(2).size());
    }

    @Test
    public void renamingRefusesAnEmptyName() throws Exception {
        signIn("老用户", 400);
        Activity folder = folderWithDiary();
        Taps.tapInRow(folder, "日记", R.id.ivMore);
        Taps.tap(folder, "重命名");
        host.run(300);
        Taps.field(folder).setText("");
        Taps.tap(folder, "保存");
        assertEquals("请输入文本名称", ShadowToast.getTextOfLatestToast());
        assertEquals("日记", DaoManager.getInstance(app).getDoc(diary).getTitle());
    }
}
