package com.telririx.doclib.event;

/**
 * Posted when the backend says the session has expired (type 4000).
 */
public class ExpiredEventMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
