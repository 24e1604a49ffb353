/*
 * Wraps a list of notes in a status answer: getData().getChapters() gives the ChapterBean rows,
 * and getStateCode() the status of the reply.
 */
package com.telririx.doclib.bean;

import java.util.List;

public class ChaptersBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ChapterBean> chapters;

        public List<ChapterBean> getChapters() {
            return chapters;
        }
    }
}
