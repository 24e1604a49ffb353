/*
 * Holds a state code and a nested data object with one read-only string field, k.
 */
package cc.norsavio.lib.bean;

public class DeleteDocBean {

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

        private String k;

        public String getK() {
            return k;
        }
    }
}
