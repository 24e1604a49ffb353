/*
 * Mutable holder of a long id, a string no and a string payType; the fields are public, so they
 * can be set directly or through the setters with the same result.
 */
package cc.norsavio.lib.event;

/**
 * 订单 事件消息
 */
public class OrderEventMsg {

    public long id;

    public String no;

    public String payType;

    public long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getPayType() {
        return payType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

}
