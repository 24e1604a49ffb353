/*
 * Each test starts the notes app through its splash screen and then checks three things: the
 * "METHOD path" strings the server records, the user state the app keeps in static fields, and the
 * host's activity stack. Most tests use startNotes, which stores the given user, marks the notice
 * as agreed and runs the clock. The back-press test repeats those steps by hand so it can act
 * before the clock runs.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.cytara.word.Host;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.StartActivity;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;

/**
 * The notes app's splash starts the user's session and reads the app settings, then opens
 * home with its note, file and label tabs and no maintenance notice.
 */
public class NotesStartTest extends NotesTestBase {

    @Test
    public void splashStartsTheSessionAndOpensHomeWithItsTabs() {
        JsonObject user = server.notes.newUser("笔记用户", 0);
        // startNotes runs the clock for 4000 ms, which covers both the splash and the start of
        // home.
        Host host = startNotes(user);

        assertTrue(server.requests.contains("POST notes/v1/user/start"));
        assertTrue(server.requests.contains("GET notes/v1/app/info"));
        HomeActivity home = (HomeActivity) host.front();
        // The user bean is filled from the session the app starts, so its unionid must match the
        // one the server was given.
        assertEquals(user.get("unionid").getAsString(), UserContants.userBean.getUnionid());
        // The share URL is the notes base URL with "share/" added, taken from the app settings
        // read at start.
        assertEquals(server.notes.baseUrl + "share/", SharedUtils.getShareUrl(app));
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(cn.cytara.word.R.id.indicator);
        assertEquals(3, tabs.getTabCount());
        assertEquals("", ((TextView) home.findViewById(cn.cytara.word.R.id.tvServiceDesc)).getText().toString());
        // Home loads the user's note list on opening, which shows that the note tab is live.
        assertTrue(server.requests.contains("GET notes/v1/chapter/me/lists"));
    }

    @Test
    public void unknownUserIsSignedOut() {
        // This unionid belongs to no user the server knows, so starting the session fails.
        JsonObject stranger = new JsonObject();
        stranger.addProperty("unionid", "nobody");
        startNotes(stranger);
        assertNull(UserContants.userBean);
        // String.valueOf gives "null" both for a null result and for a stored "null" string, so
        // this check accepts either form of a cleared user.
        assertEquals("null", String.valueOf(SharedUtils.getUserInfo(app)));
    }

    @Test
    public void leftWithBackTheSplashOpensNoHome() {
        SharedUtils.setPrivacy(app, true);
        SharedUtils.setUserInfo(app, server.notes.newUser("笔记用户", 0).toString());
        Host.bindServices(app);
        Host host = new Host();
        // The clock is not run yet, so back is pressed while the splash is still waiting.
        host.start(new Intent(app, StartActivity.class));
        host.front().onBackPressed();
        // The 4000 ms run gives any delayed start of home its chance to fire, so the empty checks
        // below mean something.
        host.run(4000);

        assertTrue(host.stack.isEmpty());
        // Both lists are empty: the splash finished itself and started no other screen.
        assertTrue(host.started.isEmpty());
    }
}
