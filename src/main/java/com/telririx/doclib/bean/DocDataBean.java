package com.telririx.doclib.bean;

/**
 * The JSON file of a document's content: its data (HTML, Base64 picture or sheets as JSON).
 */
public class DocDataBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
