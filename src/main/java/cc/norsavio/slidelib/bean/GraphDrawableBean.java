/*
 * Pairs a string id with an int res value, both readable and writable, with no checks on either.
 */
package cc.norsavio.slidelib.bean;

public class GraphDrawableBean {

    private String id;
    private int res;

    public String getId() {
        return id;
    }

    public int getRes() {
        return res;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
