package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class NorsavioUser {
    @Id(autoincrement = true)
    private Long id;
    private String unionID;
    private String nickName;
    private String avatar;
    private int gender;

    @Generated(hash = 870873649)
    public NorsavioUser(Long id, String unionID, String nickName, String avatar, int gender) {
        this.id = id;
        this.unionID = unionID;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
    }
    @Generated(hash = 1130561780)
    public NorsavioUser() {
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
    public String getNickName() {
        return this.nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getAvatar() {
        return this.avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public int getGender() {
        return this.gender;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
}
