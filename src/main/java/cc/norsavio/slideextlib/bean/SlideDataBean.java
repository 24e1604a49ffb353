/*
 * Holds a JSON text payload with long pos, prev and time stamp values and an int ver. pos and prev
 * can be set but have no getters in this class, so here they are write-only; the other fields have
 * both.
 */
package cc.norsavio.slideextlib.bean;

public class SlideDataBean {

    private String jsonData;
    private long pos;
    private long prev;
    private long timeStamp;
    private int ver;

    public String getJsonData() {
        return jsonData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getVer() {
        return ver;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
