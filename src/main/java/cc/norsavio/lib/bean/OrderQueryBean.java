/*
 * Holds a state code and a nested order record with a long id, a string number, int status and
 * type, and a list of UserVipBean entries. All values are read-only, and getVips returns the
 * stored list, which is null when unset.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class OrderQueryBean {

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

        private long id;
        private String no;
        private int status;
        private int type;
        private List<UserVipBean> vips;

        public long getId() {
            return id;
        }

        public String getNo() {
            return no;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public List<UserVipBean> getVips() {
            return vips;
        }
    }
}
