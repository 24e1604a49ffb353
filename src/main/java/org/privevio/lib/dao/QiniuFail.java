package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "QiniuFail")
public class QiniuFail {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "files")
    private String files;
    @Property(nameInDb = "type")
    private int type;
    @Generated(hash = -1984217492)
    public QiniuFail(Long id, String files, int type) {
        this.id = id;
        this.files = files;
        this.type = type;
    }
    @Generated(hash = -897030278)
    public QiniuFail() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getFiles() {
        return this.files;
    }
    public void setFiles(String files) {
        this.files = files;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
}
