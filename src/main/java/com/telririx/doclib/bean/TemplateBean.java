package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * A paid template as the order screen is given it.
 */
public class TemplateBean implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPrice() {
        return price;
    }
}
