package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in account endpoints of the app's backend (part of stubs/server): session, sync login,
 * login by WeChat code, QQ unionid or mobile and password, registration, SMS codes and the
 * password reset they allow, password change, mobile binding, log out and account deletion.
 * Users are the server's (StandInServer.users); a password is kept as the hash the app sends, in
 * binding.pwd. The "verify" endpoints check the state header, the "auth" ones the token header.
 * It also stands in for the two outside services these endpoints rely on: the SMS gateway (codes
 * are printed and kept in smsCodes) and WeChat's sign-in (wxAuthorize issues the one-time code
 * that WeChat would hand the app for an account).
 */
public class AccountRoutes {
    public static final int EXPIRED = 60009;
    public static final int REFUSED = 60001;
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_WX = 2;
    public static final int TYPE_QQ = 3;

    final StandInServer s;
    final SecureRandom random = new SecureRandom();
    /** The last SMS code sent to each mobile, until a reset uses it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** One-time WeChat sign-in codes and the WeChat account each stands for. */
    public final Map<String, String> wxCodes = new ConcurrentHashMap<>();

    public AccountRoutes(StandInServer s) {
        this.s = s;
        s.routes.put("cloud/v1/verify/user/session", verify(this::session));
        s.routes.put("cloud/v1/verify/user/sync/login", verify(this::syncLogin));
        s.routes.put("cloud/v1/verify/user/login", verify(this::login));
        s.routes.put("cloud/v1/verify/user/register", verify(this::register));
        s.routes.put("api/v1/verify/user/sms/send", verify(this::sendSms));
        s.routes.put("cloud/v1/verify/user/reward", verify(this::reward));
        s.routes.put("cloud/v1/auth/user/reset/pwd", auth(this::resetPwd));
        s.routes.put("cloud/v1/auth/user/binding", auth(this::binding));
        s.routes.put("api/v1/auth/user/login/exit", auth(this::exit));
        s.routes.put("cloud/v1/auth/user/withdraw", auth(this::withdraw));
    }

    interface AuthRoute {
        Object apply(StandInServer.Request request, JsonObject user);
    }

    Function<StandInServer.Request, Object> verify(Function<StandInServer.Request, Object> route) {
        return request -> s.stateValid(request) ? route.apply(request)
                : StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
    }

    Function<StandInServer.Request, Object> auth(AuthRoute route) {
        return request -> {
            JsonObject user = s.userOfToken(request);
            return user == null ? StandInServer.envelope(EXPIRED, "登录已过期，请重新登录", null) : route.apply(request, user);
        };
    }

    /** WeChat's part of a sign-in: a one-time code for the given WeChat account (its nickname). */
    public String wxAuthorize(String wxAccount) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wxCodes.put(code, wxAccount);
        return code;
    }

    /** An answer with the user signed in, or the disabled marker (status 0) the app checks for. */
    JsonObject signedIn(JsonObject user, String msg) {
        if (user.get("status").getAsInt() == 0) {
            JsonObject disabled = new JsonObject();
            disabled.addProperty("status", 0);
            return StandInServer.envelope(0, "账户已被禁用", disabled);
        }
        return StandInServer.envelope(0, msg, s.startSession(user));
    }

    /** The user with this unionid, made from the request's profile if there is none yet. */
    JsonObject userOf(String unionid, String nickname, String imgUrl, int type) {
        JsonObject user = s.users.get(unionid);
        if (user == null) {
            user = s.newUser(nickname, type);
            s.users.remove(user.get("unionid").getAsString());
            user.addProperty("unionid", unionid);
            if (!imgUrl.isEmpty()) {
                user.getAsJsonObject("info").addProperty("imgUrl", imgUrl);
            }
            s.users.put(unionid, user);
        }
        return user;
    }

    JsonObject userOfMobile(String mobile) {
        for (JsonObject user : s.users.values()) {
            JsonElement bound = user.getAsJsonObject("binding").get("mobile");
            if (bound != null && bound.getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    static String param(StandInServer.Request request, String name) {
        return request.params.getOrDefault(name, "");
    }

    Object session(StandInServer.Request request) {
        JsonObject user = s.users.get(param(request, "unionid"));
        return user == null ? StandInServer.envelope(REFUSED, "用户不存在", null) : signedIn(user, "登录成功");
    }

    Object syncLogin(StandInServer.Request request) {
        String unionid = param(request, "unionid");
        if (unionid.isEmpty()) {
            return StandInServer.envelope(REFUSED, "用户不存在", null);
        }
        int type = "3".equals(param(request, "type")) ? TYPE_QQ : TYPE_WX;
        return signedIn(userOf(unionid, param(request, "nickname"), param(request, "imgUrl"), type), "登录成功");
    }

    Object login(StandInServer.Request request) {
        switch (param(request, "way")) {
            case "wx": {
                String account = wxCodes.remove(param(request, "code"));
                if (account == null) {
                    return StandInServer.envelope(REFUSED, "微信授权已失效，请重新登录", null);
                }
                return signedIn(userOf("wx_" + account, account, "", TYPE_WX), "登录成功");
            }
            case "qq": {
                String unionid = param(request, "unionid");
                if (unionid.isEmpty()) {
                    return StandInServer.envelope(REFUSED, "QQ授权失败", null);
                }
                return signedIn(userOf(unionid, param(request, "nickname"), param(request, "imgUrl"), TYPE_QQ), "登录成功");
            }
            case "account": {
                JsonObject user = userOfMobile(param(request, "mobile"));
                if (user == null) {
                    return StandInServer.envelope(REFUSED, "账号不存在", null);
                }
                JsonElement pwd = user.getAsJsonObject("binding").get("pwd");
                if (pwd == null || !pwd.getAsString().equals(param(request, "pwd"))) {
                    return StandInServer.envelope(REFUSED, "密码错误", null);
                }
                return signedIn(user, "登录成功");
            }
            default:
                return StandInServer.envelope(REFUSED, "不支持的登录方式", null);
        }
    }

    Object register(StandInServer.Request request) {
        String mobile = param(request, "mobile");
        if (mobile.isEmpty() || param(request, "pwd").isEmpty()) {
            return StandInServer.envelope(REFUSED, "请输入手机号和密码", null);
        }
        if (userOfMobile(mobile) != null) {
            return StandInServer.envelope(REFUSED, "该手机号已注册", null);
        }
        JsonObject user = s.newUser(param(request, "nickname"), TYPE_ACCOUNT);
        user.getAsJsonObject("binding").addProperty("mobile", mobile);
        user.getAsJsonObject("binding").addProperty("pwd", param(request, "pwd"));
        return StandInServer.envelope(0, "注册成功", user);
    }

    Object sendSms(StandInServer.Request request) {
        String mobile = param(request, "mobile");
        if (mobile.isEmpty()) {
            return StandInServer.envelope(REFUSED, "请输入手机号", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": " + code);
        return StandInServer.envelope(0, "验证码已发送", StandInServer.obj("code", "OK"));
    }

    Object reward(StandInServer.Request request) {
        String mobile = param(request, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(param(request, "smsCode"))) {
            return StandInServer.envelope(REFUSED, "验证码错误", null);
        }
        JsonObject user = userOfMobile(mobile);
        if (user == null) {
            return StandInServer.envelope(REFUSED, "该手机号未注册", null);
        }
        smsCodes.remove(mobile);
        user.getAsJsonObject("binding").addProperty("pwd", param(request, "pwd"));
        return StandInServer.envelope(0, "密码已重置", null);
    }

    Object resetPwd(StandInServer.Request request, JsonObject user) {
        JsonObject binding = user.getAsJsonObject("binding");
        JsonElement pwd = binding.get("pwd");
        if (pwd != null && !pwd.getAsString().isEmpty() && !pwd.getAsString().equals(param(request, "origPwd"))) {
            return StandInServer.envelope(REFUSED, "原密码错误", null);
        }
        if (param(request, "pwd").isEmpty()) {
            return StandInServer.envelope(REFUSED, "请输入新密码", null);
        }
        binding.addProperty("pwd", param(request, "pwd"));
        return StandInServer.envelope(0, "密码已修改", user);
    }

    Object binding(StandInServer.Request request, JsonObject user) {
        String mobile = param(request, "mobile");
        JsonObject other = userOfMobile(mobile);
        if (mobile.isEmpty() || (other != null && other != user)) {
            return StandInServer.envelope(REFUSED, mobile.isEmpty() ? "请输入手机号" : "该手机号已被绑定", null);
        }
        user.getAsJsonObject("binding").addProperty("mobile", mobile);
        return StandInServer.envelope(0, "绑定成功", user);
    }

    Object exit(StandInServer.Request request, JsonObject user) {
        user.addProperty("token", "");
        user.addProperty("isQuit", true);
        return StandInServer.envelope(0, "已退出登录", null);
    }

    Object withdraw(StandInServer.Request request, JsonObject user) {
        s.users.remove(user.get("unionid").getAsString());
        return StandInServer.envelope(0, "账号已注销", null);
    }
}
