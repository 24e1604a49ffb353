package cc.norsavio.doc.base.config;

/**
 * 格式配置类
 * <p>
 * 提供文档、图片、web资源等文件格式的后缀名常量。
 *
 */
public class FormatConfig {

    /**
     * 差异文件扩展名
     *
     */
    public static final String DIFF_EXT = ".DIFF";

    /**
     * BASE64文件扩展名
     *
     */
    public static final String BASE64_EXT = ".BASE64";

    /**
     * JSON文件扩展名
     */
    public static final String JSON_EXT = ".JSON";

    // ==================== 文档格式常量 ====================

    /**
     * PDF文件扩展名
     */
    public static final String PDF_EXT = ".PDF";

    /**
     * DOC文件扩展名
     */
    public static final String DOC_EXT = ".DOC";

    /**
     * DOCX文件扩展名
     */
    public static final String DOCX_EXT = ".DOCX";

    /**
     * PPT文件扩展名
     */
    public static final String PPT_EXT = ".PPT";

    /**
     * PPTX文件扩展名
     */
    public static final String PPTX_EXT = ".PPTX";

    /**
     * XLS文件扩展名
     */
    public static final String XLS_EXT = ".XLS";

    /**
     * XLSX文件扩展名
     */
    public static final String XLSX_EXT = ".XLSX";

    /**
     * Markdown文件扩展名
     */
    public static final String MD_EXT = ".MD";

    /**
     * 纯文本文件扩展名
     */
    public static final String TXT_EXT = ".TXT";

    // ==================== 图片格式常量 ====================

    /**
     * WEBP图片扩展名
     */
    public static final String WEBP_EXT = ".WEBP";

    /**
     * JPEG图片扩展名
     */
    public static final String JPEG_EXT = ".JPEG";

    /**
     * JPG图片扩展名
     */
    public static final String JPG_EXT = ".JPG";

    /**
     * PNG图片扩展名
     */
    public static final String PNG_EXT = ".PNG";

    /**
     * GIF图片扩展名
     */
    public static final String GIF_EXT = ".GIF";

    // ==================== Web资源常量 ====================

    /**
     * JavaScript文件扩展名
     */
    public static final String JS_EXT = ".js";

    /**
     * CSS样式文件扩展名
     */
    public static final String CSS_EXT = ".css";
}
