/*
 * Exercises the spreadsheet editor through the running app, with SheetPage answering for the page
 * and the MarkPage recorder keeping the scripts the editor sent. Tests reach the editor by
 * creating a blank sheet, importing a file through the chooser, opening a template, or opening a
 * saved version from the history list. The save helpers report a workbook, tap a button and answer
 * the save with the xlsx bytes. The tests then read back the server's cloud record, the encrypted
 * change log and backup in storage, and the local copies. The last test calls the sheet save
 * handler directly, to check that a change with no data to write leaves the stored file and its
 * mkey in place.
 */
package cn.cytara.word.activity;

import static cn.cytara.word.activity.MarkPage.assertRan;
import static cn.cytara.word.activity.MarkPage.b64;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import backend.DocRoutes;
import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.sheetextlib.utils.SheetDataHandleUtils;
import cc.norsavio.utilslib.utils.AesUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A blank spreadsheet, editing it, restoring a saved version (VIP), saving
 * to the cloud, importing a file (VIP) and using an Excel template, with SheetPage playing the
 * sheet page; then the sheet naming and import rules.
 */
@Config(shadows = MarkPage.Recorder.class)
public class TableEditActivityTest extends AppTestBase {

    @Test
    public void blankSheetOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("表格用户", 3));
        // Opens a blank spreadsheet in the editor from the create menu.
        TableEditActivity edit = SheetPage.newSheet(host);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        // Spreadsheets are stored as type 4, the type the import tests look up by name.
        assertEquals(4, (int) doc.getType());
        assertTrue(doc.getName().startsWith("表格"));
        // A new sheet is created with an empty data string; a reopened sheet passes its saved
        // workbook base64-encoded instead, as at the end of
        // savedSheetGoesToTheCloudWithItsChangesAndAsXlsx.
        assertRan("NorsavioSheet.create(1,'" + doc.getName() + "','')");
        // The page answers with a workbook of one empty sheet, after which the editor counts as
        // ready.
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells()));
        assertTrue(edit.ready);
    }

    @Test
    public void cellsStylesSheetsAndImagesGoToThePage() throws Exception {
        JsonObject user = server.newUser("表格用户", 3);
        Host host = launchAs(user);
        TableEditActivity edit = SheetPage.newSheet(host);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells()));

        ((EditText) edit.findViewById(R.id.etCell)).setText("预算");
        // The font button shows the style panel, and bold is tapped from that panel.
        edit.findViewById(R.id.ibtnFont).performClick();
        assertEquals(View.VISIBLE, edit.fontStyleView.getVisibility());
        edit.findViewById(R.id.ibtnBold).performClick();
        host.run(500);
        // The cell text reaches the script base64-encoded inside its quotes.
        assertRan("NorsavioSheet.setCellValue('" + b64("预算") + "')");
        assertRan("NorsavioSheet.setBold()");
        // Once the page reports the edited workbook, the editor marks the data changed, and the
        // disk cache entry under the document key holds the text.
        SheetPage.holds(host, SheetPage.book("Sheet1", SheetPage.cells("A1", "预算")));
        assertTrue(edit.dataChanged);
        assertTrue(DiskLruCacheUtils.read(app, edit.doc.getKey()).contains("预算"));

        // A second sheet from the sheet strip's add button.
        edit.findViewById(R.id.rlAddSheet).performClick();
        host.run(300);
        assertRan("NorsavioSheet.setSheetIndex(1)");
        JSONArray two = SheetPage.book("Sheet1", SheetPage.cells("A1", "预算"), "Sheet2", SheetPage.cells());
        // The page answers the active-sheet query, then reports a book with both sheets, then
        // confirms the switch to index 1; sheetNames follows the reported book.
        SheetPage.answer("SHEETACTIVE", new JSONArray("[1,1,0,0,0,0,0,0,0]"));
        SheetPage.holds(host, two);
        SheetPage.answer("SETSHEETACTIVE", 1);
        host.run(300);
        assertEquals(Arrays.asList("Sheet1", "Sheet2"), edit.sheetNames);

        // A picture from the album goes into the cell, and, encrypted, to the image bucket.
        edit.findViewById(R.id.ibtnCellImg).performClick();
        edit.findViewById(R.id.tvSelectPhoto).performClick();
        // The test plays the picker screen: it takes the request and hands back a picture.
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG is written to the cache directory to serve as the picked file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The result callback gets a one-item list, just as the picker would return it.
        edit.resultCallback.onResult(new ArrayList<>(Collections.singletonList(media)));
        host.run(2000);
        // The compressed copy is the only file in compressDir, and its file name is the image id.
        String id = new File(edit.compressDir).list()[0];
        // Until the upload finishes, the cell shows the uploading image URL, base64-encoded in the
        // script.
        assertRan("NorsavioSheet.setCellImage('" + id + ".BASE64','" + b64(SharedExtSheetUtils.getUpLoadingImageUrl(app)) + "')");
        String stored = new String(server.storage.get(StorageRoutes.aliyunBucket("img.base64"),
                "img.base64/" + user.get("unionid").getAsString() + "/" + edit.doc.getKey() + "/" + id + ".BASE64"), StandardCharsets.UTF_8);
        // The stored text keeps everything up to and including the first comma in clear; only the
        // rest is AES-encrypted with the document key, so prefix plus decrypted rest equals the
        // base64 image the editor holds.
        String prefix = stored.substring(0, stored.indexOf(',') + 1);
        assertEquals(edit.base64Images.get(id + ".BASE64"), prefix + AesUtils.decrypt(edit.doc.getKey(), stored.substring(prefix.length())));
        // Once stored, the cell shows the local copy.
        assertRan("NorsavioSheet.replaceCellImage('" + id + ".BASE64','" + b64(edit.compressDir + id) + "')");
    }

    @Test
    public void sheetNamesMustBeFilledAndFreeAndTheOnlySheetStays() throws Exception {
        Host host = launchAs(server.newUser("表格用户", 3));
        TableEditActivity edit = SheetPage.newSheet(host);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells(), "Sheet2", SheetPage.cells()));
        Taps.tap(edit, "Sheet1");
        host.run(300);
        Taps.tap(edit, "重命名");
        host.run(300);
        // The same dialog gets three tries: the empty name and the taken name Sheet2 are both
        // refused with toasts, so exactly one setSheetName script is sent, for 预算.
        for (String name : new String[]{"", "Sheet2", "预算"}) {
            Taps.field(edit).setText(name);
            Taps.tap(edit, "确定");
            host.run(300);
        }
        assertRan("NorsavioSheet.setSheetName(0,'预算')");
        assertEquals(1, MarkPage.Recorder.scripts.stream().filter(s -> s.startsWith("NorsavioSheet.setSheetName")).count());
        assertTrue(ShadowToast.showedToast("请输入Sheet名称") && ShadowToast.showedToast("Sheet名称已存在"));

        // With one sheet left, deleting it is refused.
        SheetPage.answer("DELSHEET", 1);
        host.run(300);
        Taps.tap(edit, "Sheet1");
        host.run(300);
        Taps.tap(edit, "删除");
        host.run(300);
        assertEquals("Sheet表仅一张无法删除！", ShadowToast.getTextOfLatestToast());
        assertFalse(MarkPage.Recorder.scripts.stream().anyMatch(s -> s.startsWith("NorsavioSheet.setSheetDelete")));
    }

    /** A user whose VIP membership lasts another 30 days. */
    JsonObject vipUser() {
        JsonObject user = server.newUser("会员", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        // Thirty days in seconds, 2,592,000, computed in int arithmetic and well within range.
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 30 * 86400);
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    /** Main screen → create button → spreadsheet → "导入", with the file picker's answer played. */
    Activity importFrom(Host host, File file) {
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.createDocsView.findViewById(R.id.llCreateXlsx).performClick();
        host.run(1500);
        Activity create = host.front();
        // The import item starts a file chooser when the user may import.
        create.findViewById(R.id.rlAppMore).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        // No chooser means none was started, so no result is played back, and the create screen is
        // returned as it is for the caller to check.
        if (picker != null) {
            assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
            // The chosen file comes back as a file URI with RESULT_OK.
            shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            host.run(2000);
        }
        return create;
    }

    /**
     * Builds a zip with a single xl/workbook.xml entry of size random bytes; random bytes barely
     * compress, so the file is a little over size bytes, and 9 * 1024 * 1024 + 1 goes just past 9
     * MB.
     */
    static File xlsx(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("xl/workbook.xml"));
            byte[] bytes = new byte[size];
            // Seeded with size, so the same size always gives the same bytes.
            new Random(size).nextBytes(bytes);
            zip.write(bytes);
        }
        return file;
    }

    @Test
    public void importedXlsxOpensInTheEditor() throws Exception {
        Host host = launchAs(vipUser());
        File file = xlsx(app.getCacheDir(), "预算.xlsx", 100);
        importFrom(host, file);

        TableEditActivity edit = (TableEditActivity) host.front();
        assertEquals("预算", edit.doc.getName());
        // The picked file is copied byte for byte into xlsxDir, under its name with an upper-case
        // .XLSX extension.
        File copy = new File(edit.xlsxDir, "预算.XLSX");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
        SheetPage.ready(host, edit);
        // importData gets the whole file as unwrapped base64 and the name without its extension.
        assertRan("NorsavioSheet.importData('" + Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP) + "','预算')");
        SheetPage.opens(host, SheetPage.book("预算", SheetPage.cells("A1", "收入")));
        assertTrue(edit.ready);
    }

    @Test
    public void importIsForVipsOnly() throws Exception {
        Host host = launchAs(server.newUser("非会员", 3));
        Activity create = importFrom(host, xlsx(app.getCacheDir(), "预算.xlsx", 10));
        assertNotNull(Taps.find(create, "此功能会员用户独享使用"));
        assertTrue(host.front() instanceof CreateTableActivity);
        // Nothing was added locally under that name as type 4.
        assertNull(DaoManager.getInstance(app).getDocByNameAndType("预算", 4));
    }

    @Test
    public void importedFileOver9MbIsRefused() throws Exception {
        Host host = launchAs(vipUser());
        Activity create = importFrom(host, xlsx(app.getCacheDir(), "大表.xlsx", 9 * 1024 * 1024 + 1));
        assertNotNull(Taps.find(create, "选择文件限制9MB以内"));
        assertTrue(host.front() instanceof CreateTableActivity);
        assertNull(DaoManager.getInstance(app).getDocByNameAndType("大表", 4));
    }

    @Test
    public void excelTemplateOpensInTheEditor() throws Exception {
        Host host = launchAs(vipUser());
        host.front().findViewById(R.id.fabCreate).performClick();
        ((MainActivity) host.front()).createDocsView.findViewById(R.id.llCreateXlsx).performClick();
        host.run(1500);
        Taps.tap(host.front(), "月度财务报表");
        host.run(2000);
        host.front().findViewById(R.id.tvUseApply).performClick();
        // Polls up to 100 rounds of 200 ms, because the template file is fetched before the editor
        // opens.
        for (int i = 0; i < 100 && !(host.front() instanceof TableEditActivity); i++) {
            host.run(200);
        }

        TableEditActivity edit = (TableEditActivity) host.front();
        // The template's file is kept in xlsxDir with an upper-case .XLS extension.
        byte[] file = Files.readAllBytes(new File(edit.xlsxDir, "月度财务报表.XLS").toPath());
        SheetPage.ready(host, edit);
        assertRan("NorsavioSheet.importData('" + Base64.encodeToString(file, Base64.NO_WRAP) + "','月度财务报表')");
        SheetPage.opens(host, SheetPage.book("月度财务报表", SheetPage.cells("A1", "月度财务报表")));
        assertTrue(edit.ready);
    }

    /**
     * The page reports the edited workbook, the save button is tapped, and the page answers the
     * save: the workbook, then its .xlsx file.
     */
    static void save(Host host, TableEditActivity edit, JSONArray book, byte[] xlsx) throws Exception {
        // Uses the top save-or-back button.
        save(host, edit, R.id.rlTopSaveOrBack, book, xlsx);
    }

    /** The same with the save or close button. */
    static void save(Host host, TableEditActivity edit, int button, JSONArray book, byte[] xlsx) throws Exception {
        // The workbook is reported first so the editor has changes to save, and the scripts are
        // cleared so that assertRan sees only this save's script.
        SheetPage.holds(host, book);
        MarkPage.Recorder.scripts.clear();
        edit.findViewById(button).performClick();
        host.run(1500);
        assertRan("NorsavioSheet.save('')");
        // During the save the page reports the workbook again, then answers with the xlsx bytes as
        // an octet-stream string; three seconds let the uploads finish.
        SheetPage.holds(host, book);
        SheetPage.answer("application/octet-stream", Base64.encodeToString(xlsx, Base64.NO_WRAP));
        host.run(3000);
    }

    @Test
    public void savedSheetGoesToTheCloudWithItsChangesAndAsXlsx() throws Exception {
        JsonObject user = server.newUser("表格用户", 3);
        String uid = user.get("unionid").getAsString();
        validatedNetwork();
        Host host = launchAs(user);
        TableEditActivity edit = SheetPage.newSheet(host);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells()));
        // A3 holds a formula over A1 and A2, so a later change to A1 alone leaves A3's text the
        // same.
        JSONArray first = SheetPage.book("Sheet1", SheetPage.cells("A1", "3", "A2", "4", "A3", "=SUM(A1:A2)"));
        save(host, edit, first, "xlsx-1".getBytes(StandardCharsets.UTF_8));

        String key = edit.doc.getKey();
        JsonObject cloud = DocRoutes.of(server).docOf(uid, key);
        assertEquals(1, cloud.get("ver").getAsInt());
        assertEquals("xlsx-1", new String(Files.readAllBytes(new File(edit.xlsxDir, edit.doc.getName() + ".XLSX").toPath()), StandardCharsets.UTF_8));
        // The first record of the encrypted change log holds the whole workbook; the backup holds it too.
        String log = new String(server.storage.get(StorageRoutes.aliyunBucket("data"), "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8);
        // The server's position equals the log's length after its first record.
        assertEquals(cloud.get("position").getAsLong(), log.length());
        // The record decrypts to JSON whose d field is the whole workbook's text.
        assertEquals(first.toString(), new JSONObject(AesUtils.decrypt(key, log)).getString("d"));
        // The backup sits in the backups bucket under data.mkey/<unionid>/<mkey>.JSON, and its
        // data field is encrypted with the same document key.
        JSONObject backup = new JSONObject(new String(server.storage.get(StorageRoutes.huaweiBucket("data", "backups"),
                "data.mkey/" + uid + "/" + cloud.get("mkey").getAsString() + ".JSON"), StandardCharsets.UTF_8));
        assertEquals(first.toString(), AesUtils.decrypt(key, backup.getString("data")));

        // A change appends only the difference, and the server's version points past it.
        JSONArray second = SheetPage.book("Sheet1", SheetPage.cells("A1", "5", "A2", "4", "A3", "=SUM(A1:A2)"));
        save(host, edit, second, "xlsx-2".getBytes(StandardCharsets.UTF_8));
        log = new String(server.storage.get(StorageRoutes.aliyunBucket("data"), "data.diff/" + uid + "/" + key + ".DIFF"), StandardCharsets.UTF_8);
        cloud = DocRoutes.of(server).docOf(uid, key);
        assertEquals(log.length(), cloud.get("position").getAsLong());
        // Records are separated by commas; after the second save there are two, and the second,
        // with v 2, holds a patch that replaces A1 with "5" and does not mention the unchanged
        // SUM.
        String[] records = log.split(",");
        assertEquals(2, records.length);
        assertEquals(2, cloud.get("ver").getAsInt());
        assertEquals(2, new JSONObject(AesUtils.decrypt(key, records[1])).getInt("v"));
        String patch = new JSONObject(AesUtils.decrypt(key, records[1])).getString("d");
        assertTrue(patch.contains("replace") && patch.contains("\"5\"") && !patch.contains("SUM"));

        // Back to the list, the local copy gone (as on another device): the sheet opens from the cloud.
        MarkPage.Recorder.scripts.clear();
        // Closing makes the page report the workbook once more, which is answered with the second
        // book.
        edit.findViewById(R.id.rlTopClose).performClick();
        host.run(500);
        SheetPage.holds(host, second);
        host.run(2000);
        assertTrue(host.front() instanceof MainActivity);
        // The cache entry is emptied and the local data files are deleted, so the reopen has to
        // read the cloud.
        DiskLruCacheUtils.write(app, key, "");
        for (File f : new File(app.getFilesDir(), "assets/norsavio/data/data").listFiles()) {
            f.delete();
        }
        Taps.tap(host.front(), edit.doc.getName());
        host.run(2000);
        SheetPage.ready(host, (TableEditActivity) host.front());
        // The editor rebuilds the sheet from the cloud copy, passing the second workbook
        // base64-encoded.
        assertRan("NorsavioSheet.create(1,'" + edit.doc.getName() + "','" + b64(second.toString()) + "')");
    }

    /**
     * A sheet closed with book, reopened and closed with now: two saved versions. From the list's
     * more menu, its history opens and the first version is opened in the editor, read only.
     */
    TableEditActivity firstVersion(Host host, JSONArray book, JSONArray now) throws Exception {
        TableEditActivity edit = SheetPage.newSheet(host);
        SheetPage.opens(host, SheetPage.book("Sheet1", SheetPage.cells()));
        String name = edit.doc.getName();
        // Saved and closed with the close button, which returns to the list; the single bytes {1}
        // and {2} stand as the two versions' xlsx content.
        save(host, edit, R.id.rlTopClose, book, new byte[]{1});
        Taps.tap(host.front(), name);
        host.run(2000);
        edit = (TableEditActivity) host.front();
        SheetPage.ready(host, edit);
        SheetPage.opens(host, book);
        save(host, edit, R.id.rlTopClose, now, new byte[]{2});

        Taps.tapInRow(host.front(), name, R.id.ibtnMore);
        Taps.tap(host.front(), "查看历史");
        host.run(2000);
        HistoryDocActivity history = (HistoryDocActivity) host.front();
        assertEquals(2, history.historyDocs.size());
        // Position grows with each appended record, so the version with the smaller position is
        // the earlier one.
        int first = history.historyDocs.get(0).getPosition() < history.historyDocs.get(1).getPosition() ? 0 : 1;
        // A long click on that item opens the version in the editor; the view argument is not
        // needed, so null is passed.
        history.onItemLongClick(null, first);
        host.run(2000);
        TableEditActivity version = (TableEditActivity) host.front();
        SheetPage.ready(host, version);
        host.run(1000);
        assertRan("NorsavioSheet.create(1,'" + name + "','" + b64(book.toString()) + "')");
        SheetPage.opens(host, book);
        // The restore button shows only when a saved version is open.
        assertEquals(View.VISIBLE, version.findViewById(R.id.rlTopHistory).getVisibility());
        return version;
    }

    @Test
    public void vipRestoresAnEarlierVersion() throws Exception {
        JsonObject user = vipUser();
        validatedNetwork();
        Host host = launchAs(user);
        JSONArray first = SheetPage.book("Sheet1", SheetPage.cells("A1", "第一版"));
        TableEditActivity version = firstVersion(host, first, SheetPage.book("Sheet1", SheetPage.cells("A1", "第二版")));

        version.findViewById(R.id.rlTopHistory).performClick();
        host.run(500);
        MarkPage.Recorder.scripts.clear();
        Taps.tap(version, "恢复");
        host.run(1500);
        assertRan("NorsavioSheet.save('')");
        SheetPage.holds(host, first);
        // The restore goes through a normal save: the page reports the first workbook and answers
        // with new xlsx bytes.
        SheetPage.answer("application/octet-stream", Base64.encodeToString(new byte[]{3}, Base64.NO_WRAP));
        host.run(3000);
        assertEquals(app.getString(R.string.restore_data_success), ShadowToast.getTextOfLatestToast());
        assertTrue(version.isFinishing());
        // The change log's newest record takes the sheet back to the first version.
        String key = version.doc.getKey();
        String[] records = new String(server.storage.get(StorageRoutes.aliyunBucket("data"),
                "data.diff/" + user.get("unionid").getAsString() + "/" + key + ".DIFF"), StandardCharsets.UTF_8).split(",");
        // The newest log record carries the first version's text, so replaying the log ends at
        // that version.
        assertTrue(new JSONObject(AesUtils.decrypt(key, records[records.length - 1])).getString("d").contains("第一版"));
    }

    @Test
    public void restoringIsForVipsOnly() throws Exception {
        validatedNetwork();
        Host host = launchAs(server.newUser("非会员", 3));
        TableEditActivity version = firstVersion(host, SheetPage.book("Sheet1", SheetPage.cells("A1", "第一版")),
                SheetPage.book("Sheet1", SheetPage.cells("A1", "第二版")));
        version.findViewById(R.id.rlTopHistory).performClick();
        host.run(500);
        assertNotNull(Taps.find(version, "此功能会员用户独享使用"));
        // A non-VIP gets the members-only text, and the restore confirmation never appears.
        assertNull(Taps.find(version, "您确定恢复当前版本数据？"));
    }

    /** A change saved while neither the cache nor the draft file holds the sheet writes nothing, and keeps the stored data. */
    @Test
    public void aSaveThatWritesNothingKeepsTheStoredDataFile() throws Exception {
        // A local spreadsheet record with key sheet-key, name 预算, type 4.
        long docId = DaoManager.getInstance(app).addDocReturnId("sheet-key", "预算", 4, 1L);
        // After this call the record's mkey reads STORED, as the last check confirms, and the data
        // file below is named after it.
        DaoManager.getInstance(app).updateDocNameAndType(docId, "STORED", 1);
        // The stored data file that the handled change must leave in place.
        File stored = new File(app.getFilesDir(), "assets/norsavio/data/data/STORED.JSON");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        SaveEventMsg change = new SaveEventMsg();
        change.setType(SaveEventMsg.Type.CHANGE);
        change.setDocKey("sheet-key");
        // A one-element array lets the anonymous listener record the callback.
        boolean[] reported = {false};
        // Called directly rather than through an editor; onSuccess has already run when the call
        // returns, as the check right after it shows.
        SheetDataHandleUtils.handleSaveEvent(app, change, new OnDataHandleListener() {
            @Override
            public void onError(int code, Exception e) {
            }

            @Override
            public void onSuccess(Object data) {
                reported[0] = true;
            }
        });

        assertTrue(reported[0]);
        // The data file survives, and the record keeps its mkey, even though the change had
        // nothing to write.
        assertTrue(stored.isFile());
        assertEquals("STORED", DaoManager.getInstance(app).getDocById(docId).getMkey());
    }
}
