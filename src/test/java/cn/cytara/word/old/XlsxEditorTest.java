/*
 * Tests the old spreadsheet editor by playing the page's part through JsXlsxCallbackReceiver.
 * openBudget puts a two-number sheet on the device, opens it from its folder, checks the editor's
 * create script, and then reports a sheet limit and the selected sheet. The tests then pick SUM
 * for a cell and check it is stored, check the message for a bad range, and check that a save the
 * page never answers is reported with its error log. Each step is followed by host.run so the app
 * can handle the page's answer.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;

import com.google.gson.Gson;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.activity.XlsxFormulaActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/**
 * The old spreadsheet editor with its formulas, and a failed save's error log upload. The
 * spreadsheet page's part (answering through window.XLSX) is played through
 * JsXlsxCallbackReceiver.
 */
public class XlsxEditorTest extends OldVersionTestBase {
    /**
     * One sheet with 1 in A1 (r 0, c 0) and 2 in A2 (r 1, c 0); WITH_SUM adds A3 holding 3, the
     * result of =SUM(A1:A2).
     */
    static final String TWO_NUMBERS = "[{\"name\":\"Sheet1\",\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":1,\"m\":\"1\"}},{\"r\":1,\"c\":0,\"v\":{\"v\":2,\"m\":\"2\"}}]}]";
    static final String WITH_SUM = "{\"title\":\"预算表\",\"data\":[{\"name\":\"Sheet1\",\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":1,\"m\":\"1\"}},{\"r\":1,\"c\":0,\"v\":{\"v\":2,\"m\":\"2\"}},{\"r\":2,\"c\":0,\"v\":{\"v\":3,\"m\":\"3\",\"f\":\"=SUM(A1:A2)\"}}]}]}";

    /**
     * Id of the budget document, set by openBudget and used to read the stored file back through
     * DaoManager.
     */
    long budget;
    JsXlsxCallbackReceiver page = JsXlsxCallbackReceiver.create();

    /** The budget sheet opened from its folder, the page loaded and the workbook built. */
    Activity openBudget() throws Exception {
        // Stores the document on the device and keeps its id; the folder screen opened next lists
        // it under folder 1.
        budget = docOnDevice("预算表", 1, 1, new Gson().fromJson("{\"title\":\"预算表\",\"data\":" + TWO_NUMBERS + "}", DocData.class));
        open(intent(HomeActivity.class));
        Taps.tap(open(intent(FolderDocActivity.class).putExtra("folderId", 1L)), "预算表");
        host.run(600);
        Activity editor = host.front();
        assertEquals(XlsxEditorActivity.class, editor.getClass());
        // The sheet data reaches the create call as an escaped JSON string, so the quotes inside
        // it show up as backslash-quote.
        assertTrue(pageLoaded(editor, R.id.webXlsx).contains("XLSXEditor.create(1,\"预算表\",\"[{\\\"name\\\":\\\"Sheet1\\\""));
        // A new receiver is made once the editor's page has loaded, and every later page answer in
        // the tests goes through it.
        page = JsXlsxCallbackReceiver.create();
        page.setSheetMaxNum("15");
        page.setSelectSheet("0");
        host.run(600);
        return editor;
    }

    @Test
    public void aFormulaChosenFromTheListIsPutIntoTheSelectedCellAndStored() throws Exception {
        signIn("老用户", 400);
        Activity editor = openBudget();
        // The page reports a selected cell with tag A3, which is the cell the formula is for.
        page.setSelectCell(true);
        page.setCellTag("A3");
        host.run(300);

        Taps.tap(editor, "fx");
        // Tapping "fx" starts the formula list. The test starts that screen itself, clicks its
        // first item and hands the list's result back to the editor through receiveResult, as
        // Android would.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(XlsxFormulaActivity.class.getName(), asked.getComponent().getClassName());
        host.start(asked);
        host.run(300);
        Activity list = host.front();
        ListView formulas = list.findViewById(R.id.lvFormulas);
        formulas.performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        host.run(600);
        // With the range typed and confirmed, the editor must call setFormula with "SUM", which
        // shows SUM is the list's first item.
        Taps.field(editor).setText("A1:A2");
        Taps.tap(editor, "确定");
        host.run(300);
        assertTrue(shadowOf((WebView) editor.findViewById(R.id.webXlsx)).getLastEvaluatedJavascript().contains("XLSXEditor.setFormula(\"SUM\",\"A1:A2\")"));

        // The page confirms the formula and sends back the workbook with the sum; after a second
        // the document's stored JSON must contain the formula.
        page.onFormula("formula success");
        page.setXlsxData(WITH_SUM);
        host.run(1000);
        String stored = DaoManager.getInstance(app).readFileJson(DaoManager.getInstance(app).getDoc(budget).getFile());
        assertTrue(stored.contains("SUM(A1:A2)"));
    }

    @Test
    public void aRangeThePageCannotReadIsExplained() throws Exception {
        signIn("老用户", 400);
        Activity editor = openBudget();
        // The page's "range err" answer must turn into the range format message.
        page.onFormula("range err");
        host.run(300);
        assertNotNull(Taps.find(editor, "取值区域输入格式错误(示例A2)"));
    }

    @Test
    public void aSaveThePageNeverAnswersIsReportedWithItsErrorLog() throws Exception {
        signIn("老用户", 400);
        Activity editor = openBudget();
        page.setXlsxData("{\"title\":\"预算表\",\"data\":" + TWO_NUMBERS + "}");
        host.run(600);
        DaoManager.getInstance(app).updateDocStatus(budget, 0);
        Taps.tap(editor, "保存");
        // The page never answers the save. After 11 s the app gives up, and the loop then waits up
        // to 20 × 200 ms more for the error report to reach the backend.
        host.run(11000);
        for (int i = 0; i < 20 && old.errReports.isEmpty(); i++) {
            host.run(200);
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, old.errReports.size());
        Map<String, String> report = old.errReports.get(0);
        // The report's fields arrive as strings; fileUrl must end with the document's file name,
        // and a copy of that file must exist under DaoManager.errPath.
        assertEquals("3", report.get("docType"));
        assertEquals("2", report.get("errType"));
        assertEquals("0", report.get("isSave"));
        String logName = DaoManager.getInstance(app).getDoc(budget).getFile().getFileName();
        assertTrue(report.get("fileUrl").endsWith("/" + logName));
        assertTrue(new File(DaoManager.errPath + logName).exists());
    }
}
