/*
 * Holds a state code and a nested data object whose only value is a long id. getData is null when
 * no data was set.
 */
package cc.norsavio.lib.bean;

public class CreateDocBean {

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

        public long getId() {
            return id;
        }
    }
}
