/*
 * Every field of this card has a setter and none has a getter, so the object is filled field by
 * field and then carried whole as a Serializable object.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * The card the customer-service page shows for the product the user asks about.
 */
public class CustomerGoodsDataBean implements Serializable {
    private int sendByUser;
    private String actionText;
    /**
     * The colour is held as a String, so it keeps whatever text form the setter was given.
     */
    private String actionTextColor;
    private String title;
    private String desc;
    private String picture;
    private String note;
    private String url;

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
