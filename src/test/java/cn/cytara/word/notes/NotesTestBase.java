package cn.cytara.word.notes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.privevio.activity.StartActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.web.listener.JsCallbackReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the notes app's tests: its base, redis and file URLs (settings PROJECT) point at the
 * stand-in server's notes routes, and its screens start as Android starts them, from the notes
 * app's splash screen by an intent.
 */
public abstract class NotesTestBase extends AppTestBase {

    @Before
    public void pointNotesAt() {
        app.getSharedPreferences("PROJECT", Context.MODE_PRIVATE).edit()
                .putString("baseUrlV2", server.notes.baseUrl)
                .putString("redisBaseUrl", server.notes.baseUrl)
                .putString("fileBaseUrl", server.notes.baseUrl + "file/")
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the notes app as a returning user (null: none) who has agreed to its notice: splash, then home. */
    public Host startNotes(JsonObject user) {
        SharedUtils.setPrivacy(app, true);
        SharedUtils.setUserInfo(app, user == null ? null : user.toString());
        Host.bindServices(app);
        Host host = new Host();
        host.start(new Intent(app, StartActivity.class));
        host.run(4000);
        return host;
    }

    /** The front screen, once the app has started it. */
    @SuppressWarnings("unchecked")
    public static <A> A front(Host host, Class<A> cls) {
        host.run(1500);
        return cls.cast(host.front());
    }

    /** Taps the visible text (a popup's button, say) in the front screen's window. */
    public static void clickText(Host host, String text) {
        android.view.View view = find(host.front().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        view.performClick();
    }

    static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The notes app keeps its user, settings and database in statics. */
    @After
    public void resetNotes() throws Exception {
        UserContants.userBean = null;
        UserContants.appBean = null;
        UserContants.ocrToken = null;
        UserContants.qiniuTokenBean = null;
        UserContants.listVips = null;
        UserContants.noteLabels = new ArrayList<>();
        UserContants.userNoteLabels = new ArrayList<>();
        Field dao = DaoManager.class.getDeclaredField("daoManager");
        dao.setAccessible(true);
        dao.set(null, null);
        Field bridge = JsCallbackReceiver.class.getDeclaredField("jsCallbackReceiver");
        bridge.setAccessible(true);
        bridge.set(null, null);
        DaoManager.recordHtml = "";
        DaoManager.editAfterHtml = "";
        // The screens of this test stay subscribed to the default bus; the next test gets a new one.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
