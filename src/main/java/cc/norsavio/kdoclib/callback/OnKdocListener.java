package cc.norsavio.kdoclib.callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权登录回调
 */
public interface OnKdocListener {

    /**
     * 认证获取code回调
     */
    void onAuthResult(String code);

    /**
     * 登录回调
     */
    void onLoginResult(String code);

    /**
     * 登录状态回调
     */
    void onLoginStatus(Boolean bool);

    /**
     * 加载完成回调
     */
    void onLoaded();

    /**
     * 文件信息
     */
    void onFileInfo(JSONObject jsonObject);

    /**
     * 文件列表
     */
    void onFileList(JSONArray jsonArray);

    /**
     * 文件保存
     */
    void onSaveResult(String uri);

    /**
     * 反馈
     */
    void onReport(JSONObject jsonData);

    /**
     * 返回
     */
    void onBack();

    /**
     * 会议
     */
    void onMeetingInfo(JSONObject jsonData);

    /**
     * AI生成PPT
     */
    void onAiPptResult(String jsonData);

    /**
     * 文件状态
     */
    void onFileStatus(String status, int reason);

    /**
     * 图片导出url
     */
    void onExportPicUrl(String result);

    /**
     * 图片导出进度
     * @param page 页码
     * @param percent 百分比
     */
    void onExportProgress(int page, int count, int percent);

    /**
     * PDF导出url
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
