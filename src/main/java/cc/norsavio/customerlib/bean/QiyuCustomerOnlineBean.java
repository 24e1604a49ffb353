/*
 * The reply type of CustomerAskService.getCustomerOnline: a state code, a message and a nested
 * DataBean carrying its own code, message and list of QiyuCustomerBean. Only getters exist; msg
 * has none, and unset fields read as null.
 */
package cc.norsavio.customerlib.bean;

import java.util.List;

public class QiyuCustomerOnlineBean {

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

        private int code;
        private List<QiyuCustomerBean> list;
        private String message;

        public int getCode() {
            return code;
        }

        public List<QiyuCustomerBean> getList() {
            return list;
        }

        public String getMessage() {
            return message;
        }
    }
}
