/*
 * One banner entry: an image address, an int key id, an int type and a target url. Only the image
 * address has a setter, so it is the one field callers can replace after the object is built.
 */
package cc.norsavio.lib.bean;

public class BannerItemBean {

    private String imgUrl;
    private int keyId;
    private int type;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getKeyId() {
        return keyId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
