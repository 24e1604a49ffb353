/*
 * Holds shared string constants for the editor: style names, data keys, element tag names, a
 * script folder with its extension, and a table of font sizes per heading level. Nothing here
 * computes; other classes compare against or look up these values, so changing a string changes
 * what they match.
 */
package cc.norsavio.marklib.config;

import java.util.HashMap;
import java.util.Map;

public class JsConfig {

    public static final String BACKGROUND_COLOR = "background-color";
    public static final String COLOR = "color";
    public static final String FONT_SIZE = "font-size";
    /**
     * The paragraph view lower-cases incoming style names before comparing them with these
     * constants, so the align, list, quote and indent names must stay lower case or they will
     * never match.
     */
    public static final String ALIGN = "align";
    public static final String ORDERED_LIST = "orderedlist";
    public static final String BULLET_LIST = "bulletlist";
    public static final String BLOCK_QUOTE = "blockquote";
    public static final String LIST_ITEM = "listitem";
    public static final String TASK = "task";
    public static final String INDENT = "indent";
    public static final String OUTDENT = "outdent";

    public final static String UPLOAD_PROGRESS_PATH_PREFIX = "images/progress/upload_progress_";//本地文件上传进度路径

    /**
     * Maps a heading level to a CSS pixel size: level 0 is body text at 15px, h1 is 26px, and each
     * deeper level is 2px smaller, down to 16px at h6. A level outside 0 to 6 gets null from get.
     * The map is public and mutable, so a put anywhere changes it for every user.
     */
    public static final Map<Integer, String> HEADING_FONT_SIZES = new HashMap<>();

    static {
        HEADING_FONT_SIZES.put(0, "15px"); // p
        HEADING_FONT_SIZES.put(1, "26px"); // h1
        HEADING_FONT_SIZES.put(2, "24px"); // h2
        HEADING_FONT_SIZES.put(3, "22px"); // h3
        HEADING_FONT_SIZES.put(4, "20px"); // h4
        HEADING_FONT_SIZES.put(5, "18px"); // h5
        HEADING_FONT_SIZES.put(6, "16px"); // h6
    }

    public static final String JS_BASE_PATH = "/assets/norsavio/mark/js/";
    public static final String JS_EXTENSION = ".js";

    public static final String SAVE_DATA_KEY = "SAVEDATA";
    public static final String MARK_STYLES_KEY = "MARKSTYLES";
    public static final String WORDS_NUMBER_KEY = "WORDSNUMBER";
    public static final String LOADED_KEY = "LOADED";
    public static final String LOAD_JS_KEY = "LOADJSED";
    public static final String MARK_DATA_KEY = "MARKDATA";
    public static final String HTML_DATA_KEY = "HTMLDATA";
    public static final String JSON_DATA_KEY = "JSONDATA";
    public static final String TEXT_DATA_KEY = "TEXTDATA";
    public static final String TITLE_DATA_KEY = "TITLEDATA";
    public static final String MARK_IMGS_DATA_KEY = "MARKIMGSDATA";
    public static final String MARK_BASE64_IMGS_KEY = "MARKBASE64IMGS";
    public static final String MARK_FOCUS_KEY = "MARKFOCUS";
    public static final String MARK_BLUR_KEY = "MARKBLUR";
    public static final String MARK_EDIT_STATUS_KEY = "MARKEDITSTATUS";
    public static final String MARK_CONTINUE_DATA_KEY = "MARKCONTINUEDATA";

    public static final String TAG_STRONG = "strong";
    public static final String TAG_EMPH = "emph";
    public static final String TAG_UNDERLINE = "u";
    public static final String TAG_STRIKE = "strike";
    public static final String TAG_LABEL = "label";
    public static final String TAG_HEADING = "heading";
    public static final String TAG_SPAN = "span";
    public static final String TAG_FONT = "font";
}
