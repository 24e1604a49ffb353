/*
 * Sets up the WebView that hosts the bundled slide page and runs scripts in it once that page is
 * ready. The two-argument constructor enables JavaScript and registers the shared
 * JsCallbackReceiver under the name system. It also turns on storage and file access, installs the
 * two clients and starts loading the page. onPageFinished sets pageLoaded. runWhenLoaded polls
 * that flag every 100 ms before evaluateScript posts the script to the view's thread.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SlideWebViewAbstract extends WebViewBase {

    public static final String JS_INTERFACE_NAME = "system";

    public static final String SLIDE_PAGE_URL = "file:///android_asset/slide.html";

    public SlideWebViewAbstract(Context context) {
        super(context, null);
    }

    public SlideWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // This is registered before loadUrl so the page finds window.system from its first script
        // onward.
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setAllowFileAccess(true);
        }
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the view ready only when the finished URL is the slide page, ignoring
                // case; any other page finishing clears the flag, so later scripts wait again.
                setPageLoaded(SlideWebViewAbstract.this, url.equalsIgnoreCase(SLIDE_PAGE_URL));
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is logged at error level, and only in debug mode.
                if (isDebug(SlideWebViewAbstract.this) && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        loadUrl(SLIDE_PAGE_URL);
    }

    /**
     * If the slide page never finishes loading, this keeps rescheduling itself every 100 ms.
     */
    public void runWhenLoaded(final String script) {
        if (pageLoaded) {
            if (isDebug) {
                if (!TextUtils.isEmpty(script)) {
                    Log.e("trigger", script);
                }
            }
            evaluateScript(script);
        } else {
            // retry until the slide page has finished loading
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runWhenLoaded(script);
                }
            }, 100);
        }
    }

    public final void evaluateScript(final String script) {
        // Posting with zero delay moves the call onto the view's main thread, where WebView
        // methods must run, because runWhenLoaded can be reached from SlideWebView's executor
        // thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String s = "javascript:" + script;
                evaluateJavascript(s, null);
            }
        }, 0);
    }

    public static void setPageLoaded(SlideWebViewAbstract webView, boolean loaded) {
        webView.pageLoaded = loaded;
    }

    /**
     * Written from onPageFinished and read in runWhenLoaded; it is false until the slide page
     * first finishes.
     */
    public boolean pageLoaded = false;

    public static boolean isDebug(SlideWebViewAbstract webView) {
        return webView.isDebug;
    }

    public boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
