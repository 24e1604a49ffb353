/*
 * Holds string constants for the sheet's script layer: a generic binary MIME type, the asset
 * folder and file extension for script files, and a set of upper-case message names. Each message
 * name's value is its constant name with the underscores removed, e.g. SET_CELL_VALUE is
 * "SETCELLVALUE", so the Java name shows the exact string.
 */
package cc.norsavio.sheetlib.config;

public class JsConfig {
    /**
     * The standard MIME type for arbitrary binary data.
     */
    public static final String MIME_OCTET_STREAM = "application/octet-stream";
    /**
     * This path begins and ends with a slash, so a file name and JS_EXTENSION can be appended
     * directly: JS_ASSET_DIR + "sheet" + JS_EXTENSION gives "/assets/norsavio/sheet/js/sheet.js".
     */
    public static final String JS_ASSET_DIR = "/assets/norsavio/sheet/js/";
    public static final String JS_EXTENSION = ".js";

    /**
     * Several values come in pairs that differ only by a SET prefix, such as SHEET_ZOOM and
     * SET_SHEET_ZOOM, or SHEET_ACTIVE and SET_SHEET_ACTIVE.
     */
    public static final String JS_LOADED = "JSLOADED";
    public static final String LOADED = "LOADED";
    public static final String SHEET_ZOOM = "SHEETZOOM";
    public static final String SET_SHEET_ZOOM = "SETSHEETZOOM";
    public static final String SHEET_MAX_NUM = "SHEETMAXNUM";
    public static final String SHEET_ACTIVE = "SHEETACTIVE";
    public static final String SELECTED = "SELECTED";
    public static final String SELECT_CELL_TAG = "SELECTCELLTAG";
    public static final String GET_CELL_VALUE = "GETCELLVALUE";
    public static final String CLEAR_CELL = "CLEARCELL";
    public static final String SELECTED_WH = "SELECTEDWH";
    public static final String SET_CELL_STYLES = "SETCELLSTYLES";
    public static final String SET_SHEET_ACTIVE = "SETSHEETACTIVE";
    public static final String DB_SELECT_CELL_TAG = "DBSELECTCELLTAG";
    public static final String SET_CELL_VALUE = "SETCELLVALUE";
    public static final String SET_RANGE_BORDER = "SETRANGEBORDER";
    public static final String DELETE_CELL = "DELETECELL";
    public static final String INSERT_ROW = "INSERTROW";
    public static final String DELETE_ROW = "DELETEROW";
    public static final String INSERT_COLUMN = "INSERTCOLUMN";
    public static final String DELETE_COLUMN = "DELETECOLUMN";
    public static final String SET_RANGE_MERGE = "SETRANGEMERGE";
    public static final String CANCEL_RANGE_MERGE = "CANCELRANGEMERGE";
    public static final String FORMULA = "FORMULA";

    /**
     * These three follow the same naming rule; for example, DEL_SHEET is "DELSHEET".
     */
    public static final String SHEET_DATA = "SHEETDATA";
    public static final String DEL_SHEET = "DELSHEET";
    public static final String SET_SHEET_NAME = "SETSHEETNAME";
}
