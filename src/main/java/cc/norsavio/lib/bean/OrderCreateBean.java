/*
 * Holds a state code and a nested order record with a long id, an int keyId, a string number, an
 * int status and an int type. Only status has a setter, so it is the one value callers can change
 * after the record is built.
 */
package cc.norsavio.lib.bean;

public class OrderCreateBean {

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
        private int keyId;
        private String no;
        private int status;
        private int type;

        public long getId() {
            return id;
        }

        public int getKeyId() {
            return keyId;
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

        /**
         * Overwrites the status with the given value; nothing here limits its range.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
