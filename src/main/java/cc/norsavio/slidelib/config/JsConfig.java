/*
 * Holds string keys, command words, style and type names, shape identifiers, image data-URI
 * prefixes and defaults as constants, and fills two lookup lists in a static initializer. The
 * class has no instance state. Every value is static, and apart from the two lists each is a
 * compile-time constant that the Java compiler inlines into reading code, so changing a value here
 * needs those callers recompiled. The lists are filled once, when the class is initialized, in the
 * add order of the static block, and that order fixes their indexes.
 */
package cc.norsavio.slidelib.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置
 *
 */
public class JsConfig {

    /**
     * 模式key
     */
    public static final String MODE_KEY = "mode";
    /**
     * 命令key
     */
    public static final String COMMAND_KEY = "command";
    /**
     * 字体key
     */
    public static final String FONT_KEY = "font";
    /**
     * 字号key
     */
    public static final String FONT_SIZE_KEY = "fontsize";
    /**
     * 字体名称key
     */
    public static final String FONT_NAME_KEY = "fontname";
    /**
     * 字体色key
     */
    public static final String COLOR_KEY = "color";

    /**
     * 设置key
     */
    public static final String SETTING_KEY = "setting";

    /**
     * 行高key
     */
    public static final String LINE_HEIGHT_KEY = "lineheight";
    /**
     * 字间距key
     */
    public static final String WORD_SPACE_KEY = "wordspace";
    /**
     * 段间距key
     */
    public static final String PARAGRAPH_SPACE_KEY = "paragraphspace";
    /**
     * 对齐key
     */
    public static final String ALIGN_KEY = "align";

    /**
     * 缩进key
     */
    public static final String INDENT_KEY = "indent";
    /**
     * 无序标号key
     */
    public static final String BULLET_LIST_KEY = "bulletList";
    /**
     * 有序标号key
     */
    public static final String ORDERED_LIST_KEY = "orderedList";
    /**
     * 填充色key
     */
    public static final String FILL_KEY = "fill";
    /**
     * 边框key
     */
    public static final String BORDER_KEY = "border";
    /**
     * 透明度key
     */
    public static final String OPACITY_KEY = "opacity";
    /**
     * 背景色key
     */
    public static final String BACKGROUND_COLOR_KEY = "bgcolor";
    /**
     * 高亮key
     */
    public static final String HIGHLIGHT_KEY = "highlight";
    /**
     * 光标位置
     */
    public static final String CURSOR_POSITION_KEY = "cursorposition";
    /**
     * 键盘状态
     */
    public static final String KEYBOARD_STATUS_KEY = "keyboardstatus";
    /**
     * 配置
     */
    public static final String CONFIG_KEY = "config";
    /**
     * 样式
     */
    public static final String STYLE_KEY = "style";
    /**
     * 宽度
     */
    public static final String WIDTH_KEY = "width";
    /**
     * 属性集
     */
    public static final String ATTRS_KEY = "attrs";
    /**
     * 字体列表
     */
    public static final String FONTS_KEY = "fonts";
    /**
     * AI提醒
     */
    public static final String AI_REMIND_KEY = "airemind";
    /**
     * 字号减小
     */
    public static final String FONT_SIZE_REDUCE = "fontsize-reduce";
    /**
     * Differs from FONT_SIZE_REDUCE only in its suffix, 'add' against 'reduce'. Both share the
     * stem of FONT_SIZE_KEY's 'fontsize', so startsWith("fontsize") matches all three, and only an
     * exact equals tells them apart.
     */
    public static final String FONT_SIZE_ADD = "fontsize-add";
    /**
     * The command words from here to LOAD_COMMAND are bare lower-case strings with no namespace.
     * String.equals is case-sensitive, so 'Save' does not match SAVE_COMMAND; normalise case first
     * if the input may vary.
     */
    public static final String RESTORE_COMMAND = "restore";
    public static final String DELETE_COMMAND = "delete";
    public static final String PASTE_COMMAND = "paste";
    public static final String COPY_COMMAND = "copy";
    public static final String REPLACE_COMMAND = "replace";
    public static final String SAVE_COMMAND = "save";
    public static final String UPDATE_COMMAND = "update";
    public static final String SELECT_COMMAND = "select";
    public static final String HANDLE_COMMAND = "handle";
    public static final String CREATE_COMMAND = "create";
    public static final String GET_COMMAND = "get";
    public static final String ADD_COMMAND = "add";
    public static final String ORDER_COMMAND = "order";
    public static final String COMPLETE_COMMAND = "complete";
    public static final String BACK_COMMAND = "back";
    /**
     * LOAD_SLIDED_COMMAND, LOADED_COMMAND and LOAD_COMMAND all begin with 'load'. A prefix or
     * contains test for 'load' accepts all three, since 'loaded'.startsWith("load") is true, so
     * choose among them with equals.
     */
    public static final String LOAD_SLIDED_COMMAND = "loadslided";
    public static final String LOADED_COMMAND = "loaded";
    public static final String LOAD_COMMAND = "load";

    /**
     * DEFAULT_ALIGN_INDEX is an int position, while ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT are
     * strings. This class puts no align values into a list, so the index and the strings cannot be
     * compared directly.
     */
    public static final int DEFAULT_ALIGN_INDEX = 0;
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    /**
     * ALT_MODE and DEFAULT_MODE are the ints 1 and 0, while MODE_KEY is a string. A Java int field
     * that is never assigned also holds 0, which equals DEFAULT_MODE, so an unset mode cannot be
     * told apart from the default.
     */
    public static final int ALT_MODE = 1;
    public static final int DEFAULT_MODE = 0;
    public static final String ALIGN_RIGHT = "right";
    /**
     * DEFAULT_LIST_INDEX is also the int 0. The bullet and ordered-list names below are strings
     * and, unlike the line styles, are not gathered into a list in this class.
     */
    public static final int DEFAULT_LIST_INDEX = 0;
    public static final String UP_DIRECTION = "up";
    public static final String DOWN_DIRECTION = "down";
    public static final String TOP_POSITION = "top";
    public static final String BOTTOM_POSITION = "bottom";
    /**
     * The three bullet names, and the three ordered-list names further down, use the same spelling
     * as CSS list-style-type keywords, including the hyphens in 'lower-roman' and 'lower-alpha'.
     */
    public static final String BULLET_DISC = "disc";
    public static final String BULLET_CIRCLE = "circle";
    public static final String BULLET_SQUARE = "square";
    public static final String DECIMAL_LIST_STYLE = "decimal";
    public static final String LOWER_ROMAN_LIST_STYLE = "lower-roman";
    public static final String LOWER_ALPHA_LIST_STYLE = "lower-alpha";
    /**
     * ITALIC_STYLE's value is 'em', not 'italic', while the other three text styles use their full
     * words, so compare against the constant rather than a typed word.
     */
    public static final String BOLD_STYLE = "bold";
    public static final String ITALIC_STYLE = "em";
    public static final String UNDERLINE_STYLE = "underline";
    public static final String STRIKETHROUGH_STYLE = "strikethrough";
    /**
     * All six of these line styles go into LINE_STYLES in the static block, but not in declaration
     * order. solid-dot is declared first yet lands at index 4, after solid-arrow at 2 and
     * dashed-arrow at 3.
     */
    public static final String SOLID_DOT_STYLE = "solid-dot";
    public static final String SOLID_ARROW_STYLE = "solid-arrow";
    public static final String DASHED_ARROW_STYLE = "dashed-arrow";
    public static final String SOLID_BROKEN_ARROW_STYLE = "solid-broken-arrow";
    public static final String SOLID_CURVE_ARROW_STYLE = "solid-curve-arrow";
    public static final String SOLID_CUBIC_ARROW_STYLE = "solid-cubic-arrow";

    /**
     * Type, key and target names share one flat set of plain lower-case words such as 'text',
     * 'image' and 'chart'. Exact equals keeps, for example, 'image' apart from IMAGE_BASE64_KEY's
     * 'imagebase64', which starts with it.
     */
    public static final String LATEX_TYPE = "latex";
    public static final String IMAGE_TYPE = "image";
    public static final String IMAGE_BASE64_KEY = "imagebase64";
    public static final String VIDEO_TYPE = "video";
    public static final String AUDIO_TYPE = "audio";
    public static final String SRC_KEY = "src";
    public static final String TABLE_TYPE = "table";
    public static final String PLAYER_TYPE = "player";
    public static final String SHAPE_TYPE = "shape";
    public static final String MARK_TYPE = "mark";
    public static final String CHART_TYPE = "chart";
    public static final String EDITOR_TYPE = "editor";
    public static final String PREVIEW_TYPE = "preview";
    public static final String TEXT_TYPE = "text";
    public static final String LINE_TYPE = "line";
    public static final String MORE_TYPE = "more";
    /**
     * File type names are lower case and have no leading dot. For 'Deck.PPTX', the text after the
     * last dot is 'PPTX', which equals PPTX_TYPE only after toLowerCase().
     */
    public static final String JSON_TYPE = "json";
    public static final String PPTX_TYPE = "pptx";
    public static final String PDF_TYPE = "pdf";
    public static final String ALL_TARGET = "all";
    public static final String SLIDE_TARGET = "slide";
    public static final String ELEMENT_TARGET = "element";
    public static final String SWITCH_KEY = "switch";

    /**
     * Shape ids have the form family-shape-NNN, with a three-digit, zero-padded number. comm runs
     * from 001 to 050, other to 036, arrow to 024, line to 015 and rect to 010, 135 in all. To
     * build one from a number, pad it: String.format("comm-shape-%03d", 7) gives 'comm-shape-007',
     * while the unpadded 'comm-shape-7' matches none.
     */
    public static final String COMM_SHAPE_001 = "comm-shape-001";
    public static final String COMM_SHAPE_002 = "comm-shape-002";
    public static final String COMM_SHAPE_003 = "comm-shape-003";
    public static final String COMM_SHAPE_004 = "comm-shape-004";
    public static final String COMM_SHAPE_005 = "comm-shape-005";
    public static final String COMM_SHAPE_006 = "comm-shape-006";
    public static final String COMM_SHAPE_007 = "comm-shape-007";
    public static final String COMM_SHAPE_008 = "comm-shape-008";
    public static final String COMM_SHAPE_009 = "comm-shape-009";
    public static final String COMM_SHAPE_010 = "comm-shape-010";
    public static final String COMM_SHAPE_011 = "comm-shape-011";
    public static final String COMM_SHAPE_012 = "comm-shape-012";
    public static final String COMM_SHAPE_013 = "comm-shape-013";
    public static final String COMM_SHAPE_014 = "comm-shape-014";
    public static final String COMM_SHAPE_015 = "comm-shape-015";
    public static final String COMM_SHAPE_016 = "comm-shape-016";
    public static final String COMM_SHAPE_017 = "comm-shape-017";
    public static final String COMM_SHAPE_018 = "comm-shape-018";
    public static final String COMM_SHAPE_019 = "comm-shape-019";
    public static final String COMM_SHAPE_020 = "comm-shape-020";
    public static final String COMM_SHAPE_021 = "comm-shape-021";
    public static final String COMM_SHAPE_022 = "comm-shape-022";
    public static final String COMM_SHAPE_023 = "comm-shape-023";
    public static final String COMM_SHAPE_024 = "comm-shape-024";
    public static final String COMM_SHAPE_025 = "comm-shape-025";
    public static final String COMM_SHAPE_026 = "comm-shape-026";
    public static final String COMM_SHAPE_027 = "comm-shape-027";
    public static final String COMM_SHAPE_028 = "comm-shape-028";
    public static final String COMM_SHAPE_029 = "comm-shape-029";
    public static final String COMM_SHAPE_030 = "comm-shape-030";
    public static final String COMM_SHAPE_031 = "comm-shape-031";
    public static final String COMM_SHAPE_032 = "comm-shape-032";
    public static final String COMM_SHAPE_033 = "comm-shape-033";
    public static final String COMM_SHAPE_034 = "comm-shape-034";
    public static final String COMM_SHAPE_035 = "comm-shape-035";
    public static final String COMM_SHAPE_036 = "comm-shape-036";
    public static final String COMM_SHAPE_037 = "comm-shape-037";
    public static final String COMM_SHAPE_038 = "comm-shape-038";
    public static final String COMM_SHAPE_039 = "comm-shape-039";
    public static final String COMM_SHAPE_040 = "comm-shape-040";
    public static final String COMM_SHAPE_041 = "comm-shape-041";
    public static final String COMM_SHAPE_042 = "comm-shape-042";
    public static final String COMM_SHAPE_043 = "comm-shape-043";
    public static final String COMM_SHAPE_044 = "comm-shape-044";
    public static final String COMM_SHAPE_045 = "comm-shape-045";
    public static final String COMM_SHAPE_046 = "comm-shape-046";
    public static final String COMM_SHAPE_047 = "comm-shape-047";
    public static final String COMM_SHAPE_048 = "comm-shape-048";
    public static final String COMM_SHAPE_049 = "comm-shape-049";
    public static final String COMM_SHAPE_050 = "comm-shape-050";
    /**
     * The other family stops at 036, so a formatted id such as 'other-shape-037' has no constant
     * here.
     */
    public static final String OTHER_SHAPE_001 = "other-shape-001";
    public static final String OTHER_SHAPE_002 = "other-shape-002";
    public static final String OTHER_SHAPE_003 = "other-shape-003";
    public static final String OTHER_SHAPE_004 = "other-shape-004";
    public static final String OTHER_SHAPE_005 = "other-shape-005";
    public static final String OTHER_SHAPE_006 = "other-shape-006";
    public static final String OTHER_SHAPE_007 = "other-shape-007";
    public static final String OTHER_SHAPE_008 = "other-shape-008";
    public static final String OTHER_SHAPE_009 = "other-shape-009";
    public static final String OTHER_SHAPE_010 = "other-shape-010";
    public static final String OTHER_SHAPE_011 = "other-shape-011";
    public static final String OTHER_SHAPE_012 = "other-shape-012";
    public static final String OTHER_SHAPE_013 = "other-shape-013";
    public static final String OTHER_SHAPE_014 = "other-shape-014";
    public static final String OTHER_SHAPE_015 = "other-shape-015";
    public static final String OTHER_SHAPE_016 = "other-shape-016";
    public static final String OTHER_SHAPE_017 = "other-shape-017";
    public static final String OTHER_SHAPE_018 = "other-shape-018";
    public static final String OTHER_SHAPE_019 = "other-shape-019";
    public static final String OTHER_SHAPE_020 = "other-shape-020";
    public static final String OTHER_SHAPE_021 = "other-shape-021";
    public static final String OTHER_SHAPE_022 = "other-shape-022";
    public static final String OTHER_SHAPE_023 = "other-shape-023";
    public static final String OTHER_SHAPE_024 = "other-shape-024";
    public static final String OTHER_SHAPE_025 = "other-shape-025";
    public static final String OTHER_SHAPE_026 = "other-shape-026";
    public static final String OTHER_SHAPE_027 = "other-shape-027";
    public static final String OTHER_SHAPE_028 = "other-shape-028";
    public static final String OTHER_SHAPE_029 = "other-shape-029";
    public static final String OTHER_SHAPE_030 = "other-shape-030";
    public static final String OTHER_SHAPE_031 = "other-shape-031";
    public static final String OTHER_SHAPE_032 = "other-shape-032";
    public static final String OTHER_SHAPE_033 = "other-shape-033";
    public static final String OTHER_SHAPE_034 = "other-shape-034";
    public static final String OTHER_SHAPE_035 = "other-shape-035";
    public static final String OTHER_SHAPE_036 = "other-shape-036";
    /**
     * Arrow shape ids are a separate family from the arrow line styles above. 'arrow-shape-001'
     * and 'solid-arrow' share only the word 'arrow', so contains("arrow") matches both.
     */
    public static final String ARROW_SHAPE_001 = "arrow-shape-001";
    public static final String ARROW_SHAPE_002 = "arrow-shape-002";
    public static final String ARROW_SHAPE_003 = "arrow-shape-003";
    public static final String ARROW_SHAPE_004 = "arrow-shape-004";
    public static final String ARROW_SHAPE_005 = "arrow-shape-005";
    public static final String ARROW_SHAPE_006 = "arrow-shape-006";
    public static final String ARROW_SHAPE_007 = "arrow-shape-007";
    public static final String ARROW_SHAPE_008 = "arrow-shape-008";
    public static final String ARROW_SHAPE_009 = "arrow-shape-009";
    public static final String ARROW_SHAPE_010 = "arrow-shape-010";
    public static final String ARROW_SHAPE_011 = "arrow-shape-011";
    public static final String ARROW_SHAPE_012 = "arrow-shape-012";
    public static final String ARROW_SHAPE_013 = "arrow-shape-013";
    public static final String ARROW_SHAPE_014 = "arrow-shape-014";
    public static final String ARROW_SHAPE_015 = "arrow-shape-015";
    public static final String ARROW_SHAPE_016 = "arrow-shape-016";
    public static final String ARROW_SHAPE_017 = "arrow-shape-017";
    public static final String ARROW_SHAPE_018 = "arrow-shape-018";
    public static final String ARROW_SHAPE_019 = "arrow-shape-019";
    public static final String ARROW_SHAPE_020 = "arrow-shape-020";
    public static final String ARROW_SHAPE_021 = "arrow-shape-021";
    public static final String ARROW_SHAPE_022 = "arrow-shape-022";
    public static final String ARROW_SHAPE_023 = "arrow-shape-023";
    public static final String ARROW_SHAPE_024 = "arrow-shape-024";
    /**
     * Line shape ids begin with 'line', the same word as LINE_TYPE, so a startsWith("line") check
     * cannot separate a line shape from the line type; compare whole strings.
     */
    public static final String LINE_SHAPE_001 = "line-shape-001";
    public static final String LINE_SHAPE_002 = "line-shape-002";
    public static final String LINE_SHAPE_003 = "line-shape-003";
    public static final String LINE_SHAPE_004 = "line-shape-004";
    public static final String LINE_SHAPE_005 = "line-shape-005";
    public static final String LINE_SHAPE_006 = "line-shape-006";
    public static final String LINE_SHAPE_007 = "line-shape-007";
    public static final String LINE_SHAPE_008 = "line-shape-008";
    public static final String LINE_SHAPE_009 = "line-shape-009";
    public static final String LINE_SHAPE_010 = "line-shape-010";
    public static final String LINE_SHAPE_011 = "line-shape-011";
    public static final String LINE_SHAPE_012 = "line-shape-012";
    public static final String LINE_SHAPE_013 = "line-shape-013";
    public static final String LINE_SHAPE_014 = "line-shape-014";
    public static final String LINE_SHAPE_015 = "line-shape-015";
    /**
     * Rect ids end at rect-shape-010. Zero-padding keeps plain string sorting in numeric order, so
     * 'rect-shape-002' sorts before 'rect-shape-010', where 'rect-shape-10' would sort before
     * 'rect-shape-2'.
     */
    public static final String RECT_SHAPE_001 = "rect-shape-001";
    public static final String RECT_SHAPE_002 = "rect-shape-002";
    public static final String RECT_SHAPE_003 = "rect-shape-003";
    public static final String RECT_SHAPE_004 = "rect-shape-004";
    public static final String RECT_SHAPE_005 = "rect-shape-005";
    public static final String RECT_SHAPE_006 = "rect-shape-006";
    public static final String RECT_SHAPE_007 = "rect-shape-007";
    public static final String RECT_SHAPE_008 = "rect-shape-008";
    public static final String RECT_SHAPE_009 = "rect-shape-009";
    public static final String RECT_SHAPE_010 = "rect-shape-010";

    /**
     * 字体格式列表
     */
    public static final List<String> FONT_FORMATS = new ArrayList<>();
    /**
     * 字体格式：TTF
     */
    public static final String TTF_FORMAT = "ttf";
    /**
     * 字体格式：OTF
     */
    public static final String OTF_FORMAT = "otf";
    /**
     * 字体格式：WOFF
     */
    public static final String WOFF_FORMAT = "woff";
    /**
     * 字体格式：WOFF2
     */
    public static final String WOFF2_FORMAT = "woff2";

    /**
     * 线条样式列表
     */
    public static final List<String> LINE_STYLES = new ArrayList<>();
    /**
     *  实线样式
     */
    public static final String SOLID_LINE_STYLE = "solid";
    /**
     *  虚线样式
     */
    public static final String DASHED_LINE_STYLE = "dashed";
    /**
     * 默认字号
     */
    public static final int DEFAULT_FONT_SIZE = 12;
    /**
     * DEFAULT_COLOR is '#' followed by six lower-case hex digits. String.equals against the same
     * colour written in upper case fails, so normalise case before comparing colour strings.
     */
    public static final String DEFAULT_COLOR = "#1d1d1d";
    /**
     * 加载中图片
     */
    public static final String LOADING_IMAGE_URL = "http://cdn.example/icon/loading_transparent.png";
    /**
     * 加载退出图片
     */
    public static final String LOADING_EXIT_IMAGE_URL = "http://cdn.example/icon/loading_exit_transparent.png";
    /**
     * 字体资源路径
     */
    public static final String FONT_PATH = "/assets/norsavio/slide/fonts/";
    /**
     * 字体下载路径
     */
    public static final String FONT_DOWN_PATH = "/assets/norsavio/slide/fonts/down/";
    /**
     * 占位 base64 图片
     */
    public static final String BLANK_PNG_DATA_URI = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==";
    /**
     * 图片base64前缀
     */
    public static final String PNG_DATA_PREFIX = "data:image/png;base64,";
    /**
     * Each data-URI prefix ends with ';base64,', so the encoded payload starts right after it.
     * PNG, JPG and GIF prefixes are 22 characters and JPEG and WEBP 23; for example,
     * substring(PNG_DATA_PREFIX.length()) skips 22. 'image/jpg' and 'image/jpeg' are different
     * strings, so a JPEG test must check both prefixes.
     */
    public static final String JPG_DATA_PREFIX = "data:image/jpg;base64,";
    public static final String JPEG_DATA_PREFIX = "data:image/jpeg;base64,";
    public static final String GIF_DATA_PREFIX = "data:image/gif;base64,";
    public static final String WEBP_DATA_PREFIX = "data:image/webp;base64,";
    /**
     * BLOB_PREFIX carries no MIME type or ';base64,' marker, so a value starting with 'blob:'
     * matches none of the data-URI prefixes above and has no inline payload to strip.
     */
    public static final String BLOB_PREFIX = "blob:";

    /**
     * 减值
     */
    public static final String DECREMENT_VALUE = "-1";
    /**
     * 加值
     */
    public static final String INCREMENT_VALUE = "+1";

    static {
        // The static block runs once, when the class is initialized. Static initializers run in
        // textual order, so both list fields are already assigned when it runs, and moving the
        // block above their declarations would not compile because it would read them first. The
        // strings it adds are compile-time constants, so their position in the class does not
        // matter.
        LINE_STYLES.add(SOLID_LINE_STYLE);
        // 'solid' takes index 0 and 'dashed' index 1.
        LINE_STYLES.add(DASHED_LINE_STYLE);
        // The arrow and dot styles fill indexes 2 to 7, so LINE_STYLES ends with eight entries.
        // Any position into the list depends on this add order, not on the order in which the
        // constants are declared.
        LINE_STYLES.add(SOLID_ARROW_STYLE);
        LINE_STYLES.add(DASHED_ARROW_STYLE);
        LINE_STYLES.add(SOLID_DOT_STYLE);
        LINE_STYLES.add(SOLID_BROKEN_ARROW_STYLE);
        LINE_STYLES.add(SOLID_CURVE_ARROW_STYLE);
        LINE_STYLES.add(SOLID_CUBIC_ARROW_STYLE);
        // FONT_FORMATS gets four entries: 'ttf', 'otf', 'woff' and 'woff2', in lower case and
        // without a dot. List.contains uses equals, so an extension taken from 'Font.TTF' must be
        // lowered first. 'woff' and 'woff2' are separate entries, and neither matches the other.
        FONT_FORMATS.add(TTF_FORMAT);
        FONT_FORMATS.add(OTF_FORMAT);
        FONT_FORMATS.add(WOFF_FORMAT);
        FONT_FORMATS.add(WOFF2_FORMAT);
    }
}
