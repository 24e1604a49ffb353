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
    void onJumpToTop();

    void onSelectionChanged(int start, int end);

    void onLinkFollowed(String link);

    void onValidate();

    void onDataLoaded(String data);

    void onMarkReady();

    void onJsonLoaded(String json);

    void onHistoryClicked();

    void onFinish();

    void onGoBack();

    void onAiClicked();

    void onWidthChanged(String width);

    void onWarning(String message);

    void onQuit();

    void onBatchUpdate(JSONArray updates);

    void onRemoveRow(int row);

    void onFormatApplied(JSONObject payload);

    void onTableUpdated(JSONObject payload);

    void onFileAttached(String name, String mime);

    void onCursorMoved(int position);

    void onImageInserted(String fileType, String fileName);

    void onAttachmentAdded(String fileName);

    void onVideoInserted(String identifier, JSONObject meta);

    void onLinkInserted(String fileName, String url);

    void onBlockInserted(String name, int position);

    void onKeyboardAction(JSONObject payload);

    void onKeyTyped(String name, int code);

    void onTextInserted(String name, String value);

    void onPaste(String file, String uuid);

    void onWordsCountChanged(long number);

    void onGetReady();

    void onJsCall(String callbackHandler, Map<String, String> paramMaps, String name, String l);

    void onSpellCheckChanged(boolean spellCheck);

    void onFontChanged(JSONObject json);

    void onAlignChanged();

    void onEnter();

    void onLanguageChanged(String language);

    void onKeyboardHidden();

    void onWrapChanged(boolean wrap);

    void onEditingEnded();

    void onFocusChanged(boolean focus);

    void onLinkUpdated(String url, String value);

    void onJustifyChanged(boolean justify);

    void onPause2();

    void onUnlock();

    /**
     * Sent with no arguments. The panel does not say whether bold is currently active.
     */
    void onBold();

    void onUndo();

    void onItalic();

    void onRedo();

    void onStrike();

    void onDismiss();

    void onToolbarChanged(MarkBaseView.Type type);

    void onUnderline();

    void onOpenImage(String url, String alt, int index);

    void onDelete();

    void onFocusLost();

    void onImageListUpdated(JSONArray imgs);

    void onRenderMarkdown(String markdown);

    void onWrapText(String text, int type);

    void onShowType(MarkBaseView.Type type);

    void onMoreClicked();

    void onTaskList();

    void onZoomChanged(JSONObject data);

    void onHistoryCleared();

    void onGalleryClosed();

    void onAttachmentsCleared();

    void onGalleryOpen();

    void onHideType(MarkBaseView.Type type);

    void onQueryStyles();

    void setPlaceholder(String placeholder);

    void getHTML();

    /**
     * Receives the colour button's tag value, such as "#FF3300".
     */
    void setFontColor(String color);

    void getIMGS();

    /**
     * Receives the numeric size from a size button, without unit, such as 26f.
     */
    void setFontSize(float size);

    void getMarkdown();

    /**
     * 0 means body text and 1–6 are heading levels. It is not sent when the level is already
     * current.
     */
    void setHeadSize(int size);

    void getTEXT();

    void setContenteditable(int value);

    void getJSON();

    void setJustify(String align);

    void getWordsNumber();

    /**
     * Receives either the panel default "rgba(255, 245, 121, .5)" or "#ffffff" once the current
     * style has any background-color.
     */
    void setBackgroundColor(String color);

    void getImageBase64s();

    void setHeight(int height);

    /**
     * Called from the top bar's back button, which setHide(ALL) never hides.
     */
    void onBack();

    void onRefresh();

    void onContentChanged();
}
