package cn.cytara.word.notes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;

import com.google.gson.JsonObject;
import com.luck.picture.lib.utils.DoubleUtils;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;

import org.junit.After;
import org.junit.Before;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.StartActivity;
import org.privevio.fragment.NoteFragment;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.web.listener.JsCallbackReceiver;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the notes app's tests: its base, redis and file URLs (settings PROJECT) point at the
 * stand-in server's notes routes (AppTestBase.pointAt), and its screens start as Android starts
 * them, from the notes app's splash screen by an intent.
 */
@Config(shadows = ShadowJQApplication.class)
public abstract class NotesTestBase extends AppTestBase {

    @Before
    public void grantNotesPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The picture library ignores taps closer than 600 ms; its clock of the last tap is cleared. */
    @Before
    public void forgetLastPictureTap() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, -1000L);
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

    /** New note from home's text button, written and left (see write). */
    public static EditorActivity writeAndLeave(Host host, String html) {
        ((HomeActivity) host.front()).onRFACItemLabelClick(0, new RFACLabelItem().setLabel("文本"));
        return write(host, front(host, EditorActivity.class), html);
    }

    /**
     * The editor's page reports itself ready and then the html typed (Robolectric runs no script,
     * so the test calls the page's bridge), and the user leaves the editor.
     */
    public static EditorActivity write(Host host, EditorActivity editor, String html) {
        JsCallbackReceiver page = JsCallbackReceiver.create();
        page.executeCallback(JsCallbackReceiver.SETHTML, "ok");
        host.run(500);
        page.executeCallback(JsCallbackReceiver.INPUTHTML, html);
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        page.executeCallback(JsCallbackReceiver.SAVEHTML, html);
        host.run(3000);
        return editor;
    }

    /** Pulls home's note list to refresh it and opens the user's newest note (below the two system notes). */
    public static EditorActivity openFromList(Host host) {
        NoteFragment notes = fragment(host.front(), NoteFragment.class);
        notes.onRefresh();
        host.run(1500);
        notes.OnItemClick(null, 2);
        EditorActivity editor = front(host, EditorActivity.class);
        host.run(1500);
        return editor;
    }

    /** Taps a row of the editor's "more" menu. */
    public static void tapEditorMenu(Host host, EditorActivity editor, int row) {
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        host.run(300);
        editor.getWindow().getDecorView().findViewById(row).performClick();
    }

    /** The user's note (written, then opened from the list) and the screen a row of its editor's "more" menu opens. */
    public static <A> A fromEditorMenu(Host host, String html, int row, Class<A> screen) {
        writeAndLeave(host, html);
        tapEditorMenu(host, openFromList(host), row);
        A opened = front(host, screen);
        host.run(1000);
        return opened;
    }

    public static <F> F fragment(Activity activity, Class<F> cls) {
        return cls.cast(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()
                .stream().filter(cls::isInstance).findFirst().get());
    }

    /** What Android does when an activity started for a result finishes: the result goes to its starter. */
    public static void handBack(Host host, Activity finished, Activity starter) {
        Intent started = null;
        for (Intent i : host.started) {
            if (i.getComponent().getClassName().equals(finished.getClass().getName())) {
                started = i;
            }
        }
        shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        host.run(1000);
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
        HomeActivity.isCreateNote = false;
    }
}
