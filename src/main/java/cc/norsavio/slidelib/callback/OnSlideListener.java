/*
 * Declares the callbacks an editor host implements to receive events and values. It holds no state
 * and has no default methods, so an implementation must define every method, even ones it ignores.
 * Values arrive as strings, boxed Booleans, ints, one float, beans, font lists, or untyped Object
 * and raw Map.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;

import java.util.List;
import java.util.Map;

/**
 * 编辑器回调数据及事件
 *
 */
public interface OnSlideListener {
    /**
     * The Map is a raw type, so its keys and values are unchecked Object and each must be
     * type-checked before casting.
     */
    void onMapEvent(Map map);

    void onAttributeChange(String key, String value);

    void onLoadComplete();

    /**
     * args maps strings to strings, but elementData is a bare Object, so an implementation must
     * check its type before casting.
     */
    void onStart2(String command, Map<String, String> args, Object elementData);

    void onValueUpdate(String key, Object value);

    void onExit();

    void onCreate2();

    void onElementSelect(ElementBean element);

    void onHandleAction(String source);

    void onPlayStart();

    void onPlayStop();

    void onUndo();

    void onRedo();

    void onSaveRequest();

    void onRestore();

    /**
     * Boolean rather than boolean, so callers may pass null; unboxing a null flag throws
     * NullPointerException, and Boolean.TRUE.equals(flag) avoids that.
     */
    void setPreview(Boolean flag);

    void setPreviewMore(Boolean flag);

    void setFontSize(int size);

    void setFontName(String name);

    void onHandleMode(HandleModeBean orgMode);

    /**
     * Line height is a float, while word and paragraph spacing are ints, so fractional heights
     * such as 1.5 pass through unchanged.
     */
    void setLineHeight(float height);

    void setWordSpace(int space);

    void setParagraphSpace(int space);

    void setAlign(String align);

    void setFill(String colorHex);

    void setBulletList(String value);

    void setOrderList(String value);

    void setBorderStyle(String borderStyle);

    void setBorderWidth(int borderWidth);

    void setBorderColor(String borderColor);

    void setOpacity(int opacity);

    void setPasteSlide(String key);

    void notifyFontList(List<FontBean> list);

    void notifyLineStyles(List<FontBean> list);

    void onFlagChange(Boolean flag);

    void onIndexChange(int index);

    void setAiRemind(Boolean flag);

    void onRefresh();

    void toggleBold();

    void onEnd();

    void setFontColor(String colorHex);

    void setKeyboardStatus(int value);

    void onPairEvent(String key, String value);

    void onAttrsChange(ElementAttrsBean attr);

    void onAlignChange(String key);

    void onLinkChange(String key);

    void onTextChange(String text);

    void onTableEvent();

    void onLineEvent();

    void getImageBase64s();

    void onCopyText(String text);

    void setHistoryRestore(Boolean flag);

    void onDone();

    void onBack();

    void onEventData(String key, Object value);

    void onFileTarget(String filename);

    void setLineColor(String colorHex);

    void setLineStyle(String style);

    void setLineWidth(int lineWidth);

    void setTitleBgColor(String colorHex);

    void setTitleIconHighlight(Boolean flag);

    void onReplace(String content);

    void onCancel2();

    void onReset();

    void onVideoSource(String data);

    void onAudioSource(String data);

    void onUrlResolve(String data);

    void onOpenPlayer();

    void onClearAll();

    void onMessage(String type, String message);
}
