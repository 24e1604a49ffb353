package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "root_file")
public class RootFile {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "basePath")
    private String basePath;
    @Generated(hash = 1529299792)
    public RootFile(Long ID, String basePath) {
        this.ID = ID;
        this.basePath = basePath;
    }
    @Generated(hash = -111590486)
    public RootFile() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public String getBasePath() {
        return this.basePath;
    }
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
