package backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the object storage the app reaches through the Aliyun OSS and Huawei OBS SDKs, and of
 * the STS token service obslib's TokenUtils asks (GET obs/v1/sts/{aliyun|huawei}/token). It only
 * stores bytes, in memory, under the keys the app builds.
 *
 * <p>Tokens: an Aliyun token per bucket type, a Huawei token per obs name, each JSON as
 * AliOssStsTokenBean / HuaweiTokenBean read it, encrypted by the stand-in os-lib's OBS rule
 * (NativeRule.obsEncrypt), which the app undoes with NativeUtils.aesDecryptOBS. Their endpoint is
 * a loopback address (an IP), so both SDKs send path-style requests: /{bucket}/{key}. It is served
 * by a small HTTP/1.1 listener of this class rather than by the JDK server, which capitalises
 * response header names: the OSS SDK looks some up as the service sends them, in lower case. The
 * Aliyun bucket of type t is "oss-" + t (dots as dashes); the Huawei buckets of obs name n are
 * "obs-n-backups" and "obs-n-history".
 *
 * <p>Objects: PUT stores, POST ?append&amp;position= appends at the object's length, POST ?delete
 * removes the keys listed, DELETE removes one, GET (with an optional Range) and HEAD read. Writes
 * need a security token this server issued and that has not expired; reads are public, also under
 * the public base URLs of the project config: obs/{type}/{key} for an Aliyun bucket type and
 * obs/backups/, obs/history/ for the Huawei "data" buckets. Errors are the services' XML errors
 * (Code, and the OSS error class EC).
 */
public class StorageRoutes {
    public static final long TOKEN_SECONDS = 3600;

    final StandInServer server;
    final ServerSocket socket;
    final String endpoint;
    /** Objects by bucket, then by key. */
    public final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    /** Expiry (seconds) of each security token issued. */
    public final Map<String, Long> securityTokens = new ConcurrentHashMap<>();

    public StorageRoutes(StandInServer s) throws IOException {
        server = s;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        endpoint = "http://127.0.0.1:" + socket.getLocalPort();
        Thread accept = new Thread(this::accept, "storage");
        accept.setDaemon(true);
        accept.start();
        s.routes.put("obs/v1/sts/aliyun/token", r -> token(r, true));
        s.routes.put("obs/v1/sts/huawei/token", r -> token(r, false));
        s.prefixRoutes.put("obs/", this::publicRead);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread t = new Thread(() -> serve(connection), "storage-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Requests on one connection, kept alive until the client closes it. */
    void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] parts = line.split(" ");
                StandInServer.Request r = new StandInServer.Request();
                r.method = parts[0];
                URI uri = new URI(parts[1]);
                r.path = uri.getPath().substring(1);
                StandInServer.parseParams(uri.getRawQuery(), r.params);
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                r.body = readBody(in, r.headers);
                server.requests.add(r.method + " " + r.path);
                StandInServer.Raw raw = (StandInServer.Raw) object(r);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + raw.status + " " + (raw.status < 300 ? "OK" : "Error") + "\r\n");
                raw.headers.put("content-type", raw.type);
                raw.headers.put("content-length", String.valueOf(raw.bytes.length));
                raw.headers.put("date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
                raw.headers.put("x-oss-request-id", random());
                raw.headers.forEach((k, v) -> head.append(k.toLowerCase()).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(r.method.equals("HEAD") ? new byte[0] : raw.bytes);
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            readLine(in);
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    public static String aliyunBucket(String type) {
        return "oss-" + type.replace('.', '-');
    }

    public static String huaweiBucket(String obsName, String kind) {
        return "obs-" + obsName.replace('.', '-') + "-" + kind;
    }

    public void put(String bucket, String key, byte[] bytes) {
        buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>()).put(key, bytes);
    }

    public byte[] get(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    /** data = {type: encrypted token JSON} for each comma-separated type asked for. */
    Object token(StandInServer.Request r, boolean aliyun) {
        String timestamp = r.headers.get("timestamp");
        if (timestamp == null || !NativeRule.objState(timestamp).equals(r.headers.get("state"))) {
            return StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
        }
        JsonObject data = new JsonObject();
        for (String type : r.params.getOrDefault("types", "").split(",")) {
            if (!type.trim().isEmpty()) {
                JsonObject token = aliyun ? aliyunToken(type.trim()) : huaweiToken(type.trim());
                data.addProperty(type.trim(), NativeRule.obsEncrypt(token.toString()));
            }
        }
        return data.size() == 0 ? StandInServer.envelope(1, "no types", null) : StandInServer.envelope(0, "ok", data);
    }

    JsonObject aliyunToken(String type) {
        JsonObject token = new JsonObject();
        token.addProperty("accessKeyId", "STS." + random());
        token.addProperty("accessKeySecret", random());
        token.addProperty("securityToken", issue());
        token.addProperty("bucket", aliyunBucket(type));
        token.addProperty("endpoint", endpoint);
        token.addProperty("baseUrl", server.baseUrl + "obs/" + type + "/");
        token.addProperty("expiration", now() + TOKEN_SECONDS);
        token.addProperty("tempExpireIn", 600L);
        return token;
    }

    JsonObject huaweiToken(String obsName) {
        JsonObject credential = new JsonObject();
        credential.addProperty("access", random().toUpperCase());
        credential.addProperty("secret", random());
        credential.addProperty("securitytoken", issue());
        credential.addProperty("expiration", now() + TOKEN_SECONDS);
        JsonObject token = new JsonObject();
        token.add("credential", credential);
        token.addProperty("endpoint", endpoint);
        token.addProperty("expiration", now() + TOKEN_SECONDS);
        token.addProperty("token", random());
        for (String kind : new String[]{"backups", "history"}) {
            JsonObject bucket = StandInServer.obj("bucket", huaweiBucket(obsName, kind), "baseUrl", server.baseUrl + "obs/" + kind + "/");
            token.add(kind, bucket);
        }
        return token;
    }

    String issue() {
        String token = random() + random();
        securityTokens.put(token, now() + TOKEN_SECONDS);
        return token;
    }

    /** GET or HEAD of obs/{alias}/{key}: an Aliyun bucket type, or backups / history of "data". */
    Object publicRead(StandInServer.Request r) {
        String rest = r.path.substring("obs/".length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || !(r.method.equals("GET") || r.method.equals("HEAD"))) {
            return error(404, "NoSuchKey", "0026-00000001");
        }
        String alias = rest.substring(0, slash);
        String bucket = alias.equals("backups") || alias.equals("history") ? huaweiBucket("data", alias) : aliyunBucket(alias);
        return read(r, bucket, rest.substring(slash + 1));
    }

    /** Requests of the two SDKs: /{bucket}/{key}, or /{bucket}/?delete. */
    Object object(StandInServer.Request r) {
        int slash = r.path.indexOf('/');
        String bucket = slash < 0 ? r.path : r.path.substring(0, slash);
        String key = slash < 0 ? "" : r.path.substring(slash + 1);
        if (r.method.equals("GET") || r.method.equals("HEAD")) {
            return read(r, bucket, key);
        }
        if (!tokenValid(r)) {
            return error(403, "InvalidSecurityToken", "0002-00000040");
        }
        Map<String, byte[]> objects = buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>());
        if (r.method.equals("POST") && r.params.containsKey("delete")) {
            Matcher m = Pattern.compile("<Key>(.*?)</Key>").matcher(r.bodyText());
            while (m.find()) {
                objects.remove(unescape(m.group(1)));
            }
            return xml(200, "<DeleteResult></DeleteResult>");
        }
        if (key.isEmpty()) {
            return error(400, "InvalidObjectName", "0016-00000001");
        }
        if (r.method.equals("DELETE")) {
            objects.remove(key);
            return new StandInServer.Raw(204, "application/xml", new byte[0]);
        }
        byte[] stored;
        if (r.method.equals("POST") && r.params.containsKey("append")) {
            byte[] old = objects.getOrDefault(key, new byte[0]);
            if (Long.parseLong(r.params.getOrDefault("position", "0")) != old.length) {
                return error(409, "PositionNotEqualToLength", "0026-00000016");
            }
            stored = Arrays.copyOf(old, old.length + r.body.length);
            System.arraycopy(r.body, 0, stored, old.length, r.body.length);
        } else if (r.method.equals("PUT")) {
            stored = r.body;
        } else {
            return error(405, "MethodNotAllowed", "0003-00000001");
        }
        objects.put(key, stored);
        StandInServer.Raw raw = new StandInServer.Raw(200, "application/xml", new byte[0]);
        describe(raw, stored);
        return raw;
    }

    /** The object, or the part a "Range: bytes=a-b" (or "bytes=a-") asks for. */
    Object read(StandInServer.Request r, String bucket, String key) {
        byte[] bytes = get(bucket, key);
        if (bytes == null) {
            return error(404, "NoSuchKey", "0026-00000001");
        }
        String range = r.headers.get("range");
        long from = 0;
        long to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = ends[0].isEmpty() ? 0 : Long.parseLong(ends[0]);
            to = ends.length < 2 || ends[1].isEmpty() ? to : Math.min(Long.parseLong(ends[1]), to);
            if (from >= bytes.length || to < from) {
                return error(416, "InvalidRange", "0003-00000002");
            }
        }
        byte[] out = r.method.equals("HEAD") ? new byte[0] : Arrays.copyOfRange(bytes, (int) from, (int) to + 1);
        StandInServer.Raw raw = new StandInServer.Raw(range == null ? 200 : 206, "application/octet-stream", out);
        describe(raw, bytes);
        if (range != null) {
            raw.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        return raw;
    }

    /** ETag and the append position of an object, in the header names of both services. */
    static void describe(StandInServer.Raw raw, byte[] object) {
        raw.headers.put("ETag", "\"" + md5(object) + "\"");
        for (String prefix : new String[]{"x-oss-", "x-obs-", "x-amz-"}) {
            raw.headers.put(prefix + "next-append-position", String.valueOf(object.length));
        }
        raw.headers.put("x-oss-object-type", "Appendable");
    }

    boolean tokenValid(StandInServer.Request r) {
        for (String name : new String[]{"x-oss-security-token", "x-obs-security-token", "x-amz-security-token"}) {
            Long expiry = r.headers.get(name) == null ? null : securityTokens.get(r.headers.get(name));
            if (expiry != null && expiry > now()) {
                return true;
            }
        }
        return false;
    }

    static StandInServer.Raw error(int status, String code, String ec) {
        StandInServer.Raw raw = xml(status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message><RequestId>"
                + random() + "</RequestId><HostId>127.0.0.1</HostId><EC>" + ec + "</EC></Error>");
        raw.headers.put("x-oss-ec", ec);
        raw.headers.put("error-code", code);
        return raw;
    }

    static StandInServer.Raw xml(int status, String body) {
        return new StandInServer.Raw(status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
