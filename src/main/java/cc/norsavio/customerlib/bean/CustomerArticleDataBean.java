/*
 * A Serializable holder for an article's display data: title, description, note, picture, link,
 * action text with its colour, and an int sendByUser. Values go in only through setters; the class
 * has no getters, so nothing in the shown code reads the fields back.
 */
package cc.norsavio.customerlib.bean;

import java.io.Serializable;

public class CustomerArticleDataBean implements Serializable {

    private String actionText;
    private String actionTextColor;
    private String desc;
    private String note;
    private String picture;
    private int sendByUser;
    private String title;
    private String url;

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
