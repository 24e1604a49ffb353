/*
 * Default loading and upload-loading image URLs, read by SharedExtSheetUtils when no preference
 * overrides them.
 */
package cc.norsavio.sheetextlib.config;

public class UrlConfig {
    // loading 图
    public static final String loadingImageUrl = "https://cdn.example/images/loading.gif";
    // 上传时的 loading 图
    public static final String upLoadingImageUrl = "https://cdn.example/images/uploading.gif";
}
