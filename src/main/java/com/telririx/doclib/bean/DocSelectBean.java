package com.telririx.doclib.bean;

import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;

/**
 * A row of the document picker: a document (type 1) or a folder (type 2).
 */
public class DocSelectBean {
    private int type;
    private Docs doc;
    private Folder folder;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Docs getDoc() {
        return doc;
    }

    public void setDoc(Docs doc) {
        this.doc = doc;
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }
}
