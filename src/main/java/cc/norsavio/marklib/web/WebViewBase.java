/*
 * Extends WebView with one constructor for each listed WebView constructor signature, and each one
 * passes its context through unwrapContext before calling super.
 */
package cc.norsavio.marklib.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context) {
        super(unwrapContext(context));
    }

    /**
     * Returns the context unchanged, so every constructor hands WebView exactly the context the
     * caller passed.
     */
    public static Context unwrapContext(Context context) {
        return context;
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(unwrapContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(unwrapContext(context), attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(unwrapContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(unwrapContext(context), attrs, defStyleAttr, privateBrowsing);
    }
}
