/*
 * Pairs an image path with an id.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * An image of an OCR scan.
 */
public class OcrScanImgBean implements Serializable {
    /**
     * A boxed Long, so an image that has no id yet holds null rather than 0.
     */
    private Long id;
    private String imgPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
