package com.telririx.doclib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The OCR service's answer: the recognised lines, or an error code (above 0) and message. It is
 * handed from the scanner to the result screen as an intent extra.
 */
public class OcrBaiduWordsBean implements Serializable {
    private int error_code;
    private String error_msg;
    private List<BaiduWordBean> words_result;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<BaiduWordBean> getWords_result() {
        return words_result;
    }
}
