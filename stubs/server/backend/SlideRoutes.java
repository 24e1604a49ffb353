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
 * The stand-in server's part for the slide editor: the project config's "norsavio.slide" section
 * (fonts, the addresses of the editor's fonts that FontDownLoader downloads into the app) and those
 * font files under static/slide/fonts/. The service's own fonts cannot be had here, so each name is
 * served as a copy of a font this machine has (the smallest one under /usr/share/fonts); on a
 * machine without fonts the files answer 404 and the app keeps the fonts it has. The names are
 * ASCII: this server (the JDK's) refuses request lines with raw non-ASCII characters, which the
 * JDK's HttpURLConnection that FileDownloader uses here sends as they are.
 */
public class SlideRoutes {
    public static final List<String> FONTS = List.of("SourceHanSans.woff2", "SourceHanSerif.woff2", "ZCOOLKuaiLe.woff2");
    public static final String FONTS_PATH = "static/slide/fonts/";
    public static final Path FONTS_DIR = Paths.get("/usr/share/fonts");

    public SlideRoutes(StandInServer s) {
        Function<StandInServer.Request, Object> info = s.routes.get("config/v1/project/info");
        s.routes.put("config/v1/project/info", r -> withSlide(s, (JsonObject) info.apply(r)));
        s.prefixRoutes.put(FONTS_PATH, r -> {
            byte[] bytes = FONTS.contains(r.path.substring(FONTS_PATH.length())) ? machineFont() : null;
            return bytes == null ? new StandInServer.Raw(404, "text/plain", new byte[0])
                    : new StandInServer.Raw(200, "font/woff2", bytes);
        });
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
