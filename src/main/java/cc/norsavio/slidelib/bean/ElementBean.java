/*
 * Carries only an element type string, read-only; nothing here assigns it.
 */
package cc.norsavio.slidelib.bean;

public class ElementBean {

    private String type;

    public String getType() {
        return type;
    }
}
