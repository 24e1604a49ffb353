package cn.cytara.word.activity;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cc.norsavio.sheetlib.web.JsCallbackReceiver;
import cc.norsavio.sheetlib.web.SheetWebViewAbstract;

import cn.cytara.word.Host;
import cn.cytara.word.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays sheet.html's part in the spreadsheet tests, since Robolectric runs no JavaScript: the
 * WebView reports the page loaded and the page's messages go to the bridge the editor registers; the
 * scripts the editor runs in the page are recorded by MarkPage.Recorder.
 */
final class SheetPage {
    private SheetPage() {
    }

    static void answer(String target, Object data) throws Exception {
        JsCallbackReceiver.getInstance().onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    /** A workbook as the page keeps it: one sheet per name, each given its cells as {ref: {v}}. */
    static JSONArray book(Object... namesAndCells) throws Exception {
        JSONArray book = new JSONArray();
        for (int i = 0; i < namesAndCells.length; i += 2) {
            book.put(new JSONObject().put("name", namesAndCells[i]).put("active", 1).put("rows", 50).put("cols", 26)
                    .put("cells", namesAndCells[i + 1]).put("merges", new JSONArray()).put("images", new JSONObject()));
        }
        return book;
    }

    static JSONObject cells(String... refsAndValues) throws Exception {
        JSONObject cells = new JSONObject();
        for (int i = 0; i < refsAndValues.length; i += 2) {
            String v = refsAndValues[i + 1];
            cells.put(refsAndValues[i], v.startsWith("=") ? new JSONObject().put("v", "").put("f", v) : new JSONObject().put("v", v));
        }
        return cells;
    }

    /** The page reports the workbook it holds, as it does after each change. */
    static void holds(Host host, JSONArray book) throws Exception {
        answer("SHEETDATA", new JSONObject().put("data", book));
        host.run(300);
    }

    /** The page opens the workbook the app handed it: its sheets, which are shown, and that it is loaded. */
    static void opens(Host host, JSONArray book) throws Exception {
        JSONArray flags = new JSONArray();
        for (int i = 0; i < 9; i++) {
            flags.put(i < book.length() ? 1 : 0);
        }
        answer("SHEETMAXNUM", 9);
        answer("SHEETACTIVE", flags);
        holds(host, book);
        answer("SETSHEETACTIVE", 0);
        answer("LOADED", true);
        host.run(500);
    }

    /** The page loads, runs the sheet script the app downloaded and is handed the workbook to show. */
    static void ready(Host host, TableEditActivity edit) throws Exception {
        MarkPage.Recorder.scripts.clear();
        WebView web = edit.sheetWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, SheetWebViewAbstract.SHEET_PAGE_URL);
        host.run(500);
        MarkPage.assertRan("NorsavioSheet.loadScript('" + edit.jsFilePath + "')");
        answer("JSLOADED", new JSONObject().put("target", edit.jsFilePath).put("loaded", true));
        host.run(1000);
    }

    /** Main screen → create button → spreadsheet → a blank sheet, opened in the editor. */
    static TableEditActivity newSheet(Host host) throws Exception {
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.createDocsView.findViewById(R.id.llCreateXlsx).performClick();
        host.run(1500);
        host.front().findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);
        TableEditActivity edit = (TableEditActivity) host.front();
        ready(host, edit);
        return edit;
    }
}
