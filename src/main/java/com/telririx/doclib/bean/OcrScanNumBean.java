package com.telririx.doclib.bean;

/**
 * How many OCR scans the user has made on the server (ocr_num).
 */
public class OcrScanNumBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int ocr_num;

        public int getOcr_num() {
            return ocr_num;
        }
    }
}
