package com.telririx.doclib.web.xlsx.data;

/**
 * The style of the selected cell as the page reports it, and whether undo and redo are possible.
 */
public class StylesData {
    private String backgroundColor;
    private boolean undo;
    private boolean redo;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUndo() {
        return undo;
    }

    public boolean isRedo() {
        return redo;
    }
}
