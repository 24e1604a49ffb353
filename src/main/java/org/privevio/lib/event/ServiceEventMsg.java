package org.privevio.lib.event;


/**
 * A message between the screens and the background service.
 */
public class ServiceEventMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
