/*
 * Implements each SheetListener command by building a JavaScript call on the page's NorsavioSheet
 * object and handing it to runScript. Free-text arguments are either escaped into single-quoted
 * literals with escapeJs or sent as UTF-8 Base64. Base64 output contains no quote or backslash, so
 * it needs no escaping. Some commands do the encoding on a new thread, and others wait before
 * sending. Script order on the page can therefore differ from call order for those commands.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Each command becomes a "NorsavioSheet.fn(...)" string passed to runScript. Commands issued before
 * the page loads are held and run once it has.
 */
public class SheetWebView extends SheetWebViewAbstract implements SheetListener {
    public SheetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetWebView(Context context) {
        super(context);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void save(final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = "";
                if (!TextUtils.isEmpty(tag)) {
                    value = Base64.encodeToString(tag.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                runScript("NorsavioSheet.save('" + value + "')");
            }
        }).start();
    }

    @Override
    public void setJustifyLeft() {
        runScript("NorsavioSheet.setJustifyLeft()");
    }

    @Override
    public void destroySheet() {
        runScript("NorsavioSheet.destroy()");
    }

    @Override
    public void setRangeMerge() {
        runScript("NorsavioSheet.setRangeMerge()");
    }

    @Override
    public void insertRow(int direction, int index) {
        if (direction == 0 || direction == 1) {
            // For example, insertRow(1, 0) runs NorsavioSheet.insertRow(1,1).
            runScript("NorsavioSheet.insertRow(" + direction + "," + (index <= 0 ? 1 : index) + ")");
        }
    }

    @Override
    public void deleteCell(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Nothing is sent for an empty action.
        runScript("NorsavioSheet.deleteCell('" + escapeJs(action) + "')");
    }

    @Override
    public void insertColumn(int direction, int index) {
        // Same rule as insertRow: direction 0 or 1 only, and an index of 0 or less becomes 1.
        if (direction == 0 || direction == 1) {
            runScript("NorsavioSheet.insertColumn(" + direction + "," + (index <= 0 ? 1 : index) + ")");
        }

    }

    @Override
    public void cancelEnter() {
        runScript("NorsavioSheet.cancelEnter()");
    }

    @Override
    public void scrollToCell() {
        // Waits 100 ms before queuing the script. runScript may add further 100 ms waits if the
        // page has not loaded.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                runScript("NorsavioSheet.scrollCell()");
            }
        }, 100L);
    }

    @Override
    public void setCellImage(final String tag, final String img) {
        // Both arguments are required. The image string is Base64-encoded on a new thread and the
        // tag is escaped. As with save, the script may run after commands issued later.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(img)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String message = Base64.encodeToString(img.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    runScript("NorsavioSheet.setCellImage('" + escapeJs(tag) + "','" + message + "')");
                }
            }).start();
        }
    }

    @Override
    public void replaceCellImage(final String tag, final String img) {
        // Same checks and encoding as setCellImage; only the page function differs.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(img)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String message = Base64.encodeToString(img.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    runScript("NorsavioSheet.replaceCellImage('" + escapeJs(tag) + "','" + message + "')");
                }
            }).start();
        }
    }

    @Override
    public void setBold() {
        runScript("NorsavioSheet.setBold()");
    }

    @Override
    public void setItalic() {
        runScript("NorsavioSheet.setItalic()");
    }

    @Override
    public void setUnderline() {
        runScript("NorsavioSheet.setUnderline()");
    }

    @Override
    public void setNextCell() {
        runScript("NorsavioSheet.setNextCell()");
    }

    @Override
    public void applyFormula(String tag, String formula) {
        // Both tag and formula are required and both are escaped, not encoded.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(formula)) {
            runScript("NorsavioSheet.formula('" + escapeJs(tag) + "','" + escapeJs(formula) + "')");
        }
    }

    @Override
    public void redo() {
        runScript("NorsavioSheet.redo()");
    }

    @Override
    public void getSheetData() {
        runScript("NorsavioSheet.getSheetData()");
    }

    @Override
    public void undo() {
        runScript("NorsavioSheet.undo()");
    }

    @Override
    public void deleteRow() {
        runScript("NorsavioSheet.deleteRow()");
    }

    @Override
    public void loadJs(final String tag, final String name) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(name)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String script = Base64.encodeToString(tag.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    runScript("NorsavioSheet.loadJs('" + script + "','" + escapeJs(name) + "')");
                }
            }).start();
        }
    }

    @Override
    public void cancelRangeMerge() {
        runScript("NorsavioSheet.cancelRangeMerge()");
    }

    @Override
    public void loadScript(String sheetData) {
        // Empty data sends nothing. Non-empty data is escaped rather than Base64-encoded.
        if (TextUtils.isEmpty(sheetData)) {
            return;
        }
        runScript("NorsavioSheet.loadScript('" + escapeJs(sheetData) + "')");
    }

    @Override
    public void setVerticalTop() {
        runScript("NorsavioSheet.setVerticalTop()");
    }

    @Override
    public void createSheet(final int index, final String name, final String data) {
        // Only index 0 or 1 with a non-empty name is sent. Non-empty data is Base64-encoded on the
        // caller's thread, so later scripts cannot overtake it, and empty data goes as ''.
        if ((index == 0 || index == 1) && !TextUtils.isEmpty(name)) {
            new Runnable() {
                @Override
                public void run() {
                    String value = data;
                    if (!TextUtils.isEmpty(value)) {
                        value = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    }
                    runScript("NorsavioSheet.create(" + index + ",'" + escapeJs(name) + "','" + value + "')");
                }
            }.run();
        }

    }

    @Override
    public void setVerticalCenter() {
        runScript("NorsavioSheet.setVerticalCenter()");
    }

    @Override
    public void setRangeBorder(String action, int status, String values) {
        // Any empty string or a negative status drops the call.
        if (!TextUtils.isEmpty(action) && status >= 0 && !TextUtils.isEmpty(values)) {
            runScript("NorsavioSheet.setRangeBorder('" + escapeJs(action) + "'," + status + ",'" + escapeJs(values) + "')");
        }

    }

    @Override
    public void setEnter() {
        runScript("NorsavioSheet.setEnter()");
    }

    @Override
    public void setJustifyCenter() {
        runScript("NorsavioSheet.setJustifyCenter()");
    }

    @Override
    public void deleteCellImage() {
        runScript("NorsavioSheet.delCellImage()");
    }

    @Override
    public void setThemeColor(String color, String field) {
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(color)) {
            return;
        }
        runScript("NorsavioSheet.setThemeColor('" + escapeJs(color) + "','" + escapeJs(field) + "')");
    }

    @Override
    public void setSheetZoom(float status, int params) {
        // Both bounds are inclusive. For example, setSheetZoom(1.5f, 0) runs
        // NorsavioSheet.setSheetZoom(1.5,0), while a status of 4.5 or a params of 2 sends nothing.
        if (!(status < 0) && !(status > 4) && (params == 0 || params == 1)) {
            runScript("NorsavioSheet.setSheetZoom(" + status + "," + params + ")");
        }

    }

    @Override
    public void setStrikeThrough() {
        runScript("NorsavioSheet.setStrikeThrough()");
    }

    @Override
    public void setJustifyRight() {
        runScript("NorsavioSheet.setJustifyRight()");
    }

    @Override
    public void deleteColumn() {
        runScript("NorsavioSheet.deleteColumn()");
    }

    @Override
    public void setVerticalBottom() {
        runScript("NorsavioSheet.setVerticalBottom()");
    }

    @Override
    public void clearCell() {
        runScript("NorsavioSheet.clearCell()");
    }

    @Override
    public void importData(String data, String fileName) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(fileName)) {
            runScript("NorsavioSheet.importData('" + escapeJs(data) + "','" + escapeJs(fileName) + "')");
        }
    }

    @Override
    public void setBackgroundColor(final String color) {
        // Unlike setFontColor, an empty color is still sent, as setBackgroundColor('').
        runScript("NorsavioSheet.setBackgroundColor('" + (TextUtils.isEmpty(color) ? "" : escapeJs(color)) + "')");
    }


    @Override
    public void setCellValue(final String value) {
        // A non-empty value is sent Base64-encoded on the caller's thread; an empty or null value
        // is sent as ''.
        runScript("NorsavioSheet.setCellValue('" + (TextUtils.isEmpty(value) ? "" : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)) + "')");
    }

    @Override
    public void setFontColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        runScript("NorsavioSheet.setFontColor('" + escapeJs(color) + "')");
    }

    @Override
    public void setFontFamily(int params) {
        // Font family 0 is accepted, but setFontSize below requires at least 1.
        if (params < 0) {
            return;
        }
        runScript("NorsavioSheet.setFontFamily(" + params + ")");
    }

    @Override
    public void setFontSize(int params) {
        if (params <= 0) {
            return;
        }
        runScript("NorsavioSheet.setFontSize(" + params + ")");
    }

    @Override
    public void setSheetDelete(int index) {
        // Only negative indexes are rejected; no upper bound is checked here.
        if (index < 0) {
            return;
        }
        runScript("NorsavioSheet.setSheetDelete(" + index + ")");
    }

    @Override
    public void setSheetIndex(int index) {
        if (index < 0) {
            return;
        }
        runScript("NorsavioSheet.setSheetIndex(" + index + ")");
    }

    @Override
    public void setSheetName(int index, String name) {
        if (index < 0 || TextUtils.isEmpty(name)) {
            return;
        }
        runScript("NorsavioSheet.setSheetName(" + index + ",'" + escapeJs(name) + "')");
    }


}
