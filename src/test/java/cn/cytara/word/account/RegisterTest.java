/*
 * Covers registering from the account-login screen and resetting a forgotten password by SMS,
 * checking the outcome on the test server's users and smsCodes. openFromAccountLogin walks from
 * login through the agreement and account login to the given link, and userOfMobile looks up a
 * server user by the mobile in its binding. Registration checks the password's length and its mix
 * of characters before the server can refuse a taken mobile. A reset needs the code the server
 * recorded, and the code is gone once used.
 */
package cn.cytara.word.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.activity.ForgetPasswordActivity;
import cn.cytara.word.activity.LoginAccountActivity;
import cn.cytara.word.activity.RegisterAccountActivity;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Registering with mobile, password and nickname; resetting a forgotten password by SMS. */
public class RegisterTest extends AccountTestBase {

    Host openFromAccountLogin(int id) {
        Host host = openLogin();
        tap(host, R.id.llAgreeProtocol);
        tap(host, R.id.rlAccountLogin);
        tap(host, id);
        return host;
    }

    /**
     * Skips users whose binding has no mobile and returns the first match, or null when no user
     * has this mobile.
     */
    JsonObject userOfMobile(String mobile) {
        return server.users.values().stream()
                .filter(u -> u.getAsJsonObject("binding").has("mobile") && mobile.equals(u.getAsJsonObject("binding").get("mobile").getAsString()))
                .findFirst().orElse(null);
    }

    void fillRegistration(Host host, String mobile, String password) {
        // The nickname is always "新用户", which registerCreatesTheAccountWithThePasswordHash checks
        // on the server.
        type(host, R.id.etNickname, "新用户");
        type(host, R.id.etMobile, mobile);
        type(host, R.id.etPassword, password);
    }

    @Test
    public void registerCreatesTheAccountWithThePasswordHash() {
        Host host = openFromAccountLogin(R.id.tvRegister);
        assertEquals(RegisterAccountActivity.class, front(host));
        tap(host, R.id.llAgreeProtocol);
        fillRegistration(host, "13900000002", "Secret-123");
        tap(host, R.id.btnRegister);

        // The new user is found by mobile because its unionid is made by the server.
        JsonObject user = userOfMobile("13900000002");
        assertEquals("新用户", user.get("nickname").getAsString());
        // The server stores md5 of the password, not the typed text.
        assertEquals(md5("Secret-123"), user.getAsJsonObject("binding").get("pwd").getAsString());
        assertEquals("13900000002", SharedUtils.getUserMobile(app));
        // After registering, the app saves the mobile and returns to LoginAccountActivity.
        assertEquals(LoginAccountActivity.class, front(host));
    }

    @Test
    public void registerRefusesAWeakPasswordAndATakenMobile() {
        // This user already holds the mobile, so the third attempt below reaches the server's
        // refusal.
        accountUser("已有用户", "13900000002", "Secret-123");
        Host host = openFromAccountLogin(R.id.tvRegister);
        tap(host, R.id.llAgreeProtocol);
        fillRegistration(host, "13900000002", "short");
        // "short" has 5 characters and fails the 8-character check. "longbutplain" is long enough
        // but has only letters, so it fails the mix check. Both are refused before any account
        // exists.
        tap(host, R.id.btnRegister);
        assertEquals("密码长度需8位及以上", toast());
        type(host, R.id.etPassword, "longbutplain");
        tap(host, R.id.btnRegister);
        assertEquals("密码需包含字母、数字、符号", toast());

        type(host, R.id.etPassword, "Secret-456");
        tap(host, R.id.btnRegister);
        assertEquals("该手机号已注册", toast());
        assertEquals(RegisterAccountActivity.class, front(host));
        // None of the three attempts created a user, so the server still holds only the one made
        // above.
        assertEquals(1, server.users.size());
    }

    @Test
    public void smsCodeResetsTheForgottenPassword() {
        JsonObject user = accountUser("手机用户", "13700000003", "Old-pass-1");
        Host host = openFromAccountLogin(R.id.tvForget);
        assertEquals(ForgetPasswordActivity.class, front(host));
        type(host, R.id.etMobile, "13700000003");
        // Sending the code makes the server record one for this mobile in smsCodes, and the send
        // button is disabled afterwards.
        tap(host, R.id.tvSendCode);
        String code = server.account.smsCodes.get("13700000003");
        assertNotNull(code);
        TextView send = host.front().findViewById(R.id.tvSendCode);
        assertFalse(send.isEnabled());

        type(host, R.id.etCode, code);
        type(host, R.id.etPassword, "New-pass-2");
        tap(host, R.id.btnSumbit);
        assertEquals(md5("New-pass-2"), user.getAsJsonObject("binding").get("pwd").getAsString());
        // The used code is removed from smsCodes once the reset succeeds.
        assertNull(server.account.smsCodes.get("13700000003"));
        assertEquals(LoginAccountActivity.class, front(host));
    }

    @Test
    public void resetNeedsTheCodeTheServerSent() {
        JsonObject user = accountUser("手机用户", "13700000003", "Old-pass-1");
        Host host = openFromAccountLogin(R.id.tvForget);
        type(host, R.id.etMobile, "13700000003");
        type(host, R.id.etPassword, "New-pass-2");
        // Submitting before any code is typed is refused locally with a toast.
        tap(host, R.id.btnSumbit);
        assertEquals("请输入验证码", toast());

        tap(host, R.id.tvSendCode);
        String code = server.account.smsCodes.get("13700000003");
        // Types a code that surely differs from the server's: 111111 when the server sent 000000,
        // otherwise 000000.
        type(host, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        tap(host, R.id.btnSumbit);
        assertEquals("验证码错误", toast());
        // A wrong code leaves the stored hash as the old password's and the screen open.
        assertEquals(md5("Old-pass-1"), user.getAsJsonObject("binding").get("pwd").getAsString());
        assertEquals(ForgetPasswordActivity.class, front(host));
    }
}
