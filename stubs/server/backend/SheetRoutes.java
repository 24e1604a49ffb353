package backend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

/**
 * The stand-in server's part for the spreadsheet editor: the project config's "norsavio.sheet"
 * section (jsCodeObjectKey, the key of the sheet script in the Aliyun "assets" bucket that
 * BaseSheetActivity downloads and sheet.html loads; the loading images) and the sheet script
 * itself in that bucket (stubs/server/static/norsavio-sheet.js).
 */
public class SheetRoutes {
    public static final String SHEET_JS_KEY = "js/sheet/1.0.1/android/norsavio-sheet.min.js";

    public SheetRoutes(StandInServer s) {
        Function<StandInServer.Request, Object> info = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", r -> withSheet(s, (JsonObject) info.apply(r)));
        s.storage.put(StorageRoutes.aliyunBucket("assets"), SHEET_JS_KEY, file("norsavio-sheet.js"));
    }

    static JsonObject withSheet(StandInServer s, JsonObject answer) {
        JsonObject data = answer.getAsJsonObject("data");
        if (!data.has("norsavio")) {
            data.add("norsavio", new JsonObject());
        }
        JsonObject norsavio = data.getAsJsonObject("norsavio");
        norsavio.add("sheet", StandInServer.obj("jsCodeObjectKey", SHEET_JS_KEY,
                "loadingImageUrl", s.baseUrl + "static/sheet/loading.gif", "upLoadingImageUrl", s.baseUrl + "static/sheet/uploading.gif"));
        if (!norsavio.has("versionMob")) {
            norsavio.addProperty("versionMob", 10);
        }
        return answer;
    }

    /** A file of stubs/server/static, read from the checkout the server runs in; null when missing. */
    static byte[] file(String name) {
        Path path = Paths.get(System.getProperty("user.dir"), "stubs", "server", "static", name);
        try {
            return Files.readAllBytes(path);
        } catch (Exception e) {
            return null;
        }
    }
}
