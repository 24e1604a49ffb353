/*
 * Holds a long timestamp and an int type; type has a setter but no getter, so only timestamp can
 * be read back.
 */
package cc.norsavio.lib.bean;

public class RecordBean {

    private long timestamp;
    private int type;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }
}
