/*
 * Carries only a state code and a message, both read-only, with no data payload.
 */
package cc.norsavio.lib.bean;

public class UserRewardBean {

    private String msg;
    private int stateCode;

    public String getMsg() {
        return msg;
    }

    public int getStateCode() {
        return stateCode;
    }
}
