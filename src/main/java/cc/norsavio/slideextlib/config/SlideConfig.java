/*
 * Shared constants: integer type codes 0 to 5, each paired with a string prefix, plus
 * Markdown-style heading and bullet prefixes, a newline, a default limit and the FONT type tag.
 * The LP type has two prefixes, one with an underscore and one with a hyphen.
 */
package cc.norsavio.slideextlib.config;

public class SlideConfig {

    public static final int DEFAULT_LIMIT = 10;
    public static final int MP_TYPE = 0;
    public final static String MP_PREFIX = "MP_";
    public static final int SP_TYPE = 1;
    public final static String SP_PREFIX = "SP_";
    public static final int LP_TYPE = 2;
    public final static String LP_PREFIX = "LP_";
    public final static String LP_ALT_PREFIX = "LP-";
    public static final int TP_TYPE = 3;
    public final static String TP_PREFIX = "TP_";
    public static final int CP_TYPE = 4;
    public final static String CP_PREFIX = "CP_";
    public static final int EP_TYPE = 5;
    public final static String EP_PREFIX = "EP_";

    public final static String NEWLINE = "\n";
    public final static String HEADING1_PREFIX = "# ";
    public final static String HEADING2_PREFIX = "## ";
    public final static String HEADING3_PREFIX = "### ";
    public final static String BULLET_PREFIX = "- ";

    /**
     * FontDownLoader tags font downloads as FONT_TYPE plus ":" plus the list index, and installs
     * only completed tasks whose tag starts with "FONT:".
     */
    public final static String FONT_TYPE = "FONT";

}
