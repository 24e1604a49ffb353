package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in server: the support endpoints. Feedback (api/v1/auth/user/feedback, from the user of
 * the "token" header), content reports (cloud/v1/project/report/submit on the config host: signed
 * like the verify endpoints, the contact number encrypted by the stand-in os-lib's data rule under
 * the key name the app's report screen uses, and image URLs that must point at objects in the
 * report bucket of the storage stand-in), and the chat and unread-message pages of the outside
 * customer-service vendor that the app opens in WebViews (customer/page.html, customer/msg.html),
 * served as plain pages. Whether the vendor's staff is online (v1/qiyu/online) is answered by
 * OldVersionRoutes, which both versions of the app ask.
 */
public class SupportRoutes {
    public static final int EXPIRED = 60009;
    public static final int INVALID = 40001;
    /** The key name the app's report screen (its configPrefix "norsavio") encrypts the number under. */
    public static final String MOBILE_KEY = "norsavio.mobile";

    static final Map<StandInServer, SupportRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final StandInServer server;
    /** Feedback received: unionid, contactUs, description. */
    public final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    /** Reports received: project, desc, contact, mobile (decrypted), imgUrls. */
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());

    public static SupportRoutes register(StandInServer s) {
        SupportRoutes routes = new SupportRoutes(s);
        BY_SERVER.put(s, routes);
        return routes;
    }

    public static SupportRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    SupportRoutes(StandInServer s) {
        server = s;
        s.routes.put("api/v1/auth/user/feedback", this::feedback);
        s.routes.put("cloud/v1/project/report/submit", this::report);
        s.routes.put("customer/page.html", r -> page("在线客服", "<input type=\"file\" accept=\"image/*\"> <input type=\"file\" accept=\"video/*\"> <input type=\"file\">"));
        s.routes.put("customer/msg.html", r -> page("客服消息", ""));
    }

    static String param(StandInServer.Request request, String name) {
        return request.params.getOrDefault(name, "").trim();
    }

    Object feedback(StandInServer.Request request) {
        JsonObject user = server.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期，请重新登录", null);
        }
        if (!request.method.equals("POST") || param(request, "description").isEmpty() || param(request, "contactUs").isEmpty()) {
            return StandInServer.envelope(INVALID, "请填写反馈内容和联系方式", null);
        }
        feedbacks.add(StandInServer.obj("unionid", user.get("unionid").getAsString(),
                "contactUs", param(request, "contactUs"), "description", param(request, "description")));
        return StandInServer.envelope(0, "感谢您的反馈", null);
    }

    Object report(StandInServer.Request request) {
        if (!server.stateValid(request)) {
            return StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
        }
        String mobile = NativeRule.decryptData(param(request, "mobile"), MOBILE_KEY);
        if (param(request, "desc").isEmpty() || param(request, "contact").isEmpty() || mobile.isEmpty()) {
            return StandInServer.envelope(INVALID, "举报信息不完整", null);
        }
        JsonArray images = new JsonArray();
        String reportBase = server.baseUrl + "obs/report/";
        for (String url : param(request, "imgUrls").split(",")) {
            if (url.isEmpty()) {
                continue;
            }
            if (!url.startsWith(reportBase) || server.storage.get(StorageRoutes.aliyunBucket("report"), url.substring(reportBase.length())) == null) {
                return StandInServer.envelope(INVALID, "图片不存在", null);
            }
            images.add(url);
        }
        JsonObject report = StandInServer.obj("project", param(request, "project"), "desc", param(request, "desc"),
                "contact", param(request, "contact"), "mobile", mobile);
        report.add("imgUrls", images);
        reports.add(report);
        return StandInServer.envelope(0, "提交成功", new JsonObject());
    }

    static StandInServer.Raw page(String title, String body) {
        return new StandInServer.Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
