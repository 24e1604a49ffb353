/*
 * Receives JSON messages from the page through a JavaScript bridge and turns each into one call on
 * a single OnMarkListener. A message must be an object with a non-empty string target and a data
 * member. The target picks the listener method, and data is read as the type that method takes.
 * One shared instance is created lazily by getInstance, and MarkWebViewAbstract registers that
 * same instance for each view it sets up, so the listener set last gets messages from all of them.
 * The editor view also calls onMessage directly to report a renderer crash.
 */
package cc.norsavio.marklib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.marklib.view.OnMarkListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receiver for all JS-to-Native communication.
 * All JS messages are routed through this class's onMessage method.
 */
public class JsCallbackReceiver {
    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    public static JsCallbackReceiver instance;
    /**
     * Target of every dispatched message; while it is null, onMessage drops everything.
     */
    public OnMarkListener listener;

    public static JsCallbackReceiver getInstance() {
        if (instance == null) {
            instance = new JsCallbackReceiver();
        }
        return instance;
    }

    /**
     * Script calls this as system.onMessage(...), using the name MarkWebViewAbstract registers.
     * When called from script, methods with this annotation run on a WebView background thread, so
     * listener callbacks then arrive off the UI thread.
     */
    @JavascriptInterface
    public void onMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (listener == null) {
            return;
        }
        try {
            // From here on, any failure ends handling silently in the catch below. This covers
            // text that is not JSON, data of the wrong type for its target, and an exception
            // thrown by the listener.
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.has("target")) {
                return;
            }

            if (!jsonObject.has("data")) {
                return;
            }
            String target = jsonObject.getString("target");
            if (TextUtils.isEmpty(target)) {
                return;
            }
            // Targets not listed fall through without a call. Example:
            // {"target":"WORDSNUMBER","data":42} reaches onWordsCountChanged(42).
            switch (target) {
                case "MARKSTYLES":
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    listener.onStylesChanged(jsonArray);
                    break;

                case "WORDSNUMBER":
                    Long newValue = jsonObject.getLong("data");
                    listener.onWordsCountChanged(newValue);
                    break;

                case "LOADED":
                    Boolean contentStr = jsonObject.getBoolean("data");
                    listener.onMarkLoaded(contentStr);
                    break;

                case "LOADJSED":
                    JSONObject obj = jsonObject.getJSONObject("data");
                    listener.onJsLoaded(obj);
                    break;

                case "MARKDATA":
                    JSONObject data = jsonObject.getJSONObject("data");
                    listener.onMarkDataChanged(data);
                    break;

                case "HTMLDATA":
                    obj = jsonObject.getJSONObject("data");
                    listener.onHtmlDataChanged(obj);
                    break;

                case "JSONDATA":
                    JSONObject object = jsonObject.getJSONObject("data");
                    listener.onJsonDataChanged(object);
                    break;

                case "TEXTDATA":
                    String textDataStr = jsonObject.getString("data");
                    listener.onTextDataChanged(textDataStr);
                    break;
                case "TITLEDATA":
                    String titleStr = jsonObject.getString("data");
                    listener.onTitleDataChanged(titleStr);
                    break;

                case "SAVEDATA":
                    JSONObject saveDataObj = jsonObject.getJSONObject("data");
                    // The nested object needs both contentType and data.
                    // {"contentType":"md","data":{}} calls onSaveDataChanged("md", {}), while a
                    // nested object lacking either key is ignored.
                    if (saveDataObj != null &&
                            saveDataObj.has("contentType") &&
                            saveDataObj.has("data")) {

                        listener.onSaveDataChanged(
                                saveDataObj.getString("contentType"),
                                saveDataObj.getJSONObject("data"));
                    }
                    break;
                case "MARKIMGSDATA":
                    JSONArray json = jsonObject.getJSONArray("data");
                    listener.onImagesDataChanged(json);
                    break;
                case "MARKBASE64IMGS":
                    JSONObject objj = jsonObject.getJSONObject("data");
                    listener.onImageBase64sChanged(objj);
                    break;

                case "MARKFOCUS":
                    Boolean isFocus = jsonObject.getBoolean("data");
                    listener.onMarkFocus(isFocus);
                    break;

                case "MARKBLUR":
                    Boolean isBlur = jsonObject.getBoolean("data");
                    listener.onMarkBlur(isBlur);
                    break;
                case "MARKEDITSTATUS":
                    Boolean isEdit = jsonObject.getBoolean("data");
                    listener.onEditStatusChanged(isEdit);
                    break;
                case "MARKCONTINUEDATA":
                    String string = jsonObject.getString("data");
                    listener.onContinueDataChanged(string);
                    break;

                // MarkWebViewAbstract also produces this target itself when the render process
                // dies, with data "WEBCRASH".
                case "RENDERERCRASH":
                    String crashStr = jsonObject.getString("data");
                    listener.onRendererCrash(crashStr);
                    break;
            }
        }catch (Exception e){

        }
    }

    /**
     * Replaces any earlier listener; because the instance is shared, this affects messages from
     * every view using it.
     */
    public void setOnMarkListener(OnMarkListener listener) {
        this.listener = listener;
    }
}
