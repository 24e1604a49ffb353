/*
 * Answer of createFile, shaped like the commit answer: a stateCode, and in data the new file's
 * open_fileid.
 */
package cc.norsavio.kdoclib.bean;

public class KdocCreateFileBean {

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

        private String open_fileid;

        public String getOpen_fileid() {
            return open_fileid;
        }
    }
}
