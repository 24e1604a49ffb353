/*
 * Drives the scan flow. pagePhoto writes a white 600x800 JPEG to the cache dir, and scanAndRead
 * feeds it to the scan screen as an album pick, confirms the frame and taps read. The tests then
 * check the text screen, the server's request log and the free-read count kept in shared
 * preferences. A VIP turns the text into a note linked to an OcrScan record. A user with no free
 * reads and no VIP is refused before any OCR request, and a scan reopened from history shows its
 * text without a second read. Native graphics mode lets Bitmap filling and JPEG compression run
 * for real.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;

import org.junit.Test;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HistoryActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.ScanNoteActivity;
import org.privevio.activity.ScanOcrActivity;
import org.privevio.activity.ScanResultActivity;
import org.privevio.fragment.HistoryOcrScanFragment;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.utils.SharedUtils;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A page is scanned (here picked from the album on the scan screen), read by the OCR
 * service its token names (the stand-in server's), and made a note; three reads are free, a VIP
 * reads on and makes notes of them. And P8's scan records: a scan read before reopens its text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesScanTest extends NotesTestBase {
    /**
     * The OCR read request as it appears in the server's log, counted to show a reopened scan is
     * not read again.
     */
    static final String READ = "POST notes/ocr/v1/accurate_basic";

    /** A photo of a blank page. */
    String pagePhoto() throws Exception {
        // A plain white page: the recognised text comes from the server's answer, not from the
        // image.
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 of 100; try-with-resources closes the stream before the path is
            // handed out.
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** Home's scan button, a page picked from the album, its frame confirmed, and "识别" tapped. */
    ScanResultActivity scanAndRead(Host host) throws Exception {
        ((HomeActivity) host.front()).onRFACItemLabelClick(1, new RFACLabelItem().setLabel("扫描"));
        ScanOcrActivity scanner = front(host, ScanOcrActivity.class);
        scanner.findViewById(R.id.ibtnGallery).performClick();
        // The gallery button starts a picker, and that intent is taken so the result can be
        // delivered against it.
        Intent gallery = shadowOf(app).getNextStartedActivity();
        LocalMedia photo = new LocalMedia();
        photo.setPath(pagePhoto());
        // Path and sandbox path name the same file, so the scan screen finds it whichever it
        // reads.
        photo.setSandboxPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(photo);
        // The picked media go back under extra_result_media, the extra the picture library's
        // result carries.
        shadowOf(scanner).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", picked));
        host.run(600);
        scanner.findViewById(R.id.ibtnConfirm).performClick();
        ScanResultActivity result = front(host, ScanResultActivity.class);
        result.findViewById(R.id.tvOcr).performClick();
        // Waits for the token request and the read to finish so the text screen is in front on
        // return.
        host.run(2000);
        return result;
    }

    static String text(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvTxt)).getText().toString();
    }

    @Test
    public void aScannedPageIsReadAndMadeANote() throws Exception {
        Host host = startNotes(server.notes.newUser("会员", System.currentTimeMillis() / 1000 + 3600));
        scanAndRead(host);
        ScanNoteActivity words = (ScanNoteActivity) host.front();
        assertTrue(text(words).startsWith("第1行"));
        // One token request was sent, and one free read was used, taking the count from three to
        // two.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("GET notes/v1/ocr/token")).count());
        assertEquals(2, SharedUtils.getOcrFreeNum(app));

        words.findViewById(R.id.tvCreateNote).performClick();
        // The page's saveHtml callback is answered with the trimmed text wrapped in a paragraph,
        // which becomes the note body.
        words.executeCallback("saveHtml", "<p>" + text(words).trim() + "</p>");
        host.run(1500);
        EditorActivity editor = (EditorActivity) host.front();
        // The editor's intent carries both ids; the scan record must point to the new note and
        // keep the text that was read.
        OcrScan scan = DaoManager.getInstance(app).findOcrScan(editor.getIntent().getLongExtra("ocrScanId", 0));
        assertEquals(editor.getIntent().getLongExtra("noteId", 0), (long) scan.getNoteId());
        assertTrue(scan.getDesc().contains("第1行"));
    }

    @Test
    public void withoutVipTheFreeReadsMakeNoNote() throws Exception {
        Host host = startNotes(server.notes.newUser("普通用户", 0));
        scanAndRead(host);
        ScanNoteActivity words = (ScanNoteActivity) host.front();
        assertTrue(text(words).startsWith("第1行"));

        words.findViewById(R.id.tvCreateNote).performClick();
        // A non-VIP sees a dialog; 确定 starts an intent whose source is "_O", and the editor is
        // never started.
        Taps.tap(words, "确定");
        host.run(500);
        assertEquals("_O", host.started.get(host.started.size() - 1).getStringExtra("source"));
        assertTrue(host.started.stream().noneMatch(i -> i.getComponent().getClassName().equals(EditorActivity.class.getName())));
    }

    @Test
    public void withoutFreeReadsOrVipThePageIsNotRead() throws Exception {
        // Zero free reads are written under ocrFreeNum in the PROJECT preferences before the app
        // starts.
        app.getSharedPreferences("PROJECT", 0).edit().putInt("ocrFreeNum", 0).commit();
        Host host = startNotes(server.notes.newUser("普通用户", 0));
        ScanResultActivity result = scanAndRead(host);
        // The refusal text is shown on the result screen, and no OCR POST of any kind was sent.
        assertNotNull(Taps.find(result, "图片识别次数已用完，升级VIP独享"));
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("POST notes/ocr/")));
    }

    @Test
    public void aScanInTheHistoryOpensItsTextWithoutReadingAgain() throws Exception {
        JsonObject user = server.notes.newUser("普通用户", 0);
        Host host = startNotes(user);
        HomeActivity home = (HomeActivity) host.front();
        scanAndRead(host);
        // Back on the text screen returns to the result screen; back there raises a prompt, and 放弃
        // closes it.
        host.front().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(500);
        ScanResultActivity result = (ScanResultActivity) host.front();
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(500);
        Taps.tap(result, "放弃");
        host.run(500);
        // The server counts one read against this user's union id.
        assertEquals(1, (int) server.notes.ocrNums.get(user.get("unionid").getAsString()));

        home.onRight(home.findViewById(R.id.indicator));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        HistoryActivity history = front(host, HistoryActivity.class);
        // The scan just made is the only record in the history, so it sits at position 0.
        fragment(history, HistoryOcrScanFragment.class).OnItemClick(null, 0);
        ScanResultActivity again = front(host, ScanResultActivity.class);
        // Read is tapped again, yet the text screen is in front without any wait and the read
        // count stays at one, so the text comes from the stored scan.
        again.findViewById(R.id.tvOcr).performClick();
        ScanNoteActivity words = front(host, ScanNoteActivity.class);

        assertTrue(text(words).startsWith("第1行"));
        assertEquals(1, server.requests.stream().filter(r -> r.equals(READ)).count());
        // The reopened scan costs no free read; two remain.
        assertEquals(2, SharedUtils.getOcrFreeNum(app));
    }
}
