/*
 * The answer nests three levels: getData() gives the order and the payment, getOrder().getNo()
 * gives the order number, and getPay() gives the payment fields. Unlike most status answers here,
 * msg has a getter too.
 */
package com.telririx.doclib.bean;

/**
 * Answer of order create: the order number, and the payment to make: an H5 url, or the fields of
 * a WeChat app payment.
 */
public class OrderCreateBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderBean order;
        private PayBean pay;

        public OrderBean getOrder() {
            return order;
        }

        public PayBean getPay() {
            return pay;
        }
    }

    /**
     * The order carries only its number, kept as a String.
     */
    public static class OrderBean {
        private String no;

        public String getNo() {
            return no;
        }
    }

    public static class PayBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String packageValue;
        private String noncestr;
        /**
         * This timestamp is a String, unlike the long timestamps of the other beans here, so it is
         * passed on as text.
         */
        private String timestamp;
        private String sign;
        private String url;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getUrl() {
            return url;
        }
    }
}
