package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "HistoryRecordImage")
public class HistoryRecordImage {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "key")
    private String key;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Property(nameInDb = "syncStatus")
    private int syncStatus;
    @Generated(hash = 567926064)
    public HistoryRecordImage(Long id, String key, long createTime, int syncStatus) {
        this.id = id;
        this.key = key;
        this.createTime = createTime;
        this.syncStatus = syncStatus;
    }
    @Generated(hash = -1912296126)
    public HistoryRecordImage() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getKey() {
        return this.key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public int getSyncStatus() {
        return this.syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
