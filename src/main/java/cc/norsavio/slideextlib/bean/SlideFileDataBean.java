/*
 * Mutable holder for one piece of a transfer: a state string, two ints and a Base64 string, each
 * behind a plain getter and setter with no validation. After the no-arg constructor the fields are
 * null and zero.
 */
package cc.norsavio.slideextlib.bean;

public class SlideFileDataBean {

    private String state;
    private int total;
    private int chunk;
    private String chunkBase64;

    public SlideFileDataBean() {
    }

    public int getChunk() {
        return chunk;
    }

    public String getChunkBase64() {
        return chunkBase64;
    }

    public String getState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public void setChunkBase64(String chunkBase64) {
        this.chunkBase64 = chunkBase64;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
