/*
 * Exposes one JavaScript-callable method per event of the spreadsheet page and forwards each
 * argument unchanged to a single OnJsXlsxCallbackListener. The static instance from create is
 * shared, so whichever screen set the listener last receives every event.
 */
package com.telririx.doclib.web.xlsx.callback;

import android.webkit.JavascriptInterface;

/**
 * The bridge the spreadsheet page calls (as window.XLSX); each call is handed to the listener
 * method of the same name. One instance serves the editor and the preview; the screen in front
 * sets itself as the listener.
 */
public class JsXlsxCallbackReceiver {
    /**
     * Created lazily by create and then kept in this static field for the life of the process.
     */
    private static JsXlsxCallbackReceiver receiver;
    /**
     * Replaced by each setOnJsCallbackListener call; setting null turns every callback into a
     * no-op.
     */
    private OnJsXlsxCallbackListener listener;

    public static JsXlsxCallbackReceiver create() {
        if (receiver == null) {
            receiver = new JsXlsxCallbackReceiver();
        }
        return receiver;
    }

    public void setOnJsCallbackListener(OnJsXlsxCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Each bridge method runs on the WebView's background JavaScript thread and drops the call
     * when no listener is set.
     */
    @JavascriptInterface
    public void setXlsxData(String json) {
        if (listener != null) listener.setXlsxData(json);
    }

    @JavascriptInterface
    public void setSheetXlsxSave(String base64) {
        if (listener != null) listener.setSheetXlsxSave(base64);
    }

    @JavascriptInterface
    public void setStyles(String json) {
        if (listener != null) listener.setStyles(json);
    }

    /**
     * The names arrive as a JSON string; parsing is left to the listener, as it is for every other
     * method here.
     */
    @JavascriptInterface
    public void setSheetName(String json) {
        if (listener != null) listener.setSheetName(json);
    }

    /**
     * Indexes arrive as strings, not ints, and are passed on unparsed.
     */
    @JavascriptInterface
    public void setSelectSheet(String sheetIndex) {
        if (listener != null) listener.setSelectSheet(sheetIndex);
    }

    @JavascriptInterface
    public void setSheetActive(String json) {
        if (listener != null) listener.setSheetActive(json);
    }

    @JavascriptInterface
    public void setSheetDeleteIndex(String sheetIndex) {
        if (listener != null) listener.setSheetDeleteIndex(sheetIndex);
    }

    @JavascriptInterface
    public void setSheetMaxNum(String data) {
        if (listener != null) listener.setSheetMaxNum(data);
    }

    @JavascriptInterface
    public void setSheetScale(String sheetScale) {
        if (listener != null) listener.setSheetScale(sheetScale);
    }

    @JavascriptInterface
    public void setSheetZoom(String sheetZoom) {
        if (listener != null) listener.setSheetZoom(sheetZoom);
    }

    @JavascriptInterface
    public void setCellVal(String val) {
        if (listener != null) listener.setCellVal(val);
    }

    @JavascriptInterface
    public void setCellTag(String cellTag) {
        if (listener != null) listener.setCellTag(cellTag);
    }

    @JavascriptInterface
    public void setBorderCall(String json) {
        if (listener != null) listener.setBorderCall(json);
    }

    @JavascriptInterface
    public void setRangeWH(String json) {
        if (listener != null) listener.setRangeWH(json);
    }

    /**
     * The page passes a JavaScript boolean, which arrives directly as a Java boolean rather than
     * as text.
     */
    @JavascriptInterface
    public void setSelectCell(boolean select) {
        if (listener != null) listener.setSelectCell(select);
    }

    /**
     * Takes no arguments; the page only signals that the double tap happened.
     */
    @JavascriptInterface
    public void onDbclickCell() {
        if (listener != null) listener.onDbclickCell();
    }

    @JavascriptInterface
    public void onFormula(String status) {
        if (listener != null) listener.onFormula(status);
    }
}
