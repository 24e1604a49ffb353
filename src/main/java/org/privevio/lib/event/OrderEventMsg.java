package org.privevio.lib.event;


/**
 * An order to look up after a payment page.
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
