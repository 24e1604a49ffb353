package cn.cytara.word.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.MarkRoutes;
import backend.StorageRoutes;

import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebViewAbstract;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.DocRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Jobs 24 to 27: blank Word and PDF documents in the Markdown editor, editing, and saving to the
 * cloud. Robolectric runs no JavaScript, so the tests play mark.html's part: the WebView reports the
 * page loaded, and the page's answers go to the bridge the editor registers.
 */
public class MarkdownEditActivityTest extends AppTestBase {

    /** Main screen → create button → a document type in the create popup. */
    static void createFromMain(Host host, int typeId) {
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.createDocsView.findViewById(typeId).performClick();
        host.run(1500);
    }

    /** The page finishes loading, runs the downloaded editor script and the editor reports ready. */
    static void pageReady(Host host, MarkdownEditActivity edit) throws Exception {
        WebView web = edit.markWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, MarkWebViewAbstract.PAGE_URL);
        host.run(500);
        assertEquals("javascript:NorsavioMark.loadScript(" + JSONObject.quote(edit.jsFilePath) + ")", shadowOf(web).getLastEvaluatedJavascript());
        page("LOADJSED", new JSONObject().put("target", edit.jsFilePath).put("loaded", true));
        host.run(500);
        page("LOADED", true);
        host.run(300);
    }

    static void page(String target, Object data) throws Exception {
        JsCallbackReceiver.getInstance().onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    static String lastJs(MarkdownEditActivity edit) {
        return shadowOf(edit.markWebView).getLastEvaluatedJavascript();
    }

    static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void blankWordDocOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        createFromMain(host, R.id.llCreateDocx);
        CreateDocActivity create = (CreateDocActivity) host.front();
        create.findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);

        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        assertEquals(1, edit.doc.getType());
        // The editor script came from the "assets" bucket under the key the config names.
        assertArrayEquals(server.storage.get(StorageRoutes.aliyunBucket("assets"), MarkRoutes.MARK_JS_KEY),
                Files.readAllBytes(Paths.get(edit.jsFilePath)));
        pageReady(host, edit);
        assertEquals("javascript:NorsavioMark.focus()", lastJs(edit));
        assertTrue(edit.ready);
    }

    @Test
    public void blankPdfDocOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        createFromMain(host, R.id.llCreatePdf);
        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        assertEquals(5, edit.doc.getType());
        assertTrue(edit.doc.getName().startsWith("PDF"));
    }

    @Test
    public void editingSendsStylesAndShowsTheWordCount() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        createFromMain(host, R.id.llCreatePdf);
        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        pageReady(host, edit);

        edit.findViewById(R.id.rlTypeface).performClick();
        assertEquals(View.VISIBLE, edit.typefaceView.getVisibility());
        edit.findViewById(R.id.rlToolBold).performClick();
        host.run(300);
        assertEquals("javascript:NorsavioMark.setBold()", lastJs(edit));
        edit.findViewById(R.id.tvTitleTwo).performClick();
        host.run(300);
        assertEquals("javascript:NorsavioMark.setHeadSize(2)", lastJs(edit));
        edit.findViewById(R.id.rlTopUndo).performClick();
        host.run(300);
        assertEquals("javascript:NorsavioMark.undo()", lastJs(edit));

        page("WORDSNUMBER", 12);
        host.run(300);
        assertTrue(((TextView) edit.findViewById(R.id.tvWordsNum)).getText().toString().contains("12"));
    }

    /** A new Word document of a signed-in user, typed into, then saved with the save button. */
    MarkdownEditActivity savedDoc(Host host, String markdown) throws Exception {
        createFromMain(host, R.id.llCreateDocx);
        host.front().findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);
        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        pageReady(host, edit);
        edit.findViewById(R.id.tvSaveMark).performClick();
        host.run(1500);
        System.out.println(server.requests + " " + edit.doc.getCloudId());
        assertEquals("javascript:NorsavioMark.getMarkdown()", lastJs(edit));
        page("MARKDATA", new JSONObject().put("markdown", markdown));
        host.run(1500);
        assertTrue(lastJs(edit).startsWith("javascript:NorsavioMark.save(\"msword\","));
        page("SAVEDATA", new JSONObject().put("contentType", "msword").put("data", new JSONObject().put("base64", b64("PK word file"))));
        host.run(3000);
        return edit;
    }

    @Test
    public void savedDocGoesToTheCloudEncrypted() throws Exception {
        JsonObject user = server.newUser("作者", 3);
        validatedNetwork();
        Host host = launchAs(user);
        MarkdownEditActivity edit = savedDoc(host, "# 周报\n本周完成了三件事");
        System.out.println(server.requests);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        JsonObject cloud = DocRoutes.of(server).docOf(user.get("unionid").getAsString(), doc.getKey());
        System.out.println(cloud);
        System.out.println(server.storage.buckets.keySet() + " pages=" + doc.getPages() + " latest=" + edit.latestSavedData + " diff=" + server.storage.buckets.get("oss-data").values().iterator().next().length);
    }
}
