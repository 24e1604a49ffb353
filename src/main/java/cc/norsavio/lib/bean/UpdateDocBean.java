/*
 * Wraps a state code with a DataBean of three strings, k, mkey and name, and an int ver, all
 * read-only; msg has no getter.
 */
package cc.norsavio.lib.bean;

public class UpdateDocBean {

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
        private String mkey;
        private String name;
        /**
         * ver is a primitive int, so a value that was never filled reads as 0.
         */
        private int ver;

        public String getK() {
            return k;
        }

        public String getMkey() {
            return mkey;
        }

        public String getName() {
            return name;
        }

        public int getVer() {
            return ver;
        }
    }
}
