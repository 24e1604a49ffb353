/*
 * Callbacks for the note menu actions rename, history, move and share.
 */
package org.privevio.listener;

public interface OnNoteMoreListener {
    void onNoteRename();
    void onNoteHistory();
    void onNoteMove();
    void onNoteShare();

}
