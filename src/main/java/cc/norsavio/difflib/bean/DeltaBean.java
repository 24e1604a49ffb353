package cc.norsavio.difflib.bean;

public class DeltaBean {

    private int c;
    private int i;
    private String t;
    private Object v;

    public int getC() {
        return c;
    }

    public int getI() {
        return i;
    }

    public String getT() {
        return t;
    }

    public Object getV() {
        return v;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setV(Object v) {
        this.v = v;
    }
}
