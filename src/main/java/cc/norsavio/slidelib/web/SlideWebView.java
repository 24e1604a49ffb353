/*
 * Turns each SlideJsListener call into a script that runs in the slide page. Every method builds a
 * JsDataBean whose target names the kind of request and whose data holds a small bean. It
 * serialises that bean with Gson and passes the text to onKeyValue along with one of the channel
 * words element, all or slide. onKeyValue Base64-encodes the text on one background thread and
 * hands an exec call to runWhenLoaded, which waits for the page. The build helpers differ in which
 * empty values they leave out, so what is sent for empty input depends on the helper used.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.JsActionBean;
import cc.norsavio.slidelib.bean.JsCommandBean;
import cc.norsavio.slidelib.bean.JsConfigBean;
import cc.norsavio.slidelib.bean.JsCreateElementBean;
import cc.norsavio.slidelib.bean.JsDataBean;
import cc.norsavio.slidelib.bean.JsSettingBean;
import cc.norsavio.slidelib.callback.SlideJsListener;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each override queues exactly one message and returns before it is delivered, so a return says
 * nothing about whether the page received it.
 */
public class SlideWebView extends SlideWebViewAbstract implements SlideJsListener {

    /**
     * Static, so one thread serves every SlideWebView: messages from all views queue together and
     * run strictly in the order they were submitted.
     */
    private static final ExecutorService SCRIPT_EXECUTOR = Executors.newSingleThreadExecutor();

    public SlideWebView(Context context) {
        super(context);
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStart() {
        // The value is null, so buildCommandData leaves it unset and the command bean carries only
        // the word bold.
        JsDataBean json = buildCommandData("bold", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onBack() {
        // Same form as onStart, with em as the command and no value.
        JsDataBean json = buildCommandData("em", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onCancel() {
        // Same form as onStart, with underline as the command and no value.
        JsDataBean json = buildCommandData("underline", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onDone() {
        // The indent value is a signed step written as text; onEnd sends +1 for the other
        // direction.
        JsDataBean json = buildCommandData("indent", "-1");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onEnd() {
        JsDataBean json = buildCommandData("indent", "+1");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onPairEvent(String id, String base64) {
        // Nothing is sent unless both id and image data are non-empty.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(base64)) {
            return;
        }
        // The two strings go into a map that Gson writes as a JSON object, used as the value of a
        // handle add action of type image.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("base64", base64);
        JsDataBean json = buildHandleData("add", "image", map);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void getImageBase64s() {
        // buildHandleData keeps this empty string value because it only leaves out null.
        JsDataBean json = buildHandleData("get", "image", "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onReset() {
        // Sets the mode target directly rather than through a builder, with player as the data;
        // onLineEvent and onTableEvent do the same with editor and preview.
        JsDataBean json = new JsDataBean();
        json.setTarget("mode");
        json.setData("player");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onKeyValue(String key, String value) {
        // Calls run one at a time on a single background thread, so they reach the page in the
        // order they were made.
        SCRIPT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String base64 = value;
                if (!TextUtils.isEmpty(base64)) {
                    // NO_WRAP Base64 gives one line made only of letters, digits, +, / and =, so
                    // the JSON can sit inside the single-quoted script literal without escaping.
                    // Example: value {} becomes e30=, giving exec('all','e30='). An empty value
                    // stays empty, and a null value is concatenated as the text null.
                    base64 = Base64.encodeToString(base64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                String script = "exec('" + key + "','" + base64 + "')";
                // This runs on the executor thread; runWhenLoaded keeps rescheduling itself on the
                // view until the page has loaded.
                runWhenLoaded(script);
            }
        });
    }

    @Override
    public void onMessage(String id, String value) {
        // Creates an image element with value as its value; buildCreateData drops the id when it
        // is empty.
        JsDataBean json = buildCreateData("image", value, id);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onCreate() {
        // Sends a handle action loaded whose type and value are both empty strings; the value
        // stays because buildHandleData only drops null.
        JsDataBean json = buildHandleData("loaded", "", "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setAlign(String align) {
        JsDataBean json = buildCommandData("align", align);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setAiRemind(Boolean enabled) {
        // A null Boolean leaves the setting value unset, while false is still sent as a value.
        JsDataBean json = buildSettingData("airemind", enabled);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setBorderColor(String color) {
        // Produces exactly the same message as setLineColor: the shape command color.
        JsDataBean json = buildShapeData("color", color);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setBorderStyle(String style) {
        // Produces exactly the same message as setLineStyle.
        JsDataBean json = buildShapeData("style", style);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setBorderWidth(int width) {
        // The width is sent as decimal text; 0 becomes "0", which is non-empty and therefore kept.
        JsDataBean json = buildShapeData("width", String.valueOf(width));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setBulletList(String style) {
        // An empty style sends the bulletList command without a value.
        JsDataBean json = buildCommandData("bulletList", style);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setFill(String color) {
        JsDataBean json = buildShapeData("fill", color);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setFontColor(String color) {
        JsDataBean json = buildCommandData("color", color);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setFontName(String name) {
        JsDataBean json = buildCommandData("fontname", name);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setFontSize(int size) {
        // The size is sent with a px suffix, so 16 becomes 16px; because of the suffix the value
        // is never empty.
        JsDataBean json = buildCommandData("fontsize", size + "px");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setHistoryRestore(Boolean restore) {
        // Like the other Boolean settings, a null restore flag leaves the value unset.
        JsDataBean json = buildSettingData("restore", restore);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setKeyboardStatus(int status) {
        // Goes through the config target rather than setting, and status + "" turns 2 into "2",
        // which is always kept.
        JsDataBean json = buildConfigData("keyboardstatus", status + "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setLineColor(String color) {
        JsDataBean json = buildShapeData("color", color);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setLineHeight(float height) {
        // String.valueOf on a float always includes a fraction: 1.5f gives 1.5 and 2f gives 2.0.
        JsDataBean json = buildCommandData("lineheight", String.valueOf(height));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setLineStyle(String style) {
        JsDataBean json = buildShapeData("style", style);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setLineWidth(int width) {
        JsDataBean json = buildShapeData("width", String.valueOf(width));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setOpacity(int opacity) {
        // The opacity is sent as integer text, so 0 is still sent as "0".
        JsDataBean json = buildShapeData("opacity", String.valueOf(opacity));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setOrderList(String style) {
        JsDataBean json = buildCommandData("orderedList", style);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setParagraphSpace(int space) {
        JsDataBean json = buildCommandData("paragraphspace", String.valueOf(space));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void setPasteSlide(String slide) {
        // Built by hand with target paste and the slide text as data, and sent on the slide
        // channel; it is the only call here that uses that channel.
        JsDataBean json = new JsDataBean();
        json.setTarget("paste");
        json.setData(slide);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("slide", jsonStr);
    }

    @Override
    public void setPreview(Boolean preview) {
        JsDataBean json = buildSettingData("preview", preview);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setPreviewMore(Boolean more) {
        JsDataBean json = buildSettingData("more", more);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setTitleBgColor(String color) {
        // An empty colour sends nothing, unlike the other setters here, which still send their key
        // without a value.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        JsDataBean json = buildSettingData("bgcolor", color);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setTitleIconHighlight(Boolean highlight) {
        JsDataBean json = buildSettingData("highlight", highlight);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void setWordSpace(int space) {
        JsDataBean json = buildCommandData("wordspace", String.valueOf(space));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onUndo() {
        // The empty value is left unset by buildCommandData, so only the command word
        // cursorposition is sent.
        JsDataBean json = buildCommandData("cursorposition", "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onLineEvent() {
        JsDataBean json = new JsDataBean();
        json.setTarget("mode");
        json.setData("editor");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onReplace(String content) {
        // Creates a line element; the empty id is dropped, while content is set even when it is
        // null.
        JsDataBean json = buildCreateData("line", content, "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onDelete() {
        JsDataBean json = buildHandleData("delete", "element", "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onTableEvent() {
        JsDataBean json = new JsDataBean();
        json.setTarget("mode");
        json.setData("preview");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void notifyFontList(List<FontBean> fonts) {
        JsDataBean json = new JsDataBean();
        json.setTarget("fonts");
        // Gson writes the font list as a JSON array inside the message; a null list leaves the
        // data null.
        json.setData(fonts);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onAttributeChange(String id, String attribute) {
        // buildImageData stores attribute as the value and id as the id, each only when it is
        // non-empty.
        JsDataBean json = buildImageData("replace", attribute, id);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onHandleAction(String type) {
        // Creates a shape element whose value is the type string.
        JsDataBean json = buildCreateData("shape", type, "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onLoadComplete() {
        // A valueless command like onStart, with strikethrough as the word.
        JsDataBean json = buildCommandData("strikethrough", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onOpenPlayer() {
        // A valueless command; onExit sends fontsize-reduce in the same way.
        JsDataBean json = buildCommandData("fontsize-add", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onCommandWithArgs(String command, Map<String, String> args, Object map) {
        // Nests the two arguments under srcs and aigc in one map, which becomes the value of a
        // save handle action whose type is the command word.
        Map<String, Object> _map = new HashMap<>();
        _map.put("srcs", args);
        _map.put("aigc", map);
        JsDataBean json = buildHandleData("save", command, _map);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onValueUpdate(String type, Object value) {
        // A null value leaves the load action without a value.
        JsDataBean json = buildHandleData("load", type, value);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    @Override
    public void onVideoSource(String order) {
        // Uses target order on the element channel, with the raw string as data.
        JsDataBean json = new JsDataBean();
        json.setTarget("order");
        json.setData(order);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onExit() {
        JsDataBean json = buildCommandData("fontsize-reduce", null);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onIndexChange(int index) {
        // Creates a text element whose value is the index as decimal text, so 3 becomes "3".
        JsDataBean json = buildCreateData("text", String.valueOf(index), "");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("element", jsonStr);
    }

    @Override
    public void onEventData(String type, Object data) {
        // A null data object leaves the update action without a value.
        JsDataBean json = buildHandleData("update", type, data);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(json);
        onKeyValue("all", jsonStr);
    }

    /**
     * Wraps an action, a type and a value under the handle target. Only a null value is left out,
     * so an empty string is still sent, unlike the String-based helpers below, which drop empty
     * values.
     */
    public final JsDataBean buildHandleData(String action, String type, Object value) {
        JsDataBean json = new JsDataBean();
        json.setTarget("handle");
        JsActionBean data = new JsActionBean();
        data.setAction(action);
        data.setType(type);
        if (value != null) {
            data.setValue(value);
        }
        json.setData(data);
        return  json;
    }

    /**
     * Same bean type as buildCommandData but under the shape target; an empty or null value leaves
     * the setter uncalled.
     */
    public final JsDataBean buildShapeData(String command, String value) {
        JsDataBean json = new JsDataBean();
        json.setTarget("shape");
        JsCommandBean data = new JsCommandBean();
        data.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            data.setValue(value);
        }
        json.setData(data);
        return json;
    }

    /**
     * When the value is empty or null the setter is not called, so the bean keeps its default
     * value.
     */
    public final JsDataBean buildCommandData(String command, String value) {
        JsDataBean json = new JsDataBean();
        json.setTarget("command");
        JsCommandBean data = new JsCommandBean();
        data.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            data.setValue(value);
        }
        json.setData(data);
        return  json;
    }

    /**
     * Uses the image target. The value and the id are each set only when non-empty.
     */
    public final JsDataBean buildImageData(String command, String size, String id) {
        JsDataBean json = new JsDataBean();
        json.setTarget("image");
        JsCommandBean data = new JsCommandBean();
        data.setCommand(command);
        if (!TextUtils.isEmpty(size)) {
            data.setValue(size);
        }
        if (!TextUtils.isEmpty(id)) {
            data.setId(id);
        }
        json.setData(data);
        return  json;
    }

    /**
     * Under the create target, the value is set unconditionally, even when it is null or empty;
     * only the id is optional.
     */
    public final JsDataBean buildCreateData(String type, String value, String id) {
        JsDataBean json = new JsDataBean();
        json.setTarget("create");
        JsCreateElementBean data = new JsCreateElementBean();
        data.setType(type);
        data.setValue(value);
        if (!TextUtils.isEmpty(id)) {
            data.setId(id);
        }
        json.setData(data);
        return  json;
    }

    /**
     * Under the config target; an empty value leaves the setter uncalled.
     */
    public final JsDataBean buildConfigData(String key, String value) {
        JsDataBean json = new JsDataBean();
        json.setTarget("config");
        JsConfigBean data = new JsConfigBean();
        data.setKey(key);
        if (!TextUtils.isEmpty(value)) {
            data.setValue(value);
        }
        json.setData(data);
        return  json;
    }

    /**
     * Takes any object so that Boolean flags and colour strings share one helper; only null is
     * left out.
     */
    public final JsDataBean buildSettingData(String key, Object value) {
        JsDataBean json = new JsDataBean();
        json.setTarget("setting");
        JsSettingBean data = new JsSettingBean();
        data.setKey(key);
        if (value != null) {
            data.setValue(value);
        }
        json.setData(data);
        return  json;
    }
}
