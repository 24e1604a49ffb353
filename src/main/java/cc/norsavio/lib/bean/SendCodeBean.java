/*
 * Pairs a state code and message, both readable, with a nested DataBean exposing one string code;
 * no field has a setter, so values arrive only through reflection.
 */
package cc.norsavio.lib.bean;

public class SendCodeBean {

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

        private String code;

        public String getCode() {
            return code;
        }
    }
}
