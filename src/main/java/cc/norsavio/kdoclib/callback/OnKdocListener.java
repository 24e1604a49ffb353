package cc.norsavio.kdoclib.callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权登录回调
 */
public interface OnKdocListener {

    /**
     * 认证获取code回调: the redirect address that carries the code
     */
    void onAuthCode(String url);

    /**
     * 登录回调
     */
    void onLoginResult(String code);

    /**
     * The editor has opened the document
     */
    void onDocReady(Boolean ready);

    /**
     * Asks the editor to save; the result comes back through onSaveResult
     */
    void save();

    /**
     * 文件信息
     */
    void onFileInfo(JSONObject jsonObject);

    /**
     * Exported pictures, one {"url"} object per page
     */
    void onExportPic(JSONArray array);

    /**
     * 文件保存
     */
    void onSaveResult(JSONObject object);

    /**
     * 反馈
     */
    void onReport(String message);

    /**
     * Asks the editor to export a PDF; the result comes back through onExportPdf
     */
    void exportPdf();

    /**
     * PDF export result, {"url"}
     */
    void onExportPdf(JSONObject object);

    /**
     * The editor asks for a new login
     */
    void onSessionExpired(String message);

    /**
     * Opens a document link in the editor; mode 1 opens it for export or share
     */
    void loadDocument(String url, int mode);

    /**
     * The editor reports the internal testing state
     */
    void onInternalTesting(String message);

    /**
     * 图片导出进度
     * @param page 页码
     * @param percent 百分比
     */
    void onExportProgress(int page, int count, int percent);

    /**
     * Leaves the editor (back): saves and closes; the argument is not read
     */
    void onExportPdfUrl(String result);

    /**
     * 图片导出页数
     */
    void onExportPicPageCount(int count);

    /**
     * Same signature as in KdocJsListener, so a single method can satisfy both interfaces. Unlike
     * the others here, it sets a value rather than reporting an event.
     */
    void setExportPicMaxPage(int count);
}
