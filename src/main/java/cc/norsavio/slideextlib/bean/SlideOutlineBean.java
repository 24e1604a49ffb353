/*
 * Holds an untyped list of elements, two strings k and mk, and an int type, all behind getters and
 * setters. The element list is declared as List<Object>, so readers must check each entry's
 * runtime type before casting it.
 */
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

    public String getK() {
        return k;
    }

    public String getMk() {
        return mk;
    }

    public int getType() {
        return type;
    }

    public void setElements(List<Object> elements) {
        this.elements = elements;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public void setType(int type) {
        this.type = type;
    }
}
