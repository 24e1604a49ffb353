package cc.norsavio.obslib.config;

/**
 * HTTP status codes. 509 is not a standard HTTP status and marks a bandwidth limit here.
 */
public class ErrorConfig {
    // 错误: 请求错误
    public static final int HTTP_BAD_REQUEST = 400;
    // 错误: 拒绝权限
    public static final int HTTP_FORBIDDEN = 403;
    // 错误: 请求的资源不存在
    public static final int HTTP_NOT_FOUND = 404;
    // 错误: 请求方法不允许
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    // 错误: 内部服务器错误
    public static final int HTTP_INTERNAL_ERROR = 500;
    // 错误: 服务器不可用
    public static final int HTTP_UNAVAILABLE = 503;
    // 错误: 网关超时
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    // 错误: 服务器达到带宽限制
    public static final int BANDWIDTH_LIMIT_EXCEEDED = 509;
}
