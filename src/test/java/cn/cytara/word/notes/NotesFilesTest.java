/*
 * Tests the export file manager. exportPdf signs in a VIP, writes a note, starts a PDF export and
 * hands back PDF bytes as the page's callback would. It then returns the view of the PdfFragment
 * in the FileManagerActivity that opens. One test checks that sending goes through a chooser
 * carrying a FileProvider URI that reads back the same bytes; the other checks that only the
 * tapped file is deleted.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.privevio.activity.FileManagerActivity;
import org.privevio.fragment.PdfFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The exported files, listed by kind in the file manager, sent to another app through
 * the FileProvider or deleted.
 */
public class NotesFilesTest extends NotesTestBase {
    /**
     * These bytes need not be a valid PDF; they are only compared byte for byte after the round
     * trip.
     */
    final byte[] pdf = "%PDF-1.4 made up".getBytes();
    Host host;

    /** A VIP exports a note to PDF; the file manager opens on its PDF tab. */
    View exportPdf() {
        // The second argument is epoch seconds one hour ahead, which marks the user as a VIP for
        // the duration of the test.
        host = startNotes(server.notes.newUser("会员", System.currentTimeMillis() / 1000 + 3600));
        NotesPreviewTest.write(host, "<p>清单</p>").onExportPdf();
        host.run(1000);
        // The export result arrives as a base64 data URL. NO_WRAP keeps it on one line, and
        // executeCallback passes it in with its MIME type as the page would.
        NotesPreviewTest.pageReady(host).executeCallback("application/pdf",
                "data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP));
        FileManagerActivity files = front(host, FileManagerActivity.class);
        // get() throws if the file manager has no PdfFragment, which fails the test.
        Fragment pdfTab = files.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PdfFragment).findFirst().get();
        return pdfTab.getView();
    }

    @Test
    public void exportedPdfIsSentThroughTheFileProvider() throws Exception {
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = "com.tencent.mm";
        weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/*"), weChat);

        exportPdf().findViewById(R.id.tvSend).performClick();
        // The started intent is a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT, aimed at the registered package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's provider authority, and reading it through the content
        // resolver returns exactly the exported bytes.
        assertEquals("cn.cytara.word.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
    }

    @Test
    public void theTappedPdfIsDeletedAfterConfirming() throws Exception {
        // This file is written before the export, so the PDF tab lists two files: this one and the
        // newly exported 清单.pdf.
        File older = new File(app.getExternalFilesDir(null), "export/pdf/周报.pdf");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), pdf);
        View tab = exportPdf();
        // Tapping 周报.pdf selects it; deleting and confirming removes only that file, and the
        // exported one, named after the note's first paragraph, remains.
        Taps.tap(host.front(), "周报.pdf");
        tab.findViewById(R.id.tvDel).performClick();
        clickText(host, "确定");
        host.run(1000);
        assertFalse(older.exists());
        assertTrue(new File(app.getExternalFilesDir(null), "export/pdf/清单.pdf").exists());
    }
}
