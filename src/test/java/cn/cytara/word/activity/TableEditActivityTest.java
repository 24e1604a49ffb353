package cn.cytara.word.activity;

import static cn.cytara.word.activity.SheetPage.assertRan;
import static cn.cytara.word.activity.SheetPage.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.utilslib.utils.AesUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = SheetPage.Recorder.class)
public class TableEditActivityTest extends AppTestBase {

    @Test
    public void blankSheetOpensInTheEditor() throws Exception {
        Host host = launchAs(server.newUser("表格用户", 3));
        TableEditActivity edit = SheetPage.newSheet(host);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(edit.docId);
        assertEquals(4, (int) doc.getType());
        assertTrue(doc.getName().startsWith("表格"));
        assertRan("NorsavioSheet.create(1,'" + doc.getName() + "','')");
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
        edit.findViewById(R.id.ibtnFont).performClick();
        assertEquals(View.VISIBLE, edit.fontStyleView.getVisibility());
        edit.findViewById(R.id.ibtnBold).performClick();
        host.run(500);
        assertRan("NorsavioSheet.setCellValue('" + b64("预算") + "')");
        assertRan("NorsavioSheet.setBold()");
        SheetPage.holds(host, SheetPage.book("Sheet1", SheetPage.cells("A1", "预算")));
        assertTrue(edit.dataChanged);
        assertTrue(DiskLruCacheUtils.read(app, edit.doc.getKey()).contains("预算"));

        // A second sheet from the sheet strip's add button.
        edit.findViewById(R.id.rlAddSheet).performClick();
        host.run(300);
        assertRan("NorsavioSheet.setSheetIndex(1)");
        JSONArray two = SheetPage.book("Sheet1", SheetPage.cells("A1", "预算"), "Sheet2", SheetPage.cells());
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
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        edit.resultCallback.onResult(new ArrayList<>(Collections.singletonList(media)));
        host.run(2000);
        String id = new File(edit.compressDir).list()[0];
        assertRan("NorsavioSheet.setCellImage('" + id + ".BASE64','" + b64(SharedExtSheetUtils.getUpLoadingImageUrl(app)) + "')");
        String stored = new String(server.storage.get(StorageRoutes.aliyunBucket("img.base64"),
                "img.base64/" + user.get("unionid").getAsString() + "/" + edit.doc.getKey() + "/" + id + ".BASE64"), StandardCharsets.UTF_8);
        String prefix = stored.substring(0, stored.indexOf(',') + 1);
        assertEquals(edit.base64Images.get(id + ".BASE64"), prefix + AesUtils.decrypt(edit.doc.getKey(), stored.substring(prefix.length())));
        // Once stored, the cell shows the local copy.
        assertRan("NorsavioSheet.replaceCellImage('" + id + ".BASE64','" + b64(edit.compressDir + id) + "')");
    }
}
