package com.telririx.doclib.web.xlsx.data;

/**
 * The size of the selected range, which a picture put into it is cropped to.
 */
public class RangeWHData {
    private float width;
    private float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
