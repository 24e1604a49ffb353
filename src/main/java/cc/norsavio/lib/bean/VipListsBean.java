/*
 * Pairs a state code with a list of VipBean, returned as stored; msg has no getter.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class VipListsBean {

    private List<VipBean> data;
    private String msg;
    private int stateCode;

    public List<VipBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
