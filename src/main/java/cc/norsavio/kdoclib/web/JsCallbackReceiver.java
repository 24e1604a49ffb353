package cc.norsavio.kdoclib.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.kdoclib.callback.OnKdocListener;
import cc.norsavio.kdoclib.config.JsConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge object exposed to the editor page as "system". The page posts messages shaped as
 * {"action": one of JsConfig's actions, "data": ...} to system.onMessage; they reach the single
 * listener on the main thread. MEETING, unknown actions and malformed messages are dropped.
 */
public class JsCallbackReceiver {

    public static JsCallbackReceiver instance;

    public OnKdocListener kdocListener;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static JsCallbackReceiver getInstance() {
        if (instance == null) {
            instance = new JsCallbackReceiver();
        }
        return instance;
    }

    /**
     * The receiver is shared, so this replaces the listener of every editor view.
     */
    public void setOnKdocListener(OnKdocListener kdocListener) {
        this.kdocListener = kdocListener;
    }

    @JavascriptInterface
    public void onMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String action = json.optString("action");
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Object data = json.opt("data");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(action, data);
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Hands one action to the listener. data is a string, a JSON object or a JSON array (JSON
     * text is accepted for the latter two).
     */
    public void dispatch(String action, Object data) {
        if (kdocListener == null) {
            return;
        }
        try {
            String text = data == null || data == JSONObject.NULL ? "" : data.toString();
            if (action.equals(JsConfig.authAction)) {
                kdocListener.onAuthCode(text);
            } else if (action.equals(JsConfig.loginAction)) {
                // The page asks for a new login: the session is dropped and authorization shown.
                kdocListener.onSessionExpired(text);
            } else if (action.equals(JsConfig.aiPptAction)) {
                // The screens open the AI presentation page from onLoginResult.
                kdocListener.onLoginResult(text);
            } else if (action.equals(JsConfig.backAction)) {
                kdocListener.onExportPdfUrl(text);
            } else if (action.equals(JsConfig.reportAction)) {
                kdocListener.onReport(text);
            } else if (action.equals(JsConfig.loadedAction)) {
                kdocListener.onDocReady(Boolean.TRUE);
            } else if (action.equals(JsConfig.fileInfoAction)) {
                kdocListener.onFileInfo(TextUtils.isEmpty(text) ? null : new JSONObject(text));
            } else if (action.equals(JsConfig.fileSaveAction)) {
                kdocListener.onSaveResult(TextUtils.isEmpty(text) ? null : new JSONObject(text));
            } else if (action.equals(JsConfig.exportPdfAction)) {
                kdocListener.onExportPdf(TextUtils.isEmpty(text) ? null : new JSONObject(text));
            } else if (action.equals(JsConfig.fileStatusAction)) {
                // data is the editor's file status number; 6 means the file was changed in the editor.
                kdocListener.onExportPicPageCount(Integer.parseInt(text));
            } else if (action.equals(JsConfig.exportPicAction)) {
                kdocListener.onExportPic(TextUtils.isEmpty(text) ? null : new JSONArray(text));
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
