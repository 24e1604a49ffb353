package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioLocalDoc {
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private String name;
    private int type;
    private boolean status;
    private boolean flag;
    private String mkey;
    private long syncTime;
    private long folderId;
    private Long userId;
    private long createTime;
    private long updateTime;

    @Generated(hash = 1444125783)
    public NorsavioLocalDoc(Long id, String key, String name, int type, boolean status, boolean flag, String mkey, long syncTime, long folderId, Long userId, long createTime, long updateTime) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.type = type;
        this.status = status;
        this.flag = flag;
        this.mkey = mkey;
        this.syncTime = syncTime;
        this.folderId = folderId;
        this.userId = userId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = -1549532426)
    public NorsavioLocalDoc() {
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
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public boolean getStatus() {
        return this.status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public boolean getFlag() {
        return this.flag;
    }
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    public String getMkey() {
        return this.mkey;
    }
    public void setMkey(String mkey) {
        this.mkey = mkey;
    }
    public long getSyncTime() {
        return this.syncTime;
    }
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
    public long getFolderId() {
        return this.folderId;
    }
    public void setFolderId(long folderId) {
        this.folderId = folderId;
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
