/*
 * Holds a state code, a readable message and a nested pay record reached as getData().getPay().
 * The pay record carries seven read-only strings, with timestamp kept as text rather than a
 * number. Both data and pay may be null, so a caller must check each level before reading a field
 * such as prepayid or sign.
 */
package cc.norsavio.lib.bean;

public class PayInfoBean {

    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public static class DataBean {

        private PayBean pay;

        public PayBean getPay() {
            return pay;
        }

        public static class PayBean {

            private String h5_url;
            private String noncestr;
            private String packageValue;
            private String partnerid;
            private String prepayid;
            private String sign;
            private String timestamp;

            public String getH5_url() {
                return h5_url;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getPackageValue() {
                return packageValue;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getSign() {
                return sign;
            }

            public String getTimestamp() {
                return timestamp;
            }
        }
    }
}
