/*
 * Write-only pair of a string key and an untyped value object, set through setters only.
 */
package cc.norsavio.slidelib.bean;

public class JsSettingBean {

    private String key;
    private Object value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
