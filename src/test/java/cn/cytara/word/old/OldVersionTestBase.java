package cn.cytara.word.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import backend.KdocRoutes;
import backend.OldVersionRoutes;

import cn.cytara.word.AppTestBase;
import cn.cytara.word.Host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.junit.After;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the old version's tests: its settings (prefs XLSX) point at the stand-in server, whose
 * OldVersionRoutes stand for the old backend; screens are started by intents as Android starts
 * them, and the old library's static state and files are cleared after each test.
 */
public abstract class OldVersionTestBase extends AppTestBase {
    static final String[] OLD_STATEFUL = {"com.telririx.doclib.utils.UserContants", "com.telririx.doclib.utils.SharedUtils",
            "com.telririx.doclib.utils.CommonUtils", "com.telririx.doclib.dao.DaoManager",
            "com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver", "com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver"};

    protected OldVersionRoutes old;
    protected JsonObject user;
    protected Host host = new Host();

    @Before
    public void pointOldVersionAtServer() {
        old = OldVersionRoutes.of(server);
        Host.bindServices(app);
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", server.baseUrl)
                .putString("redisBaseUrl", server.baseUrl)
                .putString("ocrBaseUrl", server.baseUrl)
                .putString("customerOnlineBaseUrl", server.baseUrl)
                .putString("jsFontUrl", server.baseUrl + "static/fonts.js")
                .putString("wxPayUrl", server.baseUrl + "pay/wx.html")
                .putString("cmsgUrl", server.baseUrl + "customer/msg.html")
                .putString("wps_appid", KdocRoutes.APP_ID)
                .putString("wpsRedirectUrl", server.kdoc.redirectUri())
                .putString("wpsAuthorizeUrl", server.baseUrl + "kdoc/authorize?response_type=code&appid=%s&redirect_uri=%s")
                .putBoolean("agreement", true)
                .commit();
    }

    @After
    public void clearOldVersion() throws Exception {
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            host.stack.get(i).pause().stop().destroy();
        }
        host.stack.clear();
        for (String name : OLD_STATEFUL) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && !f.getName().equals("appVer")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DaoManager.userId = 0;
        DaoManager.docData = "";
        // The store's folders are fixed under the first test's app when the class loads, so the
        // next test would find these files.
        org.apache.commons.io.FileUtils.deleteQuietly(new java.io.File(DaoManager.docPath));
        org.apache.commons.io.FileUtils.deleteQuietly(new java.io.File(DaoManager.errPath));
    }

    /** An old-version user signed in on this device (its user JSON stored as the old app stores it). */
    protected JsonObject signIn(String nickname, int createdDaysAgo) {
        user = old.newUser(nickname, createdDaysAgo);
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit().putString("userInfo", user.toString()).commit();
        return user;
    }

    /** Starts a screen as Android does, from an intent, and runs the looper a while. */
    protected Activity open(Intent intent) {
        host.start(intent);
        host.run(600);
        return host.front();
    }

    protected Intent intent(Class<?> cls) {
        return new Intent(app, cls);
    }

    /** A document of the signed-in user already on the device, with its content saved. */
    protected long docOnDevice(String title, int type, long folderId, String html) throws InterruptedException {
        DocData data = new DocData();
        data.setTitle(title);
        data.setHtml(html);
        return docOnDevice(title, type, folderId, data);
    }

    protected long docOnDevice(String title, int type, long folderId, DocData data) throws InterruptedException {
        UserContants.userBean = new Gson().fromJson(user.toString(), UserBean.class);
        DaoManager dao = DaoManager.getInstance(app);
        dao.addUser();
        long id = dao.createDoc(title, folderId, type);
        dao.updateDoc(id, data, true);
        Thread.sleep(200);
        UserContants.userBean = null;
        return id;
    }

    /** Makes the signed-in user a VIP until days from now, as the backend holds it after a purchase. */
    protected void vipFor(int days) {
        JsonObject vip = new JsonObject();
        vip.addProperty("vipId", 1L);
        vip.addProperty("vipEndTime", System.currentTimeMillis() / 1000 + days * 86400L);
        user.add("user_vip", vip);
        app.getSharedPreferences("XLSX", Context.MODE_PRIVATE).edit().putString("userInfo", user.toString()).commit();
    }

    /** The page of a web view has loaded; the last script the screen ran on it. */
    protected String pageLoaded(Activity screen, int webId) {
        WebView web = screen.findViewById(webId);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        host.run(300);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Runs the looper until the app has started this screen (or a while has passed). */
    protected void waitForStart(Class<?> cls) {
        for (int i = 0; i < 60 && !cls.getName().equals(lastStarted()); i++) {
            host.run(100);
        }
    }

    protected String lastStarted() {
        return host.started.isEmpty() ? null : host.started.get(host.started.size() - 1).getComponent().getClassName();
    }
}
