package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "search_record")
public class SearchRecord {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "keyWord")
    private String keyWord;
    @Property(nameInDb = "type")
    private int type;
    @Property(nameInDb = "userId")
    private long userId;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Generated(hash = 2124657586)
    public SearchRecord(Long ID, String keyWord, int type, long userId, long createTime) {
        this.ID = ID;
        this.keyWord = keyWord;
        this.type = type;
        this.userId = userId;
        this.createTime = createTime;
    }
    @Generated(hash = 1479149637)
    public SearchRecord() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public String getKeyWord() {
        return this.keyWord;
    }
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public long getUserId() {
        return this.userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
