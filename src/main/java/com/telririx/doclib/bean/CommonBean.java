/*
 * A bare status answer, of whose two fields only stateCode can be read.
 */
package com.telririx.doclib.bean;

public class CommonBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }
}
