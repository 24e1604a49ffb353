/*
 * Restores an earlier version of a spreadsheet as a VIP user. The test stores the document with
 * OLD, saves it as history and then updates it to NEW. It opens the preview of that history entry,
 * confirms the restore menu and answers the editor's save call with the xlsx bytes. It checks that
 * the document and the exported .xlsx file hold the old content and that an "xlsx_history" record
 * was sent.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.HomeActivity;

import com.google.gson.Gson;
import com.telririx.doclib.activity.XlsxPreviewActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The old spreadsheet editor's preview: an earlier version of a spreadsheet is shown and restored. */
public class XlsxPreviewTest extends OldVersionTestBase {
    /**
     * The two versions differ only in A1's value and its shown text "旧" or "新", so finding "旧"
     * shows the old version is the one in place.
     */
    static final String OLD = "{\"title\":\"预算表\",\"data\":[{\"name\":\"Sheet1\",\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":1,\"m\":\"旧\"}}]}]}";
    static final String NEW = "{\"title\":\"预算表\",\"data\":[{\"name\":\"Sheet1\",\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":2,\"m\":\"新\"}}]}]}";

    @Test
    public void aVipUserRestoresAnEarlierVersionOfASpreadsheet() throws Exception {
        signIn("会员", 400);
        vipFor(30);
        long id = docOnDevice("预算表", 1, 1, new Gson().fromJson(OLD, DocData.class));
        DaoManager dao = DaoManager.getInstance(app);
        Thread.sleep(300);
        dao.saveHistoryDoc(dao.getDoc(id));
        dao.updateDoc(id, new Gson().fromJson(NEW, DocData.class), true);
        Thread.sleep(300);
        // The first entry of the document's history list is the one saved just above.
        long hId = dao.getHistoryDocLists(id).get(0).getID();

        open(intent(HomeActivity.class));
        Activity preview = open(intent(XlsxPreviewActivity.class).putExtra("hId", hId).putExtra("title", "预算表"));
        assertTrue(pageLoaded(preview, R.id.webXlsx).contains("旧"));
        JsXlsxCallbackReceiver page = JsXlsxCallbackReceiver.create();
        page.setXlsxData(OLD);
        page.setSelectCell(true);
        // The restore menu item and its confirm dialog must end with the editor asking the page
        // for an octet-stream save.
        shadowOf(preview).clickMenuItem(R.id.action_recy);
        host.run(300);
        Taps.tap(preview, "确定");
        host.run(300);
        assertTrue(shadowOf((WebView) preview.findViewById(R.id.webXlsx)).getLastEvaluatedJavascript().contains("XLSXEditor.save(\"application/octet-stream\")"));
        // The page answers with the Base64 (NO_WRAP) of "A1,旧"; after 1500 ms those bytes must be
        // in 预算表.xlsx under the root's base path in the user_<userId> folder.
        page.setSheetXlsxSave(Base64.encodeToString("A1,旧".getBytes("UTF-8"), Base64.NO_WRAP));
        host.run(1500);

        Docs doc = dao.getDoc(id);
        assertTrue(dao.readFileJson(doc.getFile()).contains("旧"));
        File saved = new File(doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/预算表.xlsx");
        assertEquals("A1,旧", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(old.records.contains("xlsx_history"));
    }
}
