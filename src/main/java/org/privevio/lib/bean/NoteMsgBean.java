/*
 * Holds one message tied to a note chapter as plain properties: ids, title, text, an image link, a
 * read flag and two time strings.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A message about a note.
 */
public class NoteMsgBean implements Serializable {
    private long id;
    /**
     * Links the message to a chapter by id only; no chapter object is held here.
     */
    private long chapterId;
    private String title;
    private String msg;
    private String imgUrl;
    /**
     * An int rather than a boolean, so any number the answer carries is kept as it is; 0 when
     * never set.
     */
    private int isRead;
    private long userId;
    /**
     * Both times stay as strings, and nothing here parses or orders them, so comparing two
     * messages by time is left to callers.
     */
    private String createTime;
    private String updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
