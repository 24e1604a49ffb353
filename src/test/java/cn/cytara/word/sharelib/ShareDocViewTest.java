/*
 * Tests sharing a document file from the row menu on the home screen. launchWithExportedDoc
 * creates a cloud doc through DocRoutes, launches as the user, sets the doc's flag and writes the
 * doc's file where DocUtils puts it. A share app is registered with the package manager by
 * installWeChat, and the share sheet lists it. Tapping it sends ACTION_SEND with a FileProvider
 * content URI, which the test reads back through the content resolver. Other tests cover the
 * system chooser, the membership gate and an unsaved doc.
 */
package cn.cytara.word.sharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import backend.DocRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.utils.DocUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Share a document file from the document menu ("分享"): ShareDocView lists the installed
 * share apps, and the tapped one receives the file through the app's FileProvider.
 */
public class ShareDocViewTest extends AppTestBase {
    /**
     * The provider's reported SIZE is compared with the length of these bytes.
     */
    static final byte[] CONTENT = "周报的内容".getBytes();

    Host host;
    File file;

    /** A cloud doc of the user, listed on the home screen, that the user exported in its editor before. */
    void launchWithExportedDoc(boolean vip) throws Exception {
        // vip picks between a user with a one-day membership and a plain user.
        JsonObject user = vip ? member() : server.newUser("分享用户", 3);
        DocRoutes.of(server).create(user, "key-share", "周报", 1, 1);
        host = launchAs(user);
        // Sets the flag on the local record found by key "key-share", then writes the file in the
        // DocUtils folder for type 1, in a subfolder named for the key; mkdirs creates that
        // subfolder first.
        DaoManager.getInstance(app).updateDocFlag(DaoManager.getInstance(app).getDocByKey("key-share").getId(), true);
        file = new File(DocUtils.getDocPath(app, 1) + "key-share/周报" + DocUtils.getDocSuffix(1));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CONTENT);
        }
    }

    /** A user the test has made a member for a day. */
    JsonObject member() {
        JsonObject user = server.newUser("会员用户", 3);
        JsonObject paid = new JsonObject();
        paid.addProperty("vipId", 1);
        // End time in seconds, one day from now (now + 86400).
        paid.addProperty("endTime", System.currentTimeMillis() / 1000 + 86400);
        user.getAsJsonArray("vips").add(paid);
        return user;
    }

    /** WeChat as Android would list it: an app that takes ACTION_SEND of any document. */
    void installWeChat() throws Exception {
        ComponentName share = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("application/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    void tapShareInTheDocMenu() {
        Taps.tapInRow(host.front(), "周报", R.id.ibtnMore);
        Taps.tap(host.front(), "分享");
    }

    @Test
    public void docMenuSharesTheFileWithAnInstalledApp() throws Exception {
        installWeChat();
        launchWithExportedDoc(true);
        tapShareInTheDocMenu();
        assertNotNull(Taps.find(host.front(), "更多"));
        assertNull(Taps.find(host.front(), "QQ"));

        Taps.tap(host.front(), "微信");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the app's provider authority plus the doc folder path; the file name is
        // Uri-encoded because it holds non-ASCII characters.
        assertEquals("content://cn.cytara.word.file.provider/files/assets/norsavio/doc/docx/key-share/"
                + Uri.encode(file.getName()), uri.toString());
        // Querying the URI must give the file's own name and the byte length of CONTENT.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(CONTENT.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertNull("the sheet closes", Taps.find(host.front(), "更多"));
    }

    @Test
    public void withNoShareAppMoreOpensTheSystemSheet() throws Exception {
        // No share app is registered, so only "更多" is offered; it starts a chooser wrapping
        // ACTION_SEND whose stream URI ends with the file name.
        launchWithExportedDoc(true);
        tapShareInTheDocMenu();
        assertNull(Taps.find(host.front(), "微信"));

        Taps.tap(host.front(), "更多");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void sharingNeedsAMembership() throws Exception {
        installWeChat();
        // A plain user gets the members-only message instead of the share sheet, and nothing is
        // started.
        launchWithExportedDoc(false);
        tapShareInTheDocMenu();
        assertNotNull(Taps.find(host.front(), "此功能会员用户独享使用"));
        assertNull(Taps.find(host.front(), "微信"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnsavedDocIsToBeSavedFirst() {
        long minuteAgo = System.currentTimeMillis() / 1000 - 60;
        // A local doc created and updated a minute ago, with key "key-draft"; sharing it must give
        // the save-first message instead of the "分享到" sheet.
        DaoManager.getInstance(app).insertDocWithInfo("key-draft", "草稿", 1, null, 0, 0, 0, 0, 1L, null,
                minuteAgo, minuteAgo, false, null, null, null);
        host = launchAs(member());
        Taps.tapInRow(host.front(), "草稿", R.id.ibtnMore);
        Taps.tap(host.front(), "分享");
        assertNotNull(Taps.find(host.front(), "当前文档未保存，请先保存！"));
        assertNull(Taps.find(host.front(), "分享到"));
    }
}
