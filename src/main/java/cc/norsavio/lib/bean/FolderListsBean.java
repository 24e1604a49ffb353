/*
 * Holds a list of FolderBean entries and a state code. getData returns the stored list directly.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class FolderListsBean {

    private List<FolderBean> data;
    private String msg;
    private int stateCode;

    public List<FolderBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
