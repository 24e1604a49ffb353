package com.telririx.doclib.bean;

/**
 * A spreadsheet template: the addresses of its data file and of its template file.
 */
public class TemplateDetailsBean {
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
        private String fileUrl;
        private String tempFileUrl;

        public String getFileUrl() {
            return fileUrl;
        }

        public String getTempFileUrl() {
            return tempFileUrl;
        }
    }
}
