/*
 * Tests the cloud tab of MainActivity's document fragment against the test server. launchWithDocs
 * seeds the server with a user, two of that user's documents, a banner and a document owned by
 * someone else, and then launches the app signed in as that user. Each test drives the screen
 * through Taps and advances the app with host.run. It then checks three places: the server's
 * record through DocRoutes.docOf, the device database through DaoManager, and the fragment's docs
 * list.
 */
package cn.cytara.word.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.DocRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.config.UserConfig;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MyWebBrowseActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * On the home screen's cloud tab: the list with banners, rename, delete to the
 * trash; and an expired session answered with 60009 is renewed.
 */
public class MyCloudDocFragmentTest extends AppTestBase {

    /**
     * These three fields are set only by launchWithDocs, so each test calls it before anything
     * that reads them; cloud() in particular dereferences host.
     */
    JsonObject user;
    DocRoutes docs;
    Host host;

    /**
     * Everything is put on the server before launchAs, so the first list load already sees it. The
     * third document belongs to a second user and acts as the one that must stay out of this
     * user's list.
     */
    Host launchWithDocs() {
        user = server.newUser("云端用户", 3);
        docs = DocRoutes.of(server);
        docs.addBanner(6, 9, 0, server.baseUrl + "static/activity.html");
        docs.create(user, "key-word", "周报", 1, 1);
        docs.create(user, "key-sheet", "预算表", 4, 1);
        docs.create(server.newUser("别人", 3), "key-other", "别人的文档", 1, 1);
        host = launchAs(user);
        return host;
    }

    /**
     * This cast holds only while MainActivity is the front screen; after navigating away, hold on
     * to the activity instead, as the trash test does.
     */
    MyCloudDocFragment cloud() {
        return ((MainActivity) host.front()).docFragment.cloudFragment;
    }

    @Test
    public void cloudListShowsTheUsersDocsAndBannersAndStoresThem() {
        launchWithDocs();
        // The count is two, not three, because the other user's document is left out. 预算表 comes
        // first even though it was created second.
        assertEquals(2, cloud().docs.size());
        assertEquals("预算表", cloud().docs.get(0).getName());
        assertNotNull(Taps.find(host.front(), "周报"));
        assertNull(Taps.find(host.front(), "别人的文档"));
        // The list load also writes the documents into the device database: the stored record's
        // cloudId equals the server id for the same key.
        NorsavioDoc stored = DaoManager.getInstance(app).getDocByKey("key-word");
        assertEquals(docs.docOf(user.get("unionid").getAsString(), "key-word").get("id").getAsLong(), (long) stored.getCloudId());

        assertEquals(2, cloud().adapter.getBanners().size());
        // A long click on banner position 1 opens the banner's link. host.started records started
        // intents, so its last entry is the MyWebBrowseActivity request carrying the URL as the
        // "url" extra.
        cloud().onItemLongClick(host.front().findViewById(R.id.bannerExercises), 1);
        host.run(500);
        assertEquals(MyWebBrowseActivity.class.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
        assertEquals(server.baseUrl + "static/activity.html", host.started.get(host.started.size() - 1).getStringExtra("url"));
    }

    @Test
    public void renameGoesToTheServerThenToTheList() {
        launchWithDocs();
        rename("周报", "月报");

        // The rename is checked in order: on the server, then in the device record, then at the
        // head of the fragment list.
        assertEquals("月报", docs.docOf(user.get("unionid").getAsString(), "key-word").get("name").getAsString());
        assertEquals("月报", DaoManager.getInstance(app).getDocByKey("key-word").getName());
        assertEquals("月报", cloud().docs.get(0).getName());
    }

    @Test
    public void aDocNotYetOnTheServerJoinsTheListUnsynced() {
        DaoManager.getInstance(app).switchCurrentUser(""); // nobody signed in on this device yet
        // This value is in epoch seconds, not milliseconds: 3600 is subtracted from the current
        // second, so both timestamps are one hour old.
        long anHourAgo = System.currentTimeMillis() / 1000 - 3600;
        // The draft is inserted with a null cloud id and before launch, so the first list build
        // must merge it with the two documents from the server.
        DaoManager.getInstance(app).insertDocWithInfo("key-draft", "草稿", 1, null, 0, 0, 0, 0, 1L, null, anHourAgo, anHourAgo, false, null, null, null);
        launchWithDocs();

        // The three entries are the two server documents plus the draft, which is last at index 2,
        // has id 0 and is marked unsynced.
        assertEquals(3, cloud().docs.size());
        DocBean draft = cloud().docs.get(2);
        assertEquals("草稿", draft.getName());
        assertEquals(0, draft.getId());
        assertFalse(draft.isSync());
    }

    /**
     * This helper opens the row's more menu, picks rename, types the name and confirms. The 1500
     * ms run gives the request and the list refresh time to finish. The row named from must be on
     * the front screen.
     */
    void rename(String from, String to) {
        Taps.tapInRow(host.front(), from, R.id.ibtnMore);
        Taps.tap(host.front(), "重命名");
        Taps.field(host.front()).setText(to);
        Taps.tap(host.front(), "确定");
        host.run(1500);
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheNextTryWorks() {
        launchWithDocs();
        String oldToken = user.get("token").getAsString();
        // An expireTime of 0 on the server's user object makes the session stale. The first rename
        // is expected to fail with a toast, while the app calls the session check and adopts the
        // new token held in that same user object.
        user.addProperty("expireTime", 0L);
        rename("周报", "月报");

        assertEquals("保存失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.contains("GET cloud/v1/verify/user/session"));
        assertNotEquals(oldToken, UserConfig.currentUser.getToken());
        assertEquals(user.get("token").getAsString(), UserConfig.currentUser.getToken());

        // The retry runs with the renewed token and succeeds, so a single failure followed by a
        // renewal is the expected path.
        rename("周报", "月报");
        assertEquals("月报", docs.docOf(user.get("unionid").getAsString(), "key-word").get("name").getAsString());
    }

    @Test
    public void blankNameIsRefusedWithoutARequest() {
        launchWithDocs();
        // The request count is recorded here so the later check looks only at requests made after
        // this point.
        int before = server.requests.size();
        Taps.tapInRow(host.front(), "周报", R.id.ibtnMore);
        Taps.tap(host.front(), "重命名");
        // A name made only of spaces counts as blank.
        Taps.field(host.front()).setText("   ");
        Taps.tap(host.front(), "确定");
        host.run(500);

        assertEquals("请输入文档名称", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.subList(before, server.requests.size()).stream().noneMatch(r -> r.contains("doc/update")));
        assertEquals("周报", docs.docOf(user.get("unionid").getAsString(), "key-word").get("name").getAsString());
    }

    @Test
    public void deleteMovesTheDocToTheTrash() {
        launchWithDocs();
        // 删除 is tapped twice: once in the more menu and once on the confirmation dialog's button.
        Taps.tapInRow(host.front(), "周报", R.id.ibtnMore);
        Taps.tap(host.front(), "删除");
        Taps.tap(host.front(), "删除");
        host.run(1000);

        // A folderId of 0, both on the server and on the device, is what this test treats as being
        // in the trash; the list drops to the one remaining document.
        assertEquals(0, docs.docOf(user.get("unionid").getAsString(), "key-word").get("folderId").getAsLong());
        assertEquals(0L, (long) DaoManager.getInstance(app).getDocByKey("key-word").getFolderId());
        assertEquals(1, cloud().docs.size());
        assertNull(Taps.find(host.front(), "周报"));
    }

    @Test
    public void trashRestoresOneDocAndDeletesAnotherForGood() {
        launchWithDocs();
        // This document is created with 0 where the others get 1, and the test later finds it in
        // the trash alongside the deleted 周报.
        docs.create(user, "key-old", "旧稿", 1, 0);
        // The activity is held here because host.front() changes once the trash screen opens, but
        // the cloud list is checked at the end.
        MainActivity main = (MainActivity) host.front();
        Taps.tapInRow(main, "周报", R.id.ibtnMore);
        Taps.tap(main, "删除");
        Taps.tap(main, "删除");
        host.run(1000);
        Taps.tap(main, "文件夹");
        host.run(1000);
        Taps.tap(main, "回收站");
        host.run(1500);

        // Restore is tapped twice, menu then confirm; the delete that follows on 旧稿 is permanent.
        Taps.tapInRow(host.front(), "周报", R.id.ibtnMore);
        Taps.tap(host.front(), "恢复");
        Taps.tap(host.front(), "恢复");
        host.run(1000);
        Taps.tapInRow(host.front(), "旧稿", R.id.ibtnMore);
        Taps.tap(host.front(), "删除");
        Taps.tap(host.front(), "删除");
        host.run(1000);

        String unionid = user.get("unionid").getAsString();
        // The restored document is back at folderId 1. The permanently deleted one is gone from
        // the server, while its device record stays with folderId -1.
        assertEquals(1, docs.docOf(unionid, "key-word").get("folderId").getAsLong());
        assertNull(docs.docOf(unionid, "key-old"));
        assertEquals(-1L, (long) DaoManager.getInstance(app).getDocByKey("key-old").getFolderId());
        assertNull(Taps.find(host.front(), "周报"));
        // 周报 has left the trash screen but has reappeared in the main screen's cloud list.
        assertTrue(main.docFragment.cloudFragment.docs.stream().anyMatch(d -> d.getName().equals("周报")));
    }
}
