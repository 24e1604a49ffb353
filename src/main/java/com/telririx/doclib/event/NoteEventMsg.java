package com.telririx.doclib.event;

/**
 * A notes event (type 10001: import the notes of the user's notes account).
 */
public class NoteEventMsg {
    private int type;

    public int getType() {
        return type;
    }
}
