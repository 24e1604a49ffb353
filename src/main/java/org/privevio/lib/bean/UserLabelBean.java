/*
 * Links one label to one user through labelId and userId, with a name and a selected flag.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A label the user has chosen.
 */
public class UserLabelBean implements Serializable {
    /**
     * labelId is an int like LabelBean's id, while userId is a long like UserBean's id.
     */
    private int labelId;
    private String name;
    private long userId;
    /**
     * Stays false unless setSelected is called.
     */
    private boolean selected;

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
