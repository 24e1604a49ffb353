package cc.norsavio.kdoclib.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.norsavio.kdoclib.callback.KdocJsListener;
import cc.norsavio.kdoclib.config.JsConfig;
import cc.norsavio.kdoclib.config.KdocConfig;
import cc.norsavio.kdoclib.utils.CookieUtils;
import cc.norsavio.kdoclib.utils.SharedKdoctils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web view of the cloud document screen. It shows the authorization page and then the document
 * link, passes the authorization redirect and the configured addresses (back, report, testing)
 * to the bridge listener, keeps the session cookie, and sends the file operations to the
 * page as window.handle({"action", "mode", "data"}). Their results come back through
 * JsCallbackReceiver.
 */
public class KdocWebView extends WebView implements KdocJsListener {

    public static final String JS_INTERFACE_NAME = "system";
    public static final String JS_HANDLE_NAME = "handle";

    public int exportPicMaxPage = KdocConfig.defaultLimit;
    /**
     * Mode of the open document, as given to loadDocument; sent with every file operation.
     */
    public int documentMode = 0;
    /**
     * True from loadDocument until the authorization page shows again; only then do outside links
     * open in wcls.
     */
    public boolean documentOpen = false;
    public Class wcls;

    public KdocWebView(Context context) {
        this(context, null);
    }

    public KdocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setAllowFileAccess(true);
        }
        addJavascriptInterface(JsCallbackReceiver.getInstance(), JS_INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (startsWith(url, SharedKdoctils.getAuthorizeUrl(getContext()))) {
                    documentOpen = false;
                }
                saveSessionCookie(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                saveSessionCookie(url);
            }
        });
    }

    /**
     * Stores the wps_sid cookie of url, when it has one, as the session of the document account.
     */
    public final void saveSessionCookie(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        String sid = CookieUtils.getCookie(url, "wps_sid");
        if (!TextUtils.isEmpty(sid)) {
            SharedKdoctils.setWpsSid(getContext(), sid);
        }
    }

    /**
     * Addresses of the project config are handled by the listener and not loaded. In an open
     * document, web addresses outside the document hosts open in the browse screen when one is
     * set.
     */
    public final boolean handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        JsCallbackReceiver receiver = JsCallbackReceiver.getInstance();
        if (startsWith(url, SharedKdoctils.getRedirectUri(getContext()))) {
            saveSessionCookie(view.getUrl());
            receiver.dispatch(JsConfig.authAction, url);
            return true;
        }
        if (startsWith(url, SharedKdoctils.getBackUri(getContext()))) {
            receiver.dispatch(JsConfig.backAction, null);
            return true;
        }
        if (startsWith(url, SharedKdoctils.getReportUri(getContext()))) {
            receiver.dispatch(JsConfig.reportAction, url);
            return true;
        }
        if (startsWith(url, SharedKdoctils.getTestingLoginUrl(getContext()))) {
            if (receiver.kdocListener != null) {
                receiver.kdocListener.onInternalTesting(url);
            }
            return true;
        }
        if (documentOpen && wcls != null && url.startsWith("http") && !isDocumentUrl(url)) {
            Intent intent = new Intent(getContext(), wcls);
            intent.putExtra("url", url);
            getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    private static boolean startsWith(String url, String prefix) {
        return !TextUtils.isEmpty(prefix) && url.startsWith(prefix);
    }

    /**
     * Authorization addresses match by host and path prefix (or by host for a bare host entry),
     * document hosts match the domain and its subdomains.
     */
    public static boolean isDocumentUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        String hostPath = host + (uri.getPath() == null ? "" : uri.getPath());
        for (String entry : KdocConfig.allowedAuthHosts) {
            if (entry.contains("/") ? hostPath.startsWith(entry) : host.equals(entry)) {
                return true;
            }
        }
        for (String domain : KdocConfig.allowedHosts) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs window.handle(command) in the page on the UI thread.
     */
    public final void sendHandle(String action, JSONObject data) {
        JSONObject command = new JSONObject();
        try {
            command.put("action", action);
            command.put("mode", documentMode);
            if (data != null) {
                command.put("data", data);
            }
        } catch (JSONException e) {
        }
        String script = "javascript:window." + JS_HANDLE_NAME + "&&window." + JS_HANDLE_NAME + "(" + command + ")";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public void loadDocument(String url, int mode) {
        documentMode = mode;
        documentOpen = true;
        loadUrl(url);
    }

    @Override
    public void save() {
        sendHandle(JsConfig.fileSaveAction, null);
    }

    @Override
    public void exportPdf() {
        sendHandle(JsConfig.exportPdfAction, null);
    }

    /**
     * Starts the picture export from page up to exportPicMaxPage pages.
     */
    @Override
    public void onExportProgress(int page, int total, int percent) {
        JSONObject data = new JSONObject();
        try {
            data.put("page", page);
            data.put("total", total);
            data.put("percent", percent);
            data.put("maxPage", exportPicMaxPage);
        } catch (JSONException e) {
        }
        sendHandle(JsConfig.exportPicAction, data);
    }

    @Override
    public void setExportPicMaxPage(int count) {
        exportPicMaxPage = count;
    }

    public void setDebug(boolean debug) {
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    /**
     * The screen that opens web addresses outside the document hosts (with extra "url").
     */
    public void setWcls(Class wcls) {
        this.wcls = wcls;
    }
}
