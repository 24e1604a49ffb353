/*
 * Holds a state code and a nested data object with a string mkey and a long position. These match
 * two of DocBean's fields by name and type.
 */
package cc.norsavio.lib.bean;

public class DocDetailsBean {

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

        private String mkey;
        private long position;

        public String getMkey() {
            return mkey;
        }

        public long getPosition() {
            return position;
        }
    }
}
