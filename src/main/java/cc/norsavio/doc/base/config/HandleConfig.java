package cc.norsavio.doc.base.config;

/**
 *
 * 处理配置类
 * <p>
 * 提供删除图片ID的存储键常量。
 *
 */
public class HandleConfig {

    // ==================== 幻灯片处理常量 ====================

    /**
     * 幻灯片删除图片ID存储键
     */
    public static final String SLIDE_DEL_IDS_KEY = "img_slide_del_ids_key";

    // ==================== 标记处理常量 ====================

    /**
     * 标记删除图片ID存储键
     */
    public static final String MARK_DEL_IDS_KEY = "img_mark_del_ids_key";

    // ==================== 电子表格处理常量 ====================

    /**
     * 电子表格删除图片ID存储键
     */
    public static final String SHEET_DEL_IDS_KEY = "img_sheet_del_ids_key";

    // ==================== 页面操作常量 ====================

    /**
     * 页面删除图片ID存储键
     */
    public static final String PAGE_DEL_IDS_KEY = "img_page_del_ids_key";
}
