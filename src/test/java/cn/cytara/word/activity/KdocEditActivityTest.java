/*
 * Runs the Office import path from the main screen into KdocEditActivity against the test server's
 * kdoc routes. importFrom walks the create popup and the file chooser, and signIn plays the
 * browser's part in the sign-in redirect and waits for the editor link. page posts the editor
 * script's messages to JsCallbackReceiver, and http makes the requests the editor page would make.
 * Network answers arrive on real threads, so waits use until, which polls while advancing app
 * time. Tests then check the server's stored files, the local file, the local document list,
 * exports and sharing.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import backend.KdocRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.kdoclib.web.JsCallbackReceiver;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.fragment.MyLocalDocFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * An Office file imported from a create screen opens in the KDocs screen after
 * the sign-in, is uploaded and opened by its link, is saved back, reopens from the local list, is
 * exported and shared. The test plays the browser on the sign-in page and the editor page's script.
 */
public class KdocEditActivityTest extends AppTestBase {

    /**
     * Static so other tests can reuse it: a type 3 user with VIP id 1 valid for 86400 seconds from
     * now.
     */
    public static JsonObject vipUser(AppTestBase test) {
        JsonObject user = test.server.newUser("文档用户", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 86400);
        JsonArray vips = new JsonArray();
        vips.add(vip);
        user.add("vips", vips);
        return user;
    }

    File file(String name, byte[] bytes) throws Exception {
        // Any earlier file of this name in the cache directory is overwritten.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Main screen: create popup item, then the create screen's import with the file picked. */
    Activity importFrom(Host host, int item, File file) {
        Activity main = host.front();
        main.findViewById(R.id.fabCreate).performClick();
        // The create popup's item is looked up in the main screen's decor view.
        main.getWindow().getDecorView().findViewById(item).performClick();
        host.run(500);
        Activity create = host.front();
        create.findViewById(R.id.rlAppMore).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.run(500);
        // Usually KdocEditActivity, but CreateDocActivity when the import is refused, as
        // fileOverNineMegabytesIsNotImported shows.
        return host.front();
    }

    /** The browser's part on the sign-in page: keeps its cookie and follows its redirect. */
    public static void signIn(Host host, WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // Redirects are not followed so the test can keep the 302's cookie and hand its Location
        // to the WebView client, as a browser would.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        // String.valueOf turns a null URL into "null", so the check never throws while nothing is
        // loaded.
        until(host, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/kdoc/office/"));
    }

    /** Runs the app until done holds (network threads answer in real time), at most 10 s of app time. */
    public static void until(Host host, BooleanSupplier done) {
        // At most 100 rounds of 100 ms. The loop ends quietly if done never holds, so callers
        // check the outcome with their own asserts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run(100);
        }
    }

    /** What the editor page posts to the app's bridge. */
    static void page(Host host, String action, String data) {
        // data goes in as raw JSON: page(host, "FILESTATUS", "6") posts
        // {"action":"FILESTATUS","data":6}, a null gives "data":null, and an http response must
        // itself be JSON.
        JsCallbackReceiver.getInstance().onMessage("{\"action\":\"" + action + "\",\"data\":" + data + "}");
        host.run(300);
    }

    /** What the editor page asks the document service for. */
    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            // The body is written in the platform's default charset, and the reply is read the
            // same way. An error status makes getInputStream throw.
            c.getOutputStream().write(body.getBytes());
        }
        return new String(c.getInputStream().readAllBytes());
    }

    KdocRoutes.KFile onlyFile() {
        // Fails unless exactly one file was uploaded, then returns it.
        assertEquals(1, server.kdoc.files.size());
        return server.kdoc.files.values().iterator().next();
    }

    @Test
    public void importedWordFileIsEditedInKdocsAndSavedBack() throws Exception {
        Host.online();
        Host host = launchAs(vipUser(this));
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreateDocx, file("报告.docx", "word bytes".getBytes()));
        // Before any sign-in, the screen first loads the kdoc authorize URL.
        assertTrue(shadowOf(kdoc.webView).getLastLoadedUrl().startsWith(server.kdoc.authorizeUrl()));

        signIn(host, kdoc.webView);
        KdocRoutes.KFile stored = onlyFile();
        // "报告.docx" is stored as "报告.DOCX", with the extension in capitals, and with the imported
        // bytes unchanged.
        assertEquals("报告.DOCX", stored.name);
        assertArrayEquals("word bytes".getBytes(), stored.data);
        String link = shadowOf(kdoc.webView).getLastLoadedUrl();
        assertTrue(link.startsWith(server.baseUrl + "kdoc/office/" + stored.id));

        // After LOADED and FILESTATUS 6, pressing back makes the app ask the page to save
        // (FILESAVE) instead of closing.
        page(host, "LOADED", null);
        page(host, "FILESTATUS", "6");
        kdoc.getOnBackPressedDispatcher().onBackPressed();
        host.run(300);
        assertTrue(shadowOf(kdoc.webView).getLastEvaluatedJavascript().contains("FILESAVE"));
        // The PUT stores "edited bytes" on the server, and its reply is handed back as the page's
        // FILESAVE answer. The app then writes the bytes to the source file and closes.
        page(host, "FILESAVE", http("PUT", link, "edited bytes"));
        until(host, kdoc::isFinishing);

        assertEquals("edited bytes", new String(Files.readAllBytes(new File(kdoc.sourceFilePath).toPath())));
        assertTrue(kdoc.isFinishing());
        // Closing the editor returns to the create screen.
        assertTrue(host.front() instanceof CreateDocActivity);
    }

    @Test
    public void importedPresentationOpensInKdocs() throws Exception {
        Host host = launchAs(vipUser(this));
        // The same flow for a .pptx, here without Host.online.
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreatePptx, file("演示.pptx", "slides".getBytes()));
        signIn(host, kdoc.webView);

        KdocRoutes.KFile stored = onlyFile();
        assertEquals("演示.PPTX", stored.name);
        assertArrayEquals("slides".getBytes(), stored.data);
        assertTrue(shadowOf(kdoc.webView).getLastLoadedUrl().startsWith(server.baseUrl + "kdoc/office/" + stored.id));
    }

    @Test
    public void importedDocReopensFromTheLocalListAndExports() throws Exception {
        Host host = launchAs(vipUser(this));
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreateDocx, file("报告.docx", "word bytes".getBytes()));
        signIn(host, kdoc.webView);
        page(host, "LOADED", null);
        // Only LOADED was posted, with no file status, so back closes the editor at once without
        // saving.
        kdoc.getOnBackPressedDispatcher().onBackPressed();
        host.run(300);
        assertTrue("unchanged: closed without saving", kdoc.isFinishing());
        host.front().onBackPressed();
        host.run(500);

        MainActivity main = (MainActivity) host.front();
        ((TabLayout) main.findViewById(R.id.tabDocIndicator)).getTabAt(1).select();
        host.run(500);
        RecyclerView list = main.docFragment.localFragment.recyclerView;
        // Requests from here on show what reopening cost.
        int before = server.requests.size();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlDocItem).performClick();
        host.run(100);
        KdocEditActivity reopened = (KdocEditActivity) host.front();
        until(host, () -> String.valueOf(shadowOf(reopened.webView).getLastLoadedUrl()).contains("/kdoc/office/"));
        kdoc = reopened;
        String link = shadowOf(kdoc.webView).getLastLoadedUrl();
        assertTrue("session resumed, stored link opened", link.startsWith(server.baseUrl + "kdoc/office/" + onlyFile().id));
        // Neither sign-in nor upload ran again: the web session and the stored link were reused.
        assertTrue(server.requests.subList(before, server.requests.size()).toString(), server.requests.subList(before, server.requests.size()).stream().noneMatch(r -> r.contains("authorize") || r.contains("upload")));

        page(host, "LOADED", null);
        // The export URL is the link with "?" replaced: ".../kdoc/office/ID?x=y" becomes
        // ".../kdoc/office/ID/export?type=pdf&x=y".
        page(host, "EXPORTPDF", http("GET", link.replace("?", "/export?type=pdf&"), null));
        until(host, () -> exported(5) != null);
        page(host, "EXPORTPIC", http("GET", link.replace("?", "/export?type=pic&maxPage=15&"), null));
        until(host, () -> exported(6) != null);
        assertTrue(new String(Files.readAllBytes(exported(5).toPath())).startsWith("%PDF"));
        assertTrue(exported(6).length() > 0);
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        host.run(300);
        // The open local list shows both new documents on top, without a refresh.
        assertEquals("[6, 5, 2]", main.docFragment.localFragment.docs.stream().map(d -> d.getType()).collect(Collectors.toList()).toString());
    }

    @Test
    public void editSavedInTheBackgroundIsDownloadedBeforeSharing() throws Exception {
        Host.online();
        Host host = launchAs(vipUser(this));
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreateDocx, file("报告.docx", "word bytes".getBytes()));
        signIn(host, kdoc.webView);
        String link = shadowOf(kdoc.webView).getLastLoadedUrl();
        page(host, "LOADED", null);
        page(host, "FILESTATUS", "6");
        // Calls the observer's onStop as when the app goes to the background, before the page's
        // save arrives.
        kdoc.lifecycleObserver.onStop(ProcessLifecycleOwner.get());
        host.run(300);
        page(host, "FILESAVE", http("PUT", link, "edited bytes"));
        kdoc.findViewById(R.id.rlAppBack).performClick();
        host.run(300);
        host.front().onBackPressed();
        host.run(500);
        // After that save and leaving the editor, the local file still holds the imported bytes.
        assertEquals("word bytes", new String(Files.readAllBytes(new File(kdoc.sourceFilePath).toPath())));

        MainActivity main = (MainActivity) host.front();
        ((TabLayout) main.findViewById(R.id.tabDocIndicator)).getTabAt(1).select();
        host.run(500);
        MyLocalDocFragment local = main.docFragment.localFragment;
        local.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtnMore).performClick();
        // The item tagged 1 in the bottom menu opens the document again in KdocEditActivity in
        // share mode.
        local.bottomHandleView.findViewWithTag(1).performClick();
        host.run(100);
        KdocEditActivity share = (KdocEditActivity) host.front();
        until(host, () -> String.valueOf(shadowOf(share.webView).getLastLoadedUrl()).contains("/kdoc/office/"));
        page(host, "LOADED", null);
        until(host, () -> share.shareDocView.isShown());

        assertTrue(share.isShare);
        assertEquals(share.sourceFilePath, share.shareDocView.filePath);
        // Before sharing, the edited version was downloaded into the local file.
        assertEquals("edited bytes", new String(Files.readAllBytes(new File(share.sourceFilePath).toPath())));
    }

    /** The file of the exported local document of this type (5 PDF, 6 picture), once it is there. */
    File exported(int type) {
        // Takes the first local document of this type in folder 1. The file name is the document
        // path for the type, then the key, a slash, and the name with .PDF or .JPG. Returns null
        // until that file exists.
        NorsavioLocalDoc doc = DaoManager.getInstance(app).listLocalDocsInFolder(1, null, null).stream()
                .filter(d -> d.getType() == type).findFirst().orElse(null);
        File file = doc == null ? null : new File(DocUtils.getDocPath(app, type) + doc.getKey() + "/" + doc.getName() + (type == 5 ? ".PDF" : ".JPG"));
        return file != null && file.isFile() ? file : null;
    }

    @Test
    public void endedWebSessionBringsTheSignInPageBack() throws Exception {
        Host host = launchAs(vipUser(this));
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreateDocx, file("报告.docx", "word bytes".getBytes()));
        signIn(host, kdoc.webView);
        // docId is kept so the same document can be reopened through the intent extra below.
        long docId = kdoc.docId;
        kdoc.finish();
        host.run(300);

        // Ends the session of the only account that signed in.
        server.kdoc.endSession(server.kdoc.accounts.keySet().iterator().next());
        host.front().startActivity(new Intent(host.front(), KdocEditActivity.class).putExtra("docId", docId));
        host.run(100);
        KdocEditActivity reopened = (KdocEditActivity) host.front();
        // On reopening, the app checks islogin and goes back to the authorize page instead of the
        // stored link.
        until(host, () -> server.requests.contains("GET kdoc/account/islogin") && String.valueOf(shadowOf(reopened.webView).getLastLoadedUrl()).startsWith(server.kdoc.authorizeUrl()));
        assertTrue(server.requests.contains("GET kdoc/account/islogin"));
        assertTrue(shadowOf(reopened.webView).getLastLoadedUrl().startsWith(server.kdoc.authorizeUrl()));
    }

    @Test
    public void refusedSignInCodeClosesTheScreen() throws Exception {
        Host host = launchAs(vipUser(this));
        KdocEditActivity kdoc = (KdocEditActivity) importFrom(host, R.id.llCreateDocx, file("报告.docx", "word bytes".getBytes()));
        // Hands the WebView client a redirect to redirectUri with a code the server never issued.
        shadowOf(kdoc.webView).getWebViewClient().shouldOverrideUrlLoading(kdoc.webView, server.kdoc.redirectUri() + "?code=made-up");
        until(host, kdoc::isFinishing);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(kdoc.isFinishing());
        // After the refused code, the screen shows a toast, closes, and nothing is uploaded.
        assertTrue(server.kdoc.files.isEmpty());
    }

    @Test
    public void fileOverNineMegabytesIsNotImported() throws Exception {
        Host host = launchAs(vipUser(this));
        File big = new File(app.getCacheDir(), "大文件.docx");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength gives a file of 9 × 1024 × 1024 + 1 = 9,437,185 bytes, one byte over 9 MB.
            f.setLength(9 * 1024 * 1024 + 1);
        }
        Activity create = importFrom(host, R.id.llCreateDocx, big);
        assertTrue(create instanceof CreateDocActivity);
        // The create screen stays in front and shows the 9 MB limit message, and no editor is
        // started.
        assertTrue(Host.describe(create.getWindow().getDecorView(), 0).contains("选择文件限制9MB以内"));
        assertFalse(host.started.stream().anyMatch(i -> i.getComponent().getClassName().endsWith("KdocEditActivity")));
    }
}
