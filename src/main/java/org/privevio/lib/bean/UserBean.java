/*
 * Holds the signed-in user's record as plain properties: ids, nickname, token and int codes at the
 * top level, with avatar, binding and VIP details in three nested static classes. Each nested part
 * is a separate object that stays null until its setter runs, so readers must check it before
 * going deeper. UserVipBean is also reused by OrderStatusBean.StatusBean, so a change to it
 * changes that answer too.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * The signed-in user.
 */
public class UserBean implements Serializable {
    /**
     * The numeric id sits beside the separate unionid string, and the two are set independently.
     */
    private long id;
    private String unionid;
    private String nickname;
    /**
     * sex, userType and status are raw int codes, 0 when never set.
     */
    private int sex;
    /**
     * token and timestamp sit on the user object itself, so replacing the UserBean replaces both
     * at once.
     */
    private String token;
    private long timestamp;
    private int userType;
    private int status;
    /**
     * The last three fields use snake_case, which carries into getter names such as
     * getUser_avatar.
     */
    private UserAvatarBean user_avatar;
    private UserBindingBean user_binding;
    private UserVipBean user_vip;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserAvatarBean getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(UserAvatarBean user_avatar) {
        this.user_avatar = user_avatar;
    }

    public UserBindingBean getUser_binding() {
        return user_binding;
    }

    public void setUser_binding(UserBindingBean user_binding) {
        this.user_binding = user_binding;
    }

    public UserVipBean getUser_vip() {
        return user_vip;
    }

    public void setUser_vip(UserVipBean user_vip) {
        this.user_vip = user_vip;
    }

    public static class UserAvatarBean implements Serializable {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class UserBindingBean implements Serializable {
        /**
         * mobile and email are independent strings, and either one can be null.
         */
        private String mobile;
        private String email;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public static class UserVipBean implements Serializable {
        /**
         * A long end time, 0 when never set.
         */
        private long vipEndTime;

        public long getVipEndTime() {
            return vipEndTime;
        }

        public void setVipEndTime(long vipEndTime) {
            this.vipEndTime = vipEndTime;
        }
    }
}
