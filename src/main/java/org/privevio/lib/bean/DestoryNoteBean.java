/*
 * Names one note to remove in a noteJson list by its server id, with its updateTime as a long, as
 * in CreateSaveNoteBean.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * One note of the noteJson that v1/chapter/auth/destroys takes.
 */
public class DestoryNoteBean implements Serializable {
    private long id;
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
