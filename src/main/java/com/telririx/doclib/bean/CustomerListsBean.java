/*
 * A status answer whose data holds one string, read through getData().getNorsavio_customer().
 */
package com.telririx.doclib.bean;

/**
 * The customer-service QQ number of the app (norsavio_customer).
 */
public class CustomerListsBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * It has one field and no setter, so its value comes from whatever builds the object.
     */
    public static class DataBean {
        private String norsavio_customer;

        public String getNorsavio_customer() {
            return norsavio_customer;
        }
    }
}
