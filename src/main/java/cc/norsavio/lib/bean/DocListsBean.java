/*
 * Holds a list of DocBean entries and a state code. setData stores the given list reference rather
 * than a copy.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class DocListsBean {

    private List<DocBean> data;
    private String msg;
    private int stateCode;

    public List<DocBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setData(List<DocBean> data) {
        this.data = data;
    }
}
