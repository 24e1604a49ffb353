/*
 * Declares a second callback set in the same style. Many of its methods share names and parameter
 * types with OnSlideListener's, such as setFontSize, onUndo and onVideoSource. It also has
 * onKeyValue, onCommandWithArgs, onCreate, onCancel, onDelete and onStart, which OnSlideListener
 * names differently or lacks. The two interfaces are unrelated types, so one object serves both
 * only if it implements each.
 */
package cc.norsavio.slidelib.callback;

import cc.norsavio.slidelib.bean.FontBean;

import java.util.List;
import java.util.Map;

/**
 * 编辑器回调数据及事件
 *
 */
public interface SlideJsListener {

    void onKeyValue(String key, String value);

    void onLoadComplete();

    /**
     * args holds string pairs, while elementData is an untyped Object whose type must be checked
     * before any cast.
     */
    void onCommandWithArgs(String command, Map<String, String> args, Object elementData);

    void onValueUpdate(String key, Object value);

    void onExit();

    void onCreate();

    void onHandleAction(String source);

    void onReset();

    void onTableEvent();

    void onUndo();

    void onDone();

    void onBack();

    void onLineEvent();

    /**
     * The flag is a boxed Boolean and may be null; unboxing a null flag throws
     * NullPointerException.
     */
    void setPreview(Boolean flag);

    void setPreviewMore(Boolean flag);

    void setFontSize(int size);

    void setFontName(String name);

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

    void onIndexChange(int index);

    void setAiRemind(Boolean flag);

    void onDelete();

    void onStart();

    void onEnd();

    void setFontColor(String colorHex);

    void setKeyboardStatus(int value);

    void onPairEvent(String key, String value);

    void onAttributeChange(String key, String value);

    void onVideoSource(String text);

    void getImageBase64s();

    void onMessage(String type, String message);

    void setHistoryRestore(Boolean flag);

    void onEventData(String key, Object value);

    void setLineColor(String colorHex);

    void setLineStyle(String style);

    void setLineWidth(int lineWidth);

    void setTitleBgColor(String colorHex);

    void setTitleIconHighlight(Boolean flag);

    void onReplace(String content);

    void onCancel();

    void onOpenPlayer();
}
