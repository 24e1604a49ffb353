/*
 * Tests drive MainActivity against AppTestBase's server. Release and maintenance routes are set
 * before launchAs, because the screen reads them at startup. Host records every intent started and
 * answers the ones sent outside the app. The create-menu and import tests open the floating create
 * button's menu, click an item, then check the last intent in host.started. For import, pickImport
 * reaches the outside picker, and the test hands a file back as that request's result; size and
 * VIP rules then decide whether the file is copied and opened.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import backend.ReleaseRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.utils.DocUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** On the main screen: upgrade notices, a new session, the create menu, import. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void forcedUpgradeStaysUntilTheUserUpgrades() {
        // The APK address is served by the test server, so the upgrade intent's data can be
        // compared with it exactly.
        String apk = server.baseUrl + "static/word-240.apk";
        // The second argument is 1 here and 0 in optionalUpgradeCloses; the tests show that 1
        // keeps the popup up and 0 lets it close.
        ReleaseRoutes.of(server).release(240, 1, "修复了已知问题", apk);
        Host host = launchAs(server.newUser("升级用户", 3));
        MainActivity main = (MainActivity) host.front();
        assertTrue(main.popupView.isShow());
        assertNotNull(Taps.find(main, "修复了已知问题"));

        // The back key is sent straight to the popup, and the popup still showing afterwards
        // proves it cannot be dismissed that way.
        main.popupView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.popupView.isShow());
        main.findViewById(R.id.btnUpgrade).performClick();
        // takeOutside returns the intent that left the app, here a view of the release's APK
        // address.
        Intent store = host.takeOutside();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(apk, store.getDataString());
        // Even after the upgrade button sends the user out, the forced popup stays up.
        assertTrue(main.popupView.isShow());
    }

    @Test
    public void optionalUpgradeCloses() {
        // An empty APK address makes the upgrade button fall back to the store page for the app's
        // own package name.
        ReleaseRoutes.of(server).release(240, 0, "新增功能", "");
        Host host = launchAs(server.newUser("升级用户", 3));
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.btnUpgrade).performClick();

        assertEquals("market://details?id=" + app.getPackageName(), host.takeOutside().getDataString());
        assertFalse(main.popupView.isShow());
    }

    @Test
    public void maintenanceNoticeShowsInsteadOfAnUpgrade() {
        // The description shown is the two arguments joined by a newline, and no upgrade popup is
        // created at all, so popupView stays null.
        ReleaseRoutes.of(server).maintenance("服务器维护中", "02:00-04:00");
        Host host = launchAs(server.newUser("维护用户", 3));
        MainActivity main = (MainActivity) host.front();

        assertEquals(View.VISIBLE, main.serviceLayout.getVisibility());
        assertEquals("服务器维护中\n02:00-04:00", main.serviceDescView.getText().toString());
        assertEquals(null, main.popupView);
    }

    @Test
    public void createMenuOpensEachOfItsTargets() {
        Host host = launchAs(server.newUser("创建用户", 3));
        MainActivity main = (MainActivity) host.front();
        // Items and targets are parallel arrays: the click on items[i] must start targets[i].
        int[] items = {R.id.llTemplateCreate, R.id.llAiGenerate, R.id.llCreateDocx, R.id.llCreatePptx, R.id.llCreateXlsx, R.id.llCreatePdf};
        Class<?>[] targets = {SearchTempListsActivity.class, PresentationAiActivity.class, CreateDocActivity.class,
                CreatePresentationActivity.class, CreateTableActivity.class, MarkdownEditActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again before every item click, so each pass starts from the same
            // state.
            main.docFragment.createFab.performClick();
            // Items are looked up from the window's decor view rather than the activity's content
            // view, which is where the menu's views are found.
            main.getWindow().getDecorView().findViewById(items[i]).performClick();
            host.run(300);
            // Each pass checks only the last started intent, so each click is expected to start
            // exactly one activity.
            Intent started = host.started.get(host.started.size() - 1);
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
        }
        // After six passes, size - 6 is the intent from the first item (template create), which
        // must carry categoryId 2.
        assertEquals(2, host.started.get(host.started.size() - 6).getIntExtra("categoryId", 0));
        // The PDF item creates a document row before starting its editor; the row behind the
        // passed docId has type 5.
        long pdfId = host.started.get(host.started.size() - 1).getLongExtra("docId", 0);
        assertEquals(5, DaoManager.getInstance(app).getDocById(pdfId).getType());
    }

    /** A user whose VIP runs for another day (the test's own call marks it paid). */
    JsonObject vipUser() {
        // The VIP entry expires one day ahead: endTime is in seconds, so now / 1000 + 86400.
        JsonObject user = server.newUser("会员用户", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1);
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + 86400);
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    Host pickImport(JsonObject user) {
        // Launches as the given user, opens the create menu and clicks import, returning the host
        // with the picker request pending.
        Host host = launchAs(user);
        ((MainActivity) host.front()).docFragment.createFab.performClick();
        host.front().getWindow().getDecorView().findViewById(R.id.llImportDoc).performClick();
        return host;
    }

    @Test
    public void importCopiesTheFileAndOpensItsEditor() throws Exception {
        File picked = new File(app.getCacheDir(), "季度报告.docx");
        // The four bytes are the start of a zip header, as a docx begins; the test only needs them
        // to come back unchanged in the copy.
        Files.write(picked.toPath(), new byte[]{'P', 'K', 3, 4});
        Host host = pickImport(vipUser());
        // This answers the pending picker request with a file URI, as the system picker would.
        host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.run(1000);

        // A successful import ends by starting KdocEditActivity with the new row's id.
        Intent editor = host.started.get(host.started.size() - 1);
        assertEquals(KdocEditActivity.class.getName(), editor.getComponent().getClassName());
        NorsavioLocalDoc doc = DaoManager.getInstance(app).getLocalDocById(editor.getLongExtra("docId", 0));
        assertEquals("季度报告", doc.getName());
        // A docx is stored as type 2, and the copy sits under the type-2 doc path in the row's key
        // directory with an upper-case extension.
        assertEquals(2, (int) doc.getType());
        File copy = new File(DocUtils.getDocPath(app, 2) + doc.getKey() + "/季度报告.DOCX");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void importRefusesAFileOverNineMegabytes() throws Exception {
        File picked = new File(app.getCacheDir(), "大表格.xlsx");
        try (RandomAccessFile f = new RandomAccessFile(picked, "rw")) {
            // 9437185 bytes, one past the 9 MB limit.
            f.setLength(9 * 1024 * 1024 + 1);
        }
        Host host = pickImport(vipUser());
        host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.run(500);

        assertNotNull(Taps.find(host.front(), "选择文件限制9MB以内"));
        // The type-4 doc directory never being created shows that nothing was copied, and no table
        // editor was started.
        assertFalse(new File(DocUtils.getDocPath(app, 4)).exists());
        assertTrue(host.started.stream().noneMatch(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("TableEditActivity")));
    }

    @Test
    public void importNeedsAnActiveVip() {
        // A user without VIP entries is refused before the picker: no chooser intent is started
        // and MainActivity stays in front.
        Host host = pickImport(server.newUser("普通用户", 3));
        host.run(500);

        assertNotNull(Taps.find(host.front(), "此功能会员用户独享使用"));
        assertEquals(MainActivity.class, host.front().getClass());
        assertTrue(host.started.stream().noneMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction())));
    }
}
