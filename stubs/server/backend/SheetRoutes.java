package backend;

import com.google.gson.JsonObject;

import java.util.function.Function;

/**
 * The stand-in server's part for the spreadsheet editor: the project config's "norsavio.sheet"
 * section (jsCodeObjectKey, the key of the sheet script in the Aliyun "assets" bucket that
 * BaseSheetActivity downloads and sheet.html loads; the loading images MarkRoutes serves) and the
 * sheet script itself in that bucket (stubs/server/static/norsavio-sheet.js).
 */
public class SheetRoutes {
    public static final String SHEET_JS_KEY = "js/sheet/1.0.1/android/norsavio-sheet.min.js";

    public SheetRoutes(StandInServer s) {
        Function<StandInServer.Request, Object> info = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", r -> withSheet(s, (JsonObject) info.apply(r)));
        s.storage.put(StorageRoutes.aliyunBucket("assets"), SHEET_JS_KEY, MarkRoutes.file("norsavio-sheet.js"));
    }

    static JsonObject withSheet(StandInServer s, JsonObject answer) {
        JsonObject data = answer.getAsJsonObject("data");
        if (!data.has("norsavio")) {
            data.add("norsavio", new JsonObject());
        }
        data.getAsJsonObject("norsavio").add("sheet", StandInServer.obj("jsCodeObjectKey", SHEET_JS_KEY,
                "loadingImageUrl", s.baseUrl + "static/mark/uploading.gif", "upLoadingImageUrl", s.baseUrl + "static/mark/uploading.gif"));
        return answer;
    }
}
