/*
 * Holds one read-only string value, v1, null until filled.
 */
package cc.norsavio.lib.bean;

public class MarkJsCodeBean {

    private String v1;

    public String getV1() {
        return v1;
    }
}
