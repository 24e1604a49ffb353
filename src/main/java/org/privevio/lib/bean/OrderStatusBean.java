/*
 * Maps the order status answer, whose payload StatusBean holds two int codes and a VIP record.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * Answer of v1/order/status.
 */
public class OrderStatusBean extends DataBean<OrderStatusBean.StatusBean> {

    public static class StatusBean implements Serializable {
        /**
         * status and type are raw int codes, 0 when never set.
         */
        private int status;
        private int type;
        /**
         * Reuses UserBean.UserVipBean, so the vipEndTime it carries has the same shape as the one
         * on the signed-in user.
         */
        private UserBean.UserVipBean userVip;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserBean.UserVipBean getUserVip() {
            return userVip;
        }

        public void setUserVip(UserBean.UserVipBean userVip) {
            this.userVip = userVip;
        }
    }
}
