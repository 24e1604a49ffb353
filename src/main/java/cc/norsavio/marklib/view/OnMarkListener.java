/*
 * Declares the callback interface that the editor views report to; the implementer receives each
 * toolbar action and editor event and decides how to act on it. The top bar calls onBack, onRedo,
 * onUndo, onMoreClicked, onAiClicked and onHistoryClicked. The formatting panel calls onBold,
 * onItalic, onUnderline, onStrike, setBackgroundColor, setHeadSize, setFontColor and setFontSize.
 * Both views make these calls only when a listener is attached.
 */
package cc.norsavio.marklib.view;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 接口方法的声明
 *
 */
public interface OnMarkListener {
    void onDestroyMark();

    void onInsertTable(int start, int end);

    void onTextDataChanged(String link);

    void onBlockQuote();

    void onTitleDataChanged(String data);

    void onMarkReady();

    void onLoadScript(String json);

    void onHistoryClicked();

    void onAlbumClicked();

    void redo();

    void onAiClicked();

    void onRendererCrash(String width);

    void onDeleteImage(String message);

    void onUndoRequested();

    void onImagesDataChanged(JSONArray updates);

    void getRangeTEXT(int row);

    void onJsonDataChanged(JSONObject payload);

    void onHtmlDataChanged(JSONObject payload);

    void onAddImageBase64(String name, String mime);

    void getMarkTitle(int position);

    void onImageInserted(String fileType, String fileName);

    void onAttachmentAdded(String fileName);

    void onSaveDataChanged(String identifier, JSONObject meta);

    void onLinkInserted(String fileName, String url);

    void setMarkdown(String name, int position);

    void onMarkDataChanged(JSONObject payload);

    void setHTML(String name, int code);

    void onReplaceImage(String name, String value);

    void onInsertImage(String file, String uuid);

    void onWordsCountChanged(long number);

    void onFocusEditor();

    void onSaveMark(String callbackHandler, Map<String, String> paramMaps, String name, String l);

    void onMarkFocus(boolean spellCheck);

    void onJsLoaded(JSONObject json);

    void onCode();

    void onIndent();

    void onInsertText(String language);

    void onKeyboardHidden();

    void onMarkLoaded(boolean wrap);

    void onSoftKeyboardClicked();

    void onMarkBlur(boolean focus);

    void onExec(String url, String value);

    void onEditStatusChanged(boolean justify);

    void onSaveClicked();

    void onDrawClicked();

    void onBold();

    void onUndo();

    void onItalic();

    void onRedo();

    void onStrike();

    void setWysiwygMarkdown();

    void onTypefaceClicked(MarkBaseView.Type type);

    void onUnderline();

    void onOpenImage(String url, String alt, int index);

    void onOutdent();

    void onFocusLost();

    void onStylesChanged(JSONArray imgs);

    void onContinueDataChanged(String markdown);

    void onUploadImageProgress(String text, int type);

    void onAddImageClicked(MarkBaseView.Type type);

    void onMoreClicked();

    void onTaskList();

    void onImageBase64sChanged(JSONObject data);

    void onInsertLine();

    void onOrderedList();

    void onAttachmentsCleared();

    void onUnorderedList();

    void onParagraphClicked(MarkBaseView.Type type);

    void onScanClicked();

    void setPlaceholder(String placeholder);

    void getHTML();

    /**
     * Receives the trimmed palette string from the tapped cell, for example "#FF3300".
     */
    void setFontColor(String color);

    void getIMGS();

    /**
     * Receives the bare number from the tapped cell, without a unit, for example 26.0f.
     */
    void setFontSize(float size);

    void getMarkdown();

    /**
     * Receives 0 for body text or 1 to 6 for a heading, and only when the tapped level differs
     * from the panel's headLevel.
     */
    void setHeadSize(int size);

    void getTEXT();

    void setContenteditable(int value);

    void getJSON();

    void setJustify(String align);

    void getWordsNumber();

    /**
     * Receives a CSS color string: "rgba(255, 245, 121, .5)" by default, or "#ffffff" after the
     * styles held a background-color declaration.
     */
    void setBackgroundColor(String color);

    void getImageBase64s();

    void setHeight(int height);

    /**
     * Called by the top bar's back button.
     */
    void onBack();

    void onCameraClicked();

    void onContentChanged();
}
