package com.telririx.doclib.event;

/**
 * A folder change (type 9001: the folder was updated).
 */
public class FolderEventMsg {
    private int type;
    private long folderId;

    public int getType() {
        return type;
    }

    public long getFolderId() {
        return folderId;
    }
}
