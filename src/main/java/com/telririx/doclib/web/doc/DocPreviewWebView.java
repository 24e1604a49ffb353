/*
 * Loads the preview page from the assets as soon as it is built, passing setUp no bridge, so no
 * JavaScript interface is added here.
 */
package com.telririx.doclib.web.doc;

import android.content.Context;
import android.util.AttributeSet;

import com.telririx.doclib.web.WebViewBase;

/**
 * The read-only document page (assets/doc_preview.html, window.RICHEditor); scripts run with exec.
 */
public class DocPreviewWebView extends WebViewBase {
    public static final String SETUP_HTML = "file:///android_asset/doc_preview.html";

    public DocPreviewWebView(Context context) {
        this(context, null);
    }

    public DocPreviewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(SETUP_HTML, null, null);
    }
}
