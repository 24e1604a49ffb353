package cc.norsavio.slideextlib.bean;

import java.util.List;

public class SlideOutlineBean {

    private List<Object> elements;
    private String k;
    private String mk;
    private int type;

    public List<Object> getElements() {
        return elements;
    }

    public int getType() {
        return type;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }
}
