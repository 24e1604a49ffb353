/*
 * Commands from the editor footer: camera, draw and scan capture, content insertion, text
 * formatting, lists, alignment, indentation, undo and redo, photo selection, and upload progress
 * display. It shares most methods with RichEditorListener but adds the capture, photo selection
 * and keyboard hooks. Its insertImage takes no id, and it lacks the placeholder and base font size
 * setters.
 */
package org.privevio.web.listener;

public interface EditFooterListener {
    void onCamera();

    void onDraw();

    void onScan();

    void removeEdit();

    void insertImage(String filePath, String alt, int width);

    void insertText(String text, int headerSize);

    void setHTML(String html);

    void setBold();

    void setItalic();

    void setUnderline();

    void setStrikeThrough();

    void redo();

    void undo();

    void setJustifyCenter();

    void setJustifyLeft();

    void setJustifyRight();

    void setTextColor(String color);

    void setBackgroundColor();

    void setUnorderedList();

    void setOrderedList();

    void setTodo();

    void setIndent();

    void setOutdent();

    void selectPhoto(int requestCode, int selectLimit, String photoTag, boolean onlyCapture);

    void setNoteUpload(String noteId);

    void setUploadProgress(String clientId, double total, String progress);

    void setUploadFail(String clientId);

    void removeProgress();

    void setImage(String filePath, String clientId, String alt);

    void insertHTML(String html);

    void getHtml(String saveHtml);

    void setFontSize(int headerSize);

    void setKeyBoard(int selectPhoto);
}
