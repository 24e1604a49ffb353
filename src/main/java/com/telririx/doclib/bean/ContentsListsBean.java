/*
 * Pairs a stateCode with the list of folders; a reader calls getData() and then each
 * ContentsBean's getId() and getName(), which have getters only.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * The folders (contents) of the user's notes on the notes backend.
 */
public class ContentsListsBean {
    private int stateCode;
    private String msg;
    private List<ContentsBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<ContentsBean> getData() {
        return data;
    }

    /**
     * One folder, identified by its long id.
     */
    public static class ContentsBean {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
