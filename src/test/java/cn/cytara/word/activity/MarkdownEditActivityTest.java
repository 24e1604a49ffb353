/*
 * Each test signs in a server user (or stays a guest), opens a document in MarkdownEditActivity,
 * and lets MarkPage stand in for the editor page. MarkPage.ready completes the page's load
 * handshake, MarkPage.save answers the editor's requests for Markdown and export data, and
 * assertRan checks which scripts the activity sent to the page. Assertions then read the local
 * database, the disk cache and the server's stored objects and routes to show what each step
 * wrote. Tests whose saves must reach the server call validatedNetwork first; the offline test
 * leaves it out. The Recorder shadow comes from the class's Config annotation, so every evaluated
 * script is captured.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.MarkPage.answer;
import static cn.cytara.word.activity.MarkPage.assertRan;
import static cn.cytara.word.activity.MarkPage.assertShown;
import static cn.cytara.word.activity.MarkPage.b64;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import backend.DocRoutes;
import backend.MarkRoutes;
import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.markextlib.loader.MarkDownLoader;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.config.MarkConfig;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.ImgUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Blank Word and PDF documents in the Markdown editor, editing, and saving to the
 * cloud, with MarkPage playing the editor page.
 */
@Config(shadows = MarkPage.Recorder.class)
public class MarkdownEditActivityTest extends AppTestBase {

    @Test
    public void blankWordDocOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);

        // The create menu's Word item produces a doc row of type 1.
        assertEquals(1, edit.doc.getType());
        // The editor script came from the "assets" bucket under the key the config names.
        assertArrayEquals(server.storage.get(StorageRoutes.aliyunBucket("assets"), MarkRoutes.MARK_JS_KEY),
                Files.readAllBytes(Paths.get(edit.jsFilePath)));
        // A new document is created with empty Markdown, so its base64 is empty and the welcome
        // text is the placeholder.
        assertShown("", MarkConfig.WELCOME_TEXT);
        assertTrue(edit.ready);
        // Once the page reports ready, the activity immediately asks it for its Markdown; ready()
        // cleared the recorder first, so this call happened after loading.
        assertRan("NorsavioMark.getMarkdown()");
    }

    @Test
    public void blankPdfDocOpensInTheEditorAndExportsWithTheFetchedFonts() throws Exception {
        // The export here needs the network, since the fonts script is fetched from the server.
        validatedNetwork();
        Host host = launchAs(server.newUser("作者", 3));
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.createDocsView.findViewById(R.id.llCreatePdf).performClick();
        host.run(1500);

        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        // The PDF item creates a type-5 row whose name begins with "PDF".
        assertEquals(5, edit.doc.getType());
        assertTrue(edit.doc.getName().startsWith("PDF"));
        MarkPage.ready(host, edit);
        // The button reference is taken now and clicked inside save, which then answers the page's
        // requests for the Markdown and the PDF data.
        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "正文");
        // The PDF export gets the fonts script MarkDownLoader fetched from the server.
        String fonts = MarkDownLoader.getScriptPath();
        // Only the pdf save script carries the quoted local path of the fonts file.
        assertTrue(MarkPage.Recorder.scripts.stream().anyMatch(s -> s.startsWith("NorsavioMark.save(\"pdf\",") && s.contains(JSONObject.quote(fonts))));
        // The fetched fonts file must match the server's static copy byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/static/vfs_fonts.js")), Files.readAllBytes(Paths.get(fonts)));
        // The answered export data is written to a file ending in .PDF.
        assertTrue(edit.exportPath().endsWith(".PDF") && new File(edit.exportPath()).isFile());
    }

    @Test
    public void editingSendsStylesCountsWordsAndTakesPictures() throws Exception {
        JsonObject user = server.newUser("作者", 3);
        Host host = launchAs(user);
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);

        // Each toolbar group must first open its panel before its buttons are clicked.
        edit.findViewById(R.id.rlTypeface).performClick();
        assertEquals(View.VISIBLE, edit.typefaceView.getVisibility());
        edit.findViewById(R.id.rlToolBold).performClick();
        edit.findViewById(R.id.tvTitleTwo).performClick();
        edit.findViewById(R.id.rlParagraph).performClick();
        assertEquals(View.VISIBLE, edit.paragraphView.getVisibility());
        edit.findViewById(R.id.rlToolOrderedList).performClick();
        edit.findViewById(R.id.rlTopUndo).performClick();
        edit.findViewById(R.id.rlTopRedo).performClick();
        // The clicks only queue scripts, so the host runs before the recorder is checked.
        host.run(500);
        assertRan("NorsavioMark.setBold()");
        assertRan("NorsavioMark.setHeadSize(2)");
        assertRan("NorsavioMark.setOrderedList()");
        assertRan("NorsavioMark.undo()");
        assertRan("NorsavioMark.redo()");

        // A word count message from the page updates the count label.
        answer("WORDSNUMBER", 12);
        host.run(300);
        assertTrue(((TextView) edit.findViewById(R.id.tvWordsNum)).getText().toString().contains("12"));

        // A picture from the album goes into the editor and, encrypted, to the image bucket.
        edit.findViewById(R.id.rlAddImage).performClick();
        // Choosing the album starts the picture picker; the test does not run it and calls the
        // activity's result listener directly instead.
        edit.findViewById(R.id.rlToolAlbum).performClick();
        // The test plays the picker screen: it takes the request and hands back a picture.
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.png");
        // These bytes only need to round-trip through the data URI and encryption, not form a
        // valid image.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        // The listener gets a single LocalMedia whose real path points at the cache file.
        edit.pictureResultListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        host.run(1500);
        // The editor inserts the base64 of the uploading placeholder URL, named after the file
        // with .BASE64 appended.
        assertRan("NorsavioMark.insertImage('" + b64(SharedExtMarkUtils.getUpLoadingImageUrl(app)) + "',\"photo.png.BASE64\")");
        // The stored object's key is built from the user's unionid, the doc key and that same
        // name.
        String stored = new String(server.storage.get(StorageRoutes.aliyunBucket("img.base64"),
                "img.base64/" + user.get("unionid").getAsString() + "/" + edit.doc.getKey() + "/photo.png.BASE64"), StandardCharsets.UTF_8);
        // The stored text keeps everything up to and including the first comma in clear and
        // encrypts the rest with the doc key; prefix plus decrypted rest must rebuild the file's
        // data URI.
        String prefix = stored.substring(0, stored.indexOf(',') + 1);
        assertEquals(ImgUtils.fileToDataUri(photo.getPath()), prefix + AesUtils.decrypt(edit.doc.getKey(), stored.substring(prefix.length())));
    }

    @Test
    public void savedDocGoesToTheCloudEncryptedAndReadsBackEqual() throws Exception {
        JsonObject user = server.newUser("作者", 3);
        // The unionid is part of every cloud key checked below.
        String uid = user.get("unionid").getAsString();
        validatedNetwork();
        Host host = launchAs(user);
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        String text = "# 周报\n本周完成了三件事";
        MarkPage.save(host, edit, () -> edit.findViewById(R.id.tvSaveMark).performClick(), text);

        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        String key = doc.getKey();
        // The cloud record found by user and doc key carries the local mkey, and the first save
        // gives version 1.
        JsonObject cloud = DocRoutes.of(server).docOf(uid, key);
        assertEquals(doc.getMkey(), cloud.get("mkey").getAsString());
        assertEquals(1, cloud.get("ver").getAsInt());
        // The record's position must equal the stored diff's length in characters.
        String diff = new String(server.storage.get(StorageRoutes.aliyunBucket("data"), "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8);
        assertEquals(cloud.get("position").getAsLong(), diff.length());
        // The raw diff has no "v" key, while its decrypted form has "v":1, so the diff is stored
        // encrypted.
        assertFalse(diff.contains("\"v\""));
        assertTrue(AesUtils.decrypt(key, diff).contains("\"v\":1"));
        // The backup JSON is keyed by mkey, and its markdown field decrypts back to the saved
        // text.
        JSONObject backup = new JSONObject(new String(server.storage.get(StorageRoutes.huaweiBucket("data", "backups"),
                "data.mkey/" + uid + "/" + doc.getMkey() + ".JSON"), StandardCharsets.UTF_8));
        assertEquals(text, AesUtils.decrypt(key, backup.getString("markdown")));
        assertTrue(new File(edit.exportPath()).isFile());

        // Back to the list, the local copy gone (as on another device): the doc opens from the cloud.
        MarkPage.save(host, edit, edit::onBack, text);
        // Saving on back leaves the editor and returns to MainActivity.
        assertTrue(host.front() instanceof MainActivity);
        // Clearing the cache entry and deleting the local data files means the reopened doc can
        // only get its content from the cloud.
        DiskLruCacheUtils.write(app, key, "");
        for (File f : new File(app.getFilesDir(), "assets/norsavio/data/data").listFiles()) {
            f.delete();
        }
        // The doc is opened by tapping its name in the list; once the page is ready, it must show
        // the saved text.
        Taps.tap(host.front(), doc.getName());
        host.run(2000);
        MarkPage.ready(host, (MarkdownEditActivity) host.front());
        assertShown(text, MarkConfig.WELCOME_TEXT);
    }

    @Test
    public void editIsKeptWhenTheAppGoesToTheBackground() throws Exception {
        validatedNetwork();
        Host host = launchAs(server.newUser("作者", 3));
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "第一版");
        // A successful save marks the row as synced.
        assertTrue(DaoManager.getInstance(app).getDocById(edit.docId).getStatus());
        // The recorder is cleared so that the getMarkdown checked next comes from the background
        // save, not the earlier one.
        MarkPage.Recorder.scripts.clear();
        host.leave();
        host.run(1000);
        // The background save asks the page for its content, keeps it and marks the doc unsynced.
        assertRan("NorsavioMark.getMarkdown()");
        answer("MARKDATA", new JSONObject().put("markdown", "第二版"));
        host.run(500);
        // The background content lands in the disk cache under the doc key, and the row's status
        // turns false.
        assertTrue(DiskLruCacheUtils.read(app, edit.doc.getKey()).contains("第二版"));
        assertFalse(DaoManager.getInstance(app).getDocById(edit.docId).getStatus());
    }

    @Test
    public void saveAsksAGuestToLogInAndSendsNothing() throws Exception {
        validatedNetwork();
        // Accepting privacy lets the app start without a login, and the host runs long enough for
        // startup to finish.
        SharedUtils.setPrivacy(app, true);
        Host host = Host.launch();
        host.run(3000);
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        edit.findViewById(R.id.tvSaveMark).performClick();
        host.run(1000);
        assertTrue(Taps.find(edit, "您未登录，请登录进行保存") != null);
        // A guest's save must neither create the doc nor send any POST.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/create") || r.startsWith("POST")));
    }

    @Test
    public void saveOfflineAsksForTheNetworkAndSendsNothing() throws Exception {
        // Without validatedNetwork the network counts as unavailable, so the save stops at the
        // network prompt before any create request.
        Host host = launchAs(server.newUser("作者", 3));
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        edit.findViewById(R.id.tvSaveMark).performClick();
        host.run(1000);
        assertTrue(Taps.find(edit, "请检查您的网络是否畅通") != null);
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/create")));
    }

    @Test
    public void expiredStorageTokenFailsTheSaveAndIsRenewed() throws Exception {
        JsonObject user = server.newUser("作者", 3);
        validatedNetwork();
        Host host = launchAs(user);
        MarkdownEditActivity edit = MarkPage.newWordDoc(host);
        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "第一版");
        // The OSS tokens expire (the OBS one stays valid).
        String obsToken = HuaweiObsUtils.getToken(app, "data", false, false).getCredential().getSecuritytoken();
        // Every server-side security token except that one is dropped, so the app's other cached
        // tokens are now rejected.
        server.storage.securityTokens.keySet().removeIf(token -> !token.equals(obsToken));
        // The token requests made so far are counted so that exactly one renewal can be checked
        // later.
        long tokenRequests = server.requests.stream().filter(r -> r.contains("sts/aliyun/token")).count();

        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "第二版");
        // The rejected upload fails the save with save_data_fail and triggers one token request.
        assertEquals(app.getString(R.string.save_data_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(tokenRequests + 1, server.requests.stream().filter(r -> r.contains("sts/aliyun/token")).count());

        // The retry uses the renewed token and succeeds, raising the cloud version to 2.
        MarkPage.save(host, edit, edit.findViewById(R.id.tvSaveMark)::performClick, "第二版");
        JsonObject cloud = DocRoutes.of(server).docOf(user.get("unionid").getAsString(), edit.doc.getKey());
        assertEquals(2, cloud.get("ver").getAsInt());
    }
}
