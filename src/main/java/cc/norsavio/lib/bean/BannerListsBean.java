/*
 * Wraps a list of BannerBean groups with a state code. getData returns the stored list itself, so
 * it may be null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class BannerListsBean {

    private List<BannerBean> data;
    private String msg;
    private int stateCode;

    public List<BannerBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
