/*
 * Declares the sheet commands the host can issue, all as void methods. Nothing is returned
 * directly, so any reply from the page has to come back as a message handled by
 * JsCallbackReceiver. Argument checks are left to the implementation, and SheetWebView drops calls
 * whose arguments fail them.
 */
package cc.norsavio.sheetlib.web;

/**
 * Commands a sheet view accepts from the host app. SheetWebView turns each one into a call on the
 * page's NorsavioSheet object.
 */
public interface SheetListener {
    void save(String callbackName);

    void setJustifyLeft();

    void destroySheet();

    void setRangeMerge();

    /**
     * SheetWebView accepts only direction 0 or 1 and sends an index below 1 as 1; insertColumn
     * follows the same rule.
     */
    void insertRow(int direction, int index);

    void deleteCell(String action);

    void insertColumn(int direction, int index);

    void cancelEnter();

    void scrollToCell();

    void setCellImage(String tag, String img);

    void replaceCellImage(String tag, String img);

    void setBold();

    void setItalic();

    void setUnderline();

    void setNextCell();

    void applyFormula(String tag, String formula);

    void redo();

    void getSheetData();

    void undo();

    void deleteRow();

    void loadJs(String name, String callback);

    void cancelRangeMerge();

    void loadScript(String sheetData);

    void setVerticalTop();

    void createSheet(int index, String tag, String dataJson);

    void setVerticalCenter();

    /**
     * SheetWebView needs a non-empty action and values and a status of 0 or more.
     */
    void setRangeBorder(String action, int status, String values);

    void setEnter();

    void setJustifyCenter();

    void deleteCellImage();

    void setThemeColor(String color, String field);

    /**
     * SheetWebView accepts status from 0 to 4 and params of 0 or 1. The pinch gesture sends 0
     * while scaling and 1 when it ends.
     */
    void setSheetZoom(float status, int params);

    void setStrikeThrough();

    void setJustifyRight();

    void deleteColumn();

    void setVerticalBottom();

    void clearCell();

    void importData(String data, String fileName);

    void setBackgroundColor(String color);

    void setCellValue(String value);

    void setFontColor(String color);

    void setFontFamily(int params);

    void setFontSize(int params);

    void setSheetDelete(int index);

    void setSheetIndex(int index);

    void setSheetName(int index, String name);



}
