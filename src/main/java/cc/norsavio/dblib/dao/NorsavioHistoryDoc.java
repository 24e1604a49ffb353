package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioHistoryDoc {
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private String mkey;
    private Long position;
    private int type;
    private long docId;
    private long createTime;

    @Generated(hash = -577351999)
    public NorsavioHistoryDoc(Long id, String key, String mkey, Long position, int type, long docId, long createTime) {
        this.id = id;
        this.key = key;
        this.mkey = mkey;
        this.position = position;
        this.type = type;
        this.docId = docId;
        this.createTime = createTime;
    }
    @Generated(hash = 1484702765)
    public NorsavioHistoryDoc() {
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
    public Long getPosition() {
        return this.position;
    }
    public void setPosition(Long position) {
        this.position = position;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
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
