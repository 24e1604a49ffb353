package cn.cytara.word.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MyAccontManagerActivity;
import cn.cytara.word.activity.SetPwdActivity;
import cn.cytara.word.activity.SettingActivity;
import cn.cytara.word.activity.UserBindingActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Binding a mobile, changing the password, the account view, logging out, deleting the account. */
public class AccountManageTest extends AccountTestBase {

    /**
     * Fails at once if the account-manager entry on the My tab does not open
     * MyAccontManagerActivity, so later taps always act on that screen.
     */
    Host openAccount(JsonObject user) {
        Host host = openMyTab(user);
        tapMy(host, R.id.tvAccountManager);
        assertEquals(MyAccontManagerActivity.class, front(host));
        return host;
    }

    /**
     * Reads the front activity's view with this id; a missing view or one that is not a TextView
     * throws rather than failing an assertion.
     */
    static String text(Host host, int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    @Test
    public void accountViewShowsNicknameMobileAndPassword() {
        Host host = openAccount(accountUser("手机用户", "13800000001", "pass-1234"));
        assertEquals("手机用户", text(host, R.id.tvNickName));
        assertEquals("13800000001", text(host, R.id.tvMobile));
        // The password row is masked with seven asterisks, though "pass-1234" has nine characters.
        assertEquals("*******", text(host, R.id.tvPwd));
    }

    @Test
    public void bindingAMobileShowsInTheAccountView() {
        JsonObject user = server.newUser("微信用户", 2);
        Host host = openAccount(user);
        // A user made by newUser has no mobile, so the row shows the unbound label.
        assertEquals("未绑定", text(host, R.id.tvMobile));
        tap(host, R.id.rlMobile);
        assertEquals(UserBindingActivity.class, front(host));
        type(host, R.id.etMobile, "13600000004");
        tap(host, R.id.btnSumbit);

        // The same object the server created is checked, then the stored user info parsed as
        // UserBean, then the refreshed account view.
        assertEquals("13600000004", user.getAsJsonObject("binding").get("mobile").getAsString());
        assertEquals("13600000004", new Gson().fromJson(SharedUtils.getUserInfo(app), UserBean.class).getBinding().getMobile());
        assertEquals(MyAccontManagerActivity.class, front(host));
        assertEquals("13600000004", text(host, R.id.tvMobile));
    }

    @Test
    public void bindingRefusesAWrongOrTakenMobile() {
        // Another account already holds 13600000004, so binding that number later must be refused
        // as taken.
        accountUser("别人", "13600000004", "pass-1234");
        JsonObject user = server.newUser("微信用户", 2);
        Host host = openAccount(user);
        tap(host, R.id.rlPwd);
        assertEquals("绑定手机后设置密码", toast());
        tap(host, R.id.rlMobile);
        // Seven digits fail the format check before the taken-number check is reached.
        type(host, R.id.etMobile, "1360000");
        tap(host, R.id.btnSumbit);
        assertEquals("手机号格式错误", toast());
        type(host, R.id.etMobile, "13600000004");
        tap(host, R.id.btnSumbit);
        assertEquals("该手机号已被绑定", toast());
        // Nothing was bound on the server and the binding screen stays open.
        assertFalse(user.getAsJsonObject("binding").has("mobile"));
        assertEquals(UserBindingActivity.class, front(host));
    }

    @Test
    public void changingThePasswordNeedsTheOriginal() {
        JsonObject user = accountUser("手机用户", "13800000001", "pass-1234");
        Host host = openAccount(user);
        tap(host, R.id.rlPwd);
        assertEquals(SetPwdActivity.class, front(host));
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.llOrgPassword).getVisibility());
        type(host, R.id.etOrgPassword, "wrong-1234");
        type(host, R.id.etPassword, "Next-pass-5");
        tap(host, R.id.btnSumbit);
        assertEquals("原密码错误", toast());
        // The server keeps the MD5 of the password, and a wrong original leaves it unchanged.
        assertEquals(md5("pass-1234"), user.getAsJsonObject("binding").get("pwd").getAsString());

        // Only the original is retyped; the new-password field keeps "Next-pass-5" from before.
        type(host, R.id.etOrgPassword, "pass-1234");
        tap(host, R.id.btnSumbit);
        assertEquals(md5("Next-pass-5"), user.getAsJsonObject("binding").get("pwd").getAsString());
        assertEquals(MyAccontManagerActivity.class, front(host));
    }

    Host openSettings(JsonObject user) {
        Host host = openMyTab(user);
        tapMy(host, R.id.ivSetting);
        assertEquals(SettingActivity.class, front(host));
        return host;
    }

    @Test
    public void logOutEndsTheSessionAndRemembersTheAccount() {
        JsonObject user = server.newUser("微信用户", 2);
        Host host = openSettings(user);
        tap(host, R.id.tvExitAccount);
        // The first tap asks for confirmation; tapping the text confirms it.
        tapText(host, "退出");

        // Logging out empties the token but keeps the stored user info, flagged as quit.
        assertEquals("", user.get("token").getAsString());
        assertNull(UserConfig.currentUser);
        assertTrue(new Gson().fromJson(SharedUtils.getUserInfo(app), UserBean.class).isQuit());
        assertEquals(MainActivity.class, front(host));
    }

    @Test
    public void deletingTheAccountRemovesItEverywhere() {
        JsonObject user = server.newUser("微信用户", 2);
        Host host = openSettings(user);
        tap(host, R.id.tvWithdraw);
        tapText(host, "注销");

        // The server's users map is keyed by unionid, and the stored user info becomes an empty
        // string.
        assertFalse(server.users.containsKey(user.get("unionid").getAsString()));
        assertNull(UserConfig.currentUser);
        assertEquals("", SharedUtils.getUserInfo(app));
        assertEquals(MainActivity.class, front(host));
    }
}
