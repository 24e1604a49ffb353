/*
 * Plain holder for one note, filled by Gson from the notes server's answers. Every chapter answer,
 * such as save, move or rename, carries its note in this shape. It and its nested FileBean are
 * Serializable, so a note can travel in an Intent or Bundle. sync is the only field with a start
 * value other than the type default.
 */
package org.privevio.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A note (chapter) as the server lists it: synced, unless the app finds a newer local copy.
 */
public class ChapterBean implements Serializable {
    /**
     * The server's id. It is 0, the long default, when the JSON has none.
     */
    private long id;
    /**
     * Kept apart from id, which belongs to the server.
     */
    private long localId;
    private String title;
    private int titleStatus;
    private long contentsId;
    private int see;
    private String imgUrl;
    private List<ChapterImagesBean> imgs;
    private FileBean file;
    /**
     * createTime and updateTime are kept as the server's text. CreateSaveNoteBean and
     * DestoryNoteBean carry updateTime as a long instead.
     */
    private String createTime;
    private String updateTime;
    private long userId;
    /**
     * Starts true. With a no-arg constructor Gson runs this initializer, so an answer without a
     * sync field leaves it true; a sync field in the JSON overrides it.
     */
    private boolean sync = true;
    private int broNum;
    private int top;
    private int type;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<ChapterImagesBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ChapterImagesBean> imgs) {
        this.imgs = imgs;
    }

    public FileBean getFile() {
        return file;
    }

    public void setFile(FileBean file) {
        this.file = file;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getBroNum() {
        return broNum;
    }

    public void setBroNum(int broNum) {
        this.broNum = broNum;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Where the note's file lies. base_url is named as in the JSON, so Gson maps it without an
     * annotation.
     */
    public static class FileBean implements Serializable {
        private String fileUrl;
        private BaseBean base_url;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public BaseBean getBase_url() {
            return base_url;
        }

        public void setBase_url(BaseBean base_url) {
            this.base_url = base_url;
        }
    }
}
