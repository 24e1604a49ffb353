/*
 * Drives the template screens end to end through a Host that runs the app from its launcher, with
 * the test's server supplying users, templates, use counts, collects and orders. The create, tap,
 * back and waitFor helpers each return whatever activity is in front afterwards, so every test
 * chains screens by casting that result. All of these helpers share the host field, which create
 * sets. Assertions check both what the screens show and what the server recorded: requests, use
 * counts, collect numbers and orders. VIP users get their plan and end time through vipUser, and
 * use limits come from pre-filling the server's per-user counters.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.TemplateBean;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.Taps;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Browse, search and open templates, and use one within the VIP quota or buy it,
 * from the launcher against the stand-in server; then the quota, collect and missing-template rules.
 */
public class TemplateTest extends AppTestBase {
    /**
     * One day in seconds, because VIP end times are epoch seconds rather than milliseconds.
     */
    static final long DAY = 86400;
    /**
     * Set by create; every helper below reads it, so a test must call create (or openSearch)
     * before using them.
     */
    Host host;

    /** A user with an active VIP of the plan that ends this many seconds from now. */
    JsonObject vipUser(int plan, long seconds) {
        JsonObject user = server.newUser("模板用户", 3);
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", plan);
        // Converts the current time to epoch seconds before adding the offset. For example, 30 *
        // DAY is 2,592,000 seconds, which makes a VIP that is still active for a month.
        vip.addProperty("endTime", System.currentTimeMillis() / 1000 + seconds);
        user.getAsJsonArray("vips").add(vip);
        return user;
    }

    /** Launcher → main screen → the create menu's entry. */
    Activity create(JsonObject user, int entry) {
        host = launchAs(user);
        host.front().findViewById(R.id.fabCreate).performClick();
        host.run(300);
        // The menu entry is looked up from the window's decor view, not from the activity's
        // content view.
        host.front().getWindow().getDecorView().findViewById(entry).performClick();
        host.run(2000);
        return host.front();
    }

    /** Runs the app until an activity of this class is in front (downloads take real time). */
    <T extends Activity> T waitFor(Class<T> cls) {
        // Polls at most 100 times at 200 ms each, which is up to 20 seconds of app time; if the
        // class never comes to the front, the cast below throws.
        for (int i = 0; i < 100 && !cls.isInstance(host.front()); i++) {
            host.run(200);
        }
        return cls.cast(host.front());
    }

    /** Leaves the front screen, as the back key does. */
    Activity back() {
        // Finishing the activity directly stands in for the back key, and then the app runs for
        // 300 ms so that the screen underneath resumes.
        host.front().finish();
        host.run(300);
        return host.front();
    }

    /** Create menu → new Word doc → the template search screen. */
    SearchTempActivity openSearch() {
        create(server.newUser("模板用户", 3), R.id.llCreateDocx);
        // Tapping the search entry must bring SearchTempActivity to the front; otherwise the cast
        // fails.
        return (SearchTempActivity) tap(R.id.tvTemplateSearch, 1000);
    }

    /** Taps a view and runs the app for a while. */
    Activity tap(View view, long millis) {
        view.performClick();
        host.run(millis);
        return host.front();
    }

    Activity tap(int id, long millis) {
        return tap(host.front().findViewById(id), millis);
    }

    /** Taps the view showing this text (or its clickable row) and runs the app for a while. */
    Activity tap(String text, long millis) {
        // Taps finds the view by its text, or that view's clickable row, so the text must be on
        // screen in the front activity.
        Taps.tap(host.front(), text);
        host.run(millis);
        return host.front();
    }

    static String shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<Integer> ids(List<TemplateBean> templates) {
        return templates.stream().map(TemplateBean::getId).collect(Collectors.toList());
    }

    /** Presses Enter in a text field, as the keyboard does. */
    static void enter(EditText input) {
        // Sends both a down and an up event, so the field sees a complete key press.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    boolean requested(String path) {
        // The server records each request as "GET " plus its path, so this checks for an exact
        // path match.
        return server.requests.contains("GET " + path);
    }

    @Test
    public void wordTemplateFromCreateDocOpensItsDownloadedFile() throws Exception {
        JsonObject user = vipUser(1, 30 * DAY);
        Activity createDoc = create(user, R.id.llCreateDocx);
        assertEquals("会议通知", shown(createDoc, R.id.tvLeftName));

        tap("简约个人简历", 2000);
        assertEquals("简约个人简历", shown(host.front(), R.id.tvTemplateTitle));
        // Runs for 0 ms here, because waitFor then polls for the download to finish.
        tap(R.id.tvUseApply, 0);
        KdocHandleActivity handle = waitFor(KdocHandleActivity.class);
        assertEquals("简约个人简历", shown(handle, R.id.tvDocName));
        // The saved file keeps the template title and uses the upper-case extension.
        assertTrue(handle.filePath.endsWith("/简约个人简历.DOCX"));
        // A DOCX file is a ZIP container, so its first two bytes must be "PK".
        assertEquals("PK", new String(Files.readAllBytes(new File(handle.filePath).toPath()), 0, 2));
        // The server counted exactly one use of this template under the user's key.
        assertEquals(1, (int) server.templates.uses.get(server.templates.usesKey(user, 7)));
    }

    @Test
    public void sheetTemplateOpensInTheSheetEditor() throws Exception {
        create(vipUser(1, 30 * DAY), R.id.llCreateXlsx);
        tap("月度财务报表", 2000);
        assertEquals("月度财务报表", shown(host.front(), R.id.tvTemplateTitle));
        tap(R.id.tvUseApply, 0);
        TableEditActivity editor = waitFor(TableEditActivity.class);
        // Finds the stored document through the docId extra; the default of 0 applies only when
        // the extra is missing.
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(editor.getIntent().getLongExtra("docId", 0));
        assertEquals(4, doc.getType());
        // The file path is built from the document folder for type 4, then the document key, then
        // the title with an upper-case .XLS extension.
        File file = new File(DocUtils.getDocPath(app, 4) + doc.getKey() + "/月度财务报表.XLS");
        assertTrue(editor.getIntent().getBooleanExtra("isImport", false));
        // Reads the first four bytes as a big-endian int and compares them with the expected file
        // signature.
        assertEquals(0xD0CF11E0, java.nio.ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 0, 4).getInt());
    }

    @Test
    public void browseTemplatesByCategorySubCategoryAndOrder() {
        SearchTempListsActivity lists = (SearchTempListsActivity) create(server.newUser("模板用户", 3), R.id.llTemplateCreate);
        // In the default order the ids come back as 4, 1, 2, 3.
        assertEquals(List.of(4, 1, 2, 3), ids(lists.templates));
        // Four results fit on one page, so the list marks that there is no more data.
        assertTrue("a short page is the last", lists.adapter.getNoMoreData());

        tap(R.id.rlOrder, 300);
        // The second order option relabels the header and reorders the same four templates.
        tap(lists.orderFitter.itemViews.get(1), 1000);
        assertEquals("热门", shown(lists, R.id.tvOrder));
        assertEquals(List.of(2, 4, 1, 3), ids(lists.templates));

        tap(R.id.rlCategory, 300);
        // Picking the third category replaces the list with that category's templates.
        tap(lists.categoryFitter.itemViews.get(2), 1000);
        assertEquals("表格", shown(lists, R.id.tvCategory));
        assertEquals(List.of(9, 11), ids(lists.templates));

        tap(R.id.rlCategoryItem, 300);
        // The first sub-category narrows the list to one template, id 11.
        tap(lists.categoryItemFitter.itemViews.get(0), 1000);
        assertEquals("财务报表", shown(lists, R.id.tvCategoryItem));
        assertEquals(List.of(11), ids(lists.templates));
    }

    @Test
    public void searchTemplatesByKeywordWithHistoryAndCategoryTags() {
        SearchTempActivity search = openSearch();
        EditText input = search.findViewById(R.id.etSearch);
        input.setText("租赁");
        enter(input);
        host.run(1000);
        SearchTempListsActivity lists = (SearchTempListsActivity) host.front();
        assertEquals(List.of(3), ids(lists.templates));

        // Returning from the results shows the history that the search just saved, and tapping the
        // history entry repeats the search.
        back();
        assertEquals(View.VISIBLE, search.historyLayout.getVisibility());
        lists = (SearchTempListsActivity) tap("租赁", 1000);
        assertEquals(List.of(3), ids(lists.templates));

        back();
        // A category tag opens the list already filtered to that sub-category.
        lists = (SearchTempListsActivity) tap("课程表", 1000);
        assertEquals("课程表", shown(lists, R.id.tvCategoryItem));
        assertEquals(List.of(9), ids(lists.templates));

        back();
        // Clearing the history only takes effect after the confirm dialog's button is tapped.
        tap(R.id.ibtnClearHistory, 300);
        tap("确定", 300);
        assertEquals(View.GONE, search.historyLayout.getVisibility());
    }

    @Test
    public void emptySearchIsRefused() {
        SearchTempActivity search = openSearch();
        // Presses Enter with the field still empty.
        enter(search.findViewById(R.id.etSearch));
        host.run(300);
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        // The refused search stays on this screen and saves no history.
        assertEquals(search, host.front());
        assertEquals(View.GONE, search.historyLayout.getVisibility());
    }

    @Test
    public void detailsShowPagesRecommendationsAndCollect() {
        create(server.newUser("模板用户", 3), R.id.llTemplateCreate);
        TempDetailsActivity details = (TempDetailsActivity) tap("简约个人简历", 2000);
        assertEquals("简约个人简历", shown(details, R.id.tvTemplateTitle));
        // The page counter starts at the first of two preview pages.
        assertEquals("1/2", shown(details, R.id.tvPageSlide));
        assertEquals("会员免费", shown(details, R.id.tvTemplatePrice));
        assertEquals(View.VISIBLE, details.recommendsLayout.getVisibility());
        assertEquals("双页求职简历", shown(details, R.id.tvTopName));

        tap(R.id.tvCollect, 1000);
        assertEquals("已收藏", shown(details, R.id.tvCollect));
        // The server's collect count goes up on collect and back down after the confirmed
        // uncollect.
        assertEquals(1, server.templates.templates.get(1).get("colNum").getAsInt());
        tap(R.id.tvCollect, 300);
        tap("确定", 1000);
        assertEquals("收藏", shown(details, R.id.tvCollect));
        assertEquals(0, server.templates.templates.get(1).get("colNum").getAsInt());

        tap(R.id.tvCustomer, 300);
        // The customer screen is only checked as the last intent started.
        assertEquals(CustomerOnlineActivity.class.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
        back();
        TempDetailsActivity other = (TempDetailsActivity) tap("双页求职简历", 2000);
        assertEquals("双页求职简历", shown(other, R.id.tvTemplateTitle));
        assertEquals("¥5", shown(other, R.id.tvTemplatePrice));
        // three recommendations: the third has a column of its own
        other.recommendsRecycler.scrollToPosition(1);
        host.run(300);
        assertTrue(Taps.find(other, "房屋租赁合同") != null);
    }

    @Test
    public void onlyATemplateWithAVideoShowsPlayAndPlaysIt() {
        // Registers the video URL with Robolectric's media player, with a 1000 ms duration and no
        // preparation delay, so that playback can start.
        String video = server.baseUrl + "template/video/10.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SearchTempListsActivity lists = (SearchTempListsActivity) create(server.newUser("模板用户", 3), R.id.llTemplateCreate);
        TempDetailsActivity details = (TempDetailsActivity) tap("房屋租赁合同", 2000);
        assertEquals(View.VISIBLE, details.coverContainer.getVisibility());
        // A template without a video shows its cover but no play button.
        assertFalse(details.playImage.isShown());
        back();
        tap(R.id.rlCategory, 300);
        // Switches to the first category to reach the template that has a video.
        tap(lists.categoryFitter.itemViews.get(0), 1000);
        TempDetailsActivity withVideo = (TempDetailsActivity) tap("语文教学课件", 2000);
        tap(withVideo.playImage, 500);
        assertEquals(View.VISIBLE, withVideo.videoPlayer.getVisibility());
        assertEquals("playing, so the poster is gone", View.GONE, withVideo.videoPlayer.posterImageView.getVisibility());
    }

    @Test
    public void boughtTemplateStaysUnpaidUntilPaidThenDownloads() {
        create(server.newUser("模板用户", 3), R.id.llCreateDocx);
        TempDetailsActivity details = (TempDetailsActivity) tap("会议通知", 2000);
        assertEquals("¥3.5", shown(details, R.id.tvTemplatePrice));
        tap(R.id.tvUseApply, 1000);
        // Using a paid template opens the VIP tips; its button leads to the order screen.
        MyOrderPayActivity order = (MyOrderPayActivity) tap(details.vipTipsView.findViewById(R.id.btnBuyOrUse), 2000);
        assertEquals("会议通知", shown(order, R.id.tvOrderTitle));
        assertEquals("¥3.5", shown(order, R.id.tvPrice));

        // The first pass leaves the order unpaid and the second marks it paid, so the same order
        // number is checked once each way.
        for (boolean paid : new boolean[]{false, true}) {
            Activity web = tap(R.id.btnPay, 1000);
            // The pay page URL carries this order's number.
            assertTrue(web.getIntent().getStringExtra("url").startsWith(server.baseUrl + "pay/h5/ali?no=" + order.orderNo));
            if (paid) {
                server.pay.markPaid(order.orderNo);
            }
            back();
            // Confirming completion makes the app check the order; only the pass that marked it
            // paid gets the success toast.
            tap("支付已完成", 1000);
            assertEquals(paid ? "支付成功" : "未支付，请重新支付！", ShadowToast.getTextOfLatestToast());
        }
        // After a successful payment the app returns to the details screen, where using the
        // template now downloads it.
        assertEquals(details, host.front());
        tap(R.id.tvUseApply, 0);
        KdocHandleActivity handle = waitFor(KdocHandleActivity.class);
        assertEquals("会议通知", shown(handle, R.id.tvDocName));
    }

    @Test
    public void vipUsesOfTheDayRunOut() {
        JsonObject user = vipUser(1, 30 * DAY);
        // Sets the day's use count to 3 before launch, which the app reports as all of today's
        // uses being spent.
        server.templates.uses.put(server.templates.usesKey(user, 7), 3);
        create(user, R.id.llCreateDocx);
        TempDetailsActivity details = (TempDetailsActivity) tap("简约个人简历", 2000);
        tap(R.id.tvUseApply, 1000);
        assertEquals("今日3次已使用完毕", shown(details.vipTipsView, R.id.tvVipDesc));
        // When the uses have run out, no download address is requested.
        assertFalse(requested("api/v1/auth/template/down/addr"));
    }

    @Test
    public void endingVipIsRemindedThenTheTemplateIsUsed() {
        // The VIP ends 60 seconds short of three days, which the page shows as 2 days, so a part
        // day is not counted.
        create(vipUser(1, 3 * DAY - 60), R.id.llCreateDocx);
        TempDetailsActivity details = (TempDetailsActivity) tap("简约个人简历", 2000);
        tap(R.id.tvUseApply, 1000);
        assertEquals("您的会员将于2天后到期", shown(details.vipTipsView, R.id.tvVipDesc));
        tap(details.vipTipsView.findViewById(R.id.btnBuyOrUse), 0);
        KdocHandleActivity handle = waitFor(KdocHandleActivity.class);
        assertEquals("简约个人简历", shown(handle, R.id.tvDocName));
    }

    @Test
    public void lifetimeVipOverItsUsesIsToldToWait() {
        // Plan 3 with an end time 10,980 days away; at 20 uses the app answers with the
        // too-frequent toast instead of a download.
        JsonObject user = vipUser(3, 948672000L);
        server.templates.uses.put(server.templates.usesKey(user, 7), 20);
        create(user, R.id.llCreateDocx);
        tap("简约个人简历", 2000);
        tap(R.id.tvUseApply, 1000);
        assertEquals("您的操作过于频繁，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberOnlyTemplateIsNotSold() {
        create(server.newUser("模板用户", 3), R.id.llCreateDocx);
        TempDetailsActivity details = (TempDetailsActivity) tap("简约个人简历", 2000);
        tap(R.id.tvUseApply, 1000);
        tap(details.vipTipsView.findViewById(R.id.btnBuyOrUse), 1000);
        assertEquals("此模板会员用户独享使用", shown(details.memberTipsView, R.id.tvVipDesc));
        // A non-member is refused before any order is created.
        assertFalse(requested("api/v1/verify/order/create"));
        assertTrue(server.pay.orders.isEmpty());
    }

    @Test
    public void collectAnswersOfAnotherSessionAreTakenOver() {
        JsonObject user = server.newUser("模板用户", 3);
        create(user, R.id.llCreateDocx);
        TempDetailsActivity details = (TempDetailsActivity) tap("简约个人简历", 2000);
        // Adds the collect on the server behind the app's back; the app then treats the server's
        // already-collected answer as a successful collect.
        server.templates.collects.get(user.get("unionid").getAsString()).add(1);
        tap(R.id.tvCollect, 1000);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", shown(details, R.id.tvCollect));

        // Likewise, removing it first makes the uncollect meet a not-collected answer, and the
        // button still returns to its uncollected label.
        server.templates.collects.get(user.get("unionid").getAsString()).remove(1);
        tap(R.id.tvCollect, 300);
        tap("确定", 1000);
        assertEquals("未收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", shown(details, R.id.tvCollect));
    }

    @Test
    public void removedTemplateClosesItsDetails() {
        create(server.newUser("模板用户", 3), R.id.llCreateDocx);
        // Removes the server entry at 1, so the details request finds no product.
        server.templates.templates.remove(1);
        Activity front = tap("简约个人简历", 2000);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(TempDetailsActivity.class.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
        // The details screen was started but closes itself, leaving the create screen in front.
        assertTrue(front instanceof CreateDocActivity);
    }
}
