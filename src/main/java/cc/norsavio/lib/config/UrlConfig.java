/*
 * Fixed strings the app joins into image and page addresses: image-processing parameters in two
 * syntaxes (x-oss-process queries and imageMogr2 paths), base addresses, relative folder paths,
 * page addresses awaiting an argument, and host fragments. All are public static final
 * compile-time constants that callers read directly.
 */
package cc.norsavio.lib.config;

public class UrlConfig {

    /**
     * 图片处理参数 - 裁剪
     */
    public static final String ossCrop480x270 = "x-oss-process=image/resize,w_480/crop,w_480,h_270/sharpen,100/format,webp";
    /**
     * Resizes to width 432, then cuts a 243 by 243 square starting 94 pixels from the left, so the
     * crop ends at 337 and stays inside the resized width.
     */
    public static final String ossCrop432x243Offset = "x-oss-process=image/resize,w_432/crop,x_94,w_243,h_243/sharpen,100/format,webp";
    public static final String ossCrop650x520 = "x-oss-process=image/resize,w_650/crop,w_650,h_520/sharpen,100/format,webp";

    public static final String thumbCrop450x540North = "imageMogr2/thumbnail/450x/gravity/North/crop/450x540/format/webp";
    public static final String thumb800 = "imageMogr2/thumbnail/800x/format/webp";
    public static final String thumb400 = "imageMogr2/thumbnail/400x/format/webp";
    public static final String thumbCrop800x452North = "imageMogr2/thumbnail/800x/gravity/North/crop/800x452/format/webp";
    public static final String thumbCrop400x227North = "imageMogr2/thumbnail/400x/gravity/North/crop/400x227/format/webp";
    /**
     * Scales to width 368 first, then cuts 207 by 207 anchored at the top, so the square is taken
     * from a wider image.
     */
    public static final String thumbCrop207x207North = "imageMogr2/thumbnail/368x/gravity/North/crop/207x207/format/webp";
    public static final String thumbCrop650x520North = "imageMogr2/thumbnail/650x/gravity/North/crop/650x520/format/webp";

    /**
     * 链接
     */
    public static final String appBaseUrl = "https://assist.appsite.example/";
    /**
     * Base addresses end with a slash, so the cover folder paths, which have none in front, can be
     * appended directly.
     */
    public static final String apiBaseUrl = "https://api.assist.hostb.example/";
    public static final String imageBaseUrl = "http://img.appsite.hostb.example/";

    public static final String bannerCoverPath = "banner/cover/";
    public static final String templateCoverPath = "template/cover/";

    public static final String defaultImageUrl = "https://img.alicdn.com/imgextra/i4/1753348658/O1CN01aK930f2DpQ0sdZjg8_!!1753348658.png";
    /**
     * These page addresses end in an open query argument such as name= or model=, so callers
     * append the value; the payment page takes none.
     */
    public static final String vipProtocolUrl = "http://m.comm.vendor.example/m/vip-protocol.html?name=";
    public static final String protocolUrl = "http://m.comm.vendor.example/m/appsite/protocol.html?name=";
    public static final String privacyUrl = "http://m.comm.vendor.example/m/appsite/v2/privacy.html?a=a1&name=";
    public static final String childrenPrivacyUrl = "http://m.comm.vendor.example/m/children-privacy.html?a=a1&name=";
    public static final String algorithmUrl = "http://m.comm.vendor.example/m/appsite/algorithm.html?a=a1&model=";
    public static final String wxpayUrl = "http://m.comm.vendor.example/m/wxpay.html";
    public static final String shortLinkHost = "l.hostc.example";
    public static final String templateDetailsUrl = "http://m.appsite.example/template/details";
    public static final String emptyString = "";

    public static final String appAssessPath = "/appassess.html";

    public static final String sideImageUrl = "https://img.alicdn.com/imgextra/i2/1753348658/O1CN01aIUH1f2DpQCRDARrt_!!1753348658.png";
    public static final String sideImageUrlAlt = "https://img.alicdn.com/imgextra/i3/1753348658/O1CN01KZYBbR2DpQCedDPM2_!!1753348658.png";

    /**
     * The surrounding dots mean a contains-check against a host matches a whole label only, not
     * part of a longer one.
     */
    public static final String zcoolDomain = ".zcool.";
    public static final String objDomain = ".hostb.";
    public static final String shortLinkDomain = ".hostc.";
    public static final String secondaryDomain = ".hostd.";

    /**
     * 图片处理参数
     */
    public static final String ossCrop480x576 = "x-oss-process=image/resize,w_480/crop,w_480,h_576/sharpen,100/format,webp";
    public static final String ossResize850 = "x-oss-process=image/resize,w_850/sharpen,100/format,webp";
    public static final String ossResize480 = "x-oss-process=image/resize,w_480/sharpen,100/format,webp";
    public static final String ossCrop900x507 = "x-oss-process=image/resize,w_900/crop,w_900,h_507/sharpen,100/format,webp";

}
