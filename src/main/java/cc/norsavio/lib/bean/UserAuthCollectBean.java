/*
 * Pairs a state code and readable message with a UserCollectBean, which declares no members of its
 * own.
 */
package cc.norsavio.lib.bean;

public class UserAuthCollectBean {

    private UserCollectBean data;
    private String msg;
    private int stateCode;

    public UserCollectBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }
}
