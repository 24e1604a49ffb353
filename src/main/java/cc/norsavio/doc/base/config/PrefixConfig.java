package cc.norsavio.doc.base.config;

/**
 *
 * 前缀配置类
 * <p>
 * 提供各种文档类型的前缀常量。
 *
 */
public class PrefixConfig {

    // ==================== 标记前缀常量 ====================

    /**
     * 标记前缀
     */
    public static final String MARK_PREFIX = "MARK";

    // ==================== 文档类型前缀常量 ====================

    /**
     * 普通文档前缀
     */
    public static final String DOC_PREFIX = "DOC";

    /**
     * 中文文档前缀
     */
    public static final String DOC_CN_PREFIX = "文档";

    /**
     * PDF文档前缀
     */
    public static final String PDF_PREFIX = "PDF";

    /**
     * PDF文档前缀（备用）
     */
    public static final String PDF_ALT_PREFIX = "PDF";

    // ==================== 分页文档前缀常量 ====================

    /**
     * 分页文档前缀
     */
    public static final String PAGE_PREFIX = "PAGE";

    /**
     * 分页文档中文前缀
     */
    public static final String PAGED_DOC_PREFIX = "分页文档";

    // ==================== 电子表格前缀常量 ====================

    /**
     * 电子表格前缀
     */
    public static final String SHEET_PREFIX = "SHEET";

    /**
     * 表格文档中文前缀
     */
    public static final String TABLE_PREFIX = "表格";

    // ==================== 绘图和手写文档前缀常量 ====================

    /**
     * 绘图文档前缀
     */
    public static final String DRAW_PREFIX = "DRAW";

    /**
     * 手写文档中文前缀
     */
    public static final String HANDWRITING_PREFIX = "手写";

    // ==================== 大纲前缀常量 ====================

    /**
     * 大纲前缀
     */
    public static final String OUTLINE_PREFIX = "OUTLINE";

    /**
     * 演示大纲中文前缀
     */
    public static final String PRESENTATION_OUTLINE_PREFIX = "演示大纲";

    /**
     * 文档大纲中文前缀
     */
    public static final String DOC_OUTLINE_PREFIX = "文档大纲";

    // ==================== 文本文档前缀常量 ====================

    /**
     * 文本文档前缀
     */
    public static final String TXT_PREFIX = "TXT";

    /**
     * 文本文档中文前缀
     */
    public static final String TEXT_PREFIX = "文本";

    // ==================== 幻灯片前缀常量 ====================

    /**
     * 幻灯片前缀
     */
    public static final String SLIDE_PREFIX = "SLIDE";

    /**
     * 演示文档中文前缀
     */
    public static final String PRESENTATION_PREFIX = "演示";

    // ==================== 其他文档类型前缀常量 ====================

    /**
     * KDOC前缀
     */
    public static final String KDOC_PREFIX = "KDOC";

    /**
     * TC前缀
     */
    public static final String TC_PREFIX = "TC";
}
