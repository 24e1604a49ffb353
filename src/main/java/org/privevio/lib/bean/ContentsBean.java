/*
 * Holds one note folder: its id, name and the userId of its owner. ChapterBean.contentsId refers
 * to this id.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A note folder.
 */
public class ContentsBean implements Serializable {
    /**
     * It is 0 when the JSON has no id.
     */
    private long id;
    private String name;
    private long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
}
