package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "docs_info")
public class DocsInfo {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "docId")
    private long docId;
    @Property(nameInDb = "describe")
    private String describe;
    @Generated(hash = 792636677)
    public DocsInfo(Long ID, long docId, String describe) {
        this.ID = ID;
        this.docId = docId;
        this.describe = describe;
    }
    @Generated(hash = -1134624203)
    public DocsInfo() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public long getDocId() {
        return this.docId;
    }
    public void setDocId(long docId) {
        this.docId = docId;
    }
    public String getDescribe() {
        return this.describe;
    }
    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
