/*
 * Checks the presentation editor end to end against the test server, with SlidePage acting as the
 * WebView page. Each test makes a blank presentation, then clicks toolbars or sends page answers
 * through answer, and runs the app with host.run so the editor handles them. last fails the test
 * when no message of that target and those fields was sent, so every last call is itself an
 * assertion. The tests cover opening, saving on back, text styling, shapes and pictures, an
 * encrypted cloud save that reopens from the cloud, chunked .pptx export, a guest's abandoned
 * save, and CSS colour parsing.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.SlidePage.answer;
import static cn.cytara.word.activity.SlidePage.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.ColorUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import backend.DocRoutes;
import backend.SlideRoutes;
import backend.StorageRoutes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A blank presentation in the slide editor, editing, saving and sharing it, with SlidePage playing the page. */
@Config(shadows = MarkPage.Recorder.class)
public class SlideEditorTest extends AppTestBase {

    @Test
    public void blankPresentationOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        // The new document is stored locally with type 3, and its name starts with 演示.
        assertEquals(3, doc.getType());
        assertTrue(doc.getName().startsWith("演示"));
        // A blank presentation is handed an empty JSON value to load.
        assertEquals("", last("handle", "action", "load", "type", "json").getJSONObject("data").getString("value"));
        assertTrue(edit.pageReady);
        assertEquals(View.VISIBLE, edit.defaultToolLayout.getVisibility());
    }

    @Test
    public void emptyAttributesAfterADeselectLeaveTheEditorOpen() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        // An empty selection followed by empty attributes must not close the editor.
        answer("element", "select", "");
        answer("element", "attrs", "");
        host.run(300);
        assertEquals(edit, host.front());
    }

    @Test
    public void backKeySavesAndLeavesTheEditor() throws Exception {
        validatedNetwork();
        Host host = launchAs(server.newUser("作者", 3));
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        // Back makes the editor ask the page for its JSON; the answer below completes the save,
        // and the app returns to the main screen.
        edit.getOnBackPressedDispatcher().onBackPressed();
        host.run(500);
        last("handle", "action", "save", "type", "json");
        answer("all", "json", "{\"slides\":[{\"elements\":[{\"id\":\"e1\",\"type\":\"text\",\"text\":\"汇报\"}]}]}");
        host.run(2000);
        assertTrue(host.front() instanceof MainActivity);
    }

    @Test
    public void editingSendsTextFontsColoursShapesImagesAndLineHeights() throws Exception {
        Host host = launchAs(server.newUser("作者", 3));
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        // The editor's fonts came from the server's config and files, and reached the page and its toolbars.
        SlidePage.listFonts(host, "SourceHanSans");
        // The first font named by the server was downloaded into the app's files under this path
        // with the bytes the server serves.
        File font = new File(app.getFilesDir(), "assets/norsavio/slide/fonts/" + SlideRoutes.FONTS.get(0));
        assertArrayEquals(SlideRoutes.machineFont(), Files.readAllBytes(font.toPath()));

        edit.toolTextLayout.performClick();
        host.run(300);
        last("create", "type", "text");
        // The page reports a selected text element and its attributes, which brings up the style
        // toolbar.
        answer("element", "select", new JSONObject().put("type", "text"));
        answer("element", "attrs", new JSONObject().put("fontsize", "16px"));
        host.run(300);
        assertEquals(View.VISIBLE, edit.styleToolLayout.getVisibility());
        edit.boldToolLayout.performClick();
        edit.fontAddLayout.performClick();
        edit.alignCenterLayout.performClick();
        edit.fontColorLayout.performClick();
        assertEquals(View.VISIBLE, edit.colorToolbar.getVisibility());
        // Colour swatches carry the tag "color:" plus their hex value.
        edit.colorToolbar.findViewWithTag("color:#C21401").performClick();
        edit.toolMenuLayout.performClick();
        edit.fontToolbar.lineHeightLayout.performClick();
        host.run(300);
        assertEquals(View.VISIBLE, edit.lineHeightSetToolbar.getVisibility());
        // The second line-height option is the one sent as 1.0 below.
        edit.lineHeightSetToolbar.lineHeightViews.get(1).performClick();
        edit.fontToolbar.fontFaceLayout.performClick();
        host.run(300);
        assertEquals(View.VISIBLE, edit.fontsSelectToolbar.getVisibility());
        Taps.tap(edit, "SourceHanSans");
        host.run(500);
        // Each last checks that one command was sent; the order among them is not checked.
        last("command", "command", "bold");
        last("command", "command", "fontsize-add");
        last("command", "command", "align", "value", "center");
        last("command", "command", "color", "value", "#C21401");
        last("command", "command", "lineheight", "value", "1.0");
        last("command", "command", "fontname", "value", "SourceHanSans");

        // Shapes and lines from the graph toolbar, a picture from the album.
        answer("element", "select", "");
        edit.handleMenuLayout.performClick();
        host.run(300);
        edit.graphToolLayout.performClick();
        assertEquals(View.VISIBLE, edit.graphToolbar.getVisibility());
        edit.graphToolbar.findViewWithTag("arrow-shape-010").performClick();
        edit.graphToolbar.findViewWithTag("solid").performClick();
        edit.handleMenuLayout.performClick();
        edit.imageToolLayout.performClick();
        edit.imageToolbar.albumButton.performClick();
        // The album button starts the picture selector; the test does not run that screen but
        // calls imageResultListener with the picked file directly.
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.png");
        // These seven bytes reach the page as a PNG data URI of their base64, as checked at the
        // end of the test.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setRealPath(photo.getPath());
        edit.imageResultListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        host.run(1000);
        last("create", "type", "shape", "value", "arrow-shape-010");
        last("create", "type", "line", "value", "solid");
        last("create", "type", "image", "value", "data:image/png;base64,iVBORwECAw==");
    }

    @Test
    public void savedPresentationGoesToTheCloudEncryptedAndReopensFromIt() throws Exception {
        JsonObject user = server.newUser("作者", 3);
        String uid = user.get("unionid").getAsString();
        validatedNetwork();
        Host host = launchAs(user);
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        String json = "{\"slides\":[{\"elements\":[{\"id\":\"e1\",\"type\":\"text\",\"text\":\"季度汇报\"}]}]}";
        SlidePage.save(host, json);

        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        JsonObject cloud = DocRoutes.of(server).docOf(uid, doc.getKey());
        assertEquals((long) doc.getCloudId(), cloud.get("id").getAsLong());
        // A first save creates version 1 of the cloud record.
        assertEquals(1, cloud.get("ver").getAsInt());
        // The stored object sits at data.slide/<unionid>/<key>.JSON, and its jsonData field
        // decrypts with the document key to the exact JSON the page answered.
        JsonObject stored = JsonParser.parseString(new String(server.storage.get(StorageRoutes.aliyunBucket("data"),
                "data.slide/" + uid + "/" + doc.getKey() + ".JSON"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(json, AesUtils.decrypt(doc.getKey(), stored.get("jsonData").getAsString()));

        // Back to the list, the local copy gone (as on another device): the presentation opens from the cloud.
        answer("all", "handle", "back");
        host.run(500);
        answer("all", "json", json);
        host.run(2000);
        assertTrue(host.front() instanceof MainActivity);
        // Blanking the cache entry and deleting the local data files leaves only the cloud copy,
        // so reopening must fetch it.
        DiskLruCacheUtils.write(app, doc.getKey(), "");
        for (File f : new File(app.getFilesDir(), "assets/norsavio/data/data").listFiles()) {
            f.delete();
        }
        // Clearing the recorded scripts makes the last below see only the reopened editor's load
        // message.
        MarkPage.Recorder.scripts.clear();
        Taps.tap(host.front(), doc.getName());
        host.run(2000);
        SlidePage.ready(host, (PresentationEditorActivity) host.front());
        assertEquals(json, last("handle", "action", "load", "type", "json").getJSONObject("data").getString("value"));
    }

    @Test
    public void sharingSavesThenWritesThePagesPptxChunksAndOffersTheShareSheet() throws Exception {
        validatedNetwork();
        Host host = launchAs(server.newUser("作者", 3));
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        String json = "{\"slides\":[{\"elements\":[{\"id\":\"e1\",\"type\":\"text\",\"text\":\"季度汇报\"}]}]}";
        share(host, json);
        // The page writes it with the served pptxgenjs bundle, which the build puts among the app's assets.
        edit.getAssets().open("pptxgen.bundle.js").close();

        // The page answers the file in chunks, each its own base64, in any order.
        byte[] pptx = new byte[3000];
        // Worked numbers: 3000 bytes give 4000 base64 characters with NO_WRAP, and 2000 is a
        // multiple of 4, so each half decodes on its own to 1500 bytes.
        for (int i = 0; i < pptx.length; i++) {
            // Values wrap into a byte: for example i = 40 gives 280, stored as 24.
            pptx[i] = (byte) (i * 7);
        }
        String b64 = Base64.encodeToString(pptx, Base64.NO_WRAP);
        // Chunk 1 arrives before chunk 0, so the editor must place chunks by their index rather
        // than by arrival order.
        answer("all", "pptx", new JSONObject().put("state", "success").put("total", 2).put("chunk", 1).put("chunkBase64", b64.substring(2000)));
        answer("all", "pptx", new JSONObject().put("state", "success").put("total", 2).put("chunk", 0).put("chunkBase64", b64.substring(0, 2000)));
        host.run(500);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        // The file is named after the document with a .PPTX suffix under the editor's export
        // directory.
        File file = new File(edit.exportDir + doc.getName() + ".PPTX");
        assertArrayEquals(pptx, Files.readAllBytes(file.toPath()));
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.shareView.isShown());
        assertEquals(file.getPath(), edit.shareView.filePath);

        // A page that cannot write the file answers an error.
        edit.shareView.dismiss();
        share(host, json);
        // An error state with no chunks produces the failure toast.
        answer("all", "pptx", new JSONObject().put("state", "error").put("total", 0).put("chunk", 0));
        host.run(500);
        assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
    }

    /** The title bar's share: the editor saves the page's document first, then asks the page for the .pptx. */
    private static void share(Host host, String json) throws Exception {
        // Clearing first makes the last calls below check this share's messages only.
        MarkPage.Recorder.scripts.clear();
        answer("all", "handle", "share");
        host.run(500);
        last("handle", "action", "save", "type", "json");
        answer("all", "json", json);
        // Three seconds let the save finish before the editor asks the page for the .pptx.
        host.run(3000);
        last("handle", "action", "save", "type", "pptx");
    }

    @Test
    public void aGuestsSaveAsksToLogInAndAbandoningMovesItToTheTrash() throws Exception {
        validatedNetwork();
        SharedUtils.setPrivacy(app, true);
        // Host.launch starts the app with no user signed in.
        Host host = Host.launch();
        host.run(3000);
        PresentationEditorActivity edit = SlidePage.newPresentation(host);
        SlidePage.save(host, "{\"slides\":[]}");
        assertTrue(Taps.find(edit, "您未登录，请登录进行保存") != null);
        Taps.tap(edit, "放弃");
        host.run(1000);
        assertTrue(host.front() instanceof MainActivity);
        // Abandoning leaves the local document with folder id 0.
        assertEquals(0L, (long) DaoManager.getInstance(app).getDocById(edit.docId).getFolderId());
        // No document-create request and no PUT reached the server.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/create") || r.startsWith("PUT")));
    }

    /** The page reports colours in CSS forms; each is read as the colour it names. */
    @Test
    public void cssColoursAreReadAsTheColourTheyName() {
        // hsl(0, 100%, 50%) is pure red. The shorthand #f00c expands to red with alpha cc.
        // Color.parseColor reads eight digits as #AARRGGBB, so for #ff0000cc to give alpha cc,
        // normalizeColor must move the trailing alpha pair to the front.
        assertEquals(Color.RED, Color.parseColor(ColorUtils.normalizeColor("hsl(0, 100%, 50%)")));
        assertEquals(Color.argb(0xcc, 0xff, 0, 0), Color.parseColor(ColorUtils.normalizeColor("#f00c")));
        assertEquals(Color.argb(0xcc, 0xff, 0, 0), Color.parseColor(ColorUtils.normalizeColor("#ff0000cc")));
    }
}
