package com.telririx.doclib.web.doc.data;

/**
 * A picture the user tapped in the editor: its id in the page and its source.
 */
public class ImgEditData {
    private String id;
    private String src;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }
}
