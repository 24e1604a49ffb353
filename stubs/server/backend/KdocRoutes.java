package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in of the KDocs (WPS cloud documents) open API, which the app reaches through its
 * server's relay (ApiKdocService, paths kdoc/v1/kdocs/{appid}/...), and of the outside pieces the
 * kdoc screen uses around it: the OAuth sign-in page (a sign-in service: it signs the browser in at
 * once and hands back a code), the account check, the upload address, and the web editor's document
 * link with the save and export the editor page does. It keeps accounts, codes, tokens, uploads and
 * files in memory and stores the uploaded bytes. Exports are rendered plainly (a PDF page or a
 * picture per slide that names the file). The relay calls must carry the "state" header of the
 * stand-in os-lib's safe-config rule (NativeRule.safeState).
 */
public class KdocRoutes {
    public static final String APP_ID = "kdoc-standin";
    public static final int BAD_APP = 40001;
    public static final int BAD_TOKEN = 40002;
    public static final int BAD_ARGS = 40003;
    public static final int NOT_FOUND = 40004;

    /** An account of the document service and its web session cookie (wps_sid). */
    public static class Account {
        public String openid;
        public String sid;
    }

    public static class KFile {
        public String id;
        public String owner;
        public String parent;
        public String name;
        public byte[] data;
        public int version = 1;
    }

    static class Upload {
        String owner;
        String parent;
        String name;
        long size;
        String sha1;
        byte[] data;
        String etag;
    }

    final StandInServer server;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    public final Map<String, KFile> files = new ConcurrentHashMap<>();

    public KdocRoutes(StandInServer server) {
        this.server = server;
        server.routes.put("kdoc/authorize", this::authorize);
        server.routes.put("kdoc/account/islogin", this::isLogin);
        server.prefixRoutes.put("kdoc/v1/kdocs/", this::api);
        server.prefixRoutes.put("kdoc/upload/", this::uploadPut);
        server.prefixRoutes.put("kdoc/files/", this::fileGet);
        server.prefixRoutes.put("kdoc/office/", this::office);
    }

    /** The sign-in page's address as the project config gives it (the app adds nothing). */
    public String authorizeUrl() {
        return server.baseUrl + "kdoc/authorize?response_type=code&appid=" + APP_ID + "&redirect_uri="
                + URLEncoder.encode(redirectUri(), StandardCharsets.UTF_8) + "&state=STATE";
    }

    public String redirectUri() {
        return server.baseUrl + "kdoc/redirect";
    }

    /** Signs in the browser's account (by its wps_sid cookie) or a new one and redirects with a code. */
    Object authorize(StandInServer.Request request) {
        // The response_type parameter is never read, so any value, or none, still gets a code and
        // a redirect. An OAuth authorization server instead answers an unsupported response_type
        // with an error.
        if (!APP_ID.equals(request.params.get("appid")) || !request.params.getOrDefault("redirect_uri", "").startsWith(redirectUri())) {
            return new StandInServer.Raw(400, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
        }
        Account account = accounts.values().stream().filter(a -> cookie(request, "wps_sid").equals(a.sid)).findFirst().orElse(null);
        if (account == null) {
            account = new Account();
            account.openid = StorageRoutes.random();
            account.sid = StorageRoutes.random();
            accounts.put(account.openid, account);
        }
        String code = StorageRoutes.random();
        codes.put(code, account.openid);
        StandInServer.Raw raw = new StandInServer.Raw(302, "text/html", new byte[0]);
        raw.headers.put("Location", request.params.get("redirect_uri") + "?code=" + code + "&state=" + request.params.getOrDefault("state", ""));
        raw.headers.put("Set-Cookie", "wps_sid=" + account.sid + "; Path=/");
        return raw;
    }

    /** The account check: "ok" and the account for a signed-in session cookie. */
    Object isLogin(StandInServer.Request request) {
        Account account = accounts.values().stream().filter(a -> cookie(request, "wps_sid").equals(a.sid)).findFirst().orElse(null);
        return account == null ? StandInServer.obj("result", "UserNotLogin") : StandInServer.obj("result", "ok", "userid", account.openid);
    }

    /** Ends the account's web session (its wps_sid cookie stops working); its tokens stay valid. */
    public void endSession(String openid) {
        accounts.get(openid).sid = StorageRoutes.random();
    }

    Object api(StandInServer.Request request) {
        String timestamp = request.headers.get("timestamp");
        if (timestamp == null || !NativeRule.safeState(timestamp).equals(request.headers.get("state"))) {
            return StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
        }
        String rest = request.path.substring("kdoc/v1/kdocs/".length());
        int slash = rest.indexOf('/');
        if (slash < 0 || !APP_ID.equals(rest.substring(0, slash))) {
            return StandInServer.envelope(BAD_APP, "unknown app", null);
        }
        return call(rest.substring(slash + 1), request.params);
    }

    /**
     * One call of the open API (op: token, refresh/token, file/create, upload/request, upload/commit,
     * file/link, file/download/url) with its parameters; the old version's backend relays its
     * v1/kdocs/norsavio/... calls here too (OldVersionRoutes).
     */
    Object call(String op, Map<String, String> p) {
        if (op.equals("token")) {
            String openid = p.get("code") == null ? null : codes.remove(p.get("code"));
            return openid == null ? StandInServer.envelope(BAD_ARGS, "invalid code", null) : ok(issueTokens(openid));
        }
        if (op.equals("refresh/token")) {
            String openid = p.get("refresh_token") == null ? null : refreshTokens.remove(p.get("refresh_token"));
            if (openid == null) {
                return StandInServer.envelope(BAD_TOKEN, "invalid refresh token", null);
            }
            accessTokens.values().removeIf(openid::equals);
            return ok(issueTokens(openid));
        }
        String owner = p.get("access_token") == null ? null : accessTokens.get(p.get("access_token"));
        if (owner == null) {
            return StandInServer.envelope(BAD_TOKEN, "invalid access token", null);
        }
        switch (op) {
            case "file/create":
                return createFile(owner, p);
            case "upload/request":
                return requestUpload(owner, p);
            case "upload/commit":
                return commitUpload(owner, p);
            case "file/link":
            case "file/download/url":
                KFile file = files.get(p.getOrDefault("open_fileid", ""));
                if (file == null || !file.owner.equals(owner)) {
                    return StandInServer.envelope(NOT_FOUND, "no such file", null);
                }
                return op.equals("file/link")
                        ? ok(StandInServer.obj("link_url", server.baseUrl + "kdoc/office/" + file.id + "?permission=" + p.getOrDefault("permission", "read")))
                        : ok(StandInServer.obj("url", server.baseUrl + "kdoc/files/" + file.id + "?v=" + file.version));
            default:
                return StandInServer.envelope(NOT_FOUND, "not found", null);
        }
    }

    JsonObject issueTokens(String openid) {
        String access = StorageRoutes.random();
        String refresh = StorageRoutes.random();
        accessTokens.put(access, openid);
        refreshTokens.put(refresh, openid);
        JsonObject data = StandInServer.obj("access_token", access, "refresh_token", refresh, "openid", openid);
        // The token is reported with a 7200-second lifetime, but no lookup in this stub checks its
        // age. An access token therefore keeps working until a refresh for the same account
        // removes it. An OAuth server stops accepting a token once its lifetime has run out.
        data.addProperty("expires_in", 7200);
        return data;
    }

    Object createFile(String owner, Map<String, String> p) {
        String name = p.getOrDefault("file_name", "");
        if (name.isEmpty()) {
            return StandInServer.envelope(BAD_ARGS, "file_name missing", null);
        }
        String parent = p.getOrDefault("open_parentid", "0");
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = name.substring(base.length());
        for (int i = 1; "true".equals(p.get("add_name_index")) && nameTaken(owner, parent, name); i++) {
            name = base + "(" + i + ")" + ext;
        }
        return ok(StandInServer.obj("open_fileid", addFile(owner, parent, name, new byte[0]).id));
    }

    boolean nameTaken(String owner, String parent, String name) {
        return files.values().stream().anyMatch(f -> f.owner.equals(owner) && f.parent.equals(parent) && f.name.equals(name));
    }

    KFile addFile(String owner, String parent, String name, byte[] data) {
        KFile file = new KFile();
        file.id = StorageRoutes.random();
        file.owner = owner;
        file.parent = parent;
        file.name = name;
        file.data = data;
        files.put(file.id, file);
        return file;
    }

    Object requestUpload(String owner, Map<String, String> p) {
        Upload upload = new Upload();
        upload.owner = owner;
        upload.parent = p.getOrDefault("open_parentid", "0");
        upload.name = p.getOrDefault("name", "");
        upload.sha1 = p.getOrDefault("sha1", "");
        try {
            upload.size = Long.parseLong(p.getOrDefault("size", ""));
        } catch (NumberFormatException e) {
            return StandInServer.envelope(BAD_ARGS, "size missing", null);
        }
        if (upload.name.isEmpty() || upload.sha1.isEmpty()) {
            return StandInServer.envelope(BAD_ARGS, "name or sha1 missing", null);
        }
        String ticket = StorageRoutes.random();
        uploads.put(ticket, upload);
        JsonObject info = new JsonObject();
        info.add("headers", StandInServer.obj("Content-Type", "application/octet-stream"));
        info.add("put_auth", StandInServer.obj("upload_url", server.baseUrl + "kdoc/upload/" + ticket));
        JsonObject data = new JsonObject();
        data.add("uploadinfo", info);
        return ok(data);
    }

    /** The upload address: stores the bytes of a requested upload and answers their ETag. */
    Object uploadPut(StandInServer.Request request) {
        Upload upload = uploads.get(request.path.substring("kdoc/upload/".length()));
        if (!"PUT".equals(request.method) || upload == null || upload.size != request.body.length) {
            return new StandInServer.Raw(400, "text/plain", "bad upload".getBytes(StandardCharsets.UTF_8));
        }
        upload.data = request.body;
        upload.etag = hex("MD5", request.body);
        StandInServer.Raw raw = new StandInServer.Raw(200, "text/plain", new byte[0]);
        raw.headers.put("ETag", upload.etag);
        return raw;
    }

    Object commitUpload(String owner, Map<String, String> p) {
        for (Map.Entry<String, Upload> entry : uploads.entrySet()) {
            Upload u = entry.getValue();
            if (u.owner.equals(owner) && u.data != null && u.etag.equals(p.get("etag")) && u.name.equals(p.get("name"))
                    && hex("SHA-1", u.data).equals(p.get("sha1"))) {
                uploads.remove(entry.getKey());
                return ok(StandInServer.obj("open_fileid", addFile(owner, u.parent, u.name, u.data).id));
            }
        }
        return StandInServer.envelope(NOT_FOUND, "no such upload", null);
    }

    /** Downloads: the file's bytes, its PDF export (export.pdf) or a picture of one page (page-N.jpg). */
    Object fileGet(StandInServer.Request request) {
        String[] parts = request.path.substring("kdoc/files/".length()).split("/");
        KFile file = files.get(parts[0]);
        if (file == null) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        if (parts.length == 1) {
            return new StandInServer.Raw(200, "application/octet-stream", file.data);
        }
        if (parts[1].equals("export.pdf")) {
            return new StandInServer.Raw(200, "application/pdf", renderPdf(file));
        }
        int page = Integer.parseInt(parts[1].replaceAll("\\D", ""));
        return page < 1 || page > pages(file) ? new StandInServer.Raw(404, "text/plain", new byte[0])
                : new StandInServer.Raw(200, "image/jpeg", renderPage(file, page));
    }

    /**
     * The web editor's document link: GET is the editor page; PUT is the page saving the edited file
     * ({"result":"ok"}, or "nochange" for the same bytes); GET .../export?type=pdf|pic&maxPage=n is the
     * page's export, answering {"url"} or one {"url"} per page.
     */
    Object office(StandInServer.Request request) {
        String[] parts = request.path.substring("kdoc/office/".length()).split("/");
        KFile file = files.get(parts[0]);
        if (file == null) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        if (parts.length > 1 && parts[1].equals("export")) {
            String fileUrl = server.baseUrl + "kdoc/files/" + file.id + "/";
            if ("pdf".equals(request.params.get("type"))) {
                return StandInServer.obj("url", fileUrl + "export.pdf");
            }
            JsonArray urls = new JsonArray();
            int max = Integer.parseInt(request.params.getOrDefault("maxPage", "15"));
            for (int i = 1; i <= Math.min(pages(file), max); i++) {
                urls.add(StandInServer.obj("url", fileUrl + "page-" + i + ".jpg"));
            }
            return urls;
        }
        if ("PUT".equals(request.method)) {
            if (Arrays.equals(file.data, request.body)) {
                return StandInServer.obj("result", "nochange");
            }
            file.data = request.body;
            file.version++;
            return StandInServer.obj("result", "ok");
        }
        String page = "<html><body><h1>" + file.name + "</h1><p>" + file.data.length + " bytes, version " + file.version + "</p></body></html>";
        return new StandInServer.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Pages of a file: its slides for a presentation, else one. */
    static int pages(KFile file) {
        int slides = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.data))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                slides += e.getName().matches("ppt/slides/slide\\d+\\.xml") ? 1 : 0;
            }
        } catch (Exception e) {
            // not a zip: one page
        }
        return Math.max(1, slides);
    }

    static byte[] renderPdf(KFile file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages(file); i++) {
            document.newPage();
            document.add(new Paragraph(file.name + " - " + i));
        }
        document.close();
        return out.toByteArray();
    }

    static byte[] renderPage(KFile file, int page) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.BLACK);
        g.drawString(file.name + " - " + page, 10, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static JsonObject ok(JsonObject data) {
        return StandInServer.envelope(0, "ok", data);
    }

    static String cookie(StandInServer.Request request, String name) {
        for (String part : request.headers.getOrDefault("cookie", "").split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return "";
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
