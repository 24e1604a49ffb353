/*
 * Thin WebView subclass; every constructor passes its context through unwrapContext before it
 * reaches WebView.
 */
package cc.norsavio.slidelib.web;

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
     * Returns the context unchanged, so each constructor behaves exactly like the matching WebView
     * constructor.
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

    /**
     * The boolean goes to WebView's four-argument constructor in the same position.
     */
    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, boolean isCompatible) {
        super(unwrapContext(context), attrs, defStyleAttr, isCompatible);
    }
}
