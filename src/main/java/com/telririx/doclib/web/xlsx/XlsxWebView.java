package com.telririx.doclib.web.xlsx;

import android.content.Context;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.telririx.doclib.web.WebViewBase;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;

/**
 * The spreadsheet page (assets/xlsx.html, window.XLSXEditor). Each method calls the page function
 * of the same name with its arguments as JSON. The page answers through JsXlsxCallbackReceiver
 * (window.XLSX).
 */
public class XlsxWebView extends WebViewBase {
    public static final String SETUP_HTML = "file:///android_asset/xlsx.html";
    public static final String JS_CALLBACK = "XLSX";

    public XlsxWebView(Context context) {
        this(context, null);
    }

    public XlsxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(SETUP_HTML, JsXlsxCallbackReceiver.create(), JS_CALLBACK);
    }

    /** Builds the workbook from sheetJson (ctype 1: the stored sheets). */
    public void create(int ctype, String title, String sheetJson) {
        call("create", ctype, title, sheetJson);
    }

    /** Opens an .xlsx file given in Base64. */
    public void importData(String base64, String name) {
        call("importData", base64, name);
    }

    /** Asks for the workbook: "json" answers with setXlsxData, a MIME type with setSheetXlsxSave. */
    public void save(String type) {
        call("save", type);
    }

    public void initScale(float scale) {
        call("initScale", scale);
    }

    /** Shows the sheet at sheetIndex, adding it when it does not exist yet. */
    public void setSheetIndex(int sheetIndex) {
        call("setSheetIndex", sheetIndex);
    }

    public void setSheetName(int sheetIndex, String sheetName) {
        call("setSheetName", sheetIndex, sheetName);
    }

    public void setSheetDelete(int sheetIndex) {
        call("setSheetDelete", sheetIndex);
    }

    public void setBold() {
        call("setBold");
    }

    public void setItalic() {
        call("setItalic");
    }

    public void setUnderline() {
        call("setUnderline");
    }

    public void setStrikeThrough() {
        call("setStrikeThrough");
    }

    public void setJustifyLeft() {
        call("setJustifyLeft");
    }

    public void setJustifyCenter() {
        call("setJustifyCenter");
    }

    public void setJustifyRight() {
        call("setJustifyRight");
    }

    public void setVerticalTop() {
        call("setVerticalTop");
    }

    public void setVerticalCenter() {
        call("setVerticalCenter");
    }

    public void setVerticalBottom() {
        call("setVerticalBottom");
    }

    public void setFontSize(int fontSize) {
        call("setFontSize", fontSize);
    }

    public void setFontColor(String fontColor) {
        call("setFontColor", fontColor);
    }

    /** The selected cells' background; an empty colour removes it. */
    public void setBackgroundColor(String backgroundColor) {
        call("setBackgroundColor", backgroundColor);
    }

    public void setRangeBorder(String borderType, int borderStyle, String borderColor) {
        call("setRangeBorder", borderType, borderStyle, borderColor);
    }

    public void scrollCell() {
        call("scrollCell");
    }

    public void setCellValue(String value) {
        call("setCellValue", value);
    }

    public void clearCell() {
        call("clearCell");
    }

    public void insertRow(int direction) {
        call("insertRow", direction);
    }

    public void deleteRow() {
        call("deleteRow");
    }

    public void insertColumn(int direction) {
        call("insertColumn", direction);
    }

    public void deleteColumn() {
        call("deleteColumn");
    }

    public void setRangeMerge() {
        call("setRangeMerge");
    }

    public void cancelRangeMerge() {
        call("cancelRangeMerge");
    }

    public void setNextCell() {
        call("setNextCell");
    }

    public void setEnter() {
        call("setEnter");
    }

    public void undo() {
        call("undo");
    }

    public void redo() {
        call("redo");
    }

    public void sheetDestroy() {
        call("sheetDestroy");
    }

    public void setThemeColor(String focus, String activated) {
        call("setThemeColor", focus, activated);
    }

    public void setCellImage(String base64) {
        call("setCellImage", base64);
    }

    public void delCellImage() {
        call("delCellImage");
    }

    /** Puts the formula tag over range into the selected cell; the page answers with onFormula. */
    public void setFormula(String tag, String range) {
        call("setFormula", tag, range);
    }

    private void call(String function, Object... args) {
        StringBuilder script = new StringBuilder("XLSXEditor.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(new Gson().toJson(args[i]));
        }
        exec(script.append(");").toString());
    }
}
