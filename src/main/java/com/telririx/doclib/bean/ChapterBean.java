package com.telririx.doclib.bean;

/**
 * A note on the notes backend: contentsId is its folder there (1 the default folder, 2 the
 * recycle bin); updateTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ChapterBean {
    private long id;
    private String title;
    private int contentsId;
    private String updateTime;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getContentsId() {
        return contentsId;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
