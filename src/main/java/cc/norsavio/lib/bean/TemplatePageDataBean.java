/*
 * Mutable holder of a single elements string, read and written through its getter and setter.
 */
package cc.norsavio.lib.bean;

public class TemplatePageDataBean {

    private String elements;

    public String getElements() {
        return elements;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }
}
