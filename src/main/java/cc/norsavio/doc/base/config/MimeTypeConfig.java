/*
 * Holds MIME type strings for spreadsheet, word-processing, presentation, PDF, Markdown,
 * plain-text and JSON content, covering both the older binary and the newer XML-based office
 * formats.
 */
package cc.norsavio.doc.base.config;

public class MimeTypeConfig {
    public static final String XLS_MIME      = "application/vnd.ms-excel";
    public static final String XLSX_MIME     = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String DOC_MIME      = "application/msword";
    public static final String DOCX_MIME     = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String PPT_MIME      = "application/vnd.ms-powerpoint";
    public static final String PPTX_MIME     = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String PDF_MIME      = "application/pdf";
    /**
     * Markdown has two spellings, the registered type and the x- form, kept as separate constants.
     */
    public static final String MARKDOWN_MIME = "text/markdown";
    public static final String MARKDOWN_X_MIME = "text/x-markdown";
    public static final String PLAIN_TEXT_MIME = "text/plain";
    public static final String JSON_MIME     = "application/json";
}
