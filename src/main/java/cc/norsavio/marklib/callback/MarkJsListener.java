package cc.norsavio.marklib.callback;

import java.util.Map;

/**
 * 负责Mark和Mark对话的标准接口
 *
 */
public interface MarkJsListener {
    void onParagraphChanged(String title);

    void onTypefaceChanged(String title, String value);

    void onAiClicked();

    void onMoreClicked();

    void onNavClicked();

    void onBlockQuote();

    void onSetAttribute(String name, String value);

    void setHeight(int height);

    void setContenteditable(int value);

    void setFontColor(String color);

    void setFontSize(float size);

    void setHeadSize(int size);

    void onRedo();

    void onHeadingLevel(int level);

    /**
     * These get requests return void, so whatever they fetch cannot come back through the return
     * value.
     */
    void getHTML();

    void getJSON();

    void onFocus();

    void onBlur();

    void setBackgroundColor(String color);

    void onColorChanged(String type, int color);

    /**
     * darkMode is passed as a String rather than a boolean.
     */
    void onMarkLoaded(String darkMode, String args);

    void onOrderedList();

    void onOutdent();

    void onBulletList();

    void onIndent();

    void onAlbumClicked();

    void onCameraClicked();

    void onDraw();

    void onMoreClicked2();

    void getTEXT();

    void getMarkdown();

    void onLineInsert();

    void onTextChanged(String text, String html);

    void onSelectionChanged(String text, String html);

    void onCodeBlock();

    void onSoftKeyboard();

    void getWordsNumber();

    void setJustify(String value);

    void onWordsNumber(String words);

    /**
     * progress is a plain int, and nothing in this interface limits its range.
     */
    void onImageUploadProgress(int progress, int index);

    void onLinkInserted(String url, String text);

    void onImageInserted(String url, String name, int size);

    void getIMGS();

    void getImageBase64s();

    void onHeightChanged(int height);

    void onSaveRequested();

    void onContentReady();

    void onSave(String callback, Map<String, String> styles, String imgSource, String imgName);

    void onLoadJs(String jsCode);

    void setPlaceholder(String text);

    void onBackgroundColor(String color);

    void onStatusChanged(String status, int time);

    void onStyleReset();

    void onStyleApplied(String type, int style);
}
