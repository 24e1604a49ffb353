/*
 * Serializable holder that pairs an image URL and a long size with a BaseBean kept in the field
 * base_url; when unset, the size reads as 0 and the others as null.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

public class ChapterImagesBean implements Serializable {

    private BaseBean base_url;
    private String imgUrl;
    private long imgSize;

    public BaseBean getBase_url() {
        return base_url;
    }

    public void setBase_url(BaseBean base_url) {
        this.base_url = base_url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }
}
