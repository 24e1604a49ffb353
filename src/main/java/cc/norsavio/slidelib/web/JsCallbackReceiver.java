/*
 * Receives JSON messages that the slide page posts through the JavaScript bridge and turns them
 * into typed callbacks on one OnSlideListener. onMessage reads an outer target and a nested data
 * object. It then passes that object's own target and data strings to one of four dispatch
 * methods, chosen by the outer target word. Each dispatch method picks a listener callback by the
 * inner target, and some first parse the data string with Gson into a bean, map or list. Malformed
 * or unmatched messages arriving through onMessage are dropped and no error goes back to the page.
 */
package cc.norsavio.slidelib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.slidelib.callback.OnSlideListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One receiver is shared: SlideWebViewAbstract registers getInstance() with every web view it
 * builds, so all pages report to the same listener.
 */
public class JsCallbackReceiver {
    public static JsCallbackReceiver instance;

    public JsCallbackReceiver() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static JsCallbackReceiver getInstance() {
        if (instance == null) {
            instance = new JsCallbackReceiver();
        }
        return instance;
    }

    /**
     * The page calls this with one JSON string, on the WebView's bridge thread rather than the
     * main thread, so every listener callback below also runs there. Example:
     * {"target":"element","data":{"target":"select","data":"{...}"}} leads to
     * dispatchElement("select", "{...}").
     */
    @JavascriptInterface
    public void onMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("target")) {
                String target = json.getString("target");
                if (TextUtils.isEmpty(target)) {
                    return;
                }
                // When the outer message has no data, this stays null and the first has() call in
                // any branch throws; the catch at the end then drops the message.
                JSONObject data = null;
                if (json.has("data")) {
                    data = json.getJSONObject("data");
                }
                // The four branches differ only in the dispatch method they call: an empty or
                // missing inner target ends the message, and missing inner data is passed on as an
                // empty string.
                if (target.equals("all")) {
                    String _target = "";
                    if (data.has("target")) {
                        _target = data.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) {
                        return;
                    }
                    String _data = "";
                    if (data.has("data")) {
                        _data = data.getString("data");
                    }
                    dispatchAll(_target, _data);
                } else if (target.equals("slide")) {
                    String _target = "";
                    if (data.has("target")) {
                        _target = data.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) {
                        return;
                    }
                    String _data = "";
                    if (data.has("data")) {
                        _data = data.getString("data");
                    }
                    dispatchSlide(_target, _data);
                } else if (target.equals("element")) {
                    String _target = "";
                    if (data.has("target")) {
                        _target = data.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) {
                        return;
                    }
                    String _data = "";
                    if (data.has("data")) {
                        _data = data.getString("data");
                    }
                    dispatchElement(_target, _data);
                } else if (target.equals("font")) {
                    String _target = "";
                    if (data.has("target")) {
                        _target = data.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) {
                        return;
                    }
                    String _data = "";
                    if (data.has("data")) {
                        _data = data.getString("data");
                    }
                    dispatchFont(_target, _data);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Routes page-wide events by inner target. Only mode and imagebase64 parse their data; the
     * other targets pass the raw string through. With an empty data string the parsed value stays
     * null, so onHandleMode or onMapEvent receive null rather than a default object.
     */
    public final void dispatchAll(String target, String data) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("mode")) {
                HandleModeBean mode = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    mode = gson.fromJson(data, HandleModeBean.class);
                }
                slideListener.onHandleMode(mode);
            } else if (target.equals("json")) {
                slideListener.onAudioSource(data);
            } else if (target.equals("handle")) {
                slideListener.onLinkChange(data);
            } else if (target.equals("pptx")) {
                slideListener.onTextChange(data);
            } else if (target.equals("image")) {
                slideListener.onFileTarget(data);
            } else if (target.equals("pdf")) {
                slideListener.onUrlResolve(data);
            } else if (target.equals("imagebase64")) {
                Map<String, Object> map = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    // Parsing into the raw Map type makes Gson build its default map, in which
                    // JSON numbers arrive as Double values.
                    map = gson.fromJson(data, Map.class);
                }
                slideListener.onMapEvent(map);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Unlike the other dispatch methods this has no try block, so an exception from the listener
     * reaches the caller; when called from onMessage it is swallowed there. The paste event
     * ignores the data string.
     */
    public final void dispatchSlide(String target, String data) {
        if (slideListener == null) {
            return;
        }
        if (target.equals("copy")) {
            slideListener.onAlignChange(data);
        } else if (target.equals("paste")) {
            slideListener.onClearAll();
        }
    }

    /**
     * A select event yields an ElementBean and an attrs event an ElementAttrsBean, each null when
     * the data string is empty. A parse failure skips the callback entirely.
     */
    public final void dispatchElement(String target, String data) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("select")) {
                ElementBean element = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    element = gson.fromJson(data, ElementBean.class);
                }
                slideListener.onElementSelect(element);
            } else if (target.equals("attrs")) {
                ElementAttrsBean attrs = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    attrs = gson.fromJson(data, ElementAttrsBean.class);
                }
                slideListener.onAttrsChange(attrs);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Starting from an empty list means an empty data string still reaches notifyLineStyles as an
     * empty list, not null. The TypeToken gives Gson the element type, so each entry becomes a
     * FontBean.
     */
    public final void dispatchFont(String target, String data) {
        if (slideListener == null) {
            return;
        }
        try {
            if (target.equals("fonts")) {
                List<FontBean> fonts = new ArrayList<>();
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    fonts = gson.fromJson(data, new TypeToken<List<FontBean>>(){}.getType());
                }
                slideListener.notifyLineStyles(fonts);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Single listener for all dispatches; while it is null every dispatch method returns at once
     * and the event is lost. Setting a new one replaces the previous one.
     */
    public OnSlideListener slideListener;

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
