/*
 * Pairs a ProjectConfBean as data with a state code, both read-only.
 */
package cc.norsavio.lib.bean;

public class ProjectInfoBean {

    private ProjectConfBean data;
    private String msg;
    private int stateCode;

    public ProjectConfBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
