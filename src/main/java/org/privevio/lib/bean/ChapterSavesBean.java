/*
 * Response envelope with a stateCode, a message and a data object holding three lists of
 * ChapterBean, accessed only through getters and setters.
 */
package org.privevio.lib.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterSavesBean implements Serializable {

    /**
     * Gson writes this field under the name stateCode, so when this bean reaches
     * BaseFragment.onSuccess as a response body, isExpiredToken reads it, and a value of 80003
     * posts the expiry event.
     */
    private int stateCode;
    private String msg;
    private NoteDataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public NoteDataBean getData() {
        return data;
    }

    public void setData(NoteDataBean data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ChapterSavesBean; each of
     * the three lists is null if it was never set.
     */
    public class NoteDataBean implements Serializable{
        private List<ChapterBean> saveNotes;
        private List<ChapterBean> notNotes;
        private List<ChapterBean> savedNotes;

        public List<ChapterBean> getSavedNotes() {
            return savedNotes;
        }

        public void setSavedNotes(List<ChapterBean> savedNotes) {
            this.savedNotes = savedNotes;
        }

        public List<ChapterBean> getSaveNotes() {
            return saveNotes;
        }

        public void setSaveNotes(List<ChapterBean> saveNotes) {
            this.saveNotes = saveNotes;
        }

        public List<ChapterBean> getNotNotes() {
            return notNotes;
        }

        public void setNotNotes(List<ChapterBean> notNotes) {
            this.notNotes = notNotes;
        }
    }
}
