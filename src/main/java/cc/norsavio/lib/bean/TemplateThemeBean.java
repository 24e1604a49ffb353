/*
 * Read-only holder of a single name string; no setter exists.
 */
package cc.norsavio.lib.bean;

public class TemplateThemeBean {

    private String name;

    public String getName() {
        return name;
    }
}
