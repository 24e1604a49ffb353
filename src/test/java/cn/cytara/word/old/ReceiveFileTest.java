package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.cytara.word.activity.HomeActivity;

import com.telririx.doclib.activity.ReceiveFileActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Job T2: a file another app shares opens the old home, which takes it into the documents. */
public class ReceiveFileTest extends OldVersionTestBase {

    Intent share(String name, String type, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return intent(HomeActivity.class).setAction(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    @Test
    public void aSharedTextFileBecomesADocumentOfTheDefaultFolder() throws Exception {
        signIn("老用户", 400);
        open(share("会议记录.txt", "text/plain", "周一开会"));
        waitForStart(ReceiveFileActivity.class);
        host.run(600);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        List<Docs> docs = DaoManager.getInstance(app).getDocLists(1);
        assertEquals(1, docs.size());
        Docs doc = docs.get(0);
        assertEquals("会议记录", doc.getTitle());
        assertEquals(10, doc.getType());
        assertEquals(DaoManager.YESSAVE, doc.getStatus());
        String saved = new String(Files.readAllBytes(new File(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/会议记录.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals("周一开会", saved);
        for (int i = 0; i < 20 && !old.records.contains("txt_import"); i++) {
            host.run(100);
        }
        assertTrue(old.records.contains("txt_import"));
    }

    @Test
    public void aKindOfFileTheAppCannotOpenIsRefused() throws Exception {
        signIn("老用户", 400);
        open(share("照片.png", "image/png", "png"));
        waitForStart(ReceiveFileActivity.class);
        host.run(300);
        assertEquals("暂不支持此文件格式", ShadowToast.getTextOfLatestToast());
        assertTrue(DaoManager.getInstance(app).getDocLists(1).isEmpty());
    }
}
