/*
 * Declares the commands a caller can issue to the editor, one method per action: formatting
 * toggles such as bold, italic and strike, list and indent changes, image and link insertion,
 * content queries, undo and redo, and destroyMark. Every method returns void, so query methods
 * like getHTML, getJSON and getWordsNumber hand nothing back through their own return value; an
 * implementation has to deliver such results by another path. The interface holds no state and
 * fixes no call order.
 */
package cc.norsavio.marklib.callback;

import java.util.Map;

/**
 * 负责Mark和Mark对话的标准接口
 *
 */
public interface MarkJsListener {
    void loadScript(String title);

    void loadJs(String title, String value);

    void blur();

    void setTaskList();

    void focus();

    void onBlockQuote();

    void addImageBase64(String name, String value);

    void setHeight(int height);

    void setContenteditable(int value);

    void setFontColor(String color);

    void setFontSize(float size);

    void setHeadSize(int size);

    void hidePlaceholder();

    void getMarkTitle(int level);

    void getHTML();

    void getJSON();

    void setCode();

    void setBold();

    void setBackgroundColor(String color);

    void setMarkdown(String type, int color);

    void exec(String darkMode, String args);

    void onOrderedList();

    void onOutdent();

    void onBulletList();

    void onIndent();

    void setUnderline();

    void setStrike();

    void setItalic();

    void redo();

    void getTEXT();

    void getMarkdown();

    void onLineInsert();

    void replaceImage(String text, String html);

    void insertImage(String text, String html);

    void onCodeBlock();

    void undo();

    void getWordsNumber();

    void setJustify(String value);

    void insertText(String words);

    void insertTable(int progress, int index);

    void onLinkInserted(String url, String text);

    void createMark(String url, String name, int size);

    void getIMGS();

    void getImageBase64s();

    void getRangeTEXT(int height);

    void showPlaceholder();

    void setWysiwygMarkdown();

    void onSave(String callback, Map<String, String> styles, String imgSource, String imgName);

    void deleteImage(String jsCode);

    void setPlaceholder(String text);

    void insertMarkdown(String color);

    void uploadImageProgress(String status, int time);

    void destroyMark();

    void setHTML(String type, int style);
}
