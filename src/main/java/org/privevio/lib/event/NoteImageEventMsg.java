/*
 * A plain holder with no logic. type tells which step the message reports, noteId the note the
 * image belongs to, imgPath the local file, and key its storage key.
 */
package org.privevio.lib.event;


/**
 * An image of a note to upload or that was uploaded.
 */
public class NoteImageEventMsg {
    private int type;
    private long noteId;
    private String imgPath;
    private String key;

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

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
