/*
 * Gathers fixed settings for the document web view: app identifiers, an auth page address, two
 * host allow-lists, path fragments and a default limit. The lists are filled once by the static
 * block when the class loads. They are public mutable ArrayLists, so code elsewhere can add to
 * them afterwards.
 */
package cc.norsavio.kdoclib.config;

import java.util.ArrayList;
import java.util.List;

/**
 * WebOffice数据
 */
public class KdocConfig {

    public static final String appPackage = "example.office";
    public static final String appKey = "YOUR_APP_KEY";
    // 授权页面
    public static final String authPageUrl = "http://m.comm.app.example/m/kauth.html";
    // 允许的认证域名
    public static final List<String> allowedAuthHosts = new ArrayList<>();
    // 允许的文档域名
    public static final List<String> allowedHosts = new ArrayList<>();

    static {
        // 初始化数据
        allowedAuthHosts.add("openapi.wps.cn/oauthapi/v2/authorize");
        // These entries carry a path after the host, unlike the bare host added next, so this list
        // mixes both forms.
        allowedAuthHosts.add("openapi.wps.cn/oauthapi/v2/authorizeapp");
        allowedAuthHosts.add("openapi.wps.cn/view/person/authorize");

        allowedAuthHosts.add("account.wps.cn");

        // This list holds bare domains only, with no scheme or path.
        allowedHosts.add("kdocs.cn");
        allowedHosts.add("wps.cn");
    }

    // 拼接页面,固定值
    public static final String officeLinkPath = "/office/link";
    public static final String mobileLoginPath = "/v1/mobilelogin";
    public static final String businessScheme = "weixin://dl/business";
    public static final String mobilePathPrefix = "/m/";
    public static final String reportPath = "/public/report";
    public static final String meetingPath = "/office/meeting/";
    public static final String solutionViewPath = "/solution/view/";
    public static final String noChangeValue = "nochange";
    public static final String zeroValue = "0";

    public static final int defaultLimit = 15;
}
