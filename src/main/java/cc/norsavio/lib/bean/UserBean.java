/*
 * Holds a user's record: ids, nickname, token, status, type, expireTime, a UserBindingBean, an
 * InfoBean and a list of UserVipBean. Most fields are read-only; binding, the quit flag, the vip
 * list and the info's tokenNum can be replaced in place.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class UserBean {

    private UserBindingBean binding;
    private long expireTime;
    private long id;
    private InfoBean info;
    private String nickname;
    /**
     * Read through isQuit() and written through setQuit(); it is the only boolean in the type.
     */
    private boolean isQuit;
    private int status;
    private String token;
    private int type;
    private String unionid;
    private List<UserVipBean> vips;

    public UserBindingBean getBinding() {
        return binding;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getId() {
        return id;
    }

    public InfoBean getInfo() {
        return info;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getUnionid() {
        return unionid;
    }

    public List<UserVipBean> getVips() {
        return vips;
    }

    public void setBinding(UserBindingBean binding) {
        this.binding = binding;
    }

    public void setQuit(boolean quit) {
        this.isQuit = quit;
    }

    /**
     * Stores the given list reference, so later changes to that list show through getVips.
     */
    public void setVips(List<UserVipBean> vips) {
        this.vips = vips;
    }

    public static class InfoBean {

        private String imgUrl;
        private long tokenNum;

        public String getImgUrl() {
            return imgUrl;
        }

        public long getTokenNum() {
            return tokenNum;
        }

        /**
         * tokenNum is the only InfoBean field with a setter; imgUrl keeps whatever it was first
         * filled with.
         */
        public void setTokenNum(long tokenNum) {
            this.tokenNum = tokenNum;
        }
    }
}
