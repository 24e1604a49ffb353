/*
 * Holds one note file's html together with its ids, a see code and an update time.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * The html of a note file.
 */
public class WlBean implements Serializable {
    private long id;
    /**
     * Points to its contents entry by id only.
     */
    private long contentsId;
    private int see;
    /**
     * Kept as a long here, whereas NoteMsgBean keeps its times as strings.
     */
    private long updateTime;
    /**
     * The html string is stored as given, with no escaping or size limit.
     */
    private String html;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContentsId() {
        return contentsId;
    }

    public void setContentsId(long contentsId) {
        this.contentsId = contentsId;
    }

    public int getSee() {
        return see;
    }

    public void setSee(int see) {
        this.see = see;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
