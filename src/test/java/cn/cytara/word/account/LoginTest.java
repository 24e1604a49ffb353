/*
 * Drives each login screen through the helpers of AccountTestBase against the test server: quick
 * re-login of a remembered user, WeChat and QQ sign-in, and login with mobile and password. Each
 * test starts the app on the "my" tab and taps through the agreement and login buttons. It then
 * checks UserConfig.currentUser, the server's recorded requests and users, the latest toast and
 * which activity is in front. WeChat's answer is delivered through the WeChat helper, with the
 * request's state echoed back, while QQ's results are handed straight to LoginActivity.onComplete.
 * Each successful login taps llAgreeProtocol before its login button.
 */
package cn.cytara.word.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.WeChat;
import cn.cytara.word.activity.LoginAccountActivity;
import cn.cytara.word.activity.LoginActivity;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.QuickLoginActivity;
import cn.cytara.word.activity.UserBindingActivity;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

/** Quick re-login, and logging in with WeChat, QQ, or mobile and password. */
public class LoginTest extends AccountTestBase {

    @Test
    public void quickLoginRenewsTheRememberedAccount() {
        // A type 2 user with isQuit set: openMyTab starts the app with this user, but the next
        // assert shows nobody is logged in.
        JsonObject user = server.newUser("老用户", 2);
        user.addProperty("isQuit", true);
        String unionid = user.get("unionid").getAsString();
        Host host = openMyTab(user);
        assertNull(UserConfig.currentUser);

        // With a remembered account the avatar leads to QuickLoginActivity and shows that
        // account's nickname, whereas openLogin without a user ends on LoginActivity.
        tapMy(host, R.id.ivAvatar);
        assertEquals(QuickLoginActivity.class, front(host));
        assertEquals("老用户", ((TextView) host.front().findViewById(R.id.tvNickname)).getText().toString());
        // Before the agreement is ticked, the quick-login button only shows a toast, so the login
        // must happen on the second tap below.
        tap(host, R.id.rlQuickLogin);
        assertEquals("请先同意协议后登录", toast());
        tap(host, R.id.llAgreeProtocol);
        tap(host, R.id.rlQuickLogin);

        assertEquals(unionid, UserConfig.currentUser.getUnionid());
        // The token must equal the one the server now holds for this unionid, so the login went
        // through the server.
        assertEquals(server.users.get(unionid).get("token").getAsString(), UserConfig.currentUser.getToken());
        assertEquals(MainActivity.class, front(host));
    }

    @Test
    public void quickLoginCarriesOverTheOldVersionsUser() {
        // Writes user info straight into the XLSX preferences under userInfo, with commit() so it
        // is stored before the app starts.
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit()
                .putString("userInfo", "{\"unionid\":\"old-qq-1\",\"nickname\":\"旧版用户\",\"userType\":1,\"sex\":1}").commit();
        Host host = openMyTab(null);
        tapMy(host, R.id.ivAvatar);
        assertEquals("旧版用户", ((TextView) host.front().findViewById(R.id.tvNickname)).getText().toString());
        tap(host, R.id.llAgreeProtocol);
        tap(host, R.id.rlQuickLogin);

        // Quick login for this user calls sync/login, after which the server holds the user as
        // type 3 even though the stored info says userType 1.
        assertTrue(server.requests.contains("GET cloud/v1/verify/user/sync/login"));
        assertEquals(3, server.users.get("old-qq-1").get("type").getAsInt());
        assertEquals("old-qq-1", UserConfig.currentUser.getUnionid());
        assertTrue(SharedUtils.getUserInfo(app).contains("old-qq-1"));
    }

    /**
     * Until this runs, WeChat counts as absent, which the first half of
     * weChatRefusalOrMissingAppShowsTheReason relies on.
     */
    void installWeChat() throws Exception {
        WeChat.install(app);
    }

    /** WeChat's answer to the app's sign-in request, sent to the app as WeChat sends it. */
    void weChatAnswers(Intent request, int errCode, String code) {
        WeChat.assertAsked(request);
        // The app must ask for the snsapi_userinfo scope. The answer carries the caller's errCode
        // and code (null on refusal) and echoes the request's state, as WeChat does.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        WeChat.answer(app, resp, null);
    }

    Host tapWeChatLogin() {
        Host host = openLogin();
        assertEquals(LoginActivity.class, front(host));
        tap(host, R.id.llAgreeProtocol);
        // Clicks without tap() so the host is not run yet: the caller first picks up the started
        // intent and answers it, then runs the host.
        host.front().findViewById(R.id.rlWxLogin).performClick();
        return host;
    }

    @Test
    public void weChatLoginSendsTheCodeToTheServerThenAsksForAMobile() throws Exception {
        installWeChat();
        Host host = tapWeChatLogin();
        // wxAuthorize yields a code the server accepts for a user with this nickname, and the app
        // sends it to the server after WeChat answers.
        weChatAnswers(shadowOf(app).getNextStartedActivity(), BaseResp.ErrCode.ERR_OK, server.account.wxAuthorize("微信用户"));
        host.run(2000);

        assertEquals("微信用户", UserConfig.currentUser.getNickname());
        // A WeChat login comes back as type 2 and moves on to UserBindingActivity, whose tvAppMore
        // offers to skip adding a mobile.
        assertEquals(2, UserConfig.currentUser.getType());
        assertEquals(UserBindingActivity.class, front(host));
        assertEquals("跳过", ((TextView) host.front().findViewById(R.id.tvAppMore)).getText().toString());
    }

    @Test
    public void weChatRefusalOrMissingAppShowsTheReason() throws Exception {
        Host host = tapWeChatLogin();
        // Without WeChat, tapping the button only shows a toast.
        assertEquals("手机未安装微信", toast());

        installWeChat();
        host.front().findViewById(R.id.rlWxLogin).performClick();
        // A refusal carries ERR_AUTH_DENIED and no code. The app shows the reason, stays on
        // LoginActivity and never calls user/login.
        weChatAnswers(shadowOf(app).getNextStartedActivity(), BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        host.run(1000);
        assertEquals("授权被拒绝", toast());
        assertEquals(LoginActivity.class, front(host));
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("user/login")));
    }

    @Test
    public void qqLoginRunsAsFarAsTheQqStandIn() throws Exception {
        Host host = openLogin();
        tap(host, R.id.llAgreeProtocol);
        tap(host, R.id.ivQQLogin);
        // QQ is not installed, so the tap only toasts, yet the activity is still the listener that
        // QQ's results go to.
        assertEquals("未安装QQ", toast());

        // What QQ hands the listener when it is there: the login, the user info, the union id.
        LoginActivity login = (LoginActivity) host.front();
        // The same onComplete receives three results in this order: the login with openid and
        // token, the user info, then the union id.
        login.onComplete(new org.json.JSONObject("{\"ret\":0,\"openid\":\"qq-open-1\",\"access_token\":\"t\",\"expires_in\":\"7776000\"}"));
        login.onComplete(new org.json.JSONObject("{\"ret\":0,\"nickname\":\"QQ用户\",\"gender\":\"男\",\"gender_type\":2,\"figureurl_2\":\"http://q/a.png\",\"year\":\"1990\",\"province\":\"广东\",\"city\":\"深圳\"}"));
        login.onComplete(new org.json.JSONObject("{\"client_id\":\"YOUR_QQ_APP_ID\",\"unionid\":\"qq-union-1\"}"));
        host.run(2000);

        // The union id becomes the user's id, the nickname reaches the server and figureurl_2
        // becomes the avatar URL. As with WeChat, the app then asks for a mobile.
        assertEquals("qq-union-1", UserConfig.currentUser.getUnionid());
        assertEquals("QQ用户", server.users.get("qq-union-1").get("nickname").getAsString());
        assertEquals("http://q/a.png", UserConfig.currentUser.getInfo().getImgUrl());
        assertEquals(UserBindingActivity.class, front(host));
    }

    Host openAccountLogin() {
        Host host = openLogin();
        tap(host, R.id.llAgreeProtocol);
        // The path to LoginAccountActivity is openLogin, then the agreement, then the
        // account-login button.
        tap(host, R.id.rlAccountLogin);
        assertEquals(LoginAccountActivity.class, front(host));
        return host;
    }

    @Test
    public void accountLoginSendsThePasswordHash() {
        // The server user stores md5 of "pass-1234", so this login succeeds only when the app's
        // hash of the typed password matches.
        JsonObject user = accountUser("手机用户", "13800000001", "pass-1234");
        Host host = openAccountLogin();
        type(host, R.id.etMobile, "13800000001");
        type(host, R.id.etPassword, "pass-1234");
        tap(host, R.id.btnLogin);

        assertEquals(user.get("unionid").getAsString(), UserConfig.currentUser.getUnionid());
        // A successful login also saves the typed mobile locally.
        assertEquals("13800000001", SharedUtils.getUserMobile(app));
        assertEquals(MainActivity.class, front(host));
    }

    @Test
    public void accountLoginRefusesMistakesAndDisabledUsers() {
        JsonObject user = accountUser("手机用户", "13800000001", "pass-1234");
        Host host = openAccountLogin();
        // With an empty form, the first check to fail is the mobile.
        tap(host, R.id.btnLogin);
        assertEquals("请输入手机号", toast());
        type(host, R.id.etMobile, "13800000001");
        type(host, R.id.etPassword, "wrong-1234");
        tap(host, R.id.btnLogin);
        // A wrong password is refused with a toast and leaves no user logged in.
        assertEquals("密码错误", toast());
        assertNull(UserConfig.currentUser);

        // Status 0 on the server user makes the next login fail even with the right password.
        // Instead a dialog appears whose customer-service button is tapped below.
        user.addProperty("status", 0);
        type(host, R.id.etPassword, "pass-1234");
        tap(host, R.id.btnLogin);
        assertNull(UserConfig.currentUser);
        tapText(host, "联系客服");
        // host.started lists the intents started in order, so the last one must be the
        // customer-service screen.
        assertTrue(host.started.get(host.started.size() - 1).getComponent().getClassName().endsWith("CustomerOnlineActivity"));
    }
}
