package com.telririx.doclib.bean;

/**
 * A VIP plan of the old version: type 1 month, 2 quarter, 3 half year, 6 year; tempNum templates per
 * tempType (0 month, 1 day). The tag is the label the VIP page shows on a plan.
 */
public class VipBean {
    private long id;
    private int type;
    private String name;
    private String price;
    private int tempNum;
    private int tempType;
    private String tag;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getTempNum() {
        return tempNum;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
