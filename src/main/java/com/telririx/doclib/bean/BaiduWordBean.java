package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * One recognised line of an OCR answer.
 */
public class BaiduWordBean implements Serializable {
    private String words;

    public String getWords() {
        return words;
    }
}
