/*
 * Mutable description of a note change: the note, contents entry and sync record it touches, its
 * HTML body, an optional chapter and history note, and whether it is a recovery. FileNoteEnventMsg
 * and LabelEventMsg embed it as their noteEvent field.
 */
package org.privevio.lib.event;

import org.privevio.lib.bean.ChapterBean;

public class NoteEventMsg {
    private int type;
    private long noteId;
    private String html;
    private long contentsId;
    private long syncId;
    private int saveType;
    private ChapterBean chapterBean;
    /**
     * The long id fields default to 0 until set, and a primitive cannot hold null, so an id that
     * was never given reads as 0.
     */
    private long historyNoteId;
    /**
     * The boolean property uses the bean-style accessor pair isRecovery() and setRecovery(), and
     * it starts false until setRecovery is called.
     */
    private boolean isRecovery = false;

    public ChapterBean getChapterBean() {
        return chapterBean;
    }

    public void setChapterBean(ChapterBean chapterBean) {
        this.chapterBean = chapterBean;
    }

    public long getHistoryNoteId() {
        return historyNoteId;
    }

    public void setHistoryNoteId(long historyNoteId) {
        this.historyNoteId = historyNoteId;
    }

    public boolean isRecovery() {
        return isRecovery;
    }

    public void setRecovery(boolean recovery) {
        isRecovery = recovery;
    }

    public long getContentsId() {
        return contentsId;
    }

    public void setContentsId(long contentsId) {
        this.contentsId = contentsId;
    }

    public long getSyncId() {
        return syncId;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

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

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
