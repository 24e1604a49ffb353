/*
 * Mutable message carrying label data for a chapter: the chapter id, the label ids held as one
 * String, the related Note and NoteEventMsg, and an int type code.
 */
package org.privevio.lib.event;

import org.privevio.lib.dao.Note;

public class LabelEventMsg {
    private int type;
    private long chapterId;
    /**
     * Several ids share one String, and nothing in this class parses or checks its separator
     * format.
     */
    private String labelIds;
    private NoteEventMsg noteEvent; //保存的笔记事件类型
    private Note note;

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public NoteEventMsg getNoteEvent() {
        return noteEvent;
    }

    public void setNoteEvent(NoteEventMsg noteEvent) {
        this.noteEvent = noteEvent;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(String labelIds) {
        this.labelIds = labelIds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
