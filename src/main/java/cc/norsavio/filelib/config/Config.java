package cc.norsavio.filelib.config;

/**
 * 配置
 *
 */
public class Config {
    /**
     * MimeType of Microsoft Office Word 2007
     */
    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /**
     * MimeType of Microsoft Office Word
     */
    public static final String MIME_DOC = "application/msword";
    /**
     * MimeType of Adobe PDF File
     */
    public static final String MIME_PDF = "application/pdf";
    /**
     * the name of interface in HTML, should be consistent with it
     */
    public static final String JS_INTERFACE_NAME = "system";
    /**
     * h5 page url for parse
     */
    public static final String PARSE_URL="http://m.docparse.example/file/parse/android/1.0.0/index.html";
}
