package org.privevio.lib.event;


/**
 * Uploaded or removed storage keys to report to the server.
 */
public class QiniuRecordEventMsg {
    private int type;
    private String keys;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }
}
