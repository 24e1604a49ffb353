/*
 * Base sheet view that configures the WebView, loads the bundled sheet page and queues scripts
 * until that page has loaded. onPageFinished sets pageLoaded, and runScript checks it and retries
 * every 100 ms until it is true. evaluateJs then runs the script through a post on the view. A
 * ScaleGestureDetector turns pinches into setSheetZoom scripts and reports pinch begin and end to
 * the shared JsCallbackReceiver. Page console output is logged only while debug is true.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetWebViewAbstract extends WebViewBase {
    public final static String SHEET_PAGE_URL = "file:///android_asset/sheet.html";
    /**
     * The page reaches JsCallbackReceiver as a global object under this name, calling its
     * onMessage method.
     */
    public final static String JS_INTERFACE_NAME = "system";

    public ScaleGestureDetector gestureDetector;

    public boolean pageLoaded = false;
    public boolean debug = false;
    /**
     * Zoom factor carried across gestures; each pinch multiplies it and clamps the result to the
     * range 0.2 to 3.
     */
    public float scale = 1F;
    /**
     * True from pinch begin to pinch end. While it is true, setScale ignores outside updates.
     */
    public boolean scaling = false;

    public SheetWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        // Registers the shared singleton, so every view reports to the same listener.
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);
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

        initGestureDetector();

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag depends on the last finished URL. Finishing any other URL clears it,
                // and scripts then queue again until the sheet page finishes.
                pageLoaded = url.equalsIgnoreCase(SHEET_PAGE_URL);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debug && !TextUtils.isEmpty(consoleMessage.message())) {
                    Log.e("console", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        loadUrl(SHEET_PAGE_URL);
    }

    public SheetWebViewAbstract(Context context) {
        super(context, null);
    }


    // Runs the script once the sheet page has loaded, retrying every 100 ms until then.
    public void runScript(final String script) {
        // Scripts are logged before they run only when debug is set.
        if (pageLoaded) {
            if (debug) {
                if (!TextUtils.isEmpty(script)) {
                    Log.e("trigger", script);
                }
            }
            evaluateJs(script);
            return;
        }
        // Each waiting script re-posts itself every 100 ms until the flag is set.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                runScript(script);
            }
        }, 100L);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, and the event still goes to WebView so its own
        // scrolling keeps working.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Always posts with no delay, so the script runs on the view's thread even when runScript was
     * called from a worker thread. Posted scripts run in post order.
     */
    public final void evaluateJs(final String script) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:" + script;
                evaluateJavascript(js, null);
            }
        }, 0L);

    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setScale(float scale) {
        if (!scaling) {
            this.scale = scale;
        }
    }

    public final void initGestureDetector() {
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: a scale of 2.8 with a factor of 1.2 gives 3.36, which is clamped to 3.
                // A scale of 0.25 with a factor of 0.5 gives 0.125, which becomes 0.2.
                scale *= detector.getScaleFactor();
                if (scale >= 3) {
                    scale = 3;
                } else if (scale < 0.2) {
                    scale = 0.2f;
                }
                runScript("NorsavioSheet.setSheetZoom(" + scale + "," + 0 + ")");
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                try {
                    JSONObject ob = new JSONObject();
                    ob.put("target", "SHEETZOOM");
                    ob.put("data", "BEGINSCALE");
                    // Builds {"target":"SHEETZOOM","data":"BEGINSCALE"}, which reaches the
                    // listener's onZoomStateChanged as if the page had sent it.
                    JsCallbackReceiver.getInstance().onMessage(ob.toString());
                } catch (JSONException ignore) {
                }
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                try {
                    JSONObject ob = new JSONObject();
                    ob.put("target", "SHEETZOOM");
                    ob.put("data", "ENDSCALE");
                    JsCallbackReceiver.getInstance().onMessage(ob.toString());
                } catch (JSONException ignore) {
                }
                // After sending ENDSCALE, sends the final scale with params 1, then clears scaling
                // so setScale takes effect again.
                runScript("NorsavioSheet.setSheetZoom(" + scale + "," + 1 + ")");
                scaling = false;
            }
        });
    }
}
