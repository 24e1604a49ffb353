/*
 * Answer of getFileLink: a stateCode and, nested in data, the file's link_url; msg is parsed but
 * cannot be read.
 */
package cc.norsavio.kdoclib.bean;

public class KdocFileLinkBean {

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

        private String link_url;

        public String getLink_url() {
            return link_url;
        }
    }
}
