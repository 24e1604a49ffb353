/*
 * Mutable carrier pairing a ContentsBean with an int type code; the fields stay null and 0 until
 * the setters run.
 */
package org.privevio.lib.event;

import org.privevio.lib.bean.ContentsBean;

public class FileEventMsg {
    private ContentsBean contentsBean;
    /**
     * 0 is not among the EventType codes, so an unset type can be detected.
     */
    private int type;

    public ContentsBean getContentsBean() {
        return contentsBean;
    }

    public void setContentsBean(ContentsBean contentsBean) {
        this.contentsBean = contentsBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
