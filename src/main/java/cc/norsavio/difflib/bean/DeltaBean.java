/*
 * A four-field record whose toString renders it as JSON through a new Gson instance on each call;
 * by Gson's default, fields that are still null are left out of the text, so an unset field is
 * absent rather than written as null.
 */
package cc.norsavio.difflib.bean;

import com.google.gson.Gson;

public class DeltaBean {

    private Integer c;
    private Integer i;
    private String t;
    private Object v;

    public Integer getC() {
        return c;
    }

    public Integer getI() {
        return i;
    }

    public String getT() {
        return t;
    }

    public Object getV() {
        return v;
    }

    public void setC(Integer c) {
        this.c = c;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setV(Object v) {
        this.v = v;
    }

    /**
     * The JSON form, as DiffUtils.deltasToString joins it.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
