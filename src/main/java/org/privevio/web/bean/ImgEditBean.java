package org.privevio.web.bean;

/**
 * An image of the editor page that the user chose to edit: its element id and url.
 */
public class ImgEditBean {
    private String id;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
