/*
 * Answer of getToken: stateCode plus the token set in data, parsed as AccessTokenBean.
 */
package cc.norsavio.kdoclib.bean;

public class KdocTokenBean {

    private AccessTokenBean data;
    private String msg;
    private int stateCode;

    public AccessTokenBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
