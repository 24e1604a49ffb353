package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "HistoryImages")
public class HistoryImages {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "imgUrl")
    private String imgUrl;
    @Property(nameInDb = "imgSize")
    private long imgSize;
    @Generated(hash = 1296837720)
    public HistoryImages(Long id, String imgUrl, long imgSize) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.imgSize = imgSize;
    }
    @Generated(hash = 527041254)
    public HistoryImages() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getImgUrl() {
        return this.imgUrl;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public long getImgSize() {
        return this.imgSize;
    }
    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }
}
