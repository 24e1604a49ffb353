package org.privevio.lib.event;


/**
 * Posted when an answer says the session has expired.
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
