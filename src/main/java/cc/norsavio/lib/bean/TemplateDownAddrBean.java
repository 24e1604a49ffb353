/*
 * Wraps a state code with a DataBean holding a downAddr string and an ApplyBean, which carries a
 * boolean apply flag and a VipBean with an int num and a long vaildTime. Every level is read-only,
 * and msg has no getter.
 */
package cc.norsavio.lib.bean;

public class TemplateDownAddrBean {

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

        private ApplyBean apply;
        private String downAddr;

        public ApplyBean getApply() {
            return apply;
        }

        public String getDownAddr() {
            return downAddr;
        }

        public static class ApplyBean {

            private boolean apply;
            private VipBean vip;

            public boolean isApply() {
                return apply;
            }

            public VipBean getVip() {
                return vip;
            }

            /**
             * Same fields as the VipBean nested in UserApplyDataBean, but a separate type, so the
             * two are not interchangeable.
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
}
