package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in server's part for the slide editor: the creation of slides generated from an outline
 * (createType 18), which the template's AI use gates and spends; the project config's
 * "norsavio.slide" section (fonts, the addresses of the editor's fonts that FontDownLoader
 * downloads into the app) and those font files under static/slide/fonts/. The service's own fonts cannot be had here, so each name is
 * served as a copy of a font this machine has (the smallest one under /usr/share/fonts); on a
 * machine without fonts the files answer 404 and the app keeps the fonts it has. The names are
 * ASCII: this server (the JDK's) refuses request lines with raw non-ASCII characters, which the
 * JDK's HttpURLConnection that FileDownloader uses here sends as they are.
 */
public class SlideRoutes {
    public static final List<String> FONTS = List.of("SourceHanSans.woff2", "SourceHanSerif.woff2", "ZCOOLKuaiLe.woff2");
    public static final String FONTS_PATH = "static/slide/fonts/";
    public static final Path FONTS_DIR = Paths.get("/usr/share/fonts");
    public static final int NOT_GRANTED = 40004;

    public SlideRoutes(StandInServer s) {
        Function<StandInServer.Request, Object> info = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", r -> withSlide(s, (JsonObject) info.apply(r)));
        Function<StandInServer.Request, Object> create = s.routes.get("cloud/v1/auth/doc/create");
        s.routes.put("cloud/v1/auth/doc/create", r -> createGenerated(s, create, r));
        s.prefixRoutes.put(FONTS_PATH, r -> {
            byte[] bytes = FONTS.contains(r.path.substring(FONTS_PATH.length())) ? machineFont() : null;
            return bytes == null ? new StandInServer.Raw(404, "text/plain", new byte[0])
                    : new StandInServer.Raw(200, "font/woff2", bytes);
        });
    }

    /**
     * Slides generated from an outline with a template (createType 18) are created only while the
     * user may use the template for AI slides (a paid order for the document key, or a use left of
     * the day's); a use that is not a paid order's is spent.
     */
    static Object createGenerated(StandInServer s, Function<StandInServer.Request, Object> create, StandInServer.Request r) {
        JsonObject user = s.userOfToken(r);
        JsonObject t = s.templates.templates.get(PayRoutes.intParam(r, "templateId"));
        if (!"18".equals(r.params.get("createType")) || user == null || t == null) {
            return create.apply(r);
        }
        JsonObject granted = s.templates.apply(user, 18, t, r.params.getOrDefault("k", ""));
        if (!granted.get("apply").getAsBoolean()) {
            return StandInServer.envelope(NOT_GRANTED, "当前账号无Ai功能使用权", null);
        }
        JsonObject answer = (JsonObject) create.apply(r);
        if (answer.get("stateCode").getAsInt() == 0) {
            s.templates.spend(user, granted, 18);
        }
        return answer;
    }

    static JsonObject withSlide(StandInServer s, JsonObject answer) {
        JsonObject data = answer.getAsJsonObject("data");
        if (!data.has("norsavio")) {
            data.add("norsavio", new JsonObject());
        }
        JsonArray fonts = new JsonArray();
        FONTS.forEach(name -> fonts.add(s.baseUrl + FONTS_PATH + name));
        JsonObject slide = new JsonObject();
        slide.add("fonts", fonts);
        data.getAsJsonObject("norsavio").add("slide", slide);
        return answer;
    }

    /** The bytes of the smallest font file under /usr/share/fonts, or null when there is none. */
    public static byte[] machineFont() {
        try (Stream<Path> files = Files.walk(FONTS_DIR)) {
            List<Path> fonts = files.filter(p -> p.toString().toLowerCase().matches(".*\\.(ttf|otf|woff2?)$"))
                    .sorted(Comparator.comparingLong(p -> p.toFile().length())).collect(Collectors.toList());
            return fonts.isEmpty() ? null : Files.readAllBytes(fonts.get(0));
        } catch (IOException e) {
            return null;
        }
    }
}
