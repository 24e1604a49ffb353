/*
 * Maps one OCR answer as an error code and message held next to the list of word results.
 */
package org.privevio.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the OCR service.
 */
public class OcrBaiduWordsBean implements Serializable {
    /**
     * The snake_case field names carry through to the getter and setter names, such as
     * getError_code; error_code is 0 and the other two fields are null when never set.
     */
    private int error_code;
    private String error_msg;
    private List<BaiduWordBean> words_result;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public List<BaiduWordBean> getWords_result() {
        return words_result;
    }

    public void setWords_result(List<BaiduWordBean> words_result) {
        this.words_result = words_result;
    }
}
