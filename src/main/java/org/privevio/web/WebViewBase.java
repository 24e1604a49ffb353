/*
 * Passes the context from each constructor through getFixedContext before handing it to the
 * matching WebView constructor, so every view built on this class gets the same context handling
 * on each API level.
 */
package org.privevio.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(getFixedContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyle, privateBrowsing);
    }

    // Below API 23 the WebView gets a context with a fresh default configuration
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // createConfigurationContext returns a new context whose resources use the given
            // configuration. On API 23 and up, the caller's context is used unchanged.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
