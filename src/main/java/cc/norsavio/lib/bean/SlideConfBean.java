/*
 * Exposes a list of font strings; the getter returns the stored list itself, which may be null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class SlideConfBean {

    private List<String> fonts;

    public List<String> getFonts() {
        return fonts;
    }
}
