package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in of the app's backend (see README), on a loopback port. It serves the endpoints the app
 * calls, keeps its state (users, and the rest as the app's jobs need it) in memory, computes its
 * answers from the requests, and checks the "state" header of the verify endpoints by the rule of
 * the stand-in os-lib (NativeRule). The project config it returns points every URL at itself.
 * Answers use the app's envelope {stateCode, msg, data}; stateCode 0 is success.
 */
public class StandInServer {
    public static final int STATE_INVALID = 60010;
    public static final long SESSION_SECONDS = 7 * 24 * 3600;

    public final HttpServer http;
    public final String baseUrl;
    /** "METHOD path" of every request, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Users by unionid, as the app's UserBean JSON. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Handlers by exact path; prefixRoutes by leading path (the longest that matches wins). */
    public final Map<String, Function<Request, Object>> routes = new HashMap<>();
    public final Map<String, Function<Request, Object>> prefixRoutes = new HashMap<>();
    public final Gson gson = new Gson();
    /** Orders and pay (tests mark orders paid here), and templates. */
    public final PayRoutes pay;
    public final TemplateRoutes templates;
    public final AccountRoutes account;
    public StorageRoutes storage;
    public final KdocRoutes kdoc;
    public NotesRoutes notes;

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        routes.put("config/v1/project/info", this::projectInfo);
        routes.put("cloud/v1/verify/user/start", this::userStart);
        templates = new TemplateRoutes(this, pay = new PayRoutes(this));
        DocRoutes.register(this);
        ReleaseRoutes.register(this);
        account = new AccountRoutes(this);
        storage = new StorageRoutes(this);
        OldVersionRoutes.register(this);
        new MarkRoutes(this);
        new SlideRoutes(this);
        kdoc = new KdocRoutes(this);
        notes = new NotesRoutes(this);
        new SheetRoutes(this);
        LlmRoutes.register(this);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        storage.stop();
    }

    /** One request: path without the leading "/", query and form parameters, and headers. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A non-JSON answer: status, content type and bytes. */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] bytes;
        /** Extra response headers. */
        public final Map<String, String> headers = new HashMap<>();

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().substring(1);
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(request.bodyText(), request.params);
        }
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        requests.add(request.method + " " + request.path);

        Function<Request, Object> route = routes.get(request.path);
        String prefix = "";
        for (String p : prefixRoutes.keySet()) {
            if (route == null && request.path.startsWith(p) && p.length() > prefix.length()) {
                prefix = p;
            }
        }
        route = route != null ? route : prefixRoutes.get(prefix);
        Object answer = route == null ? envelope(404, "not found", null) : route.apply(request);
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(route == null ? 404 : 200, "application/json; charset=utf-8",
                (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8));
        byte[] out = raw.bytes;
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(raw.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    public static JsonObject envelope(int stateCode, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", stateCode);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** The "state" header must be the stand-in os-lib's state of the project and the timestamp. */
    public boolean stateValid(Request request) {
        String state = request.headers.get("state");
        String timestamp = request.headers.get("timestamp");
        String project = request.params.getOrDefault("project", "");
        return state != null && timestamp != null && state.equals(NativeRule.appState(project, timestamp));
    }

    /** The user a token belongs to, or null. */
    public JsonObject userOfToken(Request request) {
        String token = request.headers.get("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonObject user : users.values()) {
            if (token.equals(user.get("token").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session: a new token and an expiry SESSION_SECONDS from now. */
    public JsonObject startSession(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("expireTime", System.currentTimeMillis() / 1000 + SESSION_SECONDS);
        user.addProperty("isQuit", false);
        return user;
    }

    public JsonObject newUser(String nickname, int type) {
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1L);
        user.addProperty("unionid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", nickname);
        user.addProperty("type", type);
        user.addProperty("status", 1);
        JsonObject info = new JsonObject();
        info.addProperty("imgUrl", baseUrl + "static/avatar.png");
        info.addProperty("tokenNum", 0L);
        user.add("info", info);
        user.add("binding", new JsonObject());
        user.add("vips", new JsonArray());
        users.put(user.get("unionid").getAsString(), user);
        return startSession(user);
    }

    Object projectInfo(Request request) {
        String base = baseUrl;
        JsonObject data = new JsonObject();
        data.add("baseUrls", obj("baokun", base));
        data.add("obs", obj("serverBaseUrl", base + "obs/", "imgBaseUrl", base + "img/", "baseUrl", base + "obs/",
                "dataBaseUrl", base + "obs/data/", "imgBase64BaseUrl", base + "obs/img.base64/",
                "backupsBaseUrl", base + "obs/backups/", "historyBaseUrl", base + "obs/history/"));
        JsonObject customer = obj("baseUrl", base, "customerUrl", base + "customer/page.html", "cmsgUrl", base + "customer/msg.html",
                "customerlogoUrl", base + "static/customer-logo.png", "qyUrl", base + "customer/page.html");
        JsonArray formats = new JsonArray();
        for (String suffix : new String[]{".PDF", ".DOC", ".DOCX", ".XLS", ".XLSX", ".PPT", ".PPTX"}) {
            formats.add(suffix);
        }
        customer.add("downFormats", formats);
        data.add("customer", customer);
        JsonObject kdoc = obj("baseUrl", base + "kdoc/", "project", request.params.get("project"), "appid", KdocRoutes.APP_ID,
                "authorizeUrl", this.kdoc.authorizeUrl(), "redirectUri", this.kdoc.redirectUri());
        kdoc.addProperty("maxPage", 15);
        kdoc.addProperty("parentid", 0);
        data.add("kdoc", kdoc);
        data.add("share", obj("shareUrl", base + "share", "templateUrl", base + "share/template/", "templateMpPath", "pages/template/details"));
        data.add("ai", obj("aipptGenerateImgUrl", base + "ai/img/"));
        JsonObject android = obj("merchant", "standin");
        android.addProperty("payType", 0);
        android.addProperty("payWap", pay.payWap);
        JsonObject wx = obj("baseWxPayUrl", base + "pay/wx.html", "mpId", "gh_standin");
        wx.add("android", android);
        data.add("wx", wx);
        data.add("ali", obj("merchant", "standin"));
        JsonObject version = obj("logoUrl", base + "static/logo.png");
        version.addProperty("hw", 239);
        data.add("version", version);
        return envelope(0, "ok", data);
    }

    Object userStart(Request request) {
        if (!stateValid(request)) {
            return envelope(STATE_INVALID, "state invalid", null);
        }
        if (!request.params.containsKey("unionid")) {
            // No user named: no data, so the app keeps a remembered or old-version user.
            return envelope(0, "ok", null);
        }
        JsonObject user = users.get(request.params.get("unionid"));
        if (user == null || user.get("status").getAsInt() == 0) {
            JsonObject guest = new JsonObject();
            guest.addProperty("status", 0);
            return envelope(0, "ok", guest);
        }
        return envelope(0, "ok", startSession(user));
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
