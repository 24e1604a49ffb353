package cc.norsavio.kdoclib.callback;

/**
 * Subset of OnKdocListener. Each method here has the same signature there, so one class can
 * implement both.
 */
public interface KdocJsListener {

    /**
     * js页面加载完成
     */
    void onLoaded();

    /**
     * 文件加载状态
     * @param status 状态码
     * @param reason 原因
     */
    void onFileStatus(String status, int reason);

    /**
     * 返回
     */
    void onBack();

    /**
     * 图片导出进度
     * @param page 页码
     * @param percent 完成百分比
     */
    void onExportProgress(int page, int total, int percent);

    /**
     * 设置图片导出最大页数
     */
    void setExportPicMaxPage(int count);
}
