/*
 * Read-only action and type strings; nothing in this class assigns them.
 */
package cc.norsavio.slidelib.bean;

public class HandleModeBean {

    private String action;
    private String type;

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }
}
