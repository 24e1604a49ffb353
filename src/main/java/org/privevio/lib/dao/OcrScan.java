package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "OcrScan")
public class OcrScan {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "title")
    private String title;
    @Property(nameInDb = "desc")
    private String desc;
    @Property(nameInDb = "imgIds")
    private String imgIds;
    @Property(nameInDb = "noteId")
    private long noteId;
    @Property(nameInDb = "contentsId")
    private long contentsId;
    @Property(nameInDb = "userId")
    private Long userId;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Property(nameInDb = "updateTime")
    private long updateTime;
    @Generated(hash = -1245539310)
    public OcrScan(Long id, String title, String desc, String imgIds, long noteId, long contentsId, Long userId, long createTime, long updateTime) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.imgIds = imgIds;
        this.noteId = noteId;
        this.contentsId = contentsId;
        this.userId = userId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = 522237237)
    public OcrScan() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDesc() {
        return this.desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getImgIds() {
        return this.imgIds;
    }
    public void setImgIds(String imgIds) {
        this.imgIds = imgIds;
    }
    public long getNoteId() {
        return this.noteId;
    }
    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }
    public long getContentsId() {
        return this.contentsId;
    }
    public void setContentsId(long contentsId) {
        this.contentsId = contentsId;
    }
    public Long getUserId() {
        return this.userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
