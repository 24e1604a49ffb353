/*
 * Holds the user with four nested parts, each a static class reached by its own getter: the
 * notes-backend account, the VIP state, the avatar and the bound contacts. Every field except
 * user_vip is read-only. setUser_vip lets the VIP part be swapped in place, for example with the
 * UserVipBean that an order query returns.
 */
package com.telririx.doclib.bean;

/**
 * The old version's signed-in user, as the backend sends it and as it is kept in the XLSX settings
 * (userInfo). Times are in seconds; createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class UserBean {
    private long id;
    private String unionid;
    private String nickname;
    /**
     * This is the user's own token, separate from the notes-backend token held in jqUser.
     */
    private String token;
    private String createTime;
    private int userType;
    private long timestamp;
    private JqUserBean jqUser;
    private UserVipBean user_vip;
    private UserAvatarBean user_avatar;
    private UserBindingBean user_binding;

    public long getId() {
        return id;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getUserType() {
        return userType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JqUserBean getJqUser() {
        return jqUser;
    }

    public UserVipBean getUser_vip() {
        return user_vip;
    }

    /**
     * Replaces the whole VIP part, and every other field keeps its value.
     */
    public void setUser_vip(UserVipBean user_vip) {
        this.user_vip = user_vip;
    }

    public UserAvatarBean getUser_avatar() {
        return user_avatar;
    }

    public UserBindingBean getUser_binding() {
        return user_binding;
    }

    /** The user's account on the notes backend, whose notes the old home imports. */
    public static class JqUserBean {
        private String token;
        private String baseUrl;

        public String getToken() {
            return token;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    /**
     * The VIP fields have getters only, so a changed VIP state comes in as a whole new UserVipBean
     * through setUser_vip.
     */
    public static class UserVipBean {
        private long vipId;
        private long vipEndTime;
        private int vipRecord;

        public long getVipId() {
            return vipId;
        }

        public long getVipEndTime() {
            return vipEndTime;
        }

        public int getVipRecord() {
            return vipRecord;
        }
    }

    /**
     * Of the avatar, only its image address is kept.
     */
    public static class UserAvatarBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public static class UserBindingBean {
        private String mobile;
        private String email;

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }
    }
}
