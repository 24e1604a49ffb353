/*
 * Describes one template by int id, image URL and title; only imgUrl has a setter, so it alone can
 * be rewritten after the object is filled.
 */
package cc.norsavio.lib.bean;

public class TemplateBean {

    private int id;
    private String imgUrl;
    private String title;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
