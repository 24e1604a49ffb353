/*
 * Mutable carrier for an OCR scan result: the scan record's id, the recognised HTML, a type code
 * and a note id.
 */
package org.privevio.lib.event;

public class OcrScanEventMsg {
    private long ocrScanId=0;//对应主键ID
    private String html;//图文放别内容
    private int type;   //事件类型
    /**
     * Both ids start at an explicit 0, and the getters return 0 when no setter has run.
     */
    private long noteId = 0;

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOcrScanId() {
        return ocrScanId;
    }

    public void setOcrScanId(long ocrScanId) {
        this.ocrScanId = ocrScanId;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
