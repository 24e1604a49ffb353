/*
 * Recursive tree node: each node holds a mark string and a list of child nodes of the same type,
 * either of which stays null until set.
 */
package cc.norsavio.slideextlib.bean;

import java.util.List;

public class GenerateDataBean {

    /**
     * Null unless setContents was called, so any walk over the tree must check it before
     * iterating.
     */
    private List<GenerateDataBean> contents;
    private String mark;

    public List<GenerateDataBean> getContents() {
        return contents;
    }

    public String getMark() {
        return mark;
    }

    public void setContents(List<GenerateDataBean> contents) {
        this.contents = contents;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
