package com.telririx.doclib.bean;

/**
 * Answer of an order query: status 1 is paid; for a VIP order (type 1) userVip is the user's new
 * VIP state.
 */
public class OrderStatusBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int type;
        private UserBean.UserVipBean userVip;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public UserBean.UserVipBean getUserVip() {
            return userVip;
        }
    }
}
