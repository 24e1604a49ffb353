/*
 * Hosts a WebView page whose address and optional fixed title arrive as the intent extras "url"
 * and "sourceTitle". onBeforeInitTitle sets the layout, and onViewsReady finds the WebView and
 * progress bar. onInitFinished then styles the title bar, loads the download suffix list,
 * configures the WebView and loads the address. The WebViewClient intercepts navigations by scheme
 * or prefix and passes them to other apps, subclass hooks or helper methods instead of loading
 * them in place. Back presses step through page history before the activity finishes.
 */
package cc.norsavio.baselib.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.R;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.utilslib.utils.SystemUtils;

import java.util.List;

public class WebBrowseActivity extends BaseActivity {

    /**
     * Set in onViewsReady. The WebView code here dereferences it, so onViewsReady must run first.
     */
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Holds the start address from the "url" extra. When it is null or empty, nothing is loaded.
     */
    public String url;
    /**
     * When non-empty, this fixes the title bar text and keeps page titles from replacing it.
     */
    public String sourceTitle;
    /**
     * Holds the download suffixes from SharedCustomerUtils, compared with a link's uppercased
     * suffix including its dot, such as ".PDF". It is filled in onInitFinished before
     * configureWebView, so it is set before any link is intercepted.
     */
    public List<String> suffixes;

    public void onAipptUrl(String url) {
    }

    public void onAitoolsUrl(String url) {
    }

    // Opens the address that follows "url=" outside the app
    public final void openBrowseLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.lastIndexOf("url=") >= 0) {
                String browseUrl = url.substring(url.lastIndexOf("url=") + 4);
                if (!TextUtils.isEmpty(browseUrl)) {
                    // Component and selector are cleared, so only the action, the data and the
                    // browsable category decide which app handles it.
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browseUrl));
                    browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    browseIntent.setComponent(null);
                    browseIntent.setSelector(null);
                    launchIntent(browseIntent);
                }
            }
        }
    }

    /**
     * Looks the activity up by name under the app's package: package "a.b" gives
     * "a.b.activity.CustomerOnlineActivity". Any failure, such as a missing class, is swallowed
     * and nothing opens.
     */
    public void openCustomerOnline() {
        try {
            Intent intent = new Intent(this,
                    Class.forName(getPackageName() + ".activity.CustomerOnlineActivity"));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public final void openMarket(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            uri = uri.replace("package", getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            launchIntent(intent);
        }
    }


    @Override
    public void afterViewsReady() {
        registerBackCallback();
    }

    /**
     * The callback is enabled from the start and bound to this activity's lifecycle, so system
     * back goes to onBackClick while the activity is alive.
     */
    public final void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackClick();
                    }
                });
    }

    @Override
    public void onViewsReady() {
        // Both lookups depend on the layout set in onBeforeInitTitle.
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webBrowse);
    }


    @Override
    public void initView() {

    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void onBeforeRegisterLaunchers() {

    }

    /**
     * Tints the bar's track and its filled part. onInitFinished passes white and the theme's
     * colorPrimary.
     */
    public void setProgressColors(int bkColor,int progressColor){
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(bkColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
    }

    /**
     * Called after a support chat link is opened, so the page that led to it is left.
     */
    public final void goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public final void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // File access is set explicitly only on API 29 and above. Lower levels keep the WebView
        // default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Two overrides of shouldOverrideUrlLoading share the same routing: WebView calls the
        // request form from API 24 on and the string form below that. Returning true stops the
        // WebView from loading the link, while falling through to super lets it load in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when a page finishes and shown again when the next one starts.
                // onProgressChanged fills it in between.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Prefixes are checked in this order and the first match wins. Each handled
                    // branch returns true.
                    if (url.startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        // A support chat link also moves the WebView back one page after
                        // launching.
                        if (url.startsWith("weixin://biz/ww/kefu/")) {
                            goBackIfPossible();
                        }
                        return true;
                    } else if (url.startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        return true;
                    } else if (url.startsWith("market://")) {
                        openMarket(url);
                        return true;
                    } else if (url.startsWith("mqqwpa://")) {
                        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("https://aippt")) {
                        onAipptUrl(url);
                        return true;
                    } else if (url.startsWith("https://aitools")) {
                        onAitoolsUrl(url);
                        return true;
                    } else if (url.startsWith("wxcustomer://")) {
                        // Builds the support chat address from the stored customer value, not from
                        // the link itself.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + SharedCustomerUtils.getWxCustomerUrl(WebBrowseActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        return true;
                    } else if (url.startsWith("customer://")) {
                        openCustomerOnline();
                        return true;
                    } else if (url.startsWith("tel:")) {
                        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith("browse://")) {
                        openBrowseLink(url);
                        return true;
                    } else {
                        // Links to configured file types are handed to another app
                        int dotIndex = url.lastIndexOf(".");
                        String suffix = dotIndex >= 0 ? url.substring(dotIndex) : "";
                        if (!TextUtils.isEmpty(suffix)) {
                            if (suffixes.contains(suffix.toUpperCase())) {
                                launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Applies the same routing as the string form to the request's address. A null or
                // empty address goes to super.
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        if (request.getUrl().toString().startsWith("weixin://biz/ww/kefu/")) {
                            goBackIfPossible();
                        }
                        return true;
                    } else if (request.getUrl().toString().startsWith("alipays://")) {
                        intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        return true;
                    } else if (request.getUrl().toString().startsWith("market://")) {
                        openMarket(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("mqqwpa://")) {
                        launchIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } else if (request.getUrl().toString().startsWith("https://aippt")) {
                        onAipptUrl(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("https://aitools")) {
                        onAitoolsUrl(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("wxcustomer://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + SharedCustomerUtils.getWxCustomerUrl(WebBrowseActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent(intent);
                        return true;
                    } else if (request.getUrl().toString().startsWith("customer://")) {
                        openCustomerOnline();
                        return true;
                    } else if (request.getUrl().toString().startsWith("tel:")) {
                        launchIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } else if (request.getUrl().toString().startsWith("browse://")) {
                        openBrowseLink(request.getUrl().toString());
                        return true;
                    } else {
                        int dotIndex = request.getUrl().toString().lastIndexOf(".");
                        String suffix = dotIndex >= 0 ? request.getUrl().toString().substring(dotIndex) : "";
                        if (!TextUtils.isEmpty(suffix)) {
                            if (suffixes.contains(suffix.toUpperCase())) {
                                launchIntent(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, and the value is passed to the bar
                // unchanged.
                progressBar.setProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title is shown only when it is non-empty and no sourceTitle was given.
                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(sourceTitle)) {
                    topTitleView.setAppTitle(title);
                }
            }
        });
    }


    @Override
    public void onInitFinished() {
        // The extras are read here, so url and sourceTitle stay null until this method runs.
        url = getIntent().getStringExtra("url");
        sourceTitle = getIntent().getStringExtra("sourceTitle");
        setProgressColors(Color.WHITE,SystemUtils.getThemeAttrValue(this,androidx.appcompat.R.attr.colorPrimary));
        suffixes = SharedCustomerUtils.getDownFormats(this);
        if (!TextUtils.isEmpty(sourceTitle)) {
            setTopTitle(sourceTitle);
        }
        // The title bar background uses the theme's status bar color.
        topTitleView.setAppTitleBackground(SystemUtils.getThemeAttrValue(this, android.R.attr.statusBarColor));
        // When windowLightStatusBar resolves to 0, the title text and icons are switched to white.
        if (SystemUtils.getThemeAttrValue(this, android.R.attr.windowLightStatusBar) == 0) {
            topTitleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            topTitleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
        // Configuration runs before loadUrl so the clients and settings apply to the first page.
        configureWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackClick() {
        if (webView == null) {
            finish();
        }
        // Steps back through page history and finishes only when no earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


}
