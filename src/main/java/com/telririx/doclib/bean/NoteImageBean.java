package com.telririx.doclib.bean;

/**
 * A picture of an imported note: its key, its file in the notes app, and the copy made for the
 * document.
 */
public class NoteImageBean {
    private String key;
    private String jqImgPath;
    private String imgPath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJqImgPath() {
        return jqImgPath;
    }

    public void setJqImgPath(String jqImgPath) {
        this.jqImgPath = jqImgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
