/*
 * Write-only id, type and value strings, set through setters with no getters in this class.
 */
package cc.norsavio.slidelib.bean;

public class JsCreateElementBean {

    private String id;
    private String type;
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
