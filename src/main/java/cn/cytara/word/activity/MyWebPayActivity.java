package cn.cytara.word.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.utils.SharedUtils;

import cn.cytara.word.R;

public class MyWebPayActivity extends BaseActivity {

    /**
     * Read from the "url" extra; if the extra is absent it stays null, and that null is still
     * passed to webView.loadUrl at the end of afterViewsReady.
     */
    public String payUrl;

    public ProgressBar progressBar;

    public WebView webView;

    /**
     * Set when a payment URL has been handed to an outside app; onPageResume reads and clears it,
     * so the delayed close is queued once per hand-off.
     */
    public boolean isFinish = false;
    /**
     * Built while the activity is constructed on the main thread, so both delayed runnables touch
     * the WebView on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public void onViewsReady() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webPay);
    }

    @Override
    public void onBeforeInitTitle() {
        // Inflates the layout holding progressBar and webPay; findViewById in onViewsReady can
        // only find those views after this layout is set.
        setContentView(R.layout.activity_my_web_pay);
    }

    @Override
    public void onBeforeInitLoading() {
        payUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void afterViewsReady() {
        // White track with the tab_press colour as fill, so loaded progress stands out against the
        // unloaded part.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tab_press)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // File access is switched on explicitly only from Android Q upward; older versions keep
        // the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, while the super
                // call lets normal http(s) pages load. Any exception while building or launching
                // the intent is swallowed and still returns true, so a custom-scheme URL is never
                // rendered in the WebView.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        if (url.startsWith("weixin://")) { // 微信Url地址, 交由微信客户端打开
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent(intent);
                            loadUrlDelayed();
                            isFinish = true;
                            return true;
                        } else if (url.startsWith("alipays://")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent(intent);
                            isFinish = true;
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    try {
                        if (request.getUrl().toString().startsWith("weixin://")) { // 微信Url地址, 交由微信客户端打开
                            intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            loadUrlDelayed();
                            isFinish = true;
                            return true;
                        } else if (request.getUrl().toString().startsWith("alipays://")) {
                            intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent(intent);
                            isFinish = true;
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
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
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTopTitle(title);
                }
            }
        });
        // Starts the first load; the client set above decides where each later navigation goes.
        webView.loadUrl(payUrl);
    }

    // 跳转微信后延时加载返回地址
    public final void loadUrlDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(SharedUtils.getBaseWxPayUrl(MyWebPayActivity.this));
            }
        }, 300);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageResume() {
        // 从支付客户端返回后关闭页面
        if (isFinish) {
            // The WebView is destroyed before finish(), 200 ms after the resume that follows a
            // hand-off.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                    finish();
                }
            }, 200);
            // Cleared right away, not inside the runnable, so another resume within the 200 ms
            // does not queue a second destroy and finish.
            isFinish = false;
        }
    }

}
