/*
 * Pairs a state code and readable message with a UserBean in data, all exposed only through
 * getters.
 */
package cc.norsavio.lib.bean;

public class UserLoginBean {

    private UserBean data;
    private String msg;
    private int stateCode;

    public UserBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }
}
