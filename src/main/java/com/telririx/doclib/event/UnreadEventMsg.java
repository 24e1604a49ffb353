package com.telririx.doclib.event;

/**
 * Unread customer-service messages as the customer page reports them: the type of the last one
 * (text, image, file, video, rich, ...), its content and the unread total.
 */
public class UnreadEventMsg {
    private String type;
    private Object message;
    private int total;

    public String getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }
}
