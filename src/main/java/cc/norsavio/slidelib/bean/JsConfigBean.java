/*
 * Write-only pair of a string key and a string value; only setters exist here.
 */
package cc.norsavio.slidelib.bean;

public class JsConfigBean {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
