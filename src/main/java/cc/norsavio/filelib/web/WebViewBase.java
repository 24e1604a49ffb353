/*
 * A WebView subclass whose five constructors each pass the context through wrapContext before
 * calling the matching WebView constructor. wrapContext returns its argument unchanged, so each
 * constructor currently behaves like the plain WebView one with the same parameters.
 */
package cc.norsavio.filelib.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase  extends WebView {
    public static Context wrapContext(Context context) {
        return context;
    }

    public WebViewBase(Context context) {
        super(WebViewBase.wrapContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(WebViewBase.wrapContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(WebViewBase.wrapContext(context), attrs, defStyle);
    }

    /**
     * The WebView constructor that takes defStyleRes exists only from Lollipop onward, which the
     * annotation records.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewBase(Context context, AttributeSet attrs, int defStyle,
                        int defStyleRes) {
        super(WebViewBase.wrapContext(context), attrs, defStyle, defStyleRes);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle,
                        boolean privateBrowsing) {
        super(WebViewBase.wrapContext(context), attrs, defStyle, privateBrowsing);
    }
}
