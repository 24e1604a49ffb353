/*
 * Feeds the scanner a photo in one of two ways: as the camera's output through CameraFrame, or as
 * the picture library's result. It then presses the OCR button and follows the result screen
 * through saving a text document. The same signed-in setup and scanner screen serve both paths.
 * The second test instead empties the free-scan count and checks that no OCR request goes out.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.HomeActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.otaliastudios.cameraview.CameraFrame;
import com.telririx.doclib.activity.DocScannerActivity;
import com.telririx.doclib.activity.ScannerResultActivity;
import com.telririx.doclib.bean.OcrBaiduWordsBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A page photographed with the camera (CameraFrame plays the device) or picked from the
 * album is cropped, read by the OCR service and saved as a text document. The OCR service is the
 * stand-in server's.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocScannerTest extends OldVersionTestBase {

    /** A photo of a page with two lines of print, as JPEG. */
    byte[] pagePhoto() {
        // A 600 by 800 white page with two black bars, one at y 250 to 290 and one at y 400 to
        // 440, drawn in place of two lines of print.
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        canvas.drawRect(150, 250, 450, 290, ink);
        canvas.drawRect(150, 400, 400, 440, ink);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps the bars sharp in the JPEG.
        page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture library ignores taps closer than 600 ms; its clock of the last tap is cleared. */
    @Before
    public void forgetLastGalleryTap() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // At -1000 the gap from any current time is well over 600 ms, so the first tap counts.
        last.set(null, -1000L);
    }

    Activity scanner() {
        // The scanner uses the camera and storage, so these permissions are granted before it
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Home is opened first so the scanner sits above it, as it would when started from home.
        open(intent(HomeActivity.class));
        // The scanner is given folder 1, where the scanned document is saved.
        return open(intent(DocScannerActivity.class).putExtra("folderId", 1L));
    }

    /** The shutter is tapped and the camera takes the page. */
    Activity scannerWithShot() {
        Activity scanner = scanner();
        scanner.findViewById(R.id.ivCamera).performClick();
        // CameraFrame delivers the JPEG to the camera view as a 600 by 800 picture, as a shutter
        // would.
        CameraFrame.taken(scanner.findViewById(R.id.camera), pagePhoto(), 600, 800);
        host.run(600);
        return scanner;
    }

    /** The page is picked from the album instead. */
    Activity scannerWithPhoto() throws Exception {
        Activity scanner = scanner();
        File file = new File(app.getCacheDir(), "page.jpg");
        Files.write(file.toPath(), pagePhoto());
        scanner.findViewById(R.id.ivSelectPhoto).performClick();
        // The album button starts the picture library; that intent is kept so the result can be
        // matched to it.
        Intent gallery = shadowOf(app).getNextStartedActivity();
        LocalMedia photo = new LocalMedia();
        photo.setPath(file.getAbsolutePath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(photo);
        // The picked photo comes back as a LocalMedia list under the key the picture library uses.
        shadowOf(scanner).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", picked));
        host.run(600);
        return scanner;
    }

    @Test
    public void aPageShotWithTheCameraIsReadAndSavedAsATextDocument() throws Exception {
        signIn("老用户", 400);
        Activity scanner = scannerWithShot();
        scanner.findViewById(R.id.ivOcrSave).performClick();
        // The OCR answer comes back before the result screen starts, so the test waits for that
        // start.
        waitForStart(ScannerResultActivity.class);
        assertEquals(ScannerResultActivity.class.getName(), lastStarted());
        // The result screen gets the OCR words as a serializable extra on its starting intent.
        OcrBaiduWordsBean words = (OcrBaiduWordsBean) host.started.get(host.started.size() - 1).getSerializableExtra("words");
        // Two results for the two bars, and the first starts with 第1行.
        assertEquals(2, words.getWords_result().size());
        assertTrue(words.getWords_result().get(0).getWords().startsWith("第1行"));
        // The general and the accurate scan counters are added together, so the check holds
        // whichever OCR route was used, as long as exactly one scan was counted.
        assertEquals(1, app.getSharedPreferences("XLSX", 0).getInt("general_ocr_scan_num", 0) + app.getSharedPreferences("XLSX", 0).getInt("accurate_ocr_scan_num", 0));

        Activity result = host.front();
        Taps.tap(result, "保存文本");
        host.run(300);
        Taps.field(result).setText("扫描件");
        Taps.tap(result, "保存");
        host.run(300);
        // The document page's script does not run, so the test sends the save itself: both lines
        // joined with a br tag.
        JsDocCallbackReceiver.create().executeCallback("saveHtml", words.getWords_result().get(0).getWords() + "<br>" + words.getWords_result().get(1).getWords());
        host.run(1000);
        // The saved document is looked up by the name typed above, among the types that
        // getDocTypes(10) returns.
        Docs doc = DaoManager.getInstance(app).getDocByTitle("扫描件", com.telririx.doclib.utils.KeyUtils.getDocTypes(10));
        assertNotNull(doc);
        assertTrue(DaoManager.getInstance(app).readFileJson(doc.getFile()).contains("第2行"));
    }

    @Test
    public void withoutFreeScansOrVipTheScanIsRefused() throws Exception {
        signIn("老用户", 400);
        // No free scans are left. The signed-in user is not VIP, so the scan must be refused.
        app.getSharedPreferences("XLSX", 0).edit().putInt("ocrFreeNum", 0).commit();
        Activity scanner = scannerWithPhoto();
        scanner.findViewById(R.id.ivOcrSave).performClick();
        host.run(300);
        assertNotNull(Taps.find(scanner, "文档免费扫描次数已耗尽\n升级VIP独享"));
        // Neither OCR route was called, so the refusal happens before any request is made.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("ocr/general_basic") || r.contains("ocr/accurate_basic")));
    }
}
