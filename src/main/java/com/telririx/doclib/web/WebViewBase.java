package com.telririx.doclib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The old library's web view: the app's web view base, plus what its editor pages share. An editor
 * loads its page from the assets with setUp, and exec runs a script on it, waiting until the page
 * has loaded.
 */
public class WebViewBase extends org.privevio.web.WebViewBase {
    private String page;
    private boolean isReady = false;

    public WebViewBase(Context context) {
        super(context);
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads page with JavaScript on, and gives it the bridge under the given name (if any). */
    protected void setUp(String page, Object bridge, String name) {
        this.page = page;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        if (bridge != null) {
            addJavascriptInterface(bridge, name);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isReady = WebViewBase.this.page.equalsIgnoreCase(url);
            }
        });
        loadUrl(page);
    }

    public void exec(final String trigger) {
        if (isReady) {
            evaluateJavascript("javascript:" + trigger, null);
        } else {
            postDelayed(() -> exec(trigger), 100);
        }
    }
}
