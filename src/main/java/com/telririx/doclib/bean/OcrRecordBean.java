/*
 * A status answer, of whose two fields only stateCode can be read.
 */
package com.telririx.doclib.bean;

public class OcrRecordBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }
}
