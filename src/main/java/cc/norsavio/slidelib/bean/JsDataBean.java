/*
 * Write-only pair of an untyped data object and a target string, set through setters only.
 */
package cc.norsavio.slidelib.bean;

public class JsDataBean {

    private Object data;
    private String target;

    public void setData(Object data) {
        this.data = data;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
