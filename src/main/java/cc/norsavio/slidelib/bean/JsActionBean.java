/*
 * Write-only holder of an action name, a type string and an untyped value; nothing in this class
 * reads the fields back.
 */
package cc.norsavio.slidelib.bean;

public class JsActionBean {

    private String action;
    private String type;
    private Object value;

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
