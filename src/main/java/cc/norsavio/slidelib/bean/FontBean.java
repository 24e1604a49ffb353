/*
 * Pairs a font family name with a url; the url can be set but has no getter in this class.
 */
package cc.norsavio.slidelib.bean;

public class FontBean {

    private String family;
    private String url;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
