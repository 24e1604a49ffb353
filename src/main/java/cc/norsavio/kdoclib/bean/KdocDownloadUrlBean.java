/*
 * Answer of getDownloadUrl: a stateCode and, nested in data, the address to fetch the file from;
 * msg has no getter.
 */
package cc.norsavio.kdoclib.bean;

public class KdocDownloadUrlBean {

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

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
