/*
 * Checks the old text editor and the history preview. The editor's WebView is driven by firing
 * onPageFinished and reading the last script it ran. The page's replies (setHTML, inputHtml,
 * saveHtml) are sent through JsDocCallbackReceiver. Results are checked in the .txt file under the
 * user's folder and in the document's stored JSON. earlierVersion creates a history entry before
 * each restore test.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;

import com.google.gson.Gson;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.activity.TxtPreviewActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Edit a TXT document and save it; preview an earlier version and restore it. The editor
 * page's part (answering through window.DOC) is played through JsDocCallbackReceiver.
 */
public class TxtEditorTest extends OldVersionTestBase {

    String txtFile(Docs doc) throws Exception {
        // Reads the text file the editor saves, from the base path, user_<userId> and the title
        // plus .txt, as UTF-8.
        return new String(Files.readAllBytes(Paths.get(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + doc.getDocTitle() + ".txt")), StandardCharsets.UTF_8);
    }

    @Test
    public void editingAndSavingWritesTheTextFileAndTheDocument() throws Exception {
        signIn("老用户", 400);
        long id = docOnDevice("笔记", 10, 1, "第一版");
        open(intent(HomeActivity.class));
        Activity folder = open(intent(FolderDocActivity.class).putExtra("folderId", 1L));
        Taps.tap(folder, "笔记");
        host.run(600);
        Activity editor = host.front();
        assertEquals(TxtEditorActivity.class, editor.getClass());
        // On load the editor pushes the stored HTML into the page with RICHEditor.setHTML.
        assertTrue(pageLoaded(editor, R.id.webDoc).contains("RICHEditor.setHTML(\"第一版\")"));

        JsDocCallbackReceiver page = JsDocCallbackReceiver.create();
        // The page first reports the content it was given and then the user's edit, which holds a
        // <br> line break.
        page.executeCallback("setHTML", "第一版");
        page.executeCallback("inputHtml", "第二版<br>新的一行");
        host.run(600);
        Taps.tap(editor, "保存");
        host.run(300);
        // Saving asks the page for its HTML under the saveHtml callback name; the reply below
        // completes the save.
        assertTrue(shadowOf((WebView) editor.findViewById(R.id.webDoc)).getLastEvaluatedJavascript().contains("RICHEditor.getHtml(\"saveHtml\")"));
        page.executeCallback("saveHtml", "第二版<br>新的一行");
        host.run(1000);

        Docs doc = DaoManager.getInstance(app).getDoc(id);
        // The .txt file gets the <br> as a newline, while the stored JSON keeps the HTML and the
        // document is marked saved.
        assertEquals("第二版\n新的一行", txtFile(doc));
        assertEquals("第二版<br>新的一行", DaoManager.getInstance(app).readFileJson(doc.getFile()));
        assertEquals(DaoManager.YESSAVE, doc.getStatus());
    }

    long earlierVersion(long id) throws Exception {
        DaoManager dao = DaoManager.getInstance(app);
        // Stores the current content as a history entry, then overwrites the document with 新版本, so
        // the history holds the earlier text; returns the id of the first history entry after a
        // short wait for the write.
        dao.saveHistoryDoc(dao.getDoc(id));
        DocData now = new DocData();
        now.setTitle("笔记");
        now.setHtml("新版本");
        dao.updateDoc(id, now, true);
        Thread.sleep(300);
        HistoryDocs history = dao.getHistoryDocLists(id).get(0);
        return history.getID();
    }

    @Test
    public void aVipUserRestoresAnEarlierVersion() throws Exception {
        signIn("会员", 400);
        vipFor(30);
        long id = docOnDevice("笔记", 10, 1, "旧<br>版本");
        long hId = earlierVersion(id);
        open(intent(HomeActivity.class));
        // The preview is opened directly by intent with the history id.
        Activity preview = open(intent(TxtPreviewActivity.class).putExtra("hId", hId).putExtra("title", "历史版本"));
        assertTrue(pageLoaded(preview, R.id.webDocPreview).contains("RICHEditor.setHTML(" + new Gson().toJson("旧<br>版本") + ")"));

        // action_recy asks to restore; confirming must write the old version back into both the
        // .txt file and the stored JSON and log txt_history.
        shadowOf(preview).clickMenuItem(R.id.action_recy);
        host.run(300);
        Taps.tap(preview, "确定");
        host.run(1500);
        Docs doc = DaoManager.getInstance(app).getDoc(id);
        assertEquals("旧\n版本", txtFile(doc));
        assertEquals("旧<br>版本", DaoManager.getInstance(app).readFileJson(doc.getFile()));
        assertTrue(old.records.contains("txt_history"));
    }

    @Test
    public void restoringIsForVipUsers() throws Exception {
        signIn("老用户", 400);
        long id = docOnDevice("笔记", 10, 1, "旧版本");
        long hId = earlierVersion(id);
        open(intent(HomeActivity.class));
        Activity preview = open(intent(TxtPreviewActivity.class).putExtra("hId", hId));
        shadowOf(preview).clickMenuItem(R.id.action_recy);
        host.run(300);
        // A user without VIP gets the VIP prompt, and the document keeps the newer content.
        assertNotNull(Taps.find(preview, "此功能VIP用户独享"));
        assertEquals("新版本", DaoManager.getInstance(app).readFileJson(DaoManager.getInstance(app).getDoc(id).getFile()));
    }
}
