/*
 * Checks the start screen. On first launch it shows the consent panel and sends no request;
 * agreeing stores consent, starts the user check and the config fetch, and then opens the main
 * screen once; refusing finishes the screen. The consent text's links open the web screen. Later
 * launches with stored consent go straight to the launch view, restore the saved user, and store
 * the server's base URLs. A consent flag from older preferences also counts, and a saved user the
 * server does not know is cleared.
 */
package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;
import cn.cytara.word.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * The privacy consent on first launch, and the splash that restores the session and
 * fetches the project config.
 */
public class StartActivityTest extends AppTestBase {

    @Test
    public void firstLaunchAsksForConsentThenStartsWhenAgreed() {
        Host host = Host.launch();
        host.run(3000);
        StartActivity start = (StartActivity) host.front();
        assertEquals(View.VISIBLE, start.findViewById(R.id.rlPrivacy).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llLaunch).getVisibility());
        // server.requests logs every request the server received, so an empty log means nothing
        // was sent before consent.
        assertTrue("no request before consent", server.requests.isEmpty());

        start.findViewById(R.id.btnAgreeYes).performClick();
        host.run(3000);
        assertTrue(SharedUtils.isPrivacy(app));
        assertTrue(server.requests.contains("GET cloud/v1/verify/user/start"));
        assertTrue(server.requests.contains("GET config/v1/project/info"));
        // Exactly one MainActivity start among the recorded intents, so the splash opens the main
        // screen only once.
        assertEquals(1, host.started.stream().filter(i -> i.getComponent().getClassName().endsWith(".MainActivity")).count());
    }

    @Test
    public void disagreeLeavesWithoutConsent() {
        Host host = Host.launch();
        StartActivity start = (StartActivity) host.front();
        start.findViewById(R.id.tvAgreeNo).performClick();
        // The screen is finishing right on the click, before any app time runs.
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.isPrivacy(app));
        // Three more seconds of app time show that no request was queued after the refusal either.
        host.run(3000);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void agreementLinksOpenTheBrowser() {
        Host host = Host.launch();
        TextView desc = host.front().findViewById(R.id.tvPrivacyDesc);
        // Takes every clickable span across the whole text; there are three, and the second one
        // opens the privacy page.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.getText().length(), ClickableSpan.class);
        assertEquals(3, links.length);
        links[1].onClick(desc);
        host.follow();
        assertEquals(MyWebBrowseActivity.class.getName(), host.started.get(0).getComponent().getClassName());
        assertTrue(host.started.get(0).getStringExtra("url").contains("privacy.html"));
    }

    @Test
    public void laterLaunchRestoresTheUserAndStoresTheConfig() {
        JsonObject user = server.newUser("测试用户", 3);
        // Consent and a user are stored before launch, so the consent panel is skipped and the
        // launch view shows at once.
        SharedUtils.setPrivacy(app, true);
        SharedUtils.setUserInfo(app, user.toString());

        Host host = Host.launch();
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.llLaunch).getVisibility());
        host.run(3000);

        assertEquals(user.get("unionid").getAsString(), UserConfig.currentUser.getUnionid());
        assertNotNull(DaoManager.getInstance(app).getUserByUnionId(user.get("unionid").getAsString()));
        // Both base URLs are taken from the project config that the server returned.
        assertEquals(server.baseUrl, SharedUtils.getBaseUrl(app));
        assertEquals(server.baseUrl + "obs/backups/", SharedObsUtils.getBackupsBaseUrl(app));
        assertEquals(1, host.started.stream().filter(i -> i.getComponent().getClassName().endsWith(".MainActivity")).count());
    }

    @Test
    public void consentFromTheOldVersionCarriesOver() {
        // A true agreement flag in the XLSX preferences file is read as consent.
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit().putBoolean("agreement", true).commit();
        Host host = Host.launch();
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.llLaunch).getVisibility());
        assertTrue(SharedUtils.isPrivacy(app));
    }

    @Test
    public void unknownUserIsCleared() {
        SharedUtils.setPrivacy(app, true);
        // The server does not know this unionid, so after the start check the stored user info is
        // the empty string.
        SharedUtils.setUserInfo(app, "{\"unionid\":\"gone\",\"isQuit\":false,\"expireTime\":0}");
        Host host = Host.launch();
        host.run(3000);
        assertEquals("", SharedUtils.getUserInfo(app));
    }
}
