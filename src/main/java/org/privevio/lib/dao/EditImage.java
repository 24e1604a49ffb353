package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "EditImage")
public class EditImage {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "record")
    private String record;
    @Property(nameInDb = "syncStatus")
    private int syncStatus;
    @Generated(hash = -907062904)
    public EditImage(Long id, String record, int syncStatus) {
        this.id = id;
        this.record = record;
        this.syncStatus = syncStatus;
    }
    @Generated(hash = 1616554283)
    public EditImage() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getRecord() {
        return this.record;
    }
    public void setRecord(String record) {
        this.record = record;
    }
    public int getSyncStatus() {
        return this.syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
