package com.telririx.doclib.bean;

/**
 * Answer of the usage record a document action reports.
 */
public class DocRecordBean {
    private int stateCode;
    private String msg;
}
