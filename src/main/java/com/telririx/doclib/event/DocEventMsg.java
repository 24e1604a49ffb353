/*
 * A plain mutable holder: the poster fills it with setters and a subscriber reads it back. Nothing
 * is checked, so unset fields stay 0, false or null.
 */
package com.telririx.doclib.event;

import com.telririx.doclib.web.xlsx.data.DocData;

/**
 * A document change posted on the EventBus: 8001 save the content, 8002 updated, 8003 deleted,
 * 8004 moved, 8005 recovered (see BaseHomeActivity).
 */
public class DocEventMsg {
    /**
     * Compared against the codes listed above; 0 when never set, which matches none of them.
     */
    private int type;
    private long docId;
    private boolean save;
    private DocData docData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public DocData getDocData() {
        return docData;
    }

    public void setDocData(DocData docData) {
        this.docData = docData;
    }
}
