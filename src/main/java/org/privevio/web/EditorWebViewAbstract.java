/*
 * Loads a local editor page into a JavaScript-enabled web view and runs command scripts on it once
 * that page has loaded. onPageFinished records in isReady whether the page that just finished is
 * one of the two editor pages. exec either runs a script at once or re-posts itself until that
 * flag is true.
 */
package org.privevio.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.privevio.web.listener.JsCallbackReceiver;

public class EditorWebViewAbstract extends WebViewBase {

    private boolean isReady = false;
    private static final String JS_CALLBACK = "EQ";
    private static final String LOLLIPOP_SETUP_HTML = "file:///android_asset/editor.lollipop.html";
    private static final String SETUP_HTML = "file:///android_asset/editor.html";


    public EditorWebViewAbstract(Context context) {
        this(context, null);
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the receiver as a global object named by JS_CALLBACK.
        addJavascriptInterface(JsCallbackReceiver.create(), JS_CALLBACK);

        getSettings().setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is set on every finished load, so loading any other URL later turns isReady
                // back off.
                isReady = url.equalsIgnoreCase(SETUP_HTML) || url.equalsIgnoreCase(LOLLIPOP_SETUP_HTML);
            }
        });
        // Whichever page is loaded here must match one of the URLs checked above, or isReady never
        // turns on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadUrl(LOLLIPOP_SETUP_HTML);
        } else {
            loadUrl(SETUP_HTML);
        }
    }

    protected void exec(final String trigger) {
        if (isReady) {
            this.execJavaScript(trigger);
        } else {
            // Retry until the editor page has finished loading
            Runnable runnable = new Runnable() {
                public void run() {
                    exec(trigger);
                }
            };
            postDelayed(runnable, 100L);
        }
    }

    private void execJavaScript(String javascript) {
        String jsCode = "javascript:" + javascript;
        // evaluateJavascript exists from API 19. Older versions run the script by loading it as a
        // javascript: URL, which is why the prefix is added.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(jsCode, null);
        } else {
            loadUrl(jsCode);
        }
    }

}
