/*
 * Pairs one FolderBean with a state code; getData is null if unset.
 */
package cc.norsavio.lib.bean;

public class FolderCreateBean {

    private FolderBean data;
    private String msg;
    private int stateCode;

    public FolderBean getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
