/*
 * Mutable holder bundling a saved Note, the NoteEventMsg describing that save, and an int type
 * code; no setter checks its value, so any field may stay null or 0.
 */
package org.privevio.lib.event;

import org.privevio.lib.dao.Note;

/**
 * 文件上传笔记消息
 */

public class FileNoteEnventMsg {
    private int type;   //类型 保存之后补丁笔记传值
    private Note note;    //保存的笔记本
    private NoteEventMsg noteEvent; //保存的笔记事件类型

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NoteEventMsg getNoteEvent() {
        return noteEvent;
    }

    public void setNoteEvent(NoteEventMsg noteEvent) {
        this.noteEvent = noteEvent;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
