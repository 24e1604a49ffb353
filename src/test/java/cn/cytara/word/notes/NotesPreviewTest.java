/*
 * Drives note export and sharing through the preview page. No page script runs, so the tests call
 * the JavaScript callbacks themselves: write answers the editor bridge's SETHTML and INPUTHTML
 * events, and pageReady fires onPageFinished and setHTML on the preview. A VIP gets a Word file
 * written under the app's external files dir and a file manager screen. A non-VIP sees a dialog,
 * and the app then starts an activity with a source extra, while no export or share record reaches
 * the server.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import cn.cytara.word.Host;
import cn.cytara.word.WeChat;

import com.google.gson.JsonObject;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;

import org.junit.Test;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.FileManagerActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.PreviewActivity;
import org.privevio.fragment.NoteFragment;
import org.privevio.web.listener.JsCallbackReceiver;

import java.io.File;
import java.nio.file.Files;

/**
 * A note previewed in preview.html and exported from the editor's more menu (VIPs only).
 * Robolectric runs no script, so the test answers for the page through its bridge.
 */
public class NotesPreviewTest extends NotesTestBase {

    /** A new note written in the editor, left open. */
    static EditorActivity write(Host host, String html) {
        ((HomeActivity) host.front()).onRFACItemLabelClick(0, new RFACLabelItem().setLabel("文本"));
        // Home's action button item 0, labelled 文本, opens a new note in the editor.
        EditorActivity editor = front(host, EditorActivity.class);
        JsCallbackReceiver page = JsCallbackReceiver.create();
        // Events are sent in the page's order, SETHTML before INPUTHTML with the body, each
        // followed by a wait for the editor's handlers.
        page.executeCallback(JsCallbackReceiver.SETHTML, "ok");
        host.run(500);
        page.executeCallback(JsCallbackReceiver.INPUTHTML, html);
        host.run(500);
        return editor;
    }

    /** The preview page has loaded and shown the note. */
    static PreviewActivity pageReady(Host host) {
        PreviewActivity preview = front(host, PreviewActivity.class);
        WebView web = preview.findViewById(cn.cytara.word.R.id.webPreview);
        // onPageFinished is called by hand with the asset URL, since Robolectric loads no page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/preview.html");
        // The preview's own setHTML callback is answered as the page would answer it.
        preview.executeCallback("setHTML", "ok");
        host.run(1000);
        return preview;
    }

    @Test
    public void vipExportsANoteToWord() throws Exception {
        JsonObject user = server.notes.newUser("会员", System.currentTimeMillis() / 1000 + 3600);
        Host host = startNotes(user);
        write(host, "<p>周报</p><p>本周完成了导出</p>").onExportWord();
        host.run(1000);
        PreviewActivity preview = pageReady(host);
        // Once the preview is ready, the export is recorded on the server with type Word.
        assertEquals("Word", server.notes.account.exports.get(0).get("type").getAsString());

        byte[] doc = "a made-up document".getBytes();
        // The page returns the file as a data URL whose MIME type names the callback; the base64
        // after the comma is the file's content.
        preview.executeCallback("application/msword", "data:application/msword;base64," + Base64.encodeToString(doc, Base64.NO_WRAP));
        FileManagerActivity files = front(host, FileManagerActivity.class);
        // The file is named after the note's first paragraph, 周报, plus .docx, and its bytes land
        // under export/docx in the external files dir.
        assertEquals("周报.docx", files.getIntent().getStringExtra("name"));
        assertArrayEquals(doc, Files.readAllBytes(new File(app.getExternalFilesDir(null), "export/docx/周报.docx").toPath()));
    }

    @Test
    public void exportingNeedsVip() {
        Host host = startNotes(server.notes.newUser("笔记用户", 0));
        // A non-VIP asking for PDF gets a dialog; 确定 leads to a started intent whose source is
        // "_E".
        write(host, "<p>周报</p>").onExportPdf();
        clickText(host, "确定");
        host.run(1000);
        assertEquals("_E", host.started.get(host.started.size() - 1).getStringExtra("source"));
        assertTrue(server.notes.account.exports.isEmpty());
    }

    /** The user's note on the server, shared from the home list's action bar. */
    Host share(JsonObject user, String html) {
        server.notes.account.noteFile(server.notes.newChapter(user, "周末", 1), html);
        Host host = startNotes(user);
        HomeActivity home = (HomeActivity) host.front();
        NoteFragment notes = (NoteFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteFragment).findFirst().get();
        // The long click selects the row at position 2, so the share action that follows applies
        // to it.
        notes.OnItemLongClick(null, 2);
        notes.onNoteShare();
        host.run(500);
        PreviewActivity preview = pageReady(host);
        // The share button offers targets, and the callers pick one by its text.
        preview.findViewById(cn.cytara.word.R.id.btnShare).performClick();
        host.run(500);
        return host;
    }

    @Test
    public void sharedToWeChatAndRecorded() throws Exception {
        WeChat.install(app);
        Host host = share(server.notes.newUser("笔记用户", 0), "<p>周末去爬山</p>");
        clickText(host, "微信");
        WeChat.assertAsked(WeChat.awaitRequest(host));
        host.run(1000);
        JsonObject record = server.notes.account.shares.get(0);
        assertEquals("1", record.get("type").getAsString());
        // The share record gives type "1" and the chapter's server id; only one chapter exists, so
        // the first key is this note's.
        assertEquals(server.notes.chapters.keySet().iterator().next().longValue(), record.get("id").getAsLong());
    }

    @Test
    public void sharingALongNoteNeedsVip() {
        // Five characters repeated 100 times make a 500-character note, long enough to require
        // VIP; the exact limit is not probed.
        Host host = share(server.notes.newUser("笔记用户", 0), "<p>" + "很长的笔记".repeat(100) + "</p>");
        clickText(host, "确定");
        host.run(500);
        assertEquals("_S", host.started.get(host.started.size() - 1).getStringExtra("source"));
        assertTrue(server.notes.account.shares.isEmpty());
    }
}
