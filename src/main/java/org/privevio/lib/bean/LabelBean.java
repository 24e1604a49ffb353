/*
 * Carries one label's id and name plus a selected flag.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A label that notes can carry.
 */
public class LabelBean implements Serializable {
    private int id;
    private String name;
    /**
     * Defaults to false and changes only through setSelected; it is never derived from id or name.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
