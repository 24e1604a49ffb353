/*
 * Gathers fixed settings for the sheet UI: border option names, style keys, numeric tags and
 * limits, asset paths, and three lists filled once in a static block. The lists are public mutable
 * ArrayLists, so anything that adds to or removes from them changes them for every user in the
 * process. SHEET_JS_PATH also serves as the default that SharedSheetUtils.getSheetJsCode returns
 * when nothing is stored.
 */
package cc.norsavio.sheetlib.config;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetConfig {
    public static final int DEFAULT_MIN_SIZE = 10;

    public static final String ALIYUN = "aliyun";

    /**
     * Border option names, each the kebab-case form of its constant name; for example,
     * BORDER_OUTSIDE is "border-outside".
     */
    public static final String BORDER_ALL = "border-all";
    public static final String BORDER_OUTSIDE = "border-outside";
    public static final String BORDER_INSIDE = "border-inside";
    public static final String BORDER_NONE = "border-none";
    public static final String BORDER_LEFT = "border-left";
    public static final String BORDER_RIGHT = "border-right";
    public static final String BORDER_TOP = "border-top";
    public static final String BORDER_BOTTOM = "border-bottom";
    public static final String BEGIN_SCALE = "BEGINSCALE";
    public static final String END_SCALE = "ENDSCALE";

    /**
     * Map keys for style values. FONT_COLOR_KEY matches the "fontColor" key set on the second
     * MENU_ITEMS entry.
     */
    public static final String FONT_COLOR_KEY = "fontColor";
    public static final String FONT_SIZE_KEY = "fontSize";
    public static final String BORDER_COLOR_KEY = "borderColor";

    public static final int STYLE_NONE = 0;
    public static final int STYLE_PRIMARY = 1;
    public static final int STYLE_SECONDARY = 2;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int DEFAULT_ITEM_COUNT = 10;
    /**
     * Tags put into MENU_ITEMS so a selected menu entry can be told apart by number: 10001 for the
     * first entry and 10004 for the second.
     */
    public static final int RENAME_TAG = 10001;
    public static final int SHEET_RENAME_TAG = 10001;
    public static final int DELETE_TAG = 10004;
    public static final int MAX_ITEMS = 4;
    public static final int DEFAULT_LIMIT = 13;
    public static final int OPTION_ZERO = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 1;
    /**
     * Same value as the first COLOR_PALETTE entry.
     */
    public static final String DEFAULT_COLOR = "#41464b";

    public static final String ASSETS_DIR = "assets";
    /**
     * A relative path that includes a version folder. It is the fallback when no value has been
     * stored under sheetJsCode.
     */
    public static final String SHEET_JS_PATH = "js/sheet/1.0.1/android/sheet.min.js";
    public static final String FORMULAS_JSON_PATH = "json/sheet_formulas.json";
    public static final String SHEET_NAME_PREFIX = "Sheet";

    public static final List<Integer> FONT_SIZES = new ArrayList<>();

    public static final List<String> COLOR_PALETTE = new ArrayList<>();

    public static final List<Map<String, Object>> MENU_ITEMS = new ArrayList<>();

    static {
        // Eleven sizes in ascending order, from 6 to 22.
        FONT_SIZES.add(6);
        FONT_SIZES.add(8);
        FONT_SIZES.add(10);
        FONT_SIZES.add(11);
        FONT_SIZES.add(12);
        FONT_SIZES.add(13);
        FONT_SIZES.add(14);
        FONT_SIZES.add(16);
        FONT_SIZES.add(18);
        FONT_SIZES.add(20);
        FONT_SIZES.add(22);

        // Twenty-four hex colors; the first one equals DEFAULT_COLOR.
        COLOR_PALETTE.add("#41464b");
        COLOR_PALETTE.add("#ff3300");
        COLOR_PALETTE.add("#ff7800");
        COLOR_PALETTE.add("#ffd900");
        COLOR_PALETTE.add("#3ff330");
        COLOR_PALETTE.add("#37d9f0");
        COLOR_PALETTE.add("#0d94fc");
        COLOR_PALETTE.add("#7031f8");
        COLOR_PALETTE.add("#808080");
        COLOR_PALETTE.add("#f56c69");
        COLOR_PALETTE.add("#fc985d");
        COLOR_PALETTE.add("#fde661");
        COLOR_PALETTE.add("#aff330");
        COLOR_PALETTE.add("#7debfb");
        COLOR_PALETTE.add("#64bafc");
        COLOR_PALETTE.add("#9565fd");
        COLOR_PALETTE.add("#bbbbbb");
        COLOR_PALETTE.add("#fd9492");
        COLOR_PALETTE.add("#feb58a");
        COLOR_PALETTE.add("#fff09b");
        COLOR_PALETTE.add("#d4fe84");
        COLOR_PALETTE.add("#a9f4ff");
        COLOR_PALETTE.add("#99d0fb");
        COLOR_PALETTE.add("#bd9efe");

        // Each menu entry is a map with a "name" text and an Integer "tag". Only the second entry
        // has a "fontColor", holding a parsed color int, so readers must handle its absence. A new
        // map is made for the second entry because the first map is already in the list.
        Map<String, Object> map = new HashMap<>();
        map.put("name", "重命名");
        map.put("tag", RENAME_TAG);
        MENU_ITEMS.add(map);
        map = new HashMap<>();
        map.put("name", "删除");
        map.put("tag", DELETE_TAG);
        map.put("fontColor", Color.parseColor("#fd3456"));
        MENU_ITEMS.add(map);
    }
}
