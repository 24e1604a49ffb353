/*
 * Wraps a list of CategoryBean entries and a state code. The list is returned as stored, so it may
 * be null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CategoryListsBean {

    private List<CategoryBean> data;
    private String msg;
    private int stateCode;

    public List<CategoryBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
