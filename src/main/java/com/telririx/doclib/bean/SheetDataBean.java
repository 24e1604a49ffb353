package com.telririx.doclib.bean;

/**
 * A spreadsheet data file: the sheets as a JSON string.
 */
public class SheetDataBean {
    private String sheetData;

    public String getSheetData() {
        return sheetData;
    }
}
