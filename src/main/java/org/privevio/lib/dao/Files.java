package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "Files")
public class Files {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "fileUrl")
    private String fileUrl;
    @Property(nameInDb = "syncStatus")
    private int syncStatus;
    @Generated(hash = 509528716)
    public Files(Long id, String fileUrl, int syncStatus) {
        this.id = id;
        this.fileUrl = fileUrl;
        this.syncStatus = syncStatus;
    }
    @Generated(hash = -878865743)
    public Files() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getFileUrl() {
        return this.fileUrl;
    }
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
    public int getSyncStatus() {
        return this.syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
