/*
 * Shows a web page passed in through the launching Intent's "url" extra inside a WebView, with a
 * themed progress bar and a screen title. initDatas first sets the title to the app name, then to
 * the "title" extra, and when "type" is 0 each page title the WebView reports replaces it. The
 * WebView settings and both clients are installed before the first loadUrl, so the progress and
 * title callbacks cover the first page too. Chat links with one fixed prefix are caught and handed
 * to an external chat app instead of being loaded in the view.
 */
package org.privevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.ValidateUtils;

public class WebPreviewActivity extends BaseActivity {
    private WebView webPreview;
    private ProgressBar pbCash;
    private String url;
    private String title;
    /**
     * Chat number used in the outgoing intent. It is replaced by the text after "uin=" in the
     * latest caught chat link, and keeps its last value when a link has no such parameter.
     */
    private String onlineQQ = "123456789";
    //0 标题跟随网页标题
    private int type = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_preview);
    }

    @Override
    public void initViews() {
        webPreview = findViewById(R.id.webPreview);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        // Fallback title for when the intent carries no "title" extra; onReceivedTitle may replace
        // it again later.
        setTitle(getString(com.lihang.R.string.app_name));
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Settings and clients must be in place before loadUrl, or the first page's start,
        // progress and title events would go unhandled.
        setWebViewParams();
        setProgressStyle();
        // With no "url" extra nothing is loaded and the view stays blank.
        if (!StringUtils.isEmpty(url)) {
            webPreview.loadUrl(url);
        }
    }

    private void setProgressStyle(){
        // ProgressBar finds its layers by the ids android.R.id.background and
        // android.R.id.progress set below. The progress layer is a ClipDrawable, so the bar's
        // level, scaled from progress 0 to 100 into 0 to 10000, shows that share of the shape from
        // the left; progress 40 shows the left 40%.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(2);
        background.setColor(ContextCompat.getColor(WebPreviewActivity.this, SharedUtils.getThemeColor(WebPreviewActivity.this)));
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(2);
        progress.setColor(ContextCompat.getColor(WebPreviewActivity.this,SharedUtils.getThemeColor(WebPreviewActivity.this)));
        Drawable secondaryProgress =new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] array=new Drawable[2];
        array[0]=background;
        array[1]=secondaryProgress;
        LayerDrawable layerDrawable=new LayerDrawable(array);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        pbCash.setProgressDrawable(layerDrawable);
    }

    @Override
    public void setListener() {

    }

    private void setWebViewParams(){
        webPreview.getSettings().setJavaScriptEnabled(true);
        webPreview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webPreview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webPreview.getSettings().setDatabaseEnabled(true);
        webPreview.getSettings().setDomStorageEnabled(true);
        /** 设置wedView 缩放适配手机屏幕 */
        webPreview.getSettings().setUseWideViewPort(true);
        // A wide viewport combined with overview mode scales pages to fit the screen width.
        webPreview.getSettings().setLoadWithOverviewMode(true);
        webPreview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webPreview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is shown in onPageStarted and hidden here, so it is visible only while a
                // page is loading.
                pbCash.setVisibility(View.GONE);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("url",request.getUrl().toString());
                if (!StringUtils.isEmpty(request.getUrl().toString())) {
                    try {
                        // Links with this prefix never load in the view: the true returned below
                        // tells the WebView the app handled them, whether or not the chat app is
                        // installed.
                        if (request.getUrl().toString().startsWith("http://wpa.qq.com")) {
                            // Takes everything after "uin=". A link ending "?k=1&uin=555" gives
                            // "555"; when the parameter is absent, the earlier number is reused.
                            int index = request.getUrl().toString().indexOf("uin=");
                            if (index > -1) {
                                onlineQQ = request.getUrl().toString().substring(index + 4);
                            }
                            if (ValidateUtils.isQQClientAvailable(WebPreviewActivity.this)) {
                                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                                startActivity(intent);
                            } else {
                                ToastUtils.show(WebPreviewActivity.this, "未安装QQ");
                            }
                            return true;
                        }
                    }catch (Exception e){

                    }

                }
                // Empty links, links without the prefix, and links whose handling threw an
                // exception all reach here; the default result lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webPreview.setWebChromeClient(new WebChromeClient(){
            //接收标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);


                // Only type 0 lets the page title override the title set in initDatas; any other
                // type keeps the intent or app-name title.
                if (!StringUtils.isEmpty(title)&&type==0){
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, which matches the bar's default maximum.
                pbCash.setProgress(newProgress);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setDatas() {

    }
}
