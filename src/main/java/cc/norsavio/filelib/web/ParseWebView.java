/*
 * A WebView that loads the parse page when it is built and holds script calls until that page has
 * finished loading. onPageFinished sets pageLoaded only when the finished URL equals PARSE_URL.
 * runJsWhenReady checks that flag and re-posts itself every 100 ms until it is true. readDocument
 * wraps its arguments as JSON-quoted strings in a NorsavioParse.read call. ParseUtils clears
 * pageLoaded before each reload, so queued reads wait for the fresh page.
 */
package cc.norsavio.filelib.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.norsavio.filelib.config.Config;

import org.json.JSONObject;

/**
 * 文档处理 WebView
 *
 */
public class ParseWebView extends WebViewBase {
    /**
     * 页面是否完成加载
     */
    public boolean pageLoaded = false;
    /**
     * Created on the constructing thread's looper, so the delayed retries run on that same thread.
     */
    public Handler handler;

    /**
     * Constructor for parsing document
     *
     * @param context Context
     */
    public ParseWebView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for parsing document
     *
     * @param context Context
     */
    public ParseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init handler
        handler = new Handler();
        // hide scrollbar
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // configure settings
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 29) {
            getSettings().setAllowFileAccess(true);
        }
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        // webView client
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The match is exact apart from case, so if the page finishes at any other URL,
                // pageLoaded stays false and queued scripts keep waiting.
                pageLoaded = url.equalsIgnoreCase(Config.PARSE_URL);
            }
        });
        // load html page
        loadUrl(Config.PARSE_URL);
    }

    public final void evaluateJs(String js) {
        // No result callback is given, so any value the script returns is discarded.
        evaluateJavascript("javascript:" + js, null);
    }

    /**
     * Parse file
     *
     * @param mime    mime type
     * @param content file content of base64 encode
     */
    public void readDocument(String mime, String content) {
        if (!TextUtils.isEmpty(mime) && !TextUtils.isEmpty(content)) {
            // JSONObject.quote escapes quotes, backslashes and control characters, so both
            // arguments become valid JS string literals; for example, application/pdf becomes
            // "application/pdf" with quotes.
            runJsWhenReady("NorsavioParse.read(" + JSONObject.quote(mime) + "," + JSONObject.quote(content) + ")");
        }

    }

    /**
     * Run js when page is loaded
     *
     * @param scriptCode js code
     */
    public void runJsWhenReady(final String scriptCode) {
        // There is no retry limit: each check that finds pageLoaded false posts another check 100
        // ms later.
        if (pageLoaded) {
            evaluateJs(scriptCode);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runJsWhenReady(scriptCode);
                }
            }, 100);
        }
    }
}
