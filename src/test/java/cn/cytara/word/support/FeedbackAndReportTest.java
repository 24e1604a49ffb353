/*
 * Checks the feedback form and the report form, from the "my" tab through validation to what the
 * backend routes recorded. SupportRoutes.of(server) exposes the feedbacks and reports the server
 * received. StorageRoutes holds the uploaded report pictures. pickPicture fills one picture slot
 * on the report screen: it opens the slot, checks that the picker was requested, writes a small
 * file into the cache directory and feeds it to the screen's result listener. Its copied flag
 * decides whether that file counts as the picker's compressed copy or as the gallery's own file.
 * That choice decides whether clearing the slot deletes the file.
 */
package cn.cytara.word.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.StorageRoutes;
import backend.SupportRoutes;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.activity.FeedbackActivity;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MyReportActivity;

import com.google.gson.JsonObject;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Feedback to the server, and a report with pictures to the storage and the report host. */
public class FeedbackAndReportTest extends SupportTestBase {

    /**
     * The lists here are what the server recorded, so an empty list shows that the form sent
     * nothing.
     */
    SupportRoutes support() {
        return SupportRoutes.of(server);
    }

    @Test
    public void feedbackReachesTheServerAndClosesTheForm() {
        JsonObject user = server.newUser("反馈用户", 3);
        Host host = openMyTab(user);
        tapMy(host, R.id.tvFeedback);
        assertEquals(FeedbackActivity.class, front(host));
        type(host, R.id.etContact, "13800000001");
        type(host, R.id.etDesc, "导出的PDF缺少页眉");
        tap(host, R.id.btnSumbit);

        // The feedback is sent with its fields named unionid, contactUs and description. The field
        // names differ from the form's view ids.
        assertEquals(1, support().feedbacks.size());
        JsonObject feedback = support().feedbacks.get(0);
        assertEquals(user.get("unionid").getAsString(), feedback.get("unionid").getAsString());
        assertEquals("13800000001", feedback.get("contactUs").getAsString());
        assertEquals("导出的PDF缺少页眉", feedback.get("description").getAsString());
        assertEquals("感谢您的反馈", toast());
        // After a send, the form closes and the main screen is in front again.
        assertEquals(MainActivity.class, front(host));
    }

    @Test
    public void feedbackFormIsCheckedBeforeAnythingIsSent() {
        // The checks run in order: an empty phone, then a phone in the wrong format ("1380000" has
        // seven digits), then an empty description. Each check stops the submit before anything is
        // posted.
        Host host = openMyTab(server.newUser("反馈用户", 3));
        tapMy(host, R.id.tvFeedback);
        tap(host, R.id.btnSumbit);
        assertEquals("请输入手机号", toast());
        type(host, R.id.etContact, "1380000");
        tap(host, R.id.btnSumbit);
        assertEquals("手机号格式错误", toast());
        type(host, R.id.etContact, "13800000001");
        tap(host, R.id.btnSumbit);
        assertEquals("请输入反馈内容", toast());
        assertTrue(support().feedbacks.isEmpty());
        assertEquals(FeedbackActivity.class, front(host));
    }

    @Test
    public void feedbackNeedsALogin() {
        // A null user means nobody is logged in. Here the feedback row offers a login instead of
        // the form.
        Host host = openMyTab(null);
        tapMy(host, R.id.tvFeedback);
        tapText(host, "去登录");
        // This scans every intent the host recorded, to make sure the feedback screen was never
        // started, not even briefly.
        assertFalse(host.started.stream().anyMatch(i -> i.getComponent().getClassName().equals(FeedbackActivity.class.getName())));
    }

    /** Picks a picture as the picker screen would hand it back (compressed into the app's files). */
    void pickPicture(Host host, String name) throws Exception {
        pickPicture(host, name, true);
    }

    /** A picture the picker did not copy (a GIF is not compressed) comes as the gallery's own file. */
    void pickPicture(Host host, String name, boolean copied) throws Exception {
        // The add button is tapped while it is visible. Once it is hidden, the upload slot opens
        // the picker instead.
        View add = host.front().findViewById(R.id.rlAddPicture);
        (add.getVisibility() == View.VISIBLE ? add : host.front().findViewById(R.id.rlUploadPicture)).performClick();
        takePickerRequest();
        File photo = new File(app.getCacheDir(), name);
        // Seven bytes are written (a PNG-like header plus three bytes); the report test later
        // checks that the stored object is exactly 7 bytes.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        // When copied, the gallery keeps a content Uri and the file is the compress path. When not
        // copied, the file is the path itself, with no compress path.
        media.setPath(copied ? "content://media/external/images/media/1" : photo.getPath());
        if (copied) media.setCompressPath(photo.getPath());
        ((MyReportActivity) host.front()).resultListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        // This gives the screen time to show the picked picture before the next step.
        host.run(700);
    }

    @Test
    public void reportWithAPictureGoesToStorageAndTheReportHost() throws Exception {
        Host host = openMyTab(server.newUser("举报用户", 3));
        tapMy(host, R.id.tvReport);
        assertEquals(MyReportActivity.class, front(host));
        type(host, R.id.etReportDesc, "模板中含有侵权图片");
        type(host, R.id.etContact, "张三");
        type(host, R.id.etContactNo, "010-12345678");
        pickPicture(host, "evidence.png");
        tap(host, R.id.btnSumbit);
        // The wait covers uploading the picture and then posting the report.
        host.run(2000);

        assertEquals(1, support().reports.size());
        JsonObject report = support().reports.get(0);
        assertEquals("模板中含有侵权图片", report.get("desc").getAsString());
        assertEquals("张三", report.get("contact").getAsString());
        assertEquals("010-12345678", report.get("mobile").getAsString());
        String url = report.getAsJsonArray("imgUrls").get(0).getAsString();
        // The object key is the picture URL minus the server's "obs/report/" prefix. It runs from
        // the package name to the file name.
        String key = url.substring((server.baseUrl + "obs/report/").length());
        assertTrue(key, key.startsWith(app.getPackageName() + "/") && key.endsWith("/evidence.png"));
        assertEquals(7, server.storage.get(StorageRoutes.aliyunBucket("report"), key).length);
        assertEquals("提交成功", toast());
        assertEquals(MainActivity.class, front(host));
    }

    @Test
    public void reportFormIsCheckedBeforeAnythingIsSent() {
        // Unlike feedback, a report can be made without a login.
        Host host = openMyTab(null);
        tapMy(host, R.id.tvReport);
        tap(host, R.id.btnSumbit);
        assertEquals("请输入举报内容", toast());
        type(host, R.id.etReportDesc, "内容违规");
        type(host, R.id.etContact, "张三");
        // Here "12345" fails the contact-number check that follows the description check.
        type(host, R.id.etContactNo, "12345");
        tap(host, R.id.btnSumbit);
        assertEquals("联系号码格式错误", toast());
        assertTrue(support().reports.isEmpty());
        assertEquals(MyReportActivity.class, front(host));
    }

    @Test
    public void reportTakesThreePicturesAtMostAndAClearedOneLeavesItsSlot() throws Exception {
        Host host = openMyTab(null);
        tapMy(host, R.id.tvReport);
        MyReportActivity report = (MyReportActivity) host.front();
        pickPicture(host, "one.png");
        pickPicture(host, "two.png");
        pickPicture(host, "three.png");
        // After three pictures, the add area is hidden and the third slot is shown.
        assertEquals(View.GONE, report.uploadPictureLayout.getVisibility());
        assertEquals(View.VISIBLE, report.uploadImgThreeLayout.getVisibility());

        // Clearing the first picture shifts the others forward, deletes its copied file, frees the
        // third slot and brings the add area back.
        report.uploadImgOneClear.performClick();
        assertEquals(Arrays.asList(new File(app.getCacheDir(), "two.png").getPath(), new File(app.getCacheDir(), "three.png").getPath()),
                report.selectedImagePaths);
        assertFalse(new File(app.getCacheDir(), "one.png").exists());
        assertEquals(View.GONE, report.uploadImgThreeLayout.getVisibility());
        assertEquals(View.VISIBLE, report.uploadPictureLayout.getVisibility());
    }

    @Test
    public void aClearedPictureThatWasNotCopiedStaysOnTheDevice() throws Exception {
        Host host = openMyTab(null);
        tapMy(host, R.id.tvReport);
        MyReportActivity report = (MyReportActivity) host.front();
        // The GIF comes as the gallery's own file, so clearing its slot must leave that file on
        // disk.
        pickPicture(host, "animation.gif", false);

        report.uploadImgOneClear.performClick();
        assertTrue(report.selectedImagePaths.isEmpty());
        assertTrue(new File(app.getCacheDir(), "animation.gif").exists());
    }
}
