/*
 * Exercises the personal centre. openPersonal makes a fresh non-VIP user, starts the app signed in
 * as that user and opens the screen, storing user and host in fields the tests then use. Each test
 * taps a row and checks both the screen and the server's objects, which the app's requests change
 * in place: nickname and mobile, feedback, theme colour and the agreement page, signing out, and
 * deleting the account. editText finds an input field by walking a view tree.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytara.word.Host;
import cn.cytara.word.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.BindingActivity;
import org.privevio.activity.FeedbackActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.LoginActivity;
import org.privevio.activity.PersonalActivity;
import org.privevio.activity.PersonalInfoActivity;
import org.privevio.activity.ThemeActivity;
import org.privevio.activity.WebPreviewActivity;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre opened from home's action bar: account (nickname, mobile),
 * theme, feedback, agreements, quitting and deleting the account.
 */
public class NotesPersonalTest extends NotesTestBase {
    JsonObject user;
    Host host;

    /**
     * Must be called first in each test, since it fills user and host.
     */
    PersonalActivity openPersonal() {
        user = server.notes.newUser("笔记用户", 0);
        host = startNotes(user);
        ((HomeActivity) host.front()).onPersonal();
        return front(host, PersonalActivity.class);
    }

    /**
     * Depth-first search for the first visible EditText under view; hidden fields are skipped, and
     * null comes back if none is found.
     */
    static EditText editText(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nicknameAndMobileAreChanged() {
        openPersonal().findViewById(R.id.rlAccount).performClick();
        PersonalInfoActivity info = front(host, PersonalInfoActivity.class);
        info.findViewById(R.id.rlNickName).performClick();
        host.run(300);
        // The nickname field has no id to look up, so it is found by searching the activity's
        // decor view.
        EditText name = editText(info.getWindow().getDecorView());
        name.setText("新名字");
        clickText(host, "确定");
        host.run(1000);
        assertEquals("新名字", user.get("nickname").getAsString());
        assertEquals("新名字", ((TextView) info.findViewById(R.id.tvName)).getText().toString());

        info.findViewById(R.id.rlMobile).performClick();
        BindingActivity binding = front(host, BindingActivity.class);
        EditText mobile = binding.findViewById(R.id.etContent);
        // Seven digits fail the format check and only raise a toast; the eleven-digit number then
        // passes.
        mobile.setText("1380013");
        binding.findViewById(R.id.btnBinding).performClick();
        assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
        mobile.setText("13800138000");
        binding.findViewById(R.id.btnBinding).performClick();
        host.run(1000);
        // The server keeps the mobile under user_binding, and the info screen, back in front,
        // shows it too.
        assertEquals("13800138000", user.getAsJsonObject("user_binding").get("mobile").getAsString());
        assertEquals("13800138000", ((TextView) front(host, PersonalInfoActivity.class).findViewById(R.id.tvMobile)).getText().toString());
    }

    @Test
    public void feedbackIsSent() {
        openPersonal().findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity feedback = front(host, FeedbackActivity.class);
        // The description field is hidden here, so only contact and content are filled.
        assertEquals(View.GONE, feedback.findViewById(R.id.etDesc).getVisibility());
        ((EditText) feedback.findViewById(R.id.etContact)).setText("QQ 10001");
        ((EditText) feedback.findViewById(R.id.etContent)).setText("希望能按标签排序");
        feedback.findViewById(R.id.btnSubmit).performClick();
        host.run(1000);
        assertTrue(feedback.isFinishing());
        // The content field's text reaches the server as description.
        assertEquals("希望能按标签排序", server.notes.account.feedbacks.get(0).get("description").getAsString());
    }

    @Test
    public void themeIsChosenAndAgreementShown() {
        PersonalActivity personal = openPersonal();
        personal.findViewById(R.id.tvTheme).performClick();
        ThemeActivity theme = front(host, ThemeActivity.class);
        // Position 2 in the theme list is the colour stored as R.color.colorPick.
        theme.onItemClick(null, null, 2, 0);
        assertEquals(R.color.colorPick, SharedUtils.getThemeColor(app));

        // The theme screen is closed so the personal centre is in front again before the agreement
        // row is tapped.
        theme.finish();
        host.run(500);
        personal.findViewById(R.id.tvAgreement).performClick();
        WebPreviewActivity page = front(host, WebPreviewActivity.class);
        WebView web = page.findViewById(R.id.webPreview);
        // Only the page path is checked, so the rest of the URL may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pages/userProtocol/userProtocol"));
    }

    @Test
    public void quittingEndsTheSession() {
        openPersonal().findViewById(R.id.tvQuit).performClick();
        clickText(host, "确定");
        host.run(1000);
        assertNull(UserContants.userBean);
        // Quitting clears the session on the device and blanks the token on the server, and the
        // login screen comes to the front.
        assertEquals("", user.get("token").getAsString());
        front(host, LoginActivity.class);
    }

    @Test
    public void deletingTheAccountRemovesIt() {
        // Another user's chapter must survive the deletion, which is why the chapter count stays
        // at one.
        server.notes.newChapter(server.notes.newUser("别人", 0), "别人的笔记", 1);
        openPersonal().findViewById(R.id.tvRemove).performClick();
        clickText(host, "注销");
        host.run(1000);
        // containsValue compares with equals, so the user's object must be gone from the server's
        // map.
        assertFalse(server.notes.users.containsValue(user));
        assertEquals(1, server.notes.chapters.size());
        front(host, LoginActivity.class);
    }
}
