/*
 * Receives parse results as JSON, from local extraction or the page script.
 */
package cc.norsavio.filelib.web;

import android.webkit.JavascriptInterface;

public interface JsCallbackReceiver {
    @JavascriptInterface
    void onMessage(String json);
}
