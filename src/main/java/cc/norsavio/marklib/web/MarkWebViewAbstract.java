/*
 * Sets up a WebView that hosts the editor page from the app assets, exposes the shared
 * JsCallbackReceiver to its script, and sends script calls into it. The WebViewClient sets
 * pageLoaded when the asset page finishes loading. runOrQueue checks that flag and reschedules a
 * script every 100 ms until it is true; executeJs then evaluates the script on the view's message
 * queue. When the render process of this view crashes, the view is detached and destroyed, and the
 * crash is reported through the receiver like any page message.
 */
package cc.norsavio.marklib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarkWebViewAbstract extends WebViewBase {
    public static final String PAGE_URL = "file:///android_asset/mark.html";

    //Default Class Name
    public static final String JS_INTERFACE_NAME = "system";
    //Load WebView
    public WebView webView;

    //WebView Load Complete
    public boolean pageLoaded = false;

    /**
     * When true, outgoing scripts and console messages from the page are written to the log.
     */
    public boolean debugMode = false;

    public void setDebug(boolean status) {
        this.debugMode = status;
    }


    public MarkWebViewAbstract(Context context) {
        super(context, null);
    }


    public MarkWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept so onRenderProcessGone can check that the crashed view is this one.
        webView = this;
        //Initializing WebView
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        //Start JavaScript
        getSettings().setJavaScriptEnabled(true);

        //Mapping Class Name
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);

        //Resource Cache Mode
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //Switch on System Native DB Cache
        getSettings().setDatabaseEnabled(true);
        //Start Web Memories
        getSettings().setDomStorageEnabled(true);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 29) {
            getSettings().setAllowFileAccess(true);
        }

        getSettings().setAllowFileAccessFromFileURLs(true);

        getSettings().setPluginState(WebSettings.PluginState.ON);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //Load Complete
                pageLoaded = url.equalsIgnoreCase(PAGE_URL);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // This callback exists from API 26 on; below that it returns false at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }
                super.onRenderProcessGone(view, detail);
                try {
                    // The crash is reported only for this view: it is removed from its parent and
                    // destroyed, and a RENDERERCRASH message with data WEBCRASH goes to the
                    // receiver, reaching onRendererCrash. Returning true marks the crash as
                    // handled; every other path returns false.
                    if (webView != null && view != null && webView == view) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }
                        view.destroy();
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("target", "RENDERERCRASH");
                        maps.put("data", "WEBCRASH");
                        JSONObject jsonObject = new JSONObject(maps);
                        JsCallbackReceiver.getInstance().onMessage(jsonObject.toString());
                        return true;
                    }
                } catch (Exception ignored) {
                }
                return false;
            }

        });


        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debugMode && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The page is loaded last, after both clients are set, so its onPageFinished is seen and
        // can set pageLoaded.
        loadUrl(PAGE_URL);
    }


    /**
     * Until pageLoaded is true, the script is re-posted every 100 ms. A call made 250 ms before
     * the page finishes therefore runs at the first check after that, at most 100 ms later. Each
     * waiting script is checked on its own schedule.
     */
    public void runOrQueue(String script) {
        if (pageLoaded) {
            if (debugMode && !TextUtils.isEmpty(script)) {
                Log.e("trigger", script);
            }
            executeJs(script);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOrQueue(script);
                }
            }, 100);
        }
    }

    /**
     * Posting with no delay moves evaluation onto the view's UI thread queue, so callers on worker
     * threads can use this method. The "javascript:" prefix parses as a statement label, so the
     * script after it still runs. No result callback is given, so any return value is dropped.
     */
    public final void executeJs(String script) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + script;
                evaluateJavascript(js, null);
            }
        }, 0);
    }

}
