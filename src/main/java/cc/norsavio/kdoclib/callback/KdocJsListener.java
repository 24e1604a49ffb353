package cc.norsavio.kdoclib.callback;

/**
 * Commands of the editor web view. Each method here has the same signature in OnKdocListener, so
 * the screen forwards them to the web view.
 */
public interface KdocJsListener {

    /**
     * Asks the editor page to save
     */
    void save();

    /**
     * Opens a document link
     * @param url 文档链接
     * @param mode 1 for export or share, 0 for editing
     */
    void loadDocument(String url, int mode);

    /**
     * Asks the editor page to export a PDF
     */
    void exportPdf();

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
