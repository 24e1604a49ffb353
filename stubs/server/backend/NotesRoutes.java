/*
 * Serves the notes app's backend endpoints under the notes/ prefix from in-memory maps. The
 * constructor puts each path into the shared server's route table, and each handler gets the user
 * that matches the request's token header. Routes registered through auth answer 80003 instead
 * when no user matches. Users, folders, notes and labels are JSON objects changed in place, with
 * new ids drawn from one counter whose first value is 101. Folders 1 and 2 are created with user
 * id 0 so that every user sees them. Recycling a note records its folder in fromContentsId, which
 * chapterRecovery reads to put the note back.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Stand-in of the notes app's (org.privevio) backend, under notes/ on this server: the app's
 * base, redis and file URLs (settings baseUrlV2, redisBaseUrl, fileBaseUrl) point there. It keeps
 * its users, folders (contents), notes (chapters), labels and OCR counts in memory and answers in
 * the app's envelope; requests of the auth endpoints carry the user's token, and an unknown token
 * is answered with 80003 (session expired). The OCR service the token names is served here too:
 * it "reads" one line per 1000 bytes of the image it is sent.
 */
public class NotesRoutes {
    public static final int EXPIRED = 80003;
    public static final String PREFIX = "notes/";

    final StandInServer server;
    public final String baseUrl;
    /** Users by unionid, as the app's UserBean JSON. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Folders by id; 1 (notes) and 2 (trash) are every user's. */
    public final Map<Long, JsonObject> contents = new ConcurrentHashMap<>();
    /** Notes by id, as the app's ChapterBean JSON. */
    public final Map<Long, JsonObject> chapters = new ConcurrentHashMap<>();
    /** Label ids of each note. */
    public final Map<Long, List<Integer>> chapterLabels = new ConcurrentHashMap<>();
    /** Label ids each user chose. */
    public final Map<Long, List<Integer>> userLabels = new ConcurrentHashMap<>();
    /** History restores each user reported. */
    public final Map<Long, Integer> recoveries = new ConcurrentHashMap<>();
    /** OCR uses by user code. */
    public final Map<String, Integer> ocrNums = new ConcurrentHashMap<>();
    public final String[] labels = {"工作", "生活", "学习", "旅行", "读书"};
    final AtomicLong ids = new AtomicLong(100);
    /** The maintenance notice of app/info as HomeActivity.setRepair reads it: repair 0 shows repairDesc and repairTime; 1 is none. */
    public volatile int repair = 1;
    public volatile String repairDesc, repairTime;
    /** Exports, shares, messages, account, VIP orders and sync (NotesUserRoutes). */
    public final NotesUserRoutes account;

    public NotesRoutes(StandInServer s) {
        server = s;
        baseUrl = s.baseUrl + PREFIX;
        route("v1/user/start", (r, u) -> userStart(r));
        route("v1/app/info", (r, u) -> appInfo());
        route("v1/ocr/token", (r, u) -> ocrToken());
        route("v1/ocr/user/num", (r, u) -> ok(num("ocr_num", ocrNums.getOrDefault(r.params.getOrDefault("code", ""), 0))));
        route("v1/ocr/record", (r, u) -> ocrRecord(r));
        route("ocr/v1/general_basic", (r, u) -> ocrWords(r));
        route("ocr/v1/accurate_basic", (r, u) -> ocrWords(r));
        route("v1/label/lists", (r, u) -> ok(labelList()));
        auth("v1/label/user/lists", (r, u) -> ok(userLabelList(u)));
        auth("v1/label/user/save", this::userLabelSave);
        auth("v1/label/user/del", this::userLabelDel);
        auth("v1/contents/me/lists", (r, u) -> ok(contentsOf(u, r.params.getOrDefault("type", "2"))));
        auth("v1/contents/add", this::contentsAdd);
        auth("v1/contents/save", this::contentsSave);
        auth("v1/contents/del", this::contentsDel);
        auth("v1/chapter/me/lists", this::chapterList);
        auth("v1/chapter/auth/me/label/lists", this::labelChapterList);
        auth("v1/chapter/auth/create", this::chapterCreate);
        auth("v1/chapter/auth/save", this::chapterSave);
        auth("v1/chapter/auth/details", (r, u) -> withChapter(r, u, c -> ok(c)));
        auth("v1/chapter/auth/exits", this::chapterExits);
        auth("v1/chapter/auth/rename", (r, u) -> withChapter(r, u, c -> ok(touch(c, "title", r.params.get("title")))));
        auth("v1/chapter/auth/see", (r, u) -> withChapter(r, u, c -> ok(touch(c, "see", r.params.get("see")))));
        auth("v1/chapter/auth/move", this::chapterMove);
        auth("v1/chapter/auth/recycle", (r, u) -> withChapter(r, u, c -> ok(recycle(c))));
        auth("v1/chapter/auth/recovery", this::chapterRecovery);
        auth("v1/chapter/auth/destroy", (r, u) -> withChapter(r, u, c -> {
            chapters.remove(c.get("id").getAsLong());
            return ok(null);
        }));
        auth("v1/chapter/auth/label/save", this::chapterLabelSave);
        auth("v1/chapter/auth/label/lists", (r, u) -> withChapter(r, u, c -> ok(ints(chapterLabels.getOrDefault(c.get("id").getAsLong(), new ArrayList<>())))));
        auth("v1/note/recovery/record", this::recoveryRecord);
        for (String path : new String[]{"v1/qiniu/auth/record", "v1/qiniu/auth/remove"}) {
            // The authorize code is an MD5 over a key held by privevio-lib, which this server
            // does not have, so it accepts none.
            auth(path, (r, u) -> StandInServer.envelope(80010, "authorize code invalid", null));
        }
        folder(1, "我的笔记", 0);
        folder(2, "回收站", 0);
        account = new NotesUserRoutes(this);
    }

    void route(String path, BiFunction<StandInServer.Request, JsonObject, Object> handler) {
        server.routes.put(PREFIX + path, r -> handler.apply(r, userOfToken(r)));
    }

    /** A route that needs the user of the request's token. */
    void auth(String path, BiFunction<StandInServer.Request, JsonObject, Object> handler) {
        server.routes.put(PREFIX + path, r -> {
            JsonObject user = userOfToken(r);
            return user == null ? StandInServer.envelope(EXPIRED, "登录已过期", null) : handler.apply(r, user);
        });
    }

    JsonObject userOfToken(StandInServer.Request r) {
        String token = r.headers.get("token");
        for (JsonObject u : users.values()) {
            if (token != null && !token.isEmpty() && token.equals(u.get("token").getAsString())) {
                return u;
            }
        }
        return null;
    }

    static JsonObject ok(JsonElement data) {
        return StandInServer.envelope(0, "ok", data);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static JsonObject num(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonArray ints(List<Integer> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** A user of the notes app with a session; vipEndTime in seconds (0: not a VIP). */
    public JsonObject newUser(String nickname, long vipEndTime) {
        JsonObject user = new JsonObject();
        user.addProperty("id", ids.incrementAndGet());
        user.addProperty("unionid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", nickname);
        user.addProperty("sex", 1);
        user.addProperty("userType", 1);
        user.addProperty("status", 1);
        user.add("user_avatar", StandInServer.obj("imgUrl", server.baseUrl + "static/avatar.png"));
        user.add("user_binding", new JsonObject());
        JsonObject vip = new JsonObject();
        vip.addProperty("vipEndTime", vipEndTime);
        user.add("user_vip", vip);
        users.put(user.get("unionid").getAsString(), user);
        return session(user);
    }

    /** A note of the user already on the server, in a folder (2: the trash, from the notes). */
    public JsonObject newChapter(JsonObject user, String title, long contentsId) {
        JsonObject c = StandInServer.obj("title", title, "createTime", time(), "updateTime", time());
        c.addProperty("id", ids.incrementAndGet());
        c.addProperty("userId", user.get("id").getAsLong());
        c.addProperty("contentsId", contentsId);
        c.addProperty("see", 0);
        c.addProperty("titleStatus", 0);
        chapters.put(c.get("id").getAsLong(), c);
        return contentsId == 2 ? recycle(touch(c, "contentsId", "1")) : c;
    }

    JsonObject session(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("timestamp", now());
        return user;
    }

    Object userStart(StandInServer.Request r) {
        JsonObject user = users.get(r.params.getOrDefault("unionid", ""));
        if (user == null || user.get("status").getAsInt() == 0) {
            return ok(num("status", 0));
        }
        return ok(session(user));
    }

    Object appInfo() {
        JsonObject app = StandInServer.obj("baseUrl", baseUrl, "shareBaseUrl", baseUrl + "share/",
                "defalutImgUrl", server.baseUrl + "static/default.png", "v1", "1", "wxPayUrl", baseUrl + "pay/wx",
                "mpId", "standin");
        app.addProperty("shareWordNum", 500);
        app.addProperty("shareImgNum", 3);
        app.addProperty("shareMaxNum", 3);
        app.addProperty("vmCode", 0);
        app.addProperty("repair", repair);
        app.addProperty("repairDesc", repairDesc);
        app.addProperty("repairTime", repairTime);
        return ok(app);
    }

    Object ocrToken() {
        JsonObject token = StandInServer.obj("access_token", UUID.randomUUID().toString(),
                "general_basic_url", baseUrl + "ocr/v1/general_basic", "accurate_basic_url", baseUrl + "ocr/v1/accurate_basic");
        token.addProperty("expire_in", 30 * 24 * 3600);
        return ok(token);
    }

    Object ocrRecord(StandInServer.Request r) {
        int used = Integer.parseInt(r.params.getOrDefault("aScanNum", "0")) + Integer.parseInt(r.params.getOrDefault("gScanNum", "0"));
        ocrNums.merge(r.params.getOrDefault("code", ""), used, Integer::sum);
        return ok(null);
    }

    /** The OCR service's answer: one line per 1000 bytes of the Base64 image, or its error. */
    Object ocrWords(StandInServer.Request r) {
        JsonObject answer = new JsonObject();
        String image = r.params.getOrDefault("image", "");
        // Any non-empty access_token passes this check, so the token from ocrToken is never
        // compared, whereas an OCR service rejects tokens it did not issue.
        if (r.params.getOrDefault("access_token", "").isEmpty() || image.isEmpty()) {
            answer.addProperty("error_code", 100);
            answer.addProperty("error_msg", "Invalid parameter");
            return answer;
        }
        int bytes = java.util.Base64.getDecoder().decode(image).length;
        JsonArray words = new JsonArray();
        // Unlike an OCR service, this returns no text read from the image, only numbered
        // placeholder lines; for a 2500-byte image, 2500 / 1000 = 2, so i runs 0 to 2 and three
        // lines come back.
        for (int i = 0; i <= bytes / 1000; i++) {
            words.add(StandInServer.obj("words", "第" + (i + 1) + "行，图片" + bytes + "字节"));
        }
        answer.add("words_result", words);
        return answer;
    }

    JsonArray labelList() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < labels.length; i++) {
            JsonObject l = StandInServer.obj("name", labels[i]);
            l.addProperty("id", i + 1);
            a.add(l);
        }
        return a;
    }

    JsonArray userLabelList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (int id : userLabels.getOrDefault(u.get("id").getAsLong(), new ArrayList<>())) {
            JsonObject l = StandInServer.obj("name", labels[id - 1]);
            l.addProperty("labelId", id);
            l.addProperty("userId", u.get("id").getAsLong());
            a.add(l);
        }
        return a;
    }

    /** labelIds: the ids of labels to add, joined by commas; unknown ids are refused. */
    Object userLabelSave(StandInServer.Request r, JsonObject u) {
        List<Integer> mine = userLabels.computeIfAbsent(u.get("id").getAsLong(), k -> new ArrayList<>());
        for (String s : r.params.getOrDefault("labelIds", "").split(",")) {
            if (s.isEmpty()) {
                continue;
            }
            int id = Integer.parseInt(s.trim());
            if (id < 1 || id > labels.length) {
                return StandInServer.envelope(1, "标签不存在", null);
            }
            if (!mine.contains(id)) {
                mine.add(id);
            }
        }
        return ok(userLabelList(u));
    }

    Object userLabelDel(StandInServer.Request r, JsonObject u) {
        int id = Integer.parseInt(r.params.getOrDefault("labelId", "0"));
        if (!userLabels.getOrDefault(u.get("id").getAsLong(), new ArrayList<>()).remove(Integer.valueOf(id))) {
            return StandInServer.envelope(1, "标签不存在", null);
        }
        JsonObject l = new JsonObject();
        l.addProperty("labelId", id);
        return ok(l);
    }

    JsonObject folder(long id, String name, long userId) {
        JsonObject c = StandInServer.obj("name", name);
        c.addProperty("id", id);
        c.addProperty("userId", userId);
        contents.put(id, c);
        return c;
    }

    /** The user's folders and the common ones; type 1 (a folder to move a note to) leaves out the trash. */
    JsonArray contentsOf(JsonObject u, String type) {
        JsonArray a = new JsonArray();
        contents.values().stream()
                .filter(c -> c.get("userId").getAsLong() == 0 || c.get("userId").getAsLong() == u.get("id").getAsLong())
                .filter(c -> !"1".equals(type) || c.get("id").getAsLong() != 2)
                .sorted(Comparator.comparingLong(c -> c.get("id").getAsLong()))
                .forEach(a::add);
        return a;
    }

    JsonObject ownFolder(StandInServer.Request r, JsonObject u) {
        JsonObject c = contents.get(Long.parseLong(r.params.getOrDefault("id", "0")));
        return c != null && c.get("userId").getAsLong() == u.get("id").getAsLong() ? c : null;
    }

    Object contentsAdd(StandInServer.Request r, JsonObject u) {
        String name = r.params.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return StandInServer.envelope(1, "名称不能为空", null);
        }
        return ok(folder(ids.incrementAndGet(), name, u.get("id").getAsLong()));
    }

    Object contentsSave(StandInServer.Request r, JsonObject u) {
        JsonObject c = ownFolder(r, u);
        if (c == null) {
            return StandInServer.envelope(1, "文件不存在", null);
        }
        c.addProperty("name", r.params.getOrDefault("name", c.get("name").getAsString()));
        return ok(c);
    }

    Object contentsDel(StandInServer.Request r, JsonObject u) {
        JsonObject c = ownFolder(r, u);
        if (c == null) {
            return StandInServer.envelope(1, "文件不存在", null);
        }
        long id = c.get("id").getAsLong();
        if (chapters.values().stream().anyMatch(n -> n.get("contentsId").getAsLong() == id)) {
            return StandInServer.envelope(1, "无法删除含内容的文件", null);
        }
        contents.remove(id);
        return ok(null);
    }

    List<JsonObject> notesOf(JsonObject u) {
        return chapters.values().stream().filter(c -> c.get("userId").getAsLong() == u.get("id").getAsLong())
                .collect(Collectors.toList());
    }

    /** A page (start, num) of the user's notes in a folder, newest first by the order field. */
    JsonArray page(StandInServer.Request r, List<JsonObject> notes) {
        String order = r.params.getOrDefault("order", "updateTime");
        int start = Integer.parseInt(r.params.getOrDefault("start", "0"));
        int num = Integer.parseInt(r.params.getOrDefault("num", "30"));
        JsonArray a = new JsonArray();
        notes.stream().sorted(Comparator.comparing((JsonObject c) -> c.has(order) ? c.get(order).getAsString() : "").reversed()
                        .thenComparing(c -> -c.get("id").getAsLong()))
                .skip(start).limit(num).forEach(a::add);
        return a;
    }

    Object chapterList(StandInServer.Request r, JsonObject u) {
        long contentsId = Long.parseLong(r.params.getOrDefault("contentsId", "1"));
        JsonObject data = new JsonObject();
        data.add("chapters", systemNotesFirst(r, page(r, notesOf(u).stream().filter(c -> c.get("contentsId").getAsLong() == contentsId).collect(Collectors.toList()))));
        data.addProperty("msgNum", account.unread(u));
        return ok(data);
    }

    /**
     * The first page asked for with sys=1 opens with the app's two system notes, which are no
     * user's own (the app keeps its user's notes below them).
     */
    JsonArray systemNotesFirst(StandInServer.Request r, JsonArray page) {
        if (!"1".equals(r.params.get("sys"))) {
            return page;
        }
        JsonArray withSystem = new JsonArray();
        String[] titles = {"欢迎使用笔记", "使用帮助"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject c = StandInServer.obj("title", titles[i], "createTime", "2020-01-01 00:00:00", "updateTime", "2020-01-01 00:00:00");
            c.addProperty("id", i + 1);
            c.addProperty("userId", 0);
            c.addProperty("contentsId", 1);
            withSystem.add(c);
        }
        withSystem.addAll(page);
        return withSystem;
    }

    Object labelChapterList(StandInServer.Request r, JsonObject u) {
        int labelId = Integer.parseInt(r.params.getOrDefault("labelId", "0"));
        return ok(page(r, notesOf(u).stream()
                .filter(c -> chapterLabels.getOrDefault(c.get("id").getAsLong(), new ArrayList<>()).contains(labelId))
                .filter(c -> c.get("contentsId").getAsLong() != 2)
                .collect(Collectors.toList())));
    }

    /** The note fields the create and save forms carry. */
    JsonObject fill(JsonObject c, StandInServer.Request r) {
        for (String key : new String[]{"title", "imgUrl", "fileUrl", "imgUrls", "imgSizes"}) {
            if (r.params.containsKey(key)) {
                c.addProperty(key, r.params.get(key));
            }
        }
        for (String key : new String[]{"see", "titleStatus", "contentsId", "localId"}) {
            if (r.params.containsKey(key)) {
                c.addProperty(key, Long.parseLong(r.params.get(key)));
            }
        }
        if (r.params.containsKey("fileUrl")) {
            JsonObject file = StandInServer.obj("fileUrl", r.params.get("fileUrl"));
            file.add("base_url", StandInServer.obj("baseUrl", baseUrl + "file/"));
            c.add("file", file);
        }
        c.addProperty("updateTime", time());
        return c;
    }

    Object chapterCreate(StandInServer.Request r, JsonObject u) {
        if (r.params.getOrDefault("fileUrl", "").isEmpty()) {
            return StandInServer.envelope(1, "笔记文件不能为空", null);
        }
        long contentsId = Long.parseLong(r.params.getOrDefault("contentsId", "1"));
        if (!contents.containsKey(contentsId)) {
            return StandInServer.envelope(1, "文件不存在", null);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", ids.incrementAndGet());
        c.addProperty("userId", u.get("id").getAsLong());
        c.addProperty("contentsId", 1);
        c.addProperty("see", 0);
        c.addProperty("titleStatus", 0);
        c.addProperty("broNum", 0);
        c.addProperty("createTime", time());
        fill(c, r);
        chapters.put(c.get("id").getAsLong(), c);
        return ok(c);
    }

    JsonObject ownChapter(StandInServer.Request r, JsonObject u) {
        JsonObject c = chapters.get(Long.parseLong(r.params.getOrDefault("id", "0")));
        return c != null && c.get("userId").getAsLong() == u.get("id").getAsLong() ? c : null;
    }

    Object withChapter(StandInServer.Request r, JsonObject u, java.util.function.Function<JsonObject, Object> then) {
        JsonObject c = ownChapter(r, u);
        return c == null ? StandInServer.envelope(1, "笔记不存在", null) : then.apply(c);
    }

    static JsonObject touch(JsonObject c, String key, String value) {
        if (value != null) {
            c.addProperty(key, value);
        }
        c.addProperty("updateTime", time());
        return c;
    }

    Object chapterSave(StandInServer.Request r, JsonObject u) {
        return withChapter(r, u, c -> ok(fill(c, r)));
    }

    Object chapterMove(StandInServer.Request r, JsonObject u) {
        return withChapter(r, u, c -> {
            long to = Long.parseLong(r.params.getOrDefault("contentsId", "0"));
            JsonObject folder = contents.get(to);
            if (folder == null || to == 2 || (folder.get("userId").getAsLong() != 0 && folder.get("userId").getAsLong() != u.get("id").getAsLong())) {
                return StandInServer.envelope(1, "文件不存在", null);
            }
            c.addProperty("contentsId", to);
            return ok(c);
        });
    }

    /** To the trash; the folder it came from is kept for recovery. */
    JsonObject recycle(JsonObject c) {
        if (c.get("contentsId").getAsLong() != 2) {
            c.addProperty("fromContentsId", c.get("contentsId").getAsLong());
            c.addProperty("contentsId", 2);
        }
        return c;
    }

    /** Back from the trash to the folder it came from (or the notes, if that is gone): VIPs only. */
    Object chapterRecovery(StandInServer.Request r, JsonObject u) {
        if (u.getAsJsonObject("user_vip").get("vipEndTime").getAsLong() <= now()) {
            return StandInServer.envelope(1, "此功能VIP用户独享", null);
        }
        return withChapter(r, u, c -> {
            if (c.get("contentsId").getAsLong() != 2) {
                return StandInServer.envelope(1, "笔记不在回收站", null);
            }
            long from = c.has("fromContentsId") ? c.get("fromContentsId").getAsLong() : 1;
            c.addProperty("contentsId", contents.containsKey(from) ? from : 1);
            c.remove("fromContentsId");
            return ok(c);
        });
    }

    /** Whether the user's note is still on the server: 20003 once it is gone. */
    Object chapterExits(StandInServer.Request r, JsonObject u) {
        JsonObject c = ownChapter(r, u);
        return c == null ? StandInServer.envelope(20003, "笔记不存在", null) : ok(c);
    }

    Object recoveryRecord(StandInServer.Request r, JsonObject u) {
        recoveries.merge(u.get("id").getAsLong(), Integer.parseInt(r.params.getOrDefault("rNum", "0")), Integer::sum);
        return ok(null);
    }

    Object chapterLabelSave(StandInServer.Request r, JsonObject u) {
        return withChapter(r, u, c -> {
            List<Integer> list = new ArrayList<>();
            for (String s : r.params.getOrDefault("labelIds", "").split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(Integer.parseInt(s.trim()));
                }
            }
            chapterLabels.put(c.get("id").getAsLong(), list);
            return ok(null);
        });
    }
}
