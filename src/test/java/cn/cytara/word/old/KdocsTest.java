/*
 * Follows the old KDocs screen through its network flows against the server's KDocs routes. Each
 * test puts a KDocs-type document into the store, opens the folder list, taps the document and
 * waits for KdocsActivity to start. The WebView's last loaded URL shows whether the screen is at
 * the authorize page or at the edit link. KdocEditActivityTest supplies the browser sign-in and
 * the wait loop. The server's kdoc file table, its request log and the deleted list of the old
 * routes show what reached the backend.
 */
package cn.cytara.word.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import backend.KdocRoutes;

import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.FolderDocActivity;
import cn.cytara.word.activity.HomeActivity;
import cn.cytara.word.activity.KdocEditActivityTest;

import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;

import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Documents edited in KDocs (types 2, 4, 6, 8) open in the old KDocs screen while cloud
 * editing is on: signed in to KDocs, the local file is uploaded, its id kept in the old store, its
 * edit link shown and the edited file taken back on leaving; deleting one for good deletes its KDocs
 * file too. The test plays the browser on the sign-in page and the editor page's save.
 */
public class KdocsTest extends OldVersionTestBase {

    /**
     * Opens the home before the folder list with the given folder id and returns the list screen.
     */
    Activity folder(long folderId) {
        open(intent(HomeActivity.class));
        return open(intent(FolderDocActivity.class).putExtra("folderId", folderId));
    }

    /** The document's file on the device, where the old editors keep it. */
    File localFile(long docId) {
        // Builds the path from the file's root base path, a user_<userId> folder and the doc title
        // plus .docx; the upload reads this file and the download writes it back.
        Docs doc = DaoManager.getInstance(app).getDoc(docId);
        return new File(doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + doc.getDocTitle() + ".docx");
    }

    /**
     * Taps the row in folder 1, waits until KdocsActivity is the last screen started, and returns
     * the front screen cast to it.
     */
    KdocsActivity tapToEdit(String title) {
        Taps.tap(folder(1), title);
        waitForStart(KdocsActivity.class);
        return (KdocsActivity) host.front();
    }

    @Test
    public void aKdocsDocumentIsUploadedEditedInKdocsAndTakenBack() throws Exception {
        signIn("老用户", 400);
        // Type 4 is one of the KDocs types; the upload reads the local .docx written just below,
        // not this empty HTML.
        long plan = docOnDevice("方案", 4, 1, "");
        File local = localFile(plan);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "word bytes".getBytes());
        KdocsActivity kdocs = tapToEdit("方案");
        WebView web = kdocs.findViewById(R.id.webH5);
        // With no KDocs token stored, the screen loads the KDocs authorize page first.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl + "kdoc/authorize"));

        KdocEditActivityTest.signIn(host, web);
        // After the sign-in the file is uploaded: exactly one KDocs file, named after the title
        // and holding the local bytes, whose id is stored as the document's kopenfileid.
        assertEquals(1, server.kdoc.files.size());
        KdocRoutes.KFile stored = server.kdoc.files.values().iterator().next();
        assertEquals("方案.docx", stored.name);
        assertArrayEquals("word bytes".getBytes(), stored.data);
        assertEquals(stored.id, DaoManager.getInstance(app).getDoc(plan).getKopenfileid());
        String link = shadowOf(web).getLastLoadedUrl();
        // The web view then loads the edit link, which carries the uploaded file's id.
        assertTrue(link.startsWith(server.baseUrl + "kdoc/office/" + stored.id));

        // The editor page saves the edited file in KDocs; leaving brings it back over the local file.
        HttpURLConnection save = (HttpURLConnection) new URL(link).openConnection();
        // A PUT of new bytes to the edit link plays the editor page's save into the server's
        // stored file.
        save.setRequestMethod("PUT");
        save.setDoOutput(true);
        save.getOutputStream().write("edited bytes".getBytes());
        assertEquals(200, save.getResponseCode());
        // Back makes the screen write the KDocs file over the local one before it finishes; until
        // runs the looper until isFinishing is true.
        kdocs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        KdocEditActivityTest.until(host, kdocs::isFinishing);
        assertArrayEquals("edited bytes".getBytes(), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aRefreshTokenThatNoLongerWorksAsksForTheSignInAgain() throws Exception {
        signIn("老用户", 400);
        // With a refresh token stored, the test expects the refresh request to be sent and the
        // authorize page to be loaded after it.
        app.getSharedPreferences("XLSX", 0).edit().putString("wps_refresh_token", "stale").commit();
        docOnDevice("方案", 4, 1, "");
        KdocsActivity kdocs = tapToEdit("方案");
        WebView web = kdocs.findViewById(R.id.webH5);
        // The authorize page loads only after the refresh call, so the looper runs until some URL
        // has been loaded.
        KdocEditActivityTest.until(host, () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl + "kdoc/authorize"));
        assertTrue(server.requests.contains("GET v1/kdocs/norsavio/refresh/token"));
    }

    @Test
    public void withCloudEditingOffItDoesNotOpen() throws Exception {
        signIn("老用户", 400);
        // isCould set to 0 turns cloud editing off, so tapping the row shows a notice and starts
        // no screen.
        app.getSharedPreferences("XLSX", 0).edit().putInt("isCould", 0).commit();
        docOnDevice("方案", 4, 1, "");
        Activity list = folder(1);
        Taps.tap(list, "方案");
        assertNotNull(Taps.find(list, "云端暂停编辑，请分享电脑自行编辑使用"));
        // getNextStartedActivity reads Robolectric's own record of started intents, not
        // host.started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deletingItForGoodDeletesItsKdocsFile() throws Exception {
        signIn("老用户", 400);
        // A stored access token together with the kopenfileid set below lets the permanent delete
        // send a KDocs delete for that id.
        app.getSharedPreferences("XLSX", 0).edit().putString("wps_access_token", "wps-token").commit();
        long plan = docOnDevice("方案", 4, 2, "");
        DaoManager.getInstance(app).updateKopenfileid(plan, "kf-1");
        // Folder 2 is the recycle bin list, where the 彻底删除 entry is offered.
        Activity bin = folder(2);
        Taps.tapInRow(bin, "方案", R.id.ivMore);
        Taps.tap(bin, "彻底删除");
        host.run(300);
        // Confirms the dialog opened by 彻底删除.
        Taps.tap(bin, "删除");
        // The delete request gets up to 20 rounds of the looper to reach the routes before the
        // check.
        for (int i = 0; i < 20 && old.deletedKdocs.isEmpty(); i++) {
            host.run(100);
        }
        assertTrue(old.deletedKdocs.contains("kf-1"));
        // The document must also be gone from the local store.
        assertNull(DaoManager.getInstance(app).getDoc(plan));
    }
}
