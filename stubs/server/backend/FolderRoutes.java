package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server: the users' cloud folders. Serves getFolderLists, createFolder and updateFolder
 * in its two forms (rename {id, name}; delete {id, status=0}) of the app's ApiAskService. A folder
 * belongs to the user of the request's "token" header (an unknown or expired token is answered
 * with stateCode 60009); its ids start above 1, since 1 is the root and 0 the trash (DocRoutes).
 * Names are unique among a user's folders, and a folder that still holds documents (DocRoutes)
 * is not deleted (stateCode 70003).
 */
public class FolderRoutes {
    public static final int NOT_EMPTY = 70003;

    static final Map<StandInServer, FolderRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final StandInServer server;
    /** Folders by id, each as the app's FolderBean JSON {id, name, createTime, updateTime}. */
    public final Map<Long, JsonObject> folders = new ConcurrentHashMap<>();
    /** Unionid of each folder's owner, by id. */
    public final Map<Long, String> owners = new ConcurrentHashMap<>();
    final AtomicLong nextId = new AtomicLong(100);

    public static FolderRoutes register(StandInServer s) {
        FolderRoutes routes = new FolderRoutes(s);
        BY_SERVER.put(s, routes);
        return routes;
    }

    /** The folder routes a server registered. */
    public static FolderRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    FolderRoutes(StandInServer s) {
        server = s;
        s.routes.put("api/v1/auth/folder/lists", this::lists);
        s.routes.put("cloud/v1/auth/folder/create", this::create);
        s.routes.put("cloud/v1/auth/folder/update", this::update);
    }

    /** The user's folders, the most recently changed first. */
    public List<JsonObject> foldersOf(String unionid) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : owners.entrySet()) {
            if (e.getValue().equals(unionid)) {
                list.add(folders.get(e.getKey()));
            }
        }
        list.sort((a, b) -> {
            int byTime = b.get("updateTime").getAsString().compareTo(a.get("updateTime").getAsString());
            return byTime != 0 ? byTime : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
        });
        return list;
    }

    /** The user's folder with this name, or null. */
    public JsonObject folderOf(String unionid, String name) {
        for (JsonObject folder : foldersOf(unionid)) {
            if (folder.get("name").getAsString().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    /** A new folder of the user. */
    public synchronized JsonObject create(JsonObject user, String name) {
        long id = nextId.incrementAndGet();
        String time = DocRoutes.now();
        JsonObject folder = StandInServer.obj("name", name, "createTime", time, "updateTime", time);
        folder.addProperty("id", id);
        folders.put(id, folder);
        owners.put(id, DocRoutes.unionid(user));
        return folder;
    }

    Object lists(StandInServer.Request request) {
        JsonObject user = DocRoutes.of(server).user(request);
        if (user == null) {
            return StandInServer.envelope(DocRoutes.EXPIRED, "登录已过期", null);
        }
        JsonArray data = new JsonArray();
        for (JsonObject folder : foldersOf(DocRoutes.unionid(user))) {
            data.add(folder.deepCopy());
        }
        return StandInServer.envelope(0, "ok", data);
    }

    synchronized Object create(StandInServer.Request request) {
        JsonObject user = DocRoutes.of(server).user(request);
        if (user == null) {
            return StandInServer.envelope(DocRoutes.EXPIRED, "登录已过期", null);
        }
        String name = request.params.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return StandInServer.envelope(DocRoutes.INVALID, "名称不能为空", null);
        }
        if (folderOf(DocRoutes.unionid(user), name) != null) {
            return StandInServer.envelope(DocRoutes.INVALID, "文件夹名称已存在", null);
        }
        return StandInServer.envelope(0, "ok", create(user, name).deepCopy());
    }

    /** status=0 deletes the folder when it holds no document of the user; else name renames it. */
    synchronized Object update(StandInServer.Request request) {
        JsonObject user = DocRoutes.of(server).user(request);
        if (user == null) {
            return StandInServer.envelope(DocRoutes.EXPIRED, "登录已过期", null);
        }
        String unionid = DocRoutes.unionid(user);
        long id = DocRoutes.longParam(request, "id", -1);
        JsonObject folder = unionid.equals(owners.get(id)) ? folders.get(id) : null;
        if (folder == null) {
            return StandInServer.envelope(DocRoutes.NOT_FOUND, "文件夹不存在", null);
        }
        if ("0".equals(request.params.get("status"))) {
            for (JsonObject doc : DocRoutes.of(server).docsOf(unionid)) {
                if (doc.get("folderId").getAsLong() == id) {
                    return StandInServer.envelope(NOT_EMPTY, "此文件夹含有文档", null);
                }
            }
            folders.remove(id);
            owners.remove(id);
            return StandInServer.envelope(0, "ok", folder.deepCopy());
        }
        String name = request.params.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return StandInServer.envelope(DocRoutes.INVALID, "名称不能为空", null);
        }
        JsonObject same = folderOf(unionid, name);
        if (same != null && same != folder) {
            return StandInServer.envelope(DocRoutes.INVALID, "文件夹名称已存在", null);
        }
        folder.addProperty("name", name);
        folder.addProperty("updateTime", DocRoutes.now());
        return StandInServer.envelope(0, "ok", folder.deepCopy());
    }
}
