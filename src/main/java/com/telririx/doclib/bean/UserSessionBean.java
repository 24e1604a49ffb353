/*
 * A status answer that carries the full UserBean in data, read through getData().
 */
package com.telririx.doclib.bean;

public class UserSessionBean {
    private int stateCode;
    private String msg;
    private UserBean data;

    public int getStateCode() {
        return stateCode;
    }

    public UserBean getData() {
        return data;
    }
}
