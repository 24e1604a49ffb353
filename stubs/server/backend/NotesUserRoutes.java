/*
 * Serves the notes app's user, message, VIP-order and note-sync requests from in-memory state. The
 * constructor registers every handler with the given NotesRoutes, so those routes exist as soon as
 * the object is built: handlers added through auth receive a user object, and the rest read only
 * the request. State is split between this class's concurrent maps and lists and the users,
 * chapters and contents held by NotesRoutes. Message ids, note ids and order numbers all draw on
 * the one counter in notes.ids. The create, save and destroy handlers compare the server's
 * updateTime, parsed to epoch seconds, with the seconds the device sends, and the device's copy
 * wins on a tie. Other code reaches this state through newMessage, noteFile and markPaid; markPaid
 * is the only code here that sets an order's status to paid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;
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
    /** Messages to users about their notes (NoteMsgBean JSON) by id. */
    public final Map<Long, JsonObject> messages = new ConcurrentHashMap<>();
    /** VIP plans: {id, price, unit, addTime (seconds)}. */
    public final List<JsonObject> vips = new CopyOnWriteArrayList<>();
    /** VIP orders by number: {no, userId, vipId, payWay, status (1: paid), type (1: VIP)}. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** The image edit records each user (by unionid) sent. */
    public final Map<String, List<String>> imgEdits = new ConcurrentHashMap<>();
    /** Feedback sent by users: {userId, contactUs, description}. */
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Exports and shares recorded, as {userId, id, type}. */
    public final List<JsonObject> exports = new CopyOnWriteArrayList<>();
    public final List<JsonObject> shares = new CopyOnWriteArrayList<>();

    NotesUserRoutes(NotesRoutes notes) {
        this.notes = notes;
        notes.auth("v1/chapter/export/record", (r, u) -> record(exports, r, u, List.of("Word", "Pdf", "Photo")));
        notes.auth("v1/chapter/share/record", (r, u) -> record(shares, r, u, List.of("1", "2")));
        notes.route("v1/chapter/browse/details", (r, u) -> browse(r));
        notes.auth("v1/auth/user/chapter/msg/lists", (r, u) -> NotesRoutes.ok(notes.page(r, messagesOf(u))));
        notes.auth("v1/auth/user/chapter/msg/read", this::read);
        notes.route("v1/user/worddoc/login", (r, u) -> login(r));
        notes.auth("v1/auth/user/modify", this::modify);
        notes.auth("v1/auth/user/binding", this::binding);
        notes.auth("v1/auth/user/feedback", this::feedback);
        notes.auth("v1/auth/user/quit", (r, u) -> {
            u.addProperty("token", "");
            return StandInServer.envelope(0, "已退出登录", null);
        });
        notes.auth("v1/auth/user/withdraw", (r, u) -> {
            notes.users.remove(u.get("unionid").getAsString());
            notes.chapters.values().removeIf(c -> c.get("userId").getAsLong() == u.get("id").getAsLong());
            return StandInServer.envelope(0, "账号已注销", null);
        });
        notes.auth("v1/chapter/auth/creates", this::creates);
        notes.auth("v1/chapter/auth/saves", this::saves);
        notes.auth("v1/chapter/auth/destroys", this::destroys);
        notes.route("v1/user/img/edit", (r, u) -> imgEdits(r));
        notes.route("v1/vip/lists", (r, u) -> vipLists());
        vip(1, 18, "月", 31 * 24 * 3600);
        vip(2, 45, "季", 90 * 24 * 3600);
        vip(3, 128, "年", 360 * 24 * 3600);
        for (String payWay : new String[]{"ali", "wx"}) {
            notes.auth("v1/order/auth/" + payWay + "/create", (r, u) -> orderCreate(r, u, payWay));
        }
        notes.auth("v1/order/status", this::orderStatus);
        notes.server.prefixRoutes.put(NotesRoutes.PREFIX + "pay/", r -> new StandInServer.Raw(200, "text/html; charset=utf-8",
                "<html><body><p>支付（替身）：此页不收款，订单保持未支付。</p></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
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

    /** A message of the server's content review about the user's note, unread. */
    public JsonObject newMessage(JsonObject user, JsonObject chapter, String msg) {
        JsonObject m = StandInServer.obj("title", chapter.get("title").getAsString(), "msg", msg,
                "createTime", NotesRoutes.time(), "updateTime", NotesRoutes.time());
        m.addProperty("id", notes.ids.incrementAndGet());
        m.addProperty("chapterId", chapter.get("id").getAsLong());
        m.addProperty("userId", user.get("id").getAsLong());
        m.addProperty("isRead", 0);
        messages.put(m.get("id").getAsLong(), m);
        return m;
    }

    List<JsonObject> messagesOf(JsonObject u) {
        return messages.values().stream().filter(m -> m.get("userId").getAsLong() == u.get("id").getAsLong())
                .collect(Collectors.toList());
    }

    int unread(JsonObject u) {
        return (int) messagesOf(u).stream().filter(m -> m.get("isRead").getAsInt() == 0).count();
    }

    Object read(StandInServer.Request r, JsonObject u) {
        JsonObject m = messages.get(Long.parseLong(r.params.getOrDefault("id", "0")));
        if (m == null || m.get("userId").getAsLong() != u.get("id").getAsLong()) {
            return StandInServer.envelope(1, "消息不存在", null);
        }
        m.addProperty("isRead", 1);
        m.addProperty("updateTime", NotesRoutes.time());
        return NotesRoutes.ok(null);
    }

    /**
     * Sign-in by WeChat (the one-time code WeChat's sign-in service issued, server.account.wxAuthorize)
     * or QQ (the unionid QQ handed the app); an unknown account is registered. A banned account
     * (status 0) gets no session.
     */
    Object login(StandInServer.Request r) {
        String unionid;
        String nickname = r.params.getOrDefault("nickname", "");
        if ("wx".equals(r.params.get("userType"))) {
            String account = notes.server.account.wxCodes.remove(r.params.getOrDefault("code", ""));
            if (account == null) {
                return StandInServer.envelope(1, "微信授权已失效，请重新登录", null);
            }
            unionid = "wx_" + account;
            nickname = account;
        } else if ("qq".equals(r.params.get("userType")) && !r.params.getOrDefault("unionid", "").isEmpty()) {
            unionid = r.params.get("unionid");
        } else {
            return StandInServer.envelope(1, "授权失败", null);
        }
        JsonObject user = notes.users.get(unionid);
        if (user == null) {
            user = notes.newUser(nickname, 0);
            notes.users.remove(user.get("unionid").getAsString());
            user.addProperty("unionid", unionid);
            user.addProperty("userType", "wx".equals(r.params.get("userType")) ? 1 : 2);
            if (r.params.containsKey("imgUrl")) {
                user.getAsJsonObject("user_avatar").addProperty("imgUrl", r.params.get("imgUrl"));
            }
            notes.users.put(unionid, user);
        }
        if (user.get("status").getAsInt() == 0) {
            return StandInServer.envelope(0, "账户已被禁止登录", NotesRoutes.num("status", 0));
        }
        return StandInServer.envelope(0, "登录成功", notes.session(user));
    }

    Object modify(StandInServer.Request r, JsonObject u) {
        if (r.params.containsKey("nickname")) {
            String nickname = r.params.get("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 20) {
                return StandInServer.envelope(1, "用户名称为1到20个字", null);
            }
            u.addProperty("nickname", nickname);
        }
        if (r.params.containsKey("imgUrl")) {
            u.getAsJsonObject("user_avatar").addProperty("imgUrl", r.params.get("imgUrl"));
        }
        return StandInServer.envelope(0, "修改成功", null);
    }

    /** Binds a mobile or an email that no other user has bound. */
    Object binding(StandInServer.Request r, JsonObject u) {
        String key = r.params.containsKey("mobile") ? "mobile" : "email";
        String value = r.params.getOrDefault(key, "");
        if (!("mobile".equals(key) ? value.matches("1\\d{10}") : value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return StandInServer.envelope(1, "mobile".equals(key) ? "手机格式错误" : "邮箱格式错误", null);
        }
        for (JsonObject other : notes.users.values()) {
            JsonObject b = other.getAsJsonObject("user_binding");
            if (other != u && b.has(key) && b.get(key).getAsString().equals(value)) {
                return StandInServer.envelope(1, "mobile".equals(key) ? "手机号已被其他账号绑定" : "邮箱已被其他账号绑定", null);
            }
        }
        u.getAsJsonObject("user_binding").addProperty(key, value);
        return StandInServer.envelope(0, "绑定成功", null);
    }

    Object feedback(StandInServer.Request r, JsonObject u) {
        if (r.params.getOrDefault("description", "").trim().isEmpty()) {
            return StandInServer.envelope(1, "请输入反馈内容", null);
        }
        JsonObject f = StandInServer.obj("contactUs", r.params.getOrDefault("contactUs", ""), "description", r.params.get("description"));
        f.addProperty("userId", u.get("id").getAsLong());
        feedbacks.add(f);
        return StandInServer.envelope(0, "感谢您的反馈", null);
    }

    void vip(int id, float price, String unit, int addTime) {
        JsonObject v = StandInServer.obj("unit", unit);
        v.addProperty("id", id);
        v.addProperty("price", price);
        v.addProperty("addTime", addTime);
        vips.add(v);
    }

    Object vipLists() {
        JsonArray a = new JsonArray();
        vips.forEach(a::add);
        return NotesRoutes.ok(a);
    }

    /** An unpaid order for a VIP plan, with the address of its pay page on this server. */
    Object orderCreate(StandInServer.Request r, JsonObject u, String payWay) {
        String id = r.params.getOrDefault("id", "");
        if (!"1".equals(r.params.get("type")) || vips.stream().noneMatch(v -> v.get("id").getAsString().equals(id))) {
            return StandInServer.envelope(1, "会员套餐不存在", null);
        }
        String no = "N" + notes.ids.incrementAndGet();
        JsonObject order = StandInServer.obj("no", no, "payWay", payWay, "source", r.params.getOrDefault("source", ""));
        order.addProperty("userId", u.get("id").getAsLong());
        order.addProperty("vipId", Integer.parseInt(id));
        order.addProperty("status", 0);
        order.addProperty("type", 1);
        orders.put(no, order);
        JsonObject data = new JsonObject();
        data.add("order", StandInServer.obj("no", no));
        data.add("pay", StandInServer.obj("url", notes.baseUrl + "pay/" + payWay + "?no=" + no));
        return NotesRoutes.ok(data);
    }

    Object orderStatus(StandInServer.Request r, JsonObject u) {
        JsonObject order = orders.get(r.params.getOrDefault("no", ""));
        if (order == null || order.get("userId").getAsLong() != u.get("id").getAsLong()) {
            return StandInServer.envelope(1, "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", order.get("status").getAsInt());
        data.addProperty("type", order.get("type").getAsInt());
        data.add("userVip", u.get("user_vip"));
        return NotesRoutes.ok(data);
    }

    /** Billing is a stand-in: only a test's own call pays an order, which extends the user's VIP by the plan's time. */
    public void markPaid(String no) {
        JsonObject order = orders.get(no);
        JsonObject user = notes.users.values().stream().filter(x -> x.get("id").getAsLong() == order.get("userId").getAsLong()).findFirst().get();
        int addTime = vips.stream().filter(v -> v.get("id").getAsInt() == order.get("vipId").getAsInt()).findFirst().get().get("addTime").getAsInt();
        JsonObject vip = user.getAsJsonObject("user_vip");
        vip.addProperty("vipEndTime", Math.max(vip.get("vipEndTime").getAsLong(), NotesRoutes.now()) + addTime);
        order.addProperty("status", 1);
    }

    static JsonArray noteJson(StandInServer.Request r) {
        return com.google.gson.JsonParser.parseString(r.params.getOrDefault("noteJson", "[]")).getAsJsonArray();
    }

    static long seconds(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    /** Notes the device made while it could not create them; each answer carries the device's localId. */
    Object creates(StandInServer.Request r, JsonObject u) {
        JsonArray created = new JsonArray();
        for (com.google.gson.JsonElement e : noteJson(r)) {
            JsonObject n = e.getAsJsonObject();
            long contentsId = n.has("contentsId") && n.get("contentsId").getAsLong() > 0 ? n.get("contentsId").getAsLong() : 1;
            if (!n.has("fileUrl") || n.get("fileUrl").getAsString().isEmpty() || !notes.contents.containsKey(contentsId)) {
                continue;
            }
            JsonObject c = copy(new JsonObject(), n, "title", "titleStatus", "see", "imgUrl", "imgUrls", "imgSizes", "localId");
            c.addProperty("id", notes.ids.incrementAndGet());
            c.addProperty("userId", u.get("id").getAsLong());
            c.addProperty("contentsId", contentsId);
            c.addProperty("createTime", NotesRoutes.time());
            c.addProperty("updateTime", NotesRoutes.time());
            JsonObject file = StandInServer.obj("fileUrl", n.get("fileUrl").getAsString());
            file.add("base_url", StandInServer.obj("baseUrl", notes.baseUrl + "file/"));
            c.add("file", file);
            notes.chapters.put(c.get("id").getAsLong(), c);
            created.add(c);
        }
        return NotesRoutes.ok(created);
    }

    /**
     * Notes changed on the device: one the server no longer has is in notNotes; one changed on the
     * server after the device's copy comes back in savedNotes for the device to take; the others
     * are saved (saveNotes).
     */
    Object saves(StandInServer.Request r, JsonObject u) {
        JsonArray save = new JsonArray(), not = new JsonArray(), saved = new JsonArray();
        for (com.google.gson.JsonElement e : noteJson(r)) {
            JsonObject n = e.getAsJsonObject();
            JsonObject c = notes.chapters.get(n.get("id").getAsLong());
            if (c == null || c.get("userId").getAsLong() != u.get("id").getAsLong()) {
                not.add(StandInServer.obj("id", n.get("id").getAsString()));
            } else if (seconds(c.get("updateTime").getAsString()) > n.get("updateTime").getAsLong()) {
                saved.add(c);
            } else {
                copy(c, n, "title", "imgUrl", "imgUrls", "imgSizes").addProperty("updateTime", NotesRoutes.time());
                save.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.add("saveNotes", save);
        data.add("notNotes", not);
        data.add("savedNotes", saved);
        return NotesRoutes.ok(data);
    }

    /** Notes emptied on the device are deleted, unless changed on the server since. */
    Object destroys(StandInServer.Request r, JsonObject u) {
        JsonArray destroyed = new JsonArray();
        for (com.google.gson.JsonElement e : noteJson(r)) {
            JsonObject n = e.getAsJsonObject();
            JsonObject c = notes.chapters.get(n.get("id").getAsLong());
            if (c != null && c.get("userId").getAsLong() == u.get("id").getAsLong()
                    && seconds(c.get("updateTime").getAsString()) <= n.get("updateTime").getAsLong()) {
                notes.chapters.remove(c.get("id").getAsLong());
                destroyed.add(StandInServer.obj("id", c.get("id").getAsString()));
            }
        }
        return NotesRoutes.ok(destroyed);
    }

    Object imgEdits(StandInServer.Request r) {
        String unionid = r.params.getOrDefault("unionid", "");
        if (!notes.users.containsKey(unionid)) {
            return StandInServer.envelope(1, "用户不存在", null);
        }
        imgEdits.computeIfAbsent(unionid, k -> new CopyOnWriteArrayList<>()).addAll(List.of(r.params.getOrDefault("imgEdits", "").split(",")));
        return NotesRoutes.ok(null);
    }
}
