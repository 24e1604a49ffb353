package cn.cytara.word;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import backend.NotesRoutes;
import backend.StandInServer;

import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.AssetsUtils;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the app's tests: a stand-in server per test, the app's settings pointed at it, and the
 * app's static caches cleared after each test (the sandbox keeps classes between tests).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    public StandInServer server;
    public Application app;

    /** Classes whose statics hold preferences, singletons or the logged-in user. */
    static final String[] STATEFUL = {
            "cc.norsavio.lib.utils.SharedUtils", "cc.norsavio.lib.utils.SharedOldUtils", "cc.norsavio.lib.config.UserConfig",
            "cc.norsavio.customerlib.utils.SharedCustomerUtils", "cc.norsavio.customerlib.utils.CustomerMsgUtils",
            "cc.norsavio.kdoclib.utils.SharedKdoctils", "cc.norsavio.obslib.utils.SharedObsUtils",
            "cc.norsavio.obslib.utils.DiskLruCacheUtils", "cc.norsavio.marklib.utils.SharedMarkUtils",
            "cc.norsavio.markextlib.utils.SharedExtMarkUtils", "cc.norsavio.sheetlib.utils.SharedSheetUtils",
            "cc.norsavio.sheetextlib.utils.SharedExtSheetUtils", "cc.norsavio.slideextlib.utils.SharedExtSlideUtils",
            "cc.norsavio.dblib.dao.DaoManager", "cn.cytara.word.dao.DaoManager",
            "cc.norsavio.markextlib.loader.MarkDownLoader", "androidx.startup.AppInitializer"};

    @Before
    public void startServer() throws Exception {
        // a late answer to the previous test may have set them again after its @After
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        pointAt(app, server.baseUrl);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetStatics();
    }

    /**
     * FileProvider keeps the roots of each authority in a static cache, but each test's app has new
     * directories: the cache is emptied so the provider reads the roots of this test's app.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The storage utilities' cached clients and tokens, which are bound to one test's server. */
    @After
    public void clearStorageClients() throws Exception {
        for (String name : new String[]{"cc.norsavio.obslib.utils.AliOssUtils", "cc.norsavio.obslib.utils.HuaweiObsUtils"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (f.getName().startsWith("map")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** FontDownLoader keeps the fonts folder of the first sandbox it ran in. */
    @After
    public void clearFontDir() {
        cc.norsavio.slideextlib.loader.FontDownLoader.fontDir = null;
    }

    /**
     * The activities a test leaves open stay in the ActivityThread's records, where the next test's
     * ActivityUtils.getCurrentActivity would find them; they are dropped.
     */
    @After
    public void clearActivityRecords() throws Exception {
        Field records = Class.forName("android.app.ActivityThread").getDeclaredField("mActivities");
        records.setAccessible(true);
        ((java.util.Map<?, ?>) records.get(RuntimeEnvironment.getActivityThread())).clear();
    }

    /**
     * PictureSelector's last open, which it reads against the app's elapsed-time clock; that clock
     * starts again with each test, so a later test's picker would count as a double tap.
     */
    @After
    public void clearPickerOpenTime() throws Exception {
        Field f = Class.forName("com.luck.picture.lib.utils.DoubleUtils").getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
    }

    /** The device's active network is connected to the internet and validated. */
    public void validatedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Starts the app as a returning user who has agreed to the terms: StartActivity, then MainActivity. */
    public Host launchAs(JsonObject user) {
        SharedUtils.setPrivacy(app, true);
        SharedUtils.setUserInfo(app, user.toString());
        Host host = Host.launch();
        host.run(3000);
        return host;
    }

    /** The app's service hosts, read from its NORSAVIO and KDOC settings, point at the stand-in server. */
    public static void pointAt(Context context, String baseUrl) {
        context.getSharedPreferences("NORSAVIO", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", baseUrl)
                .putString("configBaseUrl", baseUrl)
                .putString("llmForwardingUrl", baseUrl + "llm/forwarding/")
                .commit();
        context.getSharedPreferences("KDOC", Context.MODE_PRIVATE).edit().putString("vipInfoUrl", baseUrl + "kdoc/account/islogin").commit();
        // The notes app's base, redis and file URLs and its storage's picture URLs (its settings PROJECT).
        String notes = baseUrl + NotesRoutes.PREFIX;
        context.getSharedPreferences("PROJECT", Context.MODE_PRIVATE).edit()
                .putString("baseUrlV2", notes)
                .putString("redisBaseUrl", notes)
                .putString("fileBaseUrl", notes + "file/")
                .commit();
        org.privevio.lib.utils.SharedUtils.setQiniuAsKey(context,
                AssetsUtils.readAssetText(context, "jq_key.json").replace("http://v1.img.notes.example/", notes + "img/"));
    }

    public static void resetStatics() throws Exception {
        for (String name : STATEFUL) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // ProcessLifecycleOwner is one per process: each test's app starts it as a new process does,
        // with no activity started and none of the earlier screens observing it.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Object[] fresh = {"startedCounter", 0, "resumedCounter", 0, "pauseSent", true, "stopSent", true, "registry", new LifecycleRegistry(owner)};
        for (int i = 0; i < fresh.length; i += 2) {
            Field f = owner.getClass().getDeclaredField((String) fresh[i]);
            f.setAccessible(true);
            f.set(owner, fresh[i + 1]);
        }
        // The screens of a test stay registered on the default EventBus; the next test gets a new one.
        Field events = EventBus.class.getDeclaredField("defaultInstance");
        events.setAccessible(true);
        events.set(null, null);
    }
}
