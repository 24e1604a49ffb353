package org.privevio.lib.event;


/**
 * Posted when the user logs in or out.
 */
public class LoginEventMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
