/*
 * Callbacks for editor menu actions: delete, view, exports, history, info and tags.
 */
package org.privevio.listener;

public interface EditorMoreListener {
    void onDel();
    void onSee(int see);
    void onExportPdf();
    void onMoreFile();
    void onExportWord();
    void onExportImage();
    void onHistory();
    void onInfo();
    void onTag();
}
