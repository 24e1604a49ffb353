package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioDoc {
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private String name;
    private int type;
    private boolean status;
    private boolean flag;
    private String mkey;
    private long size;
    private long pages;
    private int version;
    private long syncTime;
    private long folderId;
    private Long userId;
    private Long cloudId;
    private long createTime;
    private long updateTime;

    @Generated(hash = -1460466546)
    public NorsavioDoc(Long id, String key, String name, int type, boolean status, boolean flag, String mkey, long size, long pages, int version, long syncTime, long folderId, Long userId, Long cloudId, long createTime, long updateTime) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.type = type;
        this.status = status;
        this.flag = flag;
        this.mkey = mkey;
        this.size = size;
        this.pages = pages;
        this.version = version;
        this.syncTime = syncTime;
        this.folderId = folderId;
        this.userId = userId;
        this.cloudId = cloudId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = 70549013)
    public NorsavioDoc() {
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
    public long getSize() {
        return this.size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public long getPages() {
        return this.pages;
    }
    public void setPages(long pages) {
        this.pages = pages;
    }
    public int getVersion() {
        return this.version;
    }
    public void setVersion(int version) {
        this.version = version;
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
