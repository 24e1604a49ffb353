/*
 * Holds editor-wide constants: crash keys, the alignment values, a welcome text, the default
 * script location, MIME fragments and on/off flags.
 */
package cc.norsavio.marklib.config;

import java.util.ArrayList;
import java.util.List;

public class MarkConfig {

    public static final String RENDERER_CRASH_KEY = "RENDERERCRASH";
    public static final String WEB_CRASH_KEY = "WEBCRASH";
    public static final int MAX_ITEMS = 10;

    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";
    /**
     * Lists the three alignments in left, center, right order; the paragraph view compares
     * lower-cased input to these same strings.
     */
    public static final List<String> ALIGN_VALUES = new ArrayList<>();

    static {
        ALIGN_VALUES.add(ALIGN_LEFT);
        ALIGN_VALUES.add(ALIGN_CENTER);
        ALIGN_VALUES.add(ALIGN_RIGHT);
    }

    public static final String WELCOME_TEXT = "欢迎使用示例编辑器"; //欢迎文字

    /**
     * Returned by SharedMarkUtils.getMarkJsCode when no code has been stored.
     */
    public static final String DEFAULT_JS_PATH = "js/mark/1.0.3/android/norsavio-mark.min.js";//默认js路径
    public static final String ASSETS_DIR = "assets";
    public static final String CDN_NAME = "aliyun";

    public static final String MIME_WORD = "msword"; //doc文件mime
    public static final String MIME_PDF = "pdf"; //pdf文件mime

    //Flag
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
}
