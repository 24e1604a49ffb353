/*
 * Wraps the notes-list answer. Its data is a ChaptersDataBean holding that page's notes and
 * msgNum, so callers read getData().getChapters().
 */
package org.privevio.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of v1/chapter/me/lists: a page of notes and the unread message count.
 */
public class ChaptersBean extends DataBean<ChaptersBean.ChaptersDataBean> {

    public static class ChaptersDataBean implements Serializable {
        /**
         * Null if the answer has no chapters field.
         */
        private List<ChapterBean> chapters;
        private int msgNum;

        public List<ChapterBean> getChapters() {
            return chapters;
        }

        public void setChapters(List<ChapterBean> chapters) {
            this.chapters = chapters;
        }

        public int getMsgNum() {
            return msgNum;
        }

        public void setMsgNum(int msgNum) {
            this.msgNum = msgNum;
        }
    }
}
