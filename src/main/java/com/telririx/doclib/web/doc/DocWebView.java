package com.telririx.doclib.web.doc;

import android.content.Context;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.telririx.doclib.web.WebViewBase;
import com.telririx.doclib.web.doc.callback.JsDocCallbackReceiver;

/**
 * The document editor page (assets/doc.html, window.RICHEditor); the page answers through
 * JsDocCallbackReceiver (window.DOC).
 */
public class DocWebView extends WebViewBase {
    public static final String SETUP_HTML = "file:///android_asset/doc.html";
    public static final String JS_CALLBACK = "DOC";

    public DocWebView(Context context) {
        this(context, null);
    }

    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(SETUP_HTML, JsDocCallbackReceiver.create(), JS_CALLBACK);
    }

    /** Puts html into the editor; the page answers with setHTML. */
    public void setHTML(String html) {
        exec("RICHEditor.setHTML(" + new Gson().toJson(html) + ");");
    }

    /** Asks the page for its HTML; it answers under the given label (e.g. saveHtml). */
    public void getHtml(String label) {
        exec("RICHEditor.getHtml(" + new Gson().toJson(label) + ");");
    }

    /** Inserts html at the cursor (type 1: lines of text), focusing the editor when asked. */
    public void insertText(String html, int type, boolean focus) {
        exec("RICHEditor.insertText(\"" + html + "\"," + type + "," + focus + ");");
    }

    public void undo() {
        exec("RICHEditor.undo();");
    }

    public void redo() {
        exec("RICHEditor.redo();");
    }
}
