/*
 * Each test uses openDownloaded to build the database row and file that a finished template
 * download leaves, starts KdocHandleActivity with that row's id, then inspects the screen. The
 * size argument shapes the file: a negative value leaves it absent, zero makes an empty file, and
 * a positive value makes a file of that length. Those cases reach the missing-file path and the
 * size-limit path. The file field keeps the expected path, so later assertions can compare the
 * provider URI and the share path against it.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.KeyUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * A downloaded template file, handed to KdocHandleActivity as TempDetailsActivity does
 * after its download, is opened in another app, offered to the share view, or edited in KDocs.
 */
public class KdocHandleActivityTest extends AppTestBase {

    /**
     * Only set once openDownloaded has run; the assertions derive the expected provider URI and
     * share path from it.
     */
    File file;

    /** The record and file TempDetailsActivity leaves after a download, and the screen it starts. */
    void openDownloaded(Host host, long size) throws Exception {
        // One key names both the database row and the directory under the type-3 doc path, so the
        // row and the file path below must use the same value.
        String key = KeyUtils.generateMd5Key("SLIDE");
        DaoManager dao = DaoManager.getInstance(app);
        // The type 3 passed here matches the getDocPath(app, 3) directory the file is written
        // under.
        long id = dao.addLocalDocId(key, "年终总结", 3, 1L);
        // The extension string, flag and status are set as a completed download leaves them; the
        // file name on disk carries the same upper-case extension.
        dao.updateLocalDocInfoString(id, "PPTX");
        dao.updateLocalDocFlag(id, true);
        dao.updateLocalDocStatus(id, true);
        file = new File(DocUtils.getDocPath(app, 3) + key + "/年终总结.PPTX");
        // With size -1 nothing is created, so the activity finds no file; otherwise setLength
        // extends the new file to exactly that many bytes, e.g. 9 * 1024 * 1024 + 1 = 9437185 for
        // the limit test.
        if (size >= 0) {
            file.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(size);
            }
        }
        // Only the docId extra is passed, and 300 ms are run so the screen has read the row and
        // checked the file before any assertion.
        host.front().startActivity(new Intent(host.front(), KdocHandleActivity.class).putExtra("docId", id));
        host.run(300);
    }

    @Test
    public void downloadedTemplateOpensInAnotherAppIsSharedOrEdited() throws Exception {
        // A VIP user from KdocEditActivityTest is used so that the edit step at the end actually
        // reaches KdocEditActivity.
        Host host = launchAs(KdocEditActivityTest.vipUser(this));
        openDownloaded(host, 0);
        KdocHandleActivity handle = (KdocHandleActivity) host.front();
        assertEquals("年终总结", ((TextView) handle.findViewById(R.id.tvDocName)).getText().toString());

        handle.findViewById(R.id.btnUseOther).performClick();
        // The button starts a chooser, and the view intent the test checks is the one wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI is the file path relative to the files directory, percent-encoded
        // except for slashes (so the Chinese file name is encoded), appended to the provider's
        // files root.
        String relative = file.getPath().substring(app.getFilesDir().getPath().length());
        assertEquals("content://cn.cytara.word.file.provider/files" + Uri.encode(relative, "/"), view.getData().toString());
        // The receiving app can only open the content URI if the read grant is set, so only that
        // bit is masked out and compared.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        handle.findViewById(R.id.btnShare).performClick();
        host.run(300);
        // The share view must point at the same on-disk file that the row and key lead to.
        ShareDocView share = handle.shareView;
        assertTrue(share.isShown());
        assertEquals(file.getPath(), share.filePath);

        handle.findViewById(R.id.tvDocEdit).performClick();
        host.run(500);
        KdocEditActivity kdoc = (KdocEditActivity) host.front();
        assertEquals(handle.docId, kdoc.docId);
        // The edit screen gets the same docId and its web view first loads the server's authorize
        // URL.
        assertTrue(shadowOf(kdoc.webView).getLastLoadedUrl().startsWith(server.kdoc.authorizeUrl()));
    }

    @Test
    public void missingFileClosesTheScreen() throws Exception {
        Host host = launchAs(server.newUser("文档用户", 3));
        // Size -1 writes no file: the screen shows its toast and finishes, leaving MainActivity in
        // front.
        openDownloaded(host, -1);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof MainActivity);
    }

    @Test
    public void fileOverNineMegabytesIsNotOfferedForEditing() throws Exception {
        Host host = launchAs(server.newUser("文档用户", 3));
        // 9 * 1024 * 1024 is 9437184 bytes, so one byte more is the smallest file that hides the
        // edit entry and shows the limit text instead.
        openDownloaded(host, 9 * 1024 * 1024 + 1);
        KdocHandleActivity handle = (KdocHandleActivity) host.front();
        assertEquals(View.GONE, handle.findViewById(R.id.tvDocEdit).getVisibility());
        assertEquals("文档大小超出限制，选择其他方式操作", ((TextView) handle.findViewById(R.id.tvDocLimit)).getText().toString());
    }
}
