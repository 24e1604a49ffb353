package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in server: the old version's backend (project "docseven", the paths of
 * com.telririx.doclib.api.ApiAskService), with the outside services those screens call: the OCR
 * service (tokens, and recognition computed from the image sent: each band of rows holding dark
 * pixels is one recognised line), the notes backend of a user's notes account (folders and notes)
 * and the customer-service status, and its KDocs relay (project "norsavio": the open API calls
 * answered by KdocRoutes, file deletes recorded in deletedKdocs). Old users have their own tokens;
 * a request with an unknown token is answered with stateCode 80003 (expired). An order is paid on
 * a page (H5 pay and Alipay) or with WeChat's app payment; it stays unpaid until a test calls
 * markPaid; paying a VIP order gives the user the plan's VIP time.
 */
public class OldVersionRoutes {
    public static final int EXPIRED = 80003;
    public static final String PROJECT = "docseven";
    static final String KDOCS = "v1/kdocs/norsavio/";
    static final Map<StandInServer, OldVersionRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final StandInServer s;
    /** The WeChat app id the old screens register with WeChat; the pay answers of WeChat app orders name it. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** Old users by unionid, as the old UserBean JSON. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** VIP plans: id, type (1 month, 2 quarter, 3 half year, 6 year), name, price, days. */
    public final List<JsonObject> vips = new ArrayList<>();
    /** Orders by number: no, id (the plan or template), type, unionid, payWay, status. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** OCR scans recorded per user (unionid). */
    public final Map<String, Integer> ocrNums = new ConcurrentHashMap<>();
    /** The OCR tokens issued. */
    public final List<String> ocrTokens = Collections.synchronizedList(new ArrayList<>());
    /** Each user's notes account: "contents" (folders) and "chapters" (notes), by the account's token. */
    public final Map<String, JsonObject> notes = new ConcurrentHashMap<>();
    /** Spreadsheet templates by id: fileUrl's file name and its sheet data. */
    public final Map<Integer, JsonObject> templates = new ConcurrentHashMap<>();
    /** Usage records and error reports the app sent. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> errReports = Collections.synchronizedList(new ArrayList<>());
    /** KDocs files the app asked to delete. */
    public final List<String> deletedKdocs = Collections.synchronizedList(new ArrayList<>());
    /** The customer-service QQ number, and whether web customer service is staffed. */
    public String customerQQ = "800012345";
    public boolean staffOnline = false;
    final AtomicLong nextOrder = new AtomicLong(1);

    public static OldVersionRoutes register(StandInServer s) {
        OldVersionRoutes routes = new OldVersionRoutes(s);
        BY_SERVER.put(s, routes);
        return routes;
    }

    public static OldVersionRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    OldVersionRoutes(StandInServer s) {
        this.s = s;
        vips.add(plan(1, 1, "月度会员", "15.00", 30));
        vips.add(plan(2, 2, "季度会员", "38.00", 90));
        vips.add(plan(3, 6, "年度会员", "98.00", 365));
        s.routes.put("v1/vip/" + PROJECT + "/lists", r -> StandInServer.envelope(0, "ok", array(vips)));
        s.routes.put("v1/user/" + PROJECT + "/session", this::session);
        s.prefixRoutes.put("v1/order/auth/", auth(this::orderCreate));
        s.routes.put("v1/order/status", auth((r, u) -> orderState(u, r.params.get("no"))));
        s.prefixRoutes.put("v1/order/", auth((r, u) -> orderState(u, r.params.get("no"))));
        s.routes.put("v1/ocr/user/num", this::ocrNum);
        s.routes.put("v1/ocr/record", this::ocrRecord);
        s.routes.put("v1/ocr/token", this::ocrToken);
        s.prefixRoutes.put("ocr/", this::ocr);
        s.routes.put("jq/v1/contents/me/lists", this::contents);
        s.routes.put("jq/v1/chapter/me/lists", this::chapters);
        s.routes.put("v1/template/details", this::templateDetails);
        s.routes.put("v1/user/customer/lists", r -> StandInServer.envelope(0, "ok", StandInServer.obj("norsavio_customer", customerQQ)));
        s.routes.put("v1/qiyu/online", this::qiyuOnline);
        s.routes.put("v1/doc/record", r -> {
            records.add(r.params.get("type"));
            return StandInServer.envelope(0, "ok", null);
        });
        s.routes.put("v1/census/err/txt/add", r -> {
            errReports.add(new ConcurrentHashMap<>(r.params));
            return StandInServer.envelope(0, "ok", null);
        });
        // The KDocs relay of project norsavio: the same open API as the main program's relay (KdocRoutes).
        s.prefixRoutes.put(KDOCS, r -> s.kdoc.call(r.path.substring(KDOCS.length()), r.params));
        s.routes.put(KDOCS + "file/delete", r -> {
            if (r.params.getOrDefault("access_token", "").isEmpty()) {
                return StandInServer.envelope(1, "no access token", null);
            }
            Collections.addAll(deletedKdocs, r.params.getOrDefault("open_fileids", "").split(","));
            return StandInServer.envelope(0, "ok", null);
        });
    }

    static JsonObject plan(long id, int type, String name, String price, int days) {
        JsonObject vip = StandInServer.obj("name", name, "price", price);
        vip.addProperty("id", id);
        vip.addProperty("type", type);
        vip.addProperty("days", days);
        vip.addProperty("tempNum", type * 10);
        vip.addProperty("tempType", 0);
        return vip;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** A new old-version user created createdDaysAgo days ago, signed in (with a token), and its notes account. */
    public JsonObject newUser(String nickname, int createdDaysAgo) {
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1L);
        user.addProperty("unionid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", nickname);
        user.addProperty("userType", 2);
        user.addProperty("createTime", TIME.format(new Date(System.currentTimeMillis() - createdDaysAgo * 86400000L)));
        user.addProperty("baseUrl", s.baseUrl);
        JsonObject jq = StandInServer.obj("token", UUID.randomUUID().toString(), "baseUrl", s.baseUrl + "jq/");
        user.add("jqUser", jq);
        JsonObject account = new JsonObject();
        account.add("contents", new JsonArray());
        account.add("chapters", new JsonArray());
        notes.put(jq.get("token").getAsString(), account);
        users.put(user.get("unionid").getAsString(), user);
        return startSession(user);
    }

    JsonObject startSession(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return user;
    }

    /** A folder of the user's notes account; its id is the notes backend's. */
    public void addNoteFolder(JsonObject user, long id, String name) {
        JsonObject folder = StandInServer.obj("name", name);
        folder.addProperty("id", id);
        notesOf(user).getAsJsonArray("contents").add(folder);
    }

    /** A note in the folder contentsId (1 the default folder, 2 the recycle bin) of the user's notes account. */
    public void addNote(JsonObject user, long id, String title, long contentsId) {
        JsonObject note = StandInServer.obj("title", title, "updateTime", TIME.format(new Date()));
        note.addProperty("id", id);
        note.addProperty("contentsId", contentsId);
        notesOf(user).getAsJsonArray("chapters").add(note);
    }

    JsonObject notesOf(JsonObject user) {
        return notes.get(user.getAsJsonObject("jqUser").get("token").getAsString());
    }

    /** Marks an order paid, as the payment service would report it. */
    public void markPaid(String no) {
        orders.get(no).addProperty("status", 1);
    }

    interface AuthRoute {
        Object apply(StandInServer.Request request, JsonObject user);
    }

    JsonObject userOf(StandInServer.Request request) {
        String token = request.headers.getOrDefault("token", "");
        for (JsonObject user : users.values()) {
            if (!token.isEmpty() && token.equals(user.get("token").getAsString())) {
                return user;
            }
        }
        return null;
    }

    Function<StandInServer.Request, Object> auth(AuthRoute route) {
        return request -> {
            JsonObject user = userOf(request);
            return user == null ? StandInServer.envelope(EXPIRED, "登录已过期", null) : route.apply(request, user);
        };
    }

    Object session(StandInServer.Request request) {
        JsonObject user = users.get(request.params.getOrDefault("unionid", ""));
        if (user == null || !String.valueOf(user.get("userType").getAsInt()).equals(request.params.get("userType"))) {
            return StandInServer.envelope(1, "用户不存在", null);
        }
        return StandInServer.envelope(0, "ok", startSession(user));
    }

    Object orderCreate(StandInServer.Request request, JsonObject user) {
        String payWay = request.path.substring("v1/order/auth/".length()).replace("/create", "");
        int type = Integer.parseInt(request.params.getOrDefault("type", "0"));
        long id = Long.parseLong(request.params.getOrDefault("id", "0"));
        if (type == 1 && vips.stream().noneMatch(v -> v.get("id").getAsLong() == id)) {
            return StandInServer.envelope(2, "套餐不存在", null);
        }
        String no = "NO" + nextOrder.getAndIncrement();
        JsonObject order = StandInServer.obj("no", no, "payWay", payWay, "unionid", user.get("unionid").getAsString());
        order.addProperty("id", id);
        order.addProperty("type", type);
        order.addProperty("status", 0);
        orders.put(no, order);
        JsonObject pay = new JsonObject();
        if ("MWEB".equals(request.params.get("tradeType")) || "ali".equals(payWay)) {
            pay.addProperty("url", s.baseUrl + "pay/" + payWay + ".html?no=" + no);
        } else {
            pay.addProperty("appid", WX_APP_ID);
            pay.addProperty("prepayid", "prepay-" + no);
            pay.addProperty("partnerid", "standin");
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("packageValue", "Sign=WXPay");
            pay.addProperty("sign", Integer.toHexString((no + payWay).hashCode()));
        }
        JsonObject data = new JsonObject();
        data.add("order", StandInServer.obj("no", no));
        data.add("pay", pay);
        return StandInServer.envelope(0, "ok", data);
    }

    /** An order's state; a paid VIP order carries the buyer's VIP, extended by the plan's days. */
    Object orderState(JsonObject user, String no) {
        JsonObject order = no == null ? null : orders.get(no);
        if (order == null || !order.get("unionid").getAsString().equals(user.get("unionid").getAsString())) {
            return StandInServer.envelope(2, "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", order.get("status").getAsInt());
        data.addProperty("type", order.get("type").getAsInt());
        if (order.get("status").getAsInt() == 1 && order.get("type").getAsInt() == 1) {
            if (!order.has("vipEndTime")) {
                JsonObject vip = vips.stream().filter(v -> v.get("id").getAsLong() == order.get("id").getAsLong()).findFirst().get();
                long now = System.currentTimeMillis() / 1000;
                long from = user.has("user_vip") ? Math.max(now, user.getAsJsonObject("user_vip").get("vipEndTime").getAsLong()) : now;
                order.addProperty("vipEndTime", from + vip.get("days").getAsLong() * 86400);
                JsonObject userVip = new JsonObject();
                userVip.addProperty("vipId", vip.get("id").getAsLong());
                userVip.addProperty("vipEndTime", order.get("vipEndTime").getAsLong());
                userVip.addProperty("vipRecord", 0);
                user.add("user_vip", userVip);
            }
            data.add("userVip", user.getAsJsonObject("user_vip"));
        }
        return StandInServer.envelope(0, "ok", data);
    }

    Object ocrNum(StandInServer.Request request) {
        String code = request.params.getOrDefault("code", "");
        if (!users.containsKey(code)) {
            return StandInServer.envelope(1, "用户不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ocr_num", ocrNums.getOrDefault(code, 0));
        return StandInServer.envelope(0, "ok", data);
    }

    Object ocrRecord(StandInServer.Request request) {
        String code = request.params.getOrDefault("code", "");
        if (!users.containsKey(code)) {
            return StandInServer.envelope(1, "用户不存在", null);
        }
        int scans = Integer.parseInt(request.params.getOrDefault("aScanNum", "0")) + Integer.parseInt(request.params.getOrDefault("gScanNum", "0"));
        ocrNums.merge(code, scans, Integer::sum);
        return StandInServer.envelope(0, "ok", null);
    }

    Object ocrToken(StandInServer.Request request) {
        String token = UUID.randomUUID().toString().replace("-", "");
        ocrTokens.add(token);
        JsonObject data = StandInServer.obj("access_token", token, "general_basic_url", s.baseUrl + "ocr/general_basic",
                "accurate_basic_url", s.baseUrl + "ocr/accurate_basic");
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return StandInServer.envelope(0, "ok", data);
    }

    /** The OCR service: each band of rows holding dark pixels in the image is one recognised line. */
    Object ocr(StandInServer.Request request) {
        JsonObject answer = new JsonObject();
        if (!ocrTokens.contains(request.params.getOrDefault("access_token", ""))) {
            answer.addProperty("error_code", 110);
            answer.addProperty("error_msg", "Access token invalid or no longer valid");
            return answer;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(request.params.getOrDefault("image", ""))));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            answer.addProperty("error_code", 216201);
            answer.addProperty("error_msg", "image format error");
            return answer;
        }
        JsonArray words = new JsonArray();
        int top = -1;
        for (int y = 0; y <= image.getHeight(); y++) {
            boolean dark = false;
            for (int x = 0; y < image.getHeight() && x < image.getWidth() && !dark; x++) {
                int rgb = image.getRGB(x, y);
                dark = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3 < 128;
            }
            if (dark && top < 0) {
                top = y;
            } else if (!dark && top >= 0) {
                words.add(StandInServer.obj("words", "第" + (words.size() + 1) + "行(" + (y - top) + "px)"));
                top = -1;
            }
        }
        answer.add("words_result", words);
        answer.addProperty("words_result_num", words.size());
        return answer;
    }

    Object contents(StandInServer.Request request) {
        JsonObject account = notes.get(request.headers.getOrDefault("token", ""));
        return account == null ? StandInServer.envelope(EXPIRED, "登录已过期", null) : StandInServer.envelope(0, "ok", account.get("contents"));
    }

    /** A page of the account's notes, newest change first: start and num. */
    Object chapters(StandInServer.Request request) {
        JsonObject account = notes.get(request.headers.getOrDefault("token", ""));
        if (account == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        List<JsonObject> all = new ArrayList<>();
        account.getAsJsonArray("chapters").forEach(c -> all.add(c.getAsJsonObject()));
        all.sort((a, b) -> b.get("updateTime").getAsString().compareTo(a.get("updateTime").getAsString()));
        int start = Integer.parseInt(request.params.getOrDefault("start", "0"));
        int num = Integer.parseInt(request.params.getOrDefault("num", "20"));
        JsonObject data = new JsonObject();
        data.add("chapters", array(all.subList(Math.min(start, all.size()), Math.min(start + num, all.size()))));
        return StandInServer.envelope(0, "ok", data);
    }

    /** A spreadsheet template whose data file (template-<id>.json at the server's root) holds sheetData. */
    public void addTemplate(int id, String sheetData) {
        JsonObject file = StandInServer.obj("sheetData", sheetData);
        templates.put(id, file);
        s.routes.put("template-" + id + ".json", r -> file);
    }

    Object templateDetails(StandInServer.Request request) {
        int id = Integer.parseInt(request.params.getOrDefault("id", "0"));
        if (!templates.containsKey(id)) {
            return StandInServer.envelope(2, "模板不存在", null);
        }
        return StandInServer.envelope(0, "ok", StandInServer.obj("fileUrl", s.baseUrl + "template-" + id + ".json"));
    }

    Object qiyuOnline(StandInServer.Request request) {
        JsonObject staff = new JsonObject();
        staff.addProperty("status", staffOnline ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(staff);
        JsonObject data = StandInServer.obj("message", "success");
        data.addProperty("code", 200);
        data.add("list", list);
        return StandInServer.envelope(0, "ok", data);
    }
}
