package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "folder")
public class Folder {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "name")
    private String name;
    @Property(nameInDb = "userId")
    private long userId;
    @Property(nameInDb = "cloudId")
    private Long cloudId;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Property(nameInDb = "updateTime")
    private long updateTime;
    @Generated(hash = 9780974)
    public Folder(Long ID, String name, long userId, Long cloudId, long createTime, long updateTime) {
        this.ID = ID;
        this.name = name;
        this.userId = userId;
        this.cloudId = cloudId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = -654938918)
    public Folder() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getUserId() {
        return this.userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public Long getCloudId() {
        return this.cloudId;
    }
    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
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
