package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notes backend's (NotesRoutes) endpoints around the notes: the records of exports and shares
 * of a note. Each answer is computed from the request and the state kept here or in NotesRoutes.
 */
public class NotesUserRoutes {
    final NotesRoutes notes;
    /** The notes' files (their html) by file name. */
    public final Map<String, String> files = new ConcurrentHashMap<>();
    /** Exports and shares recorded, as {userId, id, type}. */
    public final List<JsonObject> exports = new CopyOnWriteArrayList<>();
    public final List<JsonObject> shares = new CopyOnWriteArrayList<>();

    NotesUserRoutes(NotesRoutes notes) {
        this.notes = notes;
        notes.auth("v1/chapter/export/record", (r, u) -> record(exports, r, u, List.of("Word", "Pdf", "Photo")));
        notes.auth("v1/chapter/share/record", (r, u) -> record(shares, r, u, List.of("1", "2")));
        notes.route("v1/chapter/browse/details", (r, u) -> browse(r));
        notes.server.prefixRoutes.put(NotesRoutes.PREFIX + "file/", r -> file(r));
    }

    /** A record of the note (id) by a type the endpoint knows; the app sends an unsynced note as 1. */
    Object record(List<JsonObject> records, StandInServer.Request r, JsonObject u, List<String> types) {
        String type = r.params.getOrDefault("type", "");
        if (!types.contains(type)) {
            return StandInServer.envelope(1, "类型错误", null);
        }
        JsonObject record = StandInServer.obj("type", type);
        record.addProperty("userId", u.get("id").getAsLong());
        record.addProperty("id", Long.parseLong(r.params.getOrDefault("id", "0")));
        records.add(record);
        return NotesRoutes.ok(NotesRoutes.num("num", (int) records.stream().filter(x -> x.get("userId").equals(record.get("userId"))).count()));
    }

    /** The note's html as its file on this server (the app uploads it to storage it has no keys for). */
    public JsonObject noteFile(JsonObject chapter, String html) {
        String name = "chapter/" + chapter.get("id").getAsLong() + ".html";
        files.put(name, html);
        JsonObject file = StandInServer.obj("fileUrl", name);
        file.add("base_url", StandInServer.obj("baseUrl", notes.baseUrl + "file/"));
        chapter.add("file", file);
        return chapter;
    }

    Object file(StandInServer.Request r) {
        String html = files.get(r.path.substring((NotesRoutes.PREFIX + "file/").length()));
        return html == null ? new StandInServer.Raw(404, "text/plain", "not found".getBytes()) : StandInServer.obj("html", html);
    }

    /** A note as its reader sees it; type 1 (a share) or 0 (a preview) counts a browse. */
    Object browse(StandInServer.Request r) {
        JsonObject c = notes.chapters.get(Long.parseLong(r.params.getOrDefault("id", "0")));
        if (c == null || c.get("contentsId").getAsLong() == 2) {
            return StandInServer.envelope(1, "笔记不存在", null);
        }
        c.addProperty("broNum", (c.has("broNum") ? c.get("broNum").getAsInt() : 0) + 1);
        return NotesRoutes.ok(c);
    }
}
