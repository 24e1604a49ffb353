/*
 * Maps the order-creation answer: the DataBean payload is OrderDataBean, which nests an OrderBean
 * carrying the order number and a PayBean carrying a pay URL.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * Answer of v1/order/auth/{payWay}/create.
 */
public class OrderCreateBean extends DataBean<OrderCreateBean.OrderDataBean> {

    /**
     * Either part stays null if it is never set, so check getOrder and getPay before reading no or
     * url.
     */
    public static class OrderDataBean implements Serializable {
        private OrderBean order;
        private PayBean pay;

        public OrderBean getOrder() {
            return order;
        }

        public void setOrder(OrderBean order) {
            this.order = order;
        }

        public PayBean getPay() {
            return pay;
        }

        public void setPay(PayBean pay) {
            this.pay = pay;
        }
    }

    public static class OrderBean implements Serializable {
        /**
         * The order number is kept as a string.
         */
        private String no;

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }
    }

    public static class PayBean implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
