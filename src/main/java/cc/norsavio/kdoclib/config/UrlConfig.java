/*
 * Holds service addresses as constants. oauthAuthorizeUrl is a format string whose two %s slots
 * take the app id and then the redirect address, in that order. The drive addresses carry {fileid}
 * and {groupid} placeholders for callers to replace.
 */
package cc.norsavio.kdoclib.config;

public class UrlConfig {

    // 后台调用
    public static final String apiBaseUrl = "https://api.copilot.app.example/";

    // 授权地址
    public static final String oauthAuthorizeUrl = "https://openapi.wps.cn/oauthapi/v2/authorize?response_type=code&appid=%s&autologin=false&redirect_uri=%s&scope=user_info,cloud_file,file_selector&state=STATE&login_type=1&switch_account=disabled";

    // 登录状态地址
    public static final String isLoginUrl = "https://account.kdocs.cn/api/v3/islogin";
    // 文件信息
    public static final String fileMetadataUrl = "https://drive.kdocs.cn/api/v5/files/{fileid}/metadata";
    // 文件下载
    public static final String fileDownloadUrl = "https://drive.kdocs.cn/api/v5/groups/{groupid}/files/{fileid}/download";
}
