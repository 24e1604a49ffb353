/*
 * Holds a mark string, a long time stamp and an int ver value behind getters and setters. Setters
 * store values as given, with no checks and no defaults beyond Java's null and zero.
 */
package cc.norsavio.slideextlib.bean;

public class OutlineDataBean {

    private String mark;
    private long timeStamp;
    private int ver;

    public String getMark() {
        return mark;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getVer() {
        return ver;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
