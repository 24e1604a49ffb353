package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

/**
 * Orders and pay on the stand-in server (see README): orderCreate, getOrderDetails, getPayInfo and
 * orderQuery, for orders of type 1 (a VIP plan), 7 (a template) and 18 (AI slides from a template);
 * the VIP plans (getVipLists) and which plan types each VIP feature tag accepts (getVipTypes).
 * Billing is a stand-in: the pay info leads to a page of this server that takes no payment, so every
 * order stays unpaid; only a test's own call of {@link #markPaid} pays one.
 */
public class PayRoutes {
    public static final int EXPIRED = 60009;
    public static final int NO_GOODS = 30001;
    public static final int NO_ORDER = 40001;
    public static final int PAID = 40002;
    public static final int NO_MERCHANT = 40003;
    public static final String MERCHANT = "standin";

    final StandInServer s;
    /**
     * The VIP plans: id, type, title, price, vaildTime (seconds; 948672000 or more is a lifetime
     * plan), and the uses a day it gives of templates (templateNum) and of AI slides (aiNum).
     */
    public final List<JsonObject> vips = new ArrayList<>();
    /** Which plan types each VIP feature tag accepts: tags 1 (share) and 2 (move) type 1, tag 6 (restore) type 6. */
    public final Map<Integer, List<Integer>> vipTypes = new HashMap<>();
    /** The project config's wx.android.payWap: 1 pays through pay pages (MWEB), 0 through the WeChat app (APP); Alipay always pays through its page. */
    public int payWap = 1;
    /** What an order of a type buys, by id: {title, price, imgUrl}, or null when it is not for sale. */
    public final Map<Integer, IntFunction<JsonObject>> goods = new HashMap<>();
    /** Orders by no: id, no, type, keyId, k, unionid, status (1 paid), title, price, imgUrl, createTime. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    public PayRoutes(StandInServer s) {
        this.s = s;
        vips.add(plan(1, 1, "月度会员", 25, 2678400L, 3, 0));
        vips.add(plan(2, 1, "年度会员", 98, 31622400L, 10, 0));
        vips.add(plan(3, 1, "永久会员", 198, 948672000L, 20, 0));
        vips.add(plan(4, 6, "Ai会员", 30, 2678400L, 0, 5));
        vipTypes.put(1, List.of(1));
        vipTypes.put(2, List.of(1));
        vipTypes.put(6, List.of(6));
        goods.put(1, id -> {
            JsonObject plan = vip(id);
            return plan == null ? null : goodsOf(plan.get("title").getAsString(), plan.get("price").getAsFloat(), "");
        });
        s.routes.put("api/v1/vip/lists", this::vipLists);
        s.routes.put("api/v1/vip/types", request -> StandInServer.envelope(0, "ok", s.gson.toJsonTree(vipTypes)));
        s.routes.put("api/v1/verify/order/create", this::orderCreate);
        s.routes.put("api/v1/order/details", this::orderDetails);
        s.prefixRoutes.put("api/v1/pay/", this::payInfo);
        s.prefixRoutes.put("cloud/v1/pay/", this::orderQuery);
        s.prefixRoutes.put("pay/h5/", this::payPage);
        s.routes.put("pay/wx.html", this::wxPayPage);
    }

    static JsonObject plan(int id, int type, String title, float price, long vaildTime, int templateNum, int aiNum) {
        JsonObject plan = StandInServer.obj("title", title);
        plan.addProperty("id", id);
        plan.addProperty("type", type);
        plan.addProperty("price", price);
        plan.addProperty("vaildTime", vaildTime);
        plan.addProperty("templateNum", templateNum);
        plan.addProperty("aiNum", aiNum);
        return plan;
    }

    public static JsonObject goodsOf(String title, float price, String imgUrl) {
        JsonObject item = StandInServer.obj("title", title, "imgUrl", imgUrl);
        item.addProperty("price", price);
        return item;
    }

    public JsonObject vip(int id) {
        for (JsonObject plan : vips) {
            if (plan.get("id").getAsInt() == id) {
                return plan;
            }
        }
        return null;
    }

    /** The user's paid order of this type for this id (and, when k is given, for this doc key), or null. */
    public JsonObject paidOrder(JsonObject user, int type, int keyId, String k) {
        for (JsonObject order : orders.values()) {
            if (order.get("unionid").getAsString().equals(user.get("unionid").getAsString())
                    && order.get("type").getAsInt() == type && order.get("keyId").getAsInt() == keyId
                    && order.get("status").getAsInt() == 1 && (k == null || k.equals(order.get("k").getAsString()))) {
                return order;
            }
        }
        return null;
    }

    /**
     * Marks an order paid, as the pay service would report it; only tests call this. A VIP plan's
     * order extends the user's VIP of that plan by its vaildTime.
     */
    public void markPaid(String no) {
        JsonObject order = orders.get(no);
        order.addProperty("status", 1);
        if (order.get("type").getAsInt() == 1) {
            JsonObject user = s.users.get(order.get("unionid").getAsString());
            int vipId = order.get("keyId").getAsInt();
            long now = System.currentTimeMillis() / 1000;
            JsonObject userVip = null;
            for (JsonElement e : user.getAsJsonArray("vips")) {
                if (e.getAsJsonObject().get("vipId").getAsInt() == vipId) {
                    userVip = e.getAsJsonObject();
                }
            }
            if (userVip == null) {
                userVip = new JsonObject();
                userVip.addProperty("vipId", vipId);
                userVip.addProperty("endTime", now);
                user.getAsJsonArray("vips").add(userVip);
            }
            long from = Math.max(now, userVip.get("endTime").getAsLong());
            userVip.addProperty("endTime", from + vip(vipId).get("vaildTime").getAsLong());
        }
    }

    /** api/v1/vip/lists?types=1,6: the plans of those types (all plans when none are named). */
    Object vipLists(StandInServer.Request request) {
        List<String> types = List.of(request.params.getOrDefault("types", "").split(","));
        JsonArray data = new JsonArray();
        for (JsonObject plan : vips) {
            if (types.contains("") || types.contains(plan.get("type").getAsString())) {
                data.add(plan);
            }
        }
        return StandInServer.envelope(0, "ok", data);
    }

    Object orderCreate(StandInServer.Request request) {
        if (!s.stateValid(request)) {
            return StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
        }
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        int type = intParam(request, "type");
        int keyId = intParam(request, "id");
        IntFunction<JsonObject> kind = goods.get(type);
        JsonObject item = kind == null ? null : kind.apply(keyId);
        if (item == null || item.get("price").getAsFloat() <= 0) {
            return StandInServer.envelope(NO_GOODS, "商品不存在", null);
        }
        JsonObject order = item.deepCopy();
        order.addProperty("id", orders.size() + 1L);
        order.addProperty("no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1000));
        order.addProperty("type", type);
        order.addProperty("keyId", keyId);
        order.addProperty("k", request.params.getOrDefault("k", ""));
        order.addProperty("unionid", user.get("unionid").getAsString());
        order.addProperty("status", 0);
        order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.put(order.get("no").getAsString(), order);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "no", "status", "type", "keyId"}) {
            data.add(key, order.get(key));
        }
        return StandInServer.envelope(0, "ok", data);
    }

    /** The user's order named by the request's no and id, or null. */
    JsonObject orderOf(StandInServer.Request request) {
        JsonObject user = s.userOfToken(request);
        JsonObject order = orders.get(request.params.getOrDefault("no", ""));
        if (user == null || order == null || !order.get("unionid").getAsString().equals(user.get("unionid").getAsString())
                || order.get("id").getAsLong() != intParam(request, "id")) {
            return null;
        }
        return order;
    }

    Object orderDetails(StandInServer.Request request) {
        JsonObject order = orderOf(request);
        if (order == null) {
            return StandInServer.envelope(NO_ORDER, "订单不存在", null);
        }
        JsonObject info = StandInServer.obj("title", order.get("title").getAsString(), "imgUrl", order.get("imgUrl").getAsString());
        info.add("price", order.get("price"));
        JsonObject data = StandInServer.obj("no", order.get("no").getAsString(), "createTime", order.get("createTime").getAsString());
        data.add("info", info);
        return StandInServer.envelope(0, "ok", data);
    }

    /**
     * api/v1/pay/{way}/{merchant}/info: for an unpaid order, a pay page (MWEB) or WeChat app pay
     * parameters (APP); Alipay (ali) always answers with its pay page, whatever the trade type.
     */
    Object payInfo(StandInServer.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 6 || !parts[5].equals("info") || !(parts[3].equals("wx") || parts[3].equals("ali")) || !parts[4].equals(MERCHANT)) {
            return StandInServer.envelope(NO_MERCHANT, "支付方式不可用", null);
        }
        JsonObject order = orderOf(request);
        if (order == null) {
            return StandInServer.envelope(NO_ORDER, "订单不存在", null);
        }
        if (order.get("status").getAsInt() == 1) {
            return StandInServer.envelope(PAID, "订单已支付", null);
        }
        String no = order.get("no").getAsString();
        JsonObject pay = new JsonObject();
        if ("MWEB".equals(request.params.get("tradeType")) || parts[3].equals("ali")) {
            pay.addProperty("h5_url", s.baseUrl + "pay/h5/" + parts[3] + "?no=" + no);
        } else {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = "" + System.currentTimeMillis() / 1000;
            pay = StandInServer.obj("partnerid", MERCHANT, "prepayid", "prepay" + no, "packageValue", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", timestamp,
                    "sign", NativeRule.appState(MERCHANT + no + nonce, timestamp));
        }
        JsonObject data = new JsonObject();
        data.add("pay", pay);
        return StandInServer.envelope(0, "ok", data);
    }

    /** The H5 pay page: names the order and says that this stand-in takes no payment. */
    Object payPage(StandInServer.Request request) {
        JsonObject order = orders.get(request.params.getOrDefault("no", ""));
        String text = order == null ? "订单不存在" : order.get("title").getAsString() + " ¥" + order.get("price").getAsString()
                + "：本服务为替身，不收款，订单保持未支付。";
        return new StandInServer.Raw(order == null ? 404 : 200, "text/html; charset=utf-8",
                ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The WeChat H5 pay entry (the project config's baseWxPayUrl): it goes on to the pay page named
     * by payUrl; opened without one (back from WeChat), it says the payment ended.
     */
    Object wxPayPage(StandInServer.Request request) {
        String payUrl = request.params.get("payUrl");
        if (payUrl == null || payUrl.isEmpty()) {
            return new StandInServer.Raw(200, "text/html; charset=utf-8",
                    "<html><body><p>支付已结束，请返回应用。</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StandInServer.Raw raw = new StandInServer.Raw(302, "text/html; charset=utf-8", new byte[0]);
        raw.headers.put("Location", payUrl);
        return raw;
    }

    /** cloud/v1/pay/{way}/{merchant}/query: the order's status; a paid VIP order also gives the user's VIPs. */
    Object orderQuery(StandInServer.Request request) {
        JsonObject order = orderOf(request);
        if (order == null || !request.path.endsWith("/query")) {
            return StandInServer.envelope(NO_ORDER, "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "no", "status", "type"}) {
            data.add(key, order.get(key));
        }
        if (order.get("type").getAsInt() == 1 && order.get("status").getAsInt() == 1) {
            data.add("vips", s.users.get(order.get("unionid").getAsString()).getAsJsonArray("vips").deepCopy());
        }
        return StandInServer.envelope(0, "ok", data);
    }

    static int intParam(StandInServer.Request request, String name) {
        return toInt(request.params.getOrDefault(name, "0"));
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
