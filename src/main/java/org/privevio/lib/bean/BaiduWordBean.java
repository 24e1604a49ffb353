package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * One line of text that the OCR service recognised.
 */
public class BaiduWordBean implements Serializable {
    private String words;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
