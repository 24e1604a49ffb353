package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "SearchRecord")
public class SearchRecord {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "keyWord")
    private String keyWord;
    @Property(nameInDb = "userId")
    private long userId;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Generated(hash = -1184857449)
    public SearchRecord(Long id, String keyWord, long userId, long createTime) {
        this.id = id;
        this.keyWord = keyWord;
        this.userId = userId;
        this.createTime = createTime;
    }
    @Generated(hash = 1479149637)
    public SearchRecord() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getKeyWord() {
        return this.keyWord;
    }
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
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
