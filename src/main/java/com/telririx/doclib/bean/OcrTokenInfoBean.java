/*
 * Wraps an OcrTokenBean in a status answer; getData() hands over the token with its recognition
 * addresses.
 */
package com.telririx.doclib.bean;

public class OcrTokenInfoBean {
    private int stateCode;
    private String msg;
    private OcrTokenBean data;

    public int getStateCode() {
        return stateCode;
    }

    public OcrTokenBean getData() {
        return data;
    }
}
