/*
 * Holds one note for a noteJson list sent to the server. ChapterBean keeps images as a list and
 * times as text; here the images are two strings, imgUrls and imgSizes, and updateTime is a long.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * One note of the noteJson that v1/chapter/auth/creates and saves take.
 */
public class CreateSaveNoteBean implements Serializable {
    /**
     * The server's id. localId names the same note's local copy.
     */
    private long id;
    private long localId;
    private long contentsId;
    private String title;
    private int titleStatus;
    private int see;
    private String fileUrl;
    /**
     * All of the note's image urls go in one string, and imgSizes does the same for their sizes.
     * How they are joined is up to the code that fills them.
     */
    private String imgUrls;
    private String imgSizes;
    private String imgUrl;
    /**
     * A long here, while ChapterBean keeps updateTime as text.
     */
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getContentsId() {
        return contentsId;
    }

    public void setContentsId(long contentsId) {
        this.contentsId = contentsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleStatus() {
        return titleStatus;
    }

    public void setTitleStatus(int titleStatus) {
        this.titleStatus = titleStatus;
    }

    public int getSee() {
        return see;
    }

    public void setSee(int see) {
        this.see = see;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getImgSizes() {
        return imgSizes;
    }

    public void setImgSizes(String imgSizes) {
        this.imgSizes = imgSizes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
