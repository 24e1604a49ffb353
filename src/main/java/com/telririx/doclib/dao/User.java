package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "user")
public class User {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "unionID")
    private String unionID;
    @Property(nameInDb = "nickname")
    private String nickname;
    @Property(nameInDb = "userType")
    private int userType;
    @Property(nameInDb = "imgId")
    private Long imgId;
    @Generated(hash = -893614310)
    public User(Long ID, String unionID, String nickname, int userType, Long imgId) {
        this.ID = ID;
        this.unionID = unionID;
        this.nickname = nickname;
        this.userType = userType;
        this.imgId = imgId;
    }
    @Generated(hash = 299926519)
    public User() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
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
    public int getUserType() {
        return this.userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public Long getImgId() {
        return this.imgId;
    }
    public void setImgId(Long imgId) {
        this.imgId = imgId;
    }
}
