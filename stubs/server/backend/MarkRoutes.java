package backend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

/**
 * The stand-in server's part for the Markdown editor: the project config's "norsavio" section
 * (mark.jsCode.v1, the key of the editor script in the Aliyun "assets" bucket; mark.vfsFontsUrl, the
 * PDF fonts script MarkDownLoader downloads; the loading images; versionMob, the history interval),
 * the editor script itself in that bucket, and the files under static/mark/ (stubs/server/static).
 */
public class MarkRoutes {
    public static final String MARK_JS_KEY = "js/mark/1.0.3/android/norsavio-mark.min.js";
    public static final int VERSION_MOB = 10;

    public MarkRoutes(StandInServer s) {
        Function<StandInServer.Request, Object> info = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", r -> withMark(s, (JsonObject) info.apply(r)));
        s.prefixRoutes.put("static/mark/", r -> {
            byte[] bytes = file(r.path.substring("static/mark/".length()));
            return bytes == null ? StandInServer.envelope(404, "not found", null)
                    : new StandInServer.Raw(200, r.path.endsWith(".js") ? "application/javascript" : "image/gif", bytes);
        });
        s.storage.put(StorageRoutes.aliyunBucket("assets"), MARK_JS_KEY, file("norsavio-mark.js"));
    }

    static JsonObject withMark(StandInServer s, JsonObject answer) {
        JsonObject data = answer.getAsJsonObject("data");
        if (!data.has("norsavio")) {
            data.add("norsavio", new JsonObject());
        }
        JsonObject norsavio = data.getAsJsonObject("norsavio");
        JsonObject mark = StandInServer.obj("vfsFontsUrl", s.baseUrl + "static/mark/vfs_fonts.js",
                "loadingImageUrl", s.baseUrl + "static/mark/uploading.gif", "upLoadingImageUrl", s.baseUrl + "static/mark/uploading.gif");
        mark.add("jsCode", StandInServer.obj("v1", MARK_JS_KEY));
        norsavio.add("mark", mark);
        norsavio.addProperty("versionMob", VERSION_MOB);
        return answer;
    }

    /** A file of stubs/server/static, read from the checkout the server runs in; null when missing. */
    static byte[] file(String name) {
        Path path = Paths.get(System.getProperty("user.dir"), "stubs", "server", "static", name);
        try {
            return name.contains("..") ? null : Files.readAllBytes(path);
        } catch (Exception e) {
            return null;
        }
    }
}
