package com.telririx.doclib.web.xlsx.data;

/**
 * The border the footer offers for the selected range: which sides, line style and colour.
 */
public class BorderData {
    private String borderType;
    private int borderStyle;
    private String borderColor;

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }
}
