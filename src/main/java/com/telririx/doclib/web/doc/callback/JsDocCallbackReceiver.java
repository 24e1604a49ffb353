/*
 * Receives calls from the page's JavaScript and routes them by label to a single
 * OnDocCallbackListener. The receiver is a lazily created static instance shared by every caller
 * of create, so setting a listener replaces the previous one for all editors.
 */
package com.telririx.doclib.web.doc.callback;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.telririx.doclib.web.doc.data.ImgEditData;

/**
 * The bridge the document editor page calls (as window.DOC): executeCallback(label, value) hands
 * the value to the listener method of the label. One instance serves every editor; the screen in
 * front sets itself as the listener.
 */
public class JsDocCallbackReceiver {
    /**
     * Labels the page passes to executeCallback; each one selects one listener method.
     */
    public static final String STYLES = "styles";
    public static final String SAVEHTML = "saveHtml";
    public static final String INPUTHTML = "inputHtml";
    public static final String SETHTML = "setHTML";
    public static final String IMGUPLOAD = "img-upload";
    public static final String IMGDEL = "img-del";
    public static final String IMGEDIT = "img-edit";
    public static final String EXPORTERR = "export-err";

    /**
     * Created by the first call to create and reused afterwards.
     */
    private static JsDocCallbackReceiver receiver;
    private OnDocCallbackListener onDocCallbackListener;

    public static JsDocCallbackReceiver create() {
        if (receiver == null) {
            receiver = new JsDocCallbackReceiver();
        }
        return receiver;
    }

    public void setOnDocCallbackListener(OnDocCallbackListener onDocCallbackListener) {
        this.onDocCallbackListener = onDocCallbackListener;
    }

    @JavascriptInterface
    public void executeCallback(String label, String value) {
        // Calls made before a listener is set are dropped, as are calls with a null label, which
        // the string switch below could not take.
        if (onDocCallbackListener == null || label == null) {
            return;
        }
        // Unknown labels match no case and are ignored.
        switch (label) {
            case STYLES:
                onDocCallbackListener.executeCallback(value);
                break;
            case SAVEHTML:
                onDocCallbackListener.executeHtml(value);
                break;
            case INPUTHTML:
                onDocCallbackListener.inputHtml(value);
                break;
            case SETHTML:
                onDocCallbackListener.setHtmlSuccess(value);
                break;
            case IMGUPLOAD:
                onDocCallbackListener.executeUploadImg(value);
                break;
            case IMGDEL:
                onDocCallbackListener.executeDelImg(value);
                break;
            case IMGEDIT:
                // Only img-edit is parsed here: Gson turns the JSON value into ImgEditData with
                // the fields id and src.
                onDocCallbackListener.executeEditImg(new Gson().fromJson(value, ImgEditData.class));
                break;
            case EXPORTERR:
                onDocCallbackListener.exportErr(value);
                break;
        }
    }

    /** A file the page exported: its name and content in Base64. */
    @JavascriptInterface
    public void exportBase64(String filename, String base64) {
        if (onDocCallbackListener != null) {
            onDocCallbackListener.exportBase64(filename, base64);
        }
    }
}
