/*
 * Editing operations the app can run on the rich editor: undo and redo, inline and block
 * formatting, alignment, indentation, font and placeholder settings, image and text insertion,
 * setting or reading HTML, and upload progress display. It mirrors most of EditFooterListener,
 * adding setPlaceholder and setBaseFontSize and giving insertImage an id parameter.
 */
package org.privevio.web.listener;

public interface RichEditorListener {

    void undo();

    void redo();

    void setBold();

    void setItalic();

    void setStrikeThrough();

    void setUnderline();

    void setTextColor(String text);

    void setBackgroundColor();

    void setImage(String filePath, String id, String alt);

    void setNoteUpload(String noteId);

    void setUnorderedList();

    void setOrderedList();

    void setTodo();

    void setJustifyLeft();

    void setJustifyCenter();

    void setJustifyRight();

    void setIndent();

    void setOutdent();

    void removeEdit();

    void setFontSize(int subTitle);

    void setPlaceholder(String placeholder);

    void setBaseFontSize(int i);

    void insertImage(String filePath, String id, String alt, int width);

    void insertText(String text, int headerSize);

    void insertHTML(String html);

    void setHTML(String html);

    void getHtml(String saveHtml);

    void setUploadProgress(String clientId, double total, String progress);

    void setUploadFail(String clientId);

    void removeProgress();
}
