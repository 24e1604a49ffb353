/*
 * Checks how the old home handles a file shared to it with ACTION_SEND. The home hands the file to
 * ReceiveFileActivity, which imports text files into folder 1, opens spreadsheets in the
 * spreadsheet editor and refuses other kinds with a toast. The imported text document is then
 * found by its content through the old search and opened in TxtEditorActivity.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;

import com.google.gson.Gson;
import com.telririx.doclib.activity.ReceiveFileActivity;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A file another app shares opens the old home, which takes it into the documents. */
public class ReceiveFileTest extends OldVersionTestBase {

    /** Another app shares the file with the old home, which hands it on to be taken in. */
    void share(String name, String type, String content) throws Exception {
        // Writes the content as UTF-8 into the app's cache and shares it as a file Uri with the
        // given MIME type, then waits for ReceiveFileActivity to start and lets it work.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        open(intent(HomeActivity.class).setAction(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        waitForStart(ReceiveFileActivity.class);
        host.run(600);
    }

    @Test
    public void aSharedTextFileBecomesADocumentOfTheDefaultFolder() throws Exception {
        signIn("老用户", 400);
        share("会议记录.txt", "text/plain", "周一开会\n带电脑");
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        List<Docs> docs = DaoManager.getInstance(app).getDocLists(1);
        assertEquals(1, docs.size());
        Docs doc = docs.get(0);
        assertEquals("会议记录", doc.getTitle());
        // The import becomes a type-10 document that is already marked saved (YESSAVE).
        assertEquals(10, doc.getType());
        assertEquals(DaoManager.YESSAVE, doc.getStatus());
        // The imported text is copied into the user's folder as the title plus .txt, keeping its
        // line break.
        String saved = new String(Files.readAllBytes(new File(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/会议记录.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals("周一开会\n带电脑", saved);
        // The txt_import record reaches the routes later than the toast, so the looper is run up
        // to 20 times for it.
        for (int i = 0; i < 20 && !old.records.contains("txt_import"); i++) {
            host.run(100);
        }
        assertTrue(old.records.contains("txt_import"));

        // Found by its content from the old search, and opened with it.
        Activity folder = open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
        // action_search on the folder list opens the search screen; the key word is submitted
        // through the IME search action.
        shadowOf(folder).clickMenuItem(R.id.action_search);
        host.run(600);
        EditText field = Taps.field(host.front());
        field.setText("带电脑");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(600);
        Taps.tap(host.front(), "会议记录");
        host.run(600);
        assertEquals(TxtEditorActivity.class, host.front().getClass());
        // When the editor page loads, the text is handed to the editor with its newline turned
        // into <br>, JSON-quoted by Gson.
        assertTrue(pageLoaded(host.front(), R.id.webDoc).contains("RICHEditor.setHTML(" + new Gson().toJson("周一开会<br>带电脑") + ")"));
    }

    @Test
    public void aSharedSpreadsheetOpensInTheEditorWhichImportsIt() throws Exception {
        signIn("老用户", 400);
        share("预算表.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        // The spreadsheet goes straight to the editor, whose loaded page receives the file's data
        // and the title without its extension through importData.
        assertTrue(pageLoaded(host.front(), R.id.webXlsx).contains("XLSXEditor.importData(" + new Gson().toJson("eGxzeA==") + ",\"预算表\")"));
    }

    @Test
    public void aKindOfFileTheAppCannotOpenIsRefused() throws Exception {
        signIn("老用户", 400);
        share("照片.png", "image/png", "png");
        // A PNG is refused with a toast, and nothing is added to folder 1.
        assertEquals("暂不支持此文件格式", ShadowToast.getTextOfLatestToast());
        assertTrue(DaoManager.getInstance(app).getDocLists(1).isEmpty());
    }
}
