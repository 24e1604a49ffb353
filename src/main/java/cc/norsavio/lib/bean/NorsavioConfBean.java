/*
 * Groups the mark, sheet and slide sections under one bean, plus an int versionMob, with getters
 * and setters that pass values through unchanged.
 */
package cc.norsavio.lib.bean;

public class NorsavioConfBean {

    private MarkConfBean mark;
    private SheetConfBean sheet;
    private SlideConfBean slide;
    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from an explicit
     * zero.
     */
    private int versionMob;

    public MarkConfBean getMark() {
        return mark;
    }

    public SheetConfBean getSheet() {
        return sheet;
    }

    public SlideConfBean getSlide() {
        return slide;
    }

    public int getVersionMob() {
        return versionMob;
    }

    public void setMark(MarkConfBean mark) {
        this.mark = mark;
    }

    public void setSheet(SheetConfBean sheet) {
        this.sheet = sheet;
    }

    public void setSlide(SlideConfBean slide) {
        this.slide = slide;
    }

    public void setVersionMob(int versionMob) {
        this.versionMob = versionMob;
    }
}
