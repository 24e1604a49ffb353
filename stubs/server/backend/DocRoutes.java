package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server: the users' cloud documents and the home banners. Serves the doc endpoints of
 * the app's ApiAskService (getDocLists, getDocDetails, createDoc, and updateDoc in all its forms:
 * rename, move, version, delete to the trash, purge, recover), the static document JSON on the
 * storage base ("obs/doc/lists/{unionID}/{key}") and getBannerLists. A document belongs to the user
 * of the request's "token" header; an unknown or expired token is answered with stateCode 60009.
 * Documents are kept as the app's DocBean JSON; folder ids are the server's: 1 is the root, 0 the
 * trash.
 */
public class DocRoutes {
    public static final int EXPIRED = 60009;
    public static final int NOT_FOUND = 40004;
    public static final int INVALID = 40001;

    static final Map<StandInServer, DocRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public final StandInServer server;
    /** Documents by cloud id, each as DocBean JSON. */
    public final Map<Long, JsonObject> docs = new ConcurrentHashMap<>();
    /** Unionid of each document's owner, by cloud id. */
    public final Map<Long, String> owners = new ConcurrentHashMap<>();
    /** Banner groups by id, each a list of BannerItemBean JSON. */
    public final Map<Integer, JsonArray> banners = new ConcurrentHashMap<>();
    final AtomicLong nextId = new AtomicLong(1000);

    public static DocRoutes register(StandInServer s) {
        DocRoutes routes = new DocRoutes(s);
        BY_SERVER.put(s, routes);
        return routes;
    }

    /** The doc routes a server registered. */
    public static DocRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    DocRoutes(StandInServer s) {
        server = s;
        s.routes.put("api/v1/auth/doc/lists", this::lists);
        s.routes.put("api/v1/auth/doc/details", this::details);
        s.routes.put("cloud/v1/auth/doc/create", this::create);
        s.routes.put("cloud/v1/auth/doc/update", this::update);
        s.routes.put("api/v1/banner/lists", this::bannerLists);
        s.prefixRoutes.put("obs/doc/lists/", this::staticDoc);
        // the home screen's banner group (6) starts with one banner, to the VIP page (type 1)
        addBanner(6, 1, 0, "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user of the request's token while the session lasts, else null. */
    JsonObject user(StandInServer.Request request) {
        JsonObject user = server.userOfToken(request);
        if (user == null || user.get("expireTime").getAsLong() < System.currentTimeMillis() / 1000) {
            return null;
        }
        return user;
    }

    static String unionid(JsonObject user) {
        return user.get("unionid").getAsString();
    }

    /** The user's documents (the purged ones are gone). */
    public List<JsonObject> docsOf(String unionid) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : owners.entrySet()) {
            if (e.getValue().equals(unionid)) {
                list.add(docs.get(e.getKey()));
            }
        }
        return list;
    }

    /** The user's document with this key, or null. */
    public JsonObject docOf(String unionid, String key) {
        for (JsonObject doc : docsOf(unionid)) {
            if (doc.get("k").getAsString().equals(key)) {
                return doc;
            }
        }
        return null;
    }

    /** A new document of the user, or the one the user already has under this key. */
    public synchronized JsonObject create(JsonObject user, String key, String name, int type, long folderId) {
        JsonObject doc = docOf(unionid(user), key);
        if (doc != null) {
            return doc;
        }
        doc = new JsonObject();
        long id = nextId.incrementAndGet();
        String time = now();
        doc.addProperty("id", id);
        doc.addProperty("k", key);
        doc.addProperty("mkey", "");
        doc.addProperty("name", name);
        doc.addProperty("type", type);
        doc.addProperty("folderId", folderId);
        doc.addProperty("createTime", time);
        doc.addProperty("updateTime", time);
        doc.addProperty("ver", 0);
        doc.addProperty("prev", 0L);
        doc.addProperty("position", 0L);
        doc.addProperty("tokens", 0L);
        doc.addProperty("outlineId", 0L);
        doc.addProperty("templateId", 0);
        doc.addProperty("description", "");
        doc.addProperty("sync", true);
        docs.put(id, doc);
        owners.put(id, unionid(user));
        return doc;
    }

    public void addBanner(int groupId, int type, int keyId, String url) {
        JsonObject item = StandInServer.obj("imgUrl", server.baseUrl + "static/banner-" + groupId + ".png", "url", url);
        item.addProperty("type", type);
        item.addProperty("keyId", keyId);
        banners.computeIfAbsent(groupId, g -> new JsonArray()).add(item);
    }

    JsonObject ownDoc(JsonObject user, String id) {
        try {
            long docId = Long.parseLong(id);
            return unionid(user).equals(owners.get(docId)) ? docs.get(docId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long longParam(StandInServer.Request request, String name, long fallback) {
        try {
            return Long.parseLong(request.params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One folder's documents of the user, filtered by name and types, ordered newest first, one page. */
    Object lists(StandInServer.Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        String folderId = request.params.get("folderId");
        String search = request.params.getOrDefault("search", "");
        String types = request.params.get("types");
        List<String> typeList = types == null ? null : Arrays.asList(types.split(","));
        String order = request.params.getOrDefault("order", "updateTime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : docsOf(unionid(user))) {
            if ((folderId == null || doc.get("folderId").getAsString().equals(folderId))
                    && doc.get("name").getAsString().contains(search)
                    && (typeList == null || typeList.contains(doc.get("type").getAsString()))) {
                found.add(doc);
            }
        }
        found.sort((a, b) -> {
            int byOrder = b.has(order) && a.has(order) ? b.get(order).getAsString().compareTo(a.get(order).getAsString()) : 0;
            return byOrder != 0 ? byOrder : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
        });
        int start = (int) Math.max(0, longParam(request, "start", 0));
        int num = (int) Math.max(0, longParam(request, "num", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < start + num; i++) {
            page.add(found.get(i).deepCopy());
        }
        return StandInServer.envelope(0, "ok", page);
    }

    Object details(StandInServer.Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject doc = ownDoc(user, request.params.get("id"));
        return doc == null ? StandInServer.envelope(NOT_FOUND, "文档不存在", null) : StandInServer.envelope(0, "ok", doc.deepCopy());
    }

    Object create(StandInServer.Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        String key = request.params.getOrDefault("k", "");
        String name = request.params.getOrDefault("name", "");
        if (key.isEmpty() || name.trim().isEmpty()) {
            return StandInServer.envelope(INVALID, "参数错误", null);
        }
        JsonObject doc = create(user, key, name, (int) longParam(request, "type", 1), longParam(request, "folderId", 1));
        for (String field : new String[]{"tokens", "templateId", "outlineId"}) {
            if (request.params.containsKey(field)) {
                doc.addProperty(field, longParam(request, field, 0));
            }
        }
        return StandInServer.envelope(0, "ok", doc.deepCopy());
    }

    /**
     * One path for several forms, told apart by the parameters: mkey (a new version with ver, and
     * prev, position, outlineId, name when sent), name (rename), folderId (move; 0 = to the trash,
     * -1 = purge, 1 = the root, which also recovers from the trash).
     */
    synchronized Object update(StandInServer.Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject doc = ownDoc(user, request.params.get("id"));
        if (doc == null) {
            return StandInServer.envelope(NOT_FOUND, "文档不存在", null);
        }
        Map<String, String> p = request.params;
        if (p.containsKey("name") && p.get("name").trim().isEmpty()) {
            return StandInServer.envelope(INVALID, "名称不能为空", null);
        }
        if (p.containsKey("mkey")) {
            doc.addProperty("mkey", p.get("mkey"));
            doc.addProperty("ver", longParam(request, "ver", doc.get("ver").getAsLong()));
            for (String field : new String[]{"prev", "position", "outlineId"}) {
                if (p.containsKey(field)) {
                    doc.addProperty(field, longParam(request, field, 0));
                }
            }
        }
        if (p.containsKey("name")) {
            doc.addProperty("name", p.get("name"));
        }
        if (p.containsKey("folderId")) {
            long folderId = longParam(request, "folderId", 1);
            if (folderId < 0) {
                docs.remove(doc.get("id").getAsLong());
                owners.remove(doc.get("id").getAsLong());
            }
            doc.addProperty("folderId", folderId);
        }
        doc.addProperty("updateTime", now());
        return StandInServer.envelope(0, "ok", doc.deepCopy());
    }

    /** The static JSON of a document on the storage base, by its owner's unionid and its key. */
    Object staticDoc(StandInServer.Request request) {
        String[] parts = request.path.substring("obs/doc/lists/".length()).split("/");
        JsonObject doc = parts.length == 2 ? docOf(parts[0], parts[1]) : null;
        if (doc == null) {
            return new StandInServer.Raw(404, "text/plain", "no such document".getBytes());
        }
        return doc.deepCopy();
    }

    Object bannerLists(StandInServer.Request request) {
        JsonArray data = new JsonArray();
        for (String id : request.params.getOrDefault("ids", "").split(",")) {
            try {
                JsonArray items = banners.get(Integer.parseInt(id.trim()));
                if (items != null) {
                    JsonObject group = new JsonObject();
                    group.addProperty("id", Integer.parseInt(id.trim()));
                    group.add("items", items.deepCopy());
                    data.add(group);
                }
            } catch (NumberFormatException e) {
                // an id that is no number names no group
            }
        }
        return StandInServer.envelope(0, "ok", data);
    }
}
