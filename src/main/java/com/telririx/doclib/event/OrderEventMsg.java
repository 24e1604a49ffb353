package com.telririx.doclib.event;

/**
 * An order to follow (type 6000) by its number.
 */
public class OrderEventMsg {
    private int type;
    private String no;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
