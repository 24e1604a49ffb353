package com.telririx.doclib.bean;

import java.util.List;

/**
 * Whether the web customer service is staffed: data.code 200 (or message "success") and a first
 * staff member with status 1.
 */
public class QiyuCustomerOnlineBean {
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
        private int code;
        private String message;
        private List<StaffBean> list;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<StaffBean> getList() {
            return list;
        }
    }

    public static class StaffBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
