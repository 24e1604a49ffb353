package com.telririx.doclib.event;

/**
 * An OCR event: 20001 ask for the user's OCR count, 20002 insert the recognised HTML.
 */
public class OcrEventMsg {
    private int type;
    private String insertHtml;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInsertHtml() {
        return insertHtml;
    }

    public void setInsertHtml(String insertHtml) {
        this.insertHtml = insertHtml;
    }
}
