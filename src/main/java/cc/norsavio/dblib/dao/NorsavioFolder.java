package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioFolder {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private Long userId;
    private Long cloudId;
    private long createTime;
    private long updateTime;

    @Generated(hash = -1062357045)
    public NorsavioFolder(Long id, String name, Long userId, Long cloudId, long createTime, long updateTime) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.cloudId = cloudId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = -1278370153)
    public NorsavioFolder() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Long getUserId() {
        return this.userId;
    }
    public void setUserId(Long userId) {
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
