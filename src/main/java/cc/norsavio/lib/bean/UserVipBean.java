/*
 * Read-only pair of a long endTime and an int vipId.
 */
package cc.norsavio.lib.bean;

public class UserVipBean {

    private long endTime;
    private int vipId;

    public long getEndTime() {
        return endTime;
    }

    public int getVipId() {
        return vipId;
    }
}
