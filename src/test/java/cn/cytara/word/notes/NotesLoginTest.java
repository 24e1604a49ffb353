/*
 * Checks sign-in from home's personal button. The WeChat path installs the SDK hooks, waits for
 * the auth request and answers it with a code issued by the server's account side, then expects a
 * session and the mobile binding screen. The QQ path feeds LoginActivity.onComplete three JSON
 * replies in turn and expects the server to hold a user under the union id. Both read the session
 * from UserContants.userBean.
 */
package cn.cytara.word.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.cytara.word.Host;
import cn.cytara.word.R;
import cn.cytara.word.WeChat;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.privevio.activity.BindingActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.LoginActivity;
import org.privevio.lib.utils.UserContants;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in to the notes app with WeChat or QQ from home's personal button. The test
 * plays WeChat (through its SDK) and QQ (whose stand-in reports it is not installed; the test
 * hands the screen what QQ would).
 */
public class NotesLoginTest extends NotesTestBase {

    /**
     * With no one signed in, home's personal button leads to the login screen.
     */
    LoginActivity openLogin(Host host) {
        ((HomeActivity) host.front()).onPersonal();
        return front(host, LoginActivity.class);
    }

    @Test
    public void weChatSignInThenAMobileIsAskedFor() throws Exception {
        WeChat.install(app);
        // null starts the app with no signed-in user.
        Host host = startNotes(null);
        openLogin(host).findViewById(R.id.rlWX).performClick();
        Intent request = WeChat.awaitRequest(host);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = server.account.wxAuthorize("微信用户");
        // The state is copied from the request intent so the reply matches the request that was
        // sent.
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        WeChat.answer(app, resp, null);
        host.run(2000);

        assertEquals("微信用户", UserContants.userBean.getNickname());
        // The server keys WeChat users as "wx_" plus the nickname; the token on the device must
        // equal that user's token.
        assertEquals(UserContants.userBean.getToken(), server.notes.users.get("wx_微信用户").get("token").getAsString());
        assertTrue(host.front() instanceof BindingActivity);
    }

    @Test
    public void qqSignInWithWhatQqHandsTheScreen() throws Exception {
        Host host = startNotes(null);
        LoginActivity login = openLogin(host);
        login.findViewById(R.id.rlQQ).performClick();
        // QQ is not installed under Robolectric, so the click only shows this toast, and the
        // replies below are given by hand.
        assertEquals("手机没有安装QQ", ShadowToast.getTextOfLatestToast());

        // Given in sequence: the login reply with openid and token, then the user info, then the
        // reply carrying the union id.
        login.onComplete(new JSONObject("{\"ret\":0,\"openid\":\"qq-open-1\",\"access_token\":\"t\",\"expires_in\":\"7776000\"}"));
        login.onComplete(new JSONObject("{\"ret\":0,\"nickname\":\"QQ用户\",\"gender\":\"女\",\"figureurl_qq_2\":\"http://q/a.png\",\"year\":\"1990\",\"province\":\"广东\",\"city\":\"深圳\"}"));
        login.onComplete(new JSONObject("{\"client_id\":\"YOUR_QQ_APP_ID\",\"openid\":\"qq-open-1\",\"unionid\":\"qq-union-1\"}"));
        host.run(2000);

        // The union id, not the openid, keys the QQ user on the server.
        assertEquals("QQ用户", server.notes.users.get("qq-union-1").get("nickname").getAsString());
        assertEquals("qq-union-1", UserContants.userBean.getUnionid());
    }
}
