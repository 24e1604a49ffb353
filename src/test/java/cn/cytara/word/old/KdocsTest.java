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
import cn.cytara.word.activity.KdocEditActivity;

import com.telririx.doclib.dao.DaoManager;

import org.junit.Test;

/**
 * Job T8: documents edited in KDocs (types 2, 4, 6, 8) open in the KDocs screen while cloud
 * editing is on, and deleting one for good deletes its KDocs file too.
 */
public class KdocsTest extends OldVersionTestBase {

    Activity folder(long folderId) {
        open(intent(HomeActivity.class));
        return open(intent(FolderDocActivity.class).putExtra("folderId", folderId));
    }

    @Test
    public void aKdocsDocumentOpensInTheKdocsScreen() throws Exception {
        signIn("老用户", 400);
        long plan = docOnDevice("方案", 4, 1, "");
        Activity list = folder(1);
        Taps.tap(list, "方案");
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(KdocEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(plan, edit.getLongExtra("docId", 0));
    }

    @Test
    public void withCloudEditingOffItDoesNotOpen() throws Exception {
        signIn("老用户", 400);
        app.getSharedPreferences("XLSX", 0).edit().putInt("isCould", 0).commit();
        docOnDevice("方案", 4, 1, "");
        Activity list = folder(1);
        Taps.tap(list, "方案");
        assertNotNull(Taps.find(list, "云端暂停编辑，请分享电脑自行编辑使用"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deletingItForGoodDeletesItsKdocsFile() throws Exception {
        signIn("老用户", 400);
        app.getSharedPreferences("XLSX", 0).edit().putString("wps_access_token", "wps-token").commit();
        long plan = docOnDevice("方案", 4, 2, "");
        DaoManager.getInstance(app).updateKopenfileid(plan, "kf-1");
        Activity bin = folder(2);
        Taps.tapInRow(bin, "方案", R.id.ivMore);
        Taps.tap(bin, "彻底删除");
        host.run(300);
        Taps.tap(bin, "删除");
        for (int i = 0; i < 20 && old.deletedKdocs.isEmpty(); i++) {
            host.run(100);
        }
        assertTrue(old.deletedKdocs.contains("kf-1"));
        assertNull(DaoManager.getInstance(app).getDoc(plan));
    }
}
