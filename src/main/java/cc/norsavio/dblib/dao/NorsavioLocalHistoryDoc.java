package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioLocalHistoryDoc {
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private String mkey;
    private long docId;
    private long createTime;

    @Generated(hash = 958429952)
    public NorsavioLocalHistoryDoc(Long id, String key, String mkey, long docId, long createTime) {
        this.id = id;
        this.key = key;
        this.mkey = mkey;
        this.docId = docId;
        this.createTime = createTime;
    }
    @Generated(hash = -1237635028)
    public NorsavioLocalHistoryDoc() {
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
    public String getMkey() {
        return this.mkey;
    }
    public void setMkey(String mkey) {
        this.mkey = mkey;
    }
    public long getDocId() {
        return this.docId;
    }
    public void setDocId(long docId) {
        this.docId = docId;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
