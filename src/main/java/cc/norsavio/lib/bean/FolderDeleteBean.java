/*
 * Holds a message and a state code; only the state code has a getter.
 */
package cc.norsavio.lib.bean;

public class FolderDeleteBean {

    private String msg;
    private int stateCode;

    public int getStateCode() {
        return stateCode;
    }
}
