/*
 * A status answer whose data is the list of VipBean plans, read through getData().
 */
package com.telririx.doclib.bean;

import java.util.List;

public class VipListsBean {
    private int stateCode;
    private String msg;
    private List<VipBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<VipBean> getData() {
        return data;
    }
}
