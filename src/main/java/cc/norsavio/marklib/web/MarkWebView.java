/*
 * Turns each editor command into a call on the page's NorsavioMark script object and sends it
 * through runOrQueue, so commands issued before the page loads wait for it. Arguments are checked
 * first: a call missing a required string is dropped, and an out-of-range number is either dropped
 * or replaced by a default. Strings enter the script either as JSON-quoted literals from
 * JSONObject.quote or as UTF-8 Base64 inside single quotes; the Base64 alphabet has no quote or
 * backslash that could end the literal. Several commands encode on a new thread, while setHTML,
 * setMarkdown and createMark run their Runnable directly on the caller's thread. Getters only
 * start a script call, and executeJs takes no result callback, so anything they produce has to
 * come back through JsCallbackReceiver.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import cc.norsavio.marklib.callback.MarkJsListener;
import cc.norsavio.marklib.config.MarkConfig;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkWebView extends MarkWebViewAbstract implements MarkJsListener {

    @Override
    public void setCode() {
        runOrQueue("NorsavioMark.setCode()");
    }

    @Override
    public void setBold() {
        runOrQueue("NorsavioMark.setBold()");
    }

    @Override
    public void setItalic() {
        runOrQueue("NorsavioMark.setItalic()");
    }

    @Override
    public void setUnderline() {
        runOrQueue("NorsavioMark.setUnderline()");
    }

    @Override
    public void setStrike() {
        runOrQueue("NorsavioMark.setStrike()");
    }

    @Override
    public void blur() {
        runOrQueue("NorsavioMark.blur()");
    }

    @Override
    public void setTaskList() {
        runOrQueue("NorsavioMark.setTaskList()");
    }

    @Override
    public void setWysiwygMarkdown() {
        runOrQueue("NorsavioMark.setWysiwygMarkdown()");
    }

    @Override
    public void onCodeBlock() {
        runOrQueue("NorsavioMark.setCodeBlock()");
    }

    @Override
    public void deleteImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // quote adds double quotes and escapes the text, so a url of a"b becomes
        // deleteImage("a\"b").
        runOrQueue("NorsavioMark.deleteImage(" + JSONObject.quote(url) + ")");
    }

    @Override
    public void replaceImage(String url, String text) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(text)) {
            return;
        }
        // Both url and text are required. The url goes in as Base64 while the text is quoted, and
        // the call is queued from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.replaceImage('" + encode + "'," + JSONObject.quote(text) + ")");
            }
        }).start();
    }

    @Override
    public void getMarkTitle(int round) {
        // round is passed as a bare number with no range check.
        runOrQueue("NorsavioMark.getMarkTitle(" + round + ")");
    }

    @Override
    public void redo() {
        runOrQueue("NorsavioMark.redo()");
    }

    @Override
    public void undo() {
        runOrQueue("NorsavioMark.undo()");
    }

    @Override
    public void onBulletList() {
        runOrQueue("NorsavioMark.setUnorderedList()");
    }

    @Override
    public void onIndent() {
        runOrQueue("NorsavioMark.setIndent()");
    }

    @Override
    public void onOutdent() {
        runOrQueue("NorsavioMark.setOutdent()");
    }

    @Override
    public void onLineInsert() {
        runOrQueue("NorsavioMark.setLine()");
    }

    @Override
    public void loadScript(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        runOrQueue("NorsavioMark.loadScript(" + JSONObject.quote(url) + ")");
    }

    @Override
    public void setHeadSize(int level) {
        // Levels outside 0 to 6 become 0: 3 sends setHeadSize(3), while 7 or -1 sends
        // setHeadSize(0).
        runOrQueue("NorsavioMark.setHeadSize(" + ((level < 0 || level > 6) ? 0 : level) + ")");
    }

    @Override
    public void insertTable(int metaData, int mimeType) {
        // Both numbers go in unchecked.
        runOrQueue("NorsavioMark.insertTable(" + metaData + "," + mimeType + ")");
    }

    @Override
    public void setHTML(String content, int status) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // run() is called directly, so encoding happens on the calling thread before runOrQueue is
        // reached. Example: setHTML("hi", 5) turns the status into 0 and sends setHTML('aGk=',0).
        new Runnable() {
            @Override
            public void run() {
                int targetStatus = status;
                if (targetStatus != 0 &&
                        targetStatus != 1) {
                    targetStatus = 0;
                }
                int Value = targetStatus;
                String encode = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

                runOrQueue("NorsavioMark.setHTML('" + encode + "'," + Value + ")");
            }
        }.run();
    }

    @Override
    public void setMarkdown(String content, int status) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Same rules as setHTML: a status other than 0 or 1 becomes 0, content is Base64-encoded
        // on the calling thread, and empty content sends nothing.
        new Runnable() {
            @Override
            public void run() {
                int targetStatus = status;
                if (targetStatus != 0 &&
                        targetStatus != 1) {
                    targetStatus = 0;
                }
                int Value = targetStatus;
                String encode = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.setMarkdown('" + encode + "'," + Value + ")");
            }
        }.run();
    }

    @Override
    public void onLinkInserted(String url, String text) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only url is required. An empty text sends '' as the second argument; otherwise both
        // values are Base64-encoded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                String encodeText = "";
                if (!TextUtils.isEmpty(text)) {
                    encodeText = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                runOrQueue("NorsavioMark.setLink('" + encode + "','" + encodeText + "')");
            }
        }).start();
    }

    @Override
    public void onOrderedList() {
        runOrQueue("NorsavioMark.setOrderedList()");
    }

    @Override
    public void uploadImageProgress(String url, int status) {
        // Progress must be between 0 and 100 inclusive; 101 or -1 drops the call instead of
        // clamping it.
        if (TextUtils.isEmpty(url) || status > 100 || status < 0) {
            return;
        }
        runOrQueue("NorsavioMark.uploadImageProgress(" + JSONObject.quote(url) + "," + status + ")");
    }

    @Override
    public void hidePlaceholder() {
        runOrQueue("NorsavioMark.hidePlaceholder()");
    }

    @Override
    public void insertImage(String url, String text) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(text)) {
            return;
        }
        // Same handling as replaceImage: both values are required, the url is sent as Base64, the
        // text is quoted, and the call is queued from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.insertImage('" + encode + "'," + JSONObject.quote(text) + ")");
            }
        }).start();
    }

    @Override
    public void onSave(String type, Map<String, String> map, String content, String extra) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // A non-empty map is written as a JSON object and then Base64-encoded, so a map with key w
        // and value 1 is sent as the Base64 of {"w":"1"}. A null or empty map sends ''. Null or
        // empty content and extra are sent as "". Any exception while building the script drops
        // the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mapString = "";
                    if (map != null && map.size() > 0) {
                        String encodePropertyString = new JSONObject(map).toString();
                        mapString = Base64.encodeToString(encodePropertyString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    }
                    String textString = "";
                    if (!TextUtils.isEmpty(content)) {
                        textString = content;
                    }
                    String extraString = "";
                    if (!TextUtils.isEmpty(extra)) {
                        extraString = extra;
                    }
                    runOrQueue("NorsavioMark.save(" + JSONObject.quote(type) + ",'" + mapString + "'," + JSONObject.quote(textString) + "," + JSONObject.quote(extraString) + ")");
                } catch (Exception e) {

                }
            }
        }).start();
    }

    @Override
    public void insertMarkdown(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The url string is Base64-encoded on a new thread and passed as the only
                // argument.
                String encode = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.insertMarkdown('" + encode + "')");
            }
        }).start();
    }

    @Override
    public void exec(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only name is required; an empty value is sent as "", so the script always gets two
        // string arguments.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        runOrQueue("NorsavioMark.exec(" + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")");
    }

    @Override
    public void destroyMark() {
        runOrQueue("NorsavioMark.destroy()");
    }

    @Override
    public void createMark(String url, String alt, int align) {
        // Runs on the calling thread. The url is optional and is Base64-encoded when present. An
        // empty alt becomes "", and align outside 0 to 2 becomes 0, so createMark(null, null, 5)
        // sends create('',"",0).
        new Runnable() {
            @Override
            public void run() {
                String coverUrl = "";
                if (!TextUtils.isEmpty(url)) {
                    coverUrl = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                String altText = alt;
                if (TextUtils.isEmpty(alt)) {
                    altText = "";
                }
                int alignValue = align;
                if (align > 2 || align < 0) {
                    alignValue = 0;
                }
                runOrQueue("NorsavioMark.create('" + coverUrl + "'," + JSONObject.quote(altText) + "," + alignValue + ")");
            }
        }.run();
    }

    @Override
    public void getTEXT() {
        runOrQueue("NorsavioMark.getTEXT()");
    }

    @Override
    public void getHTML() {
        runOrQueue("NorsavioMark.getHTML()");
    }

    @Override
    public void getMarkdown() {
        runOrQueue("NorsavioMark.getMarkdown()");
    }

    @Override
    public void getJSON() {
        runOrQueue("NorsavioMark.getJSON()");
    }

    @Override
    public void getImageBase64s() {
        runOrQueue("NorsavioMark.getImageBase64s()");
    }

    @Override
    public void getIMGS() {
        runOrQueue("NorsavioMark.getIMGS()");
    }

    @Override
    public void setContenteditable(int contenteditable) {
        // Values other than 0 and 1 fall back to 1. The status checks in setHTML and setMarkdown
        // fall back to 0 instead.
        if (contenteditable != 0
                && contenteditable != 1) {
            contenteditable = 1;
        }
        runOrQueue("NorsavioMark.setContenteditable(" + contenteditable + ")");
    }

    @Override
    public void setJustify(String align) {
        if (TextUtils.isEmpty(align)) {
            return;
        }
        // Only values listed in MarkConfig.ALIGN_VALUES are sent; anything else drops the call.
        if (!MarkConfig.ALIGN_VALUES.contains(align)) {
            return;
        }
        runOrQueue("NorsavioMark.setJustify(" + JSONObject.quote(align) + ")");
    }

    @Override
    public void setHeight(int progress) {
        int height = progress;
        // Negative heights are sent as 0; there is no upper limit.
        if (progress <= 0) {
            height = 0;
        }
        runOrQueue("NorsavioMark.setHeight(" + height + ")");
    }

    @Override
    public void setFontSize(float fontSize) {
        // A zero or negative size drops the call. A float is written with its decimal part, so 16
        // is sent as setFontSize(16.0).
        if (fontSize <= 0) {
            return;
        }
        runOrQueue("NorsavioMark.setFontSize(" + fontSize + ")");
    }

    @Override
    public void setFontColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        runOrQueue("NorsavioMark.setFontColor(" + JSONObject.quote(color) + ")");
    }

    @Override
    public void setBackgroundColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        runOrQueue("NorsavioMark.setBackgroundColor(" + JSONObject.quote(color) + ")");
    }

    @Override
    public void setPlaceholder(String placeholder) {
        // Unlike the color setters, an empty placeholder is still sent, as "".
        if (TextUtils.isEmpty(placeholder)) {
            placeholder = "";
        }
        runOrQueue("NorsavioMark.setPlaceholder(" + JSONObject.quote(placeholder) + ")");
    }

    @Override
    public void getWordsNumber() {
        runOrQueue("NorsavioMark.getWordsNumber()");
    }

    public void selectAll() {
        runOrQueue("NorsavioMark.selectAll()");
    }

    @Override
    public void insertText(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Any non-empty text is Base64-encoded on a new thread and sent as the single argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.insertText('" + encode + "')");
            }
        }).start();
    }

    @Override
    public void showPlaceholder() {
        runOrQueue("NorsavioMark.showPlaceholder()");
    }

    @Override
    public void focus() {
        runOrQueue("NorsavioMark.focus()");
    }

    @Override
    public void getRangeTEXT(int contenteditable) {
        // The int is passed through unchecked.
        runOrQueue("NorsavioMark.getRangeTEXT(" + contenteditable + ")");
    }

    @Override
    public void onBlockQuote() {
        runOrQueue("NorsavioMark.setBlockQuote()");
    }

    @Override
    public void loadJs(String url, String face) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(face)) {
            return;
        }
        // Both values are required. The url is sent as Base64 and face as a quoted string, queued
        // from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encode = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                runOrQueue("NorsavioMark.loadJs('" + encode + "'," + JSONObject.quote(face) + ")");
            }
        }).start();
    }

    @Override
    public void addImageBase64(String url, String content) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are packed into one object, {"src":url,"base64":content}, and
                    // that JSON text is Base64-encoded as a whole. A JSONException drops the call.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("src", url);
                    jsonObject.put("base64", content);
                    String value = Base64.encodeToString(jsonObject.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    runOrQueue("NorsavioMark.addImageBase64('" + value + "')");
                } catch (JSONException e) {

                }
            }
        }).start();
    }

    public MarkWebView(Context context) {
        super(context);
    }

    public MarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
