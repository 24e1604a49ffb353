package com.telririx.doclib.bean;

/**
 * A document found by a search: its id, title, type, last change (seconds) and the text it was
 * found in.
 */
public class SearchDocBean {
    private long ID;
    private String title;
    private int type;
    private long updateTime;
    private String describe;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title as a file name: "/" would make a folder, so it becomes "-". */
    public String getDocTitle() {
        return title.replaceAll("/", "-");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
