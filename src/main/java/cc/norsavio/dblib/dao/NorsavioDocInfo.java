package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioDocInfo {
    @Id(autoincrement = true)
    private Long id;
    private long docId;
    private Integer tag;
    private Long mark;
    private String identifier;
    private Long version;
    private Long progress;

    @Generated(hash = 558712815)
    public NorsavioDocInfo(Long id, long docId, Integer tag, Long mark, String identifier, Long version, Long progress) {
        this.id = id;
        this.docId = docId;
        this.tag = tag;
        this.mark = mark;
        this.identifier = identifier;
        this.version = version;
        this.progress = progress;
    }
    @Generated(hash = 1014626019)
    public NorsavioDocInfo() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public long getDocId() {
        return this.docId;
    }
    public void setDocId(long docId) {
        this.docId = docId;
    }
    public Integer getTag() {
        return this.tag;
    }
    public void setTag(Integer tag) {
        this.tag = tag;
    }
    public Long getMark() {
        return this.mark;
    }
    public void setMark(Long mark) {
        this.mark = mark;
    }
    public String getIdentifier() {
        return this.identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public Long getVersion() {
        return this.version;
    }
    public void setVersion(Long version) {
        this.version = version;
    }
    public Long getProgress() {
        return this.progress;
    }
    public void setProgress(Long progress) {
        this.progress = progress;
    }
}
