package backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/**
 * Stand-in server: the app's release state as the project config tells it: the latest version
 * code (version.hw) and the upgrade or maintenance notice (upgrade: repair 0 is the maintenance
 * notice, otherwise an upgrade prompt, forced when mustUp is 1). Nothing is announced until a
 * release or a maintenance is set.
 */
public class ReleaseRoutes {
    static final Map<StandInServer, ReleaseRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** The latest version code; 0 leaves the config's own. */
    public volatile int latestVersion;
    /** The UpgradeBean JSON the config carries, or null. */
    public volatile JsonObject upgrade;

    /** Registers after the project config route, which it adds to. */
    public static ReleaseRoutes register(StandInServer s) {
        ReleaseRoutes routes = new ReleaseRoutes();
        Function<StandInServer.Request, Object> config = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", request -> {
            JsonObject answer = (JsonObject) config.apply(request);
            JsonObject data = answer.getAsJsonObject("data");
            if (routes.latestVersion > 0) {
                data.getAsJsonObject("version").addProperty("hw", routes.latestVersion);
            }
            if (routes.upgrade != null) {
                data.add("upgrade", routes.upgrade.deepCopy());
            }
            return answer;
        });
        BY_SERVER.put(s, routes);
        return routes;
    }

    public static ReleaseRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    /** A new version to upgrade to, forced when mustUp is 1. */
    public void release(int versionCode, int mustUp, String reason, String apkUrl) {
        JsonObject notice = StandInServer.obj("reason", reason, "apkUrl", apkUrl);
        notice.addProperty("repair", 1);
        notice.addProperty("mustUp", mustUp);
        latestVersion = versionCode;
        upgrade = notice;
    }

    /** The service is under maintenance. */
    public void maintenance(String description, String time) {
        JsonObject notice = StandInServer.obj("repairDesc", description, "repairTime", time);
        notice.addProperty("repair", 0);
        upgrade = notice;
    }
}
