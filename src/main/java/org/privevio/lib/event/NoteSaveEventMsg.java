package org.privevio.lib.event;


/**
 * Asks for a note to be saved to the server.
 */
public class NoteSaveEventMsg {
    private int type;
    private long noteId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }
}
