/*
 * Write-only holder of a command string, an id and a string value; the class offers setters but no
 * getters.
 */
package cc.norsavio.slidelib.bean;

public class JsCommandBean {

    private String command;
    private String id;
    private String value;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
