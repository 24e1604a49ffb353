package cc.norsavio.doc.base.config;

/**
 *
 * 文件配置类
 * <p>
 * 提供静态资源、图片文件和各类文档文件的存储路径常量。
 *
 */
public class FileConfig {

    // ==================== 静态资源文件路径 ====================

    /**
     * JavaScript文件目录
     */
    public static final String JS_DIR = "/assets/norsavio/static/js/";

    /**
     * CSS样式文件目录
     */
    public static final String CSS_DIR = "/assets/norsavio/static/css/";

    // ==================== 图片文件路径 ====================

    /**
     * 裁剪图片目录
     */
    public static final String CROP_IMAGE_DIR = "/assets/norsavio/images/crop/";

    /**
     * 压缩图片目录
     */
    public static final String COMPRESS_IMAGE_DIR = "/assets/norsavio/images/compress/";

    /**
     * 网络图片目录
     */
    public static final String NETWORK_IMAGE_DIR = "/assets/norsavio/images/network/";

    /**
     * 临时图片目录
     */
    public static final String TEMP_IMAGE_DIR = "/assets/norsavio/images/temp/";

    /**
     * Base64数据目录
     */
    public static final String BASE64_DATA_DIR = "/assets/norsavio/images/base64/data/";

    /**
     * Base64 PDF目录
     */
    public static final String BASE64_PDF_DIR = "/assets/norsavio/images/base64/pdf/";

    /**
     * Base64 AES目录
     */
    public static final String BASE64_AES_DIR = "/assets/norsavio/images/base64/aes/";

    /**
     * Base64临时目录
     */
    public static final String BASE64_TEMP_DIR = "/assets/norsavio/images/base64/temp/";

    // ==================== 数据文件路径 ====================

    /**
     * 数据目录
     */
    public static final String DATA_DIR = "/assets/norsavio/data/data/";

    /**
     * 历史记录目录
     */
    public static final String HISTORY_DIR = "/assets/norsavio/data/history/";

    // ==================== 文档文件路径 ====================

    /**
     * PDF文档目录
     */
    public static final String PDF_DIR = "/assets/norsavio/doc/pdf/";

    /**
     * DOC文档目录
     */
    public static final String DOC_DIR = "/assets/norsavio/doc/doc/";

    /**
     * DOCX文档目录
     */
    public static final String DOCX_DIR = "/assets/norsavio/doc/docx/";

    /**
     * PPT文档目录
     */
    public static final String PPT_DIR = "/assets/norsavio/doc/ppt/";

    /**
     * PPTX文档目录
     */
    public static final String PPTX_DIR = "/assets/norsavio/doc/pptx/";

    /**
     * XLS文档目录
     */
    public static final String XLS_DIR = "/assets/norsavio/doc/xls/";

    /**
     * XLSX文档目录
     */
    public static final String XLSX_DIR = "/assets/norsavio/doc/xlsx/";

    /**
     * Markdown文档目录
     */
    public static final String MD_DIR = "/assets/norsavio/doc/md/";

    /**
     * 图片文档目录
     */
    public static final String PIC_DIR = "/assets/norsavio/doc/pic/";

    /**
     * 文本文档目录
     */
    public static final String TXT_DIR = "/assets/norsavio/doc/txt/";
}
