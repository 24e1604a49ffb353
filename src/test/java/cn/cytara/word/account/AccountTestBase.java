package cn.cytara.word.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.activity.MainActivity;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.robolectric.shadows.ShadowToast;

/** What the account tests share: the app started to its "my" tab, typing, tapping and the server's users. */
public abstract class AccountTestBase extends AppTestBase {

    /** Starts the app after consent (as the given user, or none) and taps the "my" tab. */
    public Host openMyTab(JsonObject user) {
        SharedUtils.setPrivacy(app, true);
        Host host = user != null ? launchAs(user) : Host.launch();
        host.run(user != null ? 0 : 3000);
        host.front().findViewById(R.id.btnMy).performClick();
        host.run(300);
        return host;
    }

    /** Taps a view of the "my" tab. */
    public static void tapMy(Host host, int id) {
        ((MainActivity) host.stack.get(0).get()).myFragment.getView().findViewById(id).performClick();
        host.run(500);
    }

    /** From a started app without a user: the "my" tab's avatar, then the login screen of QuickLoginActivity. */
    public Host openLogin() {
        Host host = openMyTab(null);
        tapMy(host, R.id.ivAvatar);
        return host;
    }

    public static void type(Host host, int id, String text) {
        ((EditText) host.front().findViewById(id)).setText(text);
    }

    public static void tap(Host host, int id) {
        host.front().findViewById(id).performClick();
        host.run(1000);
    }

    /** Taps the visible view showing this text in the front window, e.g. a dialog's button. */
    public static void tapText(Host host, String text) {
        View view = find(host.front().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in\n" + Host.describe(host.front().getWindow().getDecorView(), 0));
        }
        view.performClick();
        host.run(1000);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Class<? extends Activity> front(Host host) {
        return host.front().getClass();
    }

    /** A user of the server who registered with this mobile and password. */
    public JsonObject accountUser(String nickname, String mobile, String password) {
        JsonObject user = server.newUser(nickname, 1);
        user.getAsJsonObject("binding").addProperty("mobile", mobile);
        user.getAsJsonObject("binding").addProperty("pwd", md5(password));
        return user;
    }

    public static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
