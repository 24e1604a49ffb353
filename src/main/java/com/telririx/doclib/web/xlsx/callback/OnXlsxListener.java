/*
 * Declares the commands an editor screen accepts. Most mirror an XlsxWebView method in name and
 * arguments, while a few take other shapes.
 */
package com.telririx.doclib.web.xlsx.callback;

/**
 * The spreadsheet editor's operations, as the footer (XlsxFooterView) and the editor itself ask
 * for them; each one is carried out on the page.
 */
public interface OnXlsxListener {
    void create(int ctype, String title, String sheetJson);

    void importData(String base64, String name);

    void save(String type);

    /**
     * XlsxWebView has no method of this name.
     */
    void setKeyBoard(int height);

    void setSheetIndex(int sheetIndex);

    void setSheetName(int sheetIndex, String sheetName);

    void setSheetDelete(int sheetIndex);

    void setBold();

    void setItalic();

    void setUnderline();

    void setStrikeThrough();

    void setJustifyLeft();

    void setJustifyCenter();

    void setJustifyRight();

    void setVerticalTop();

    void setVerticalCenter();

    void setVerticalBottom();

    void setFontSize(int fontSize);

    void setFontColor(String fontColor);

    /**
     * Takes no colour, unlike XlsxWebView.setBackgroundColor, so any colour comes from the
     * implementation.
     */
    void setBackgroundColor();

    /**
     * Border type, style and colour arrive in three separate calls, while
     * XlsxWebView.setRangeBorder takes all three at once, so an implementation has to combine
     * them.
     */
    void setBorderType(String borderType);

    void setBorderStyle(int borderStyle);

    void setBorderColor(String borderColor);

    void scrollCell();

    void setCellValue(String value);

    void clearCell();

    void insertRow(int direction);

    void deleteRow();

    void insertColumn(int direction);

    void deleteColumn();

    void setRangeMerge();

    void cancelRangeMerge();

    void setNextCell();

    void setEnter();

    void undo();

    void redo();

    void sheetDestroy();

    void setThemeColor(String focus, String activated);

    void setCellImage(String base64);

    void delCellImage();

    void onSelectPhoto(int type);

    void onDelPhoto();

    /**
     * Takes no tag or range, unlike XlsxWebView.setFormula.
     */
    void onFormula();
}
