package com.telririx.doclib.web.xlsx.callback;

/**
 * What the spreadsheet page reports (see JsXlsxCallbackReceiver); values are JSON or plain text as
 * named.
 */
public interface OnJsXlsxCallbackListener {
    /** The whole workbook as JSON (DocData), after a change or when asked to save. */
    void setXlsxData(String json);

    /** The workbook exported as an .xlsx file in Base64. */
    void setSheetXlsxSave(String base64);

    /** The style of the selected cell (StylesData). */
    void setStyles(String json);

    /** The names of the sheets (a JSON array). */
    void setSheetName(String json);

    /** The index of the sheet shown. */
    void setSelectSheet(String sheetIndex);

    /** Which sheets are active (a JSON array). */
    void setSheetActive(String json);

    /** The index of the sheet just deleted. */
    void setSheetDeleteIndex(String sheetIndex);

    /** How many sheets a workbook may have. */
    void setSheetMaxNum(String data);

    /** The zoom shown while pinching, in percent. */
    void setSheetScale(String sheetScale);

    /** The zoom after pinching, in percent. */
    void setSheetZoom(String sheetZoom);

    /** The value of the selected cell. */
    void setCellVal(String val);

    /** The name of the selected cell, e.g. "B3". */
    void setCellTag(String cellTag);

    /** The border of the selected range. */
    void setBorderCall(String json);

    /** The size of the selected range (RangeWHData). */
    void setRangeWH(String json);

    /** Whether a cell is selected. */
    void setSelectCell(boolean select);

    /** A double tap on a cell. */
    void onDbclickCell();

    /** The result of setFormula: "formula success" or what went wrong. */
    void onFormula(String status);
}
