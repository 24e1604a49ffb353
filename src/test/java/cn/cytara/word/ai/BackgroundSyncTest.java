package cn.cytara.word.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.EditText;

import backend.DocRoutes;
import backend.NativeRule;
import backend.StorageRoutes;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import cn.cytara.word.Host;
import cn.cytara.word.Taps;
import cn.cytara.word.activity.OutlineGenerateActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;

/**
 * An edit saved in an editor goes up in the background (SaveEventMsg → MainActivity → the
 * outline's data handler → backup in storage → updateDoc with the new version); a version saved
 * while offline stays on the phone, marked unsynced, and goes up with the next save once online.
 */
public class BackgroundSyncTest extends AiTestBase {
    static final String KEY = "0123456789abcdef0123456789abcdef";

    void offline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    @Test
    public void outlineSavedOfflineGoesUpWithTheNextSaveOnline() {
        user = server.newUser("大纲用户", 3);
        JsonObject cloud = DocRoutes.of(server).create(user, KEY, "海洋保护", 7, 1);
        cloud.addProperty("ver", 2);
        JsonObject stored = new JsonObject();
        stored.addProperty("mark", NativeRule.encryptData("# 海洋保护\n## 1. 减少塑料\n- **少用塑料袋**:购物自带布袋\n## 2. 保护珊瑚\n- **珊瑚白化**:海水变暖使珊瑚失去颜色\n## 3. 科学捕捞", KEY));
        stored.addProperty("ver", 2);
        stored.addProperty("timeStamp", System.currentTimeMillis() / 1000);
        server.storage.put(StorageRoutes.aliyunBucket("data"), "data.outline/" + unionid() + "/" + KEY + ".JSON",
                stored.toString().getBytes(StandardCharsets.UTF_8));
        Host.trackPausedRecords(app);
        host = launchAs(user);
        Host.online();
        Taps.tap(host.front(), "海洋保护");
        OutlineGenerateActivity outline = generated();

        EditText theme = outline.generateRecycler.getChildAt(0).findViewById(cc.norsavio.slideextlib.R.id.etContents);
        theme.requestFocus();
        shadowOf(outline).setCurrentFocus(theme);
        theme.setText("海洋与我们");
        offline();
        Taps.tap(outline, "选择模板");
        host.run(2000);
        NorsavioDoc doc = DaoManager.getInstance(app).getDocById(outline.docId);
        assertFalse(doc.getStatus());
        assertEquals(2, cloud.get("ver").getAsInt());
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("doc/update")));

        Host.online();
        host.front().onBackPressed();
        host.run(500);
        Taps.tap(outline, "选择模板");
        until(() -> cloud.get("ver").getAsInt() == 3);
        assertEquals(3, cloud.get("ver").getAsInt());
        assertTrue(DaoManager.getInstance(app).getDocById(outline.docId).getStatus());
        byte[] backup = server.storage.get(StorageRoutes.huaweiBucket("data", "backups"),
                "data.mkey/" + unionid() + "/" + cloud.get("mkey").getAsString() + ".JSON");
        assertNotNull(backup);
        String mark = JsonParser.parseString(new String(backup, StandardCharsets.UTF_8)).getAsJsonObject().get("mark").getAsString();
        assertTrue(NativeRule.decryptData(mark, KEY).startsWith("# 海洋与我们\n"));
    }
}
