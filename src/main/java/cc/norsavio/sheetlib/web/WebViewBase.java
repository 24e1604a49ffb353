/*
 * Passes the context through wrapContext in every constructor before handing it to WebView.
 * wrapContext returns its argument unchanged, so changing that one method changes the context
 * every constructor uses.
 */
package cc.norsavio.sheetlib.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {
    public WebViewBase(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public WebViewBase(Context context) {
        super(wrapContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
    }

    /**
     * The four-argument WebView constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(wrapContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    public static Context wrapContext(Context context) {
        return context;
    }
}
