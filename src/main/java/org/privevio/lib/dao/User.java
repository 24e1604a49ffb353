package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "User")
public class User {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "unionID")
    private String unionID;
    @Property(nameInDb = "nickname")
    private String nickname;
    @Property(nameInDb = "sex")
    private int sex;
    @Property(nameInDb = "type")
    private int type;
    @Property(nameInDb = "img")
    private Long img;
    @Generated(hash = -147635461)
    public User(Long id, String unionID, String nickname, int sex, int type, Long img) {
        this.id = id;
        this.unionID = unionID;
        this.nickname = nickname;
        this.sex = sex;
        this.type = type;
        this.img = img;
    }
    @Generated(hash = 299926519)
    public User() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getUnionID() {
        return this.unionID;
    }
    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }
    public String getNickname() {
        return this.nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public int getSex() {
        return this.sex;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public Long getImg() {
        return this.img;
    }
    public void setImg(Long img) {
        this.img = img;
    }
}
