/*
 * Wraps a state code with a DataBean that combines an apply flag, an int expireDay and three
 * nested holders: an OrderBean with a long id, a PayBean with a float total and a VipBean with num
 * and vaildTime. Every level is read-only, and msg has no getter.
 */
package cc.norsavio.lib.bean;

public class UserApplyDataBean {

    private DataBean data;
    private String msg;
    private int stateCode;

    public DataBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public static class DataBean {

        private boolean apply;
        private int expireDay;
        private OrderBean order;
        private PayBean pay;
        private VipBean vip;

        public boolean isApply() {
            return apply;
        }

        public int getExpireDay() {
            return expireDay;
        }

        public OrderBean getOrder() {
            return order;
        }

        public PayBean getPay() {
            return pay;
        }

        public VipBean getVip() {
            return vip;
        }

        public static class OrderBean {

            private long id;

            public long getId() {
                return id;
            }
        }

        public static class PayBean {

            /**
             * total is a float, so a value like 0.1 is kept only approximately.
             */
            private float total;

            public float getTotal() {
                return total;
            }
        }

        /**
         * Separate from the VipBean in TemplateDownAddrBean despite the same fields and getters.
         */
        public static class VipBean {

            private int num;
            private long vaildTime;

            public int getNum() {
                return num;
            }

            public long getVaildTime() {
                return vaildTime;
            }
        }
    }
}
