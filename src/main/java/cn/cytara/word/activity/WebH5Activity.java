package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.cytara.word.R;
import cn.cytara.word.view.ShareBottomView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.EncodingUtils;
import com.telririx.doclib.utils.InstallUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.utils.ValidateUtils;
import com.telririx.doclib.web.WebViewBase;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WebH5Activity extends BaseActivity {

    private WebViewBase webH5;
    private String title, url;

    private ProgressBar pbCash;

    private ShareBottomView shareBottomView;

    private IWXAPI iwxapi;

    /**
     * Number put into the QQ chat URL when a wpa.qq.com link has no uin= parameter. A link that
     * has one overwrites it, so later links without uin= reuse the last parsed value.
     */
    private String onlineQQ = "123456789";


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_h5);
    }

    @Override
    public void initViews() {
        webH5 = (WebViewBase) findViewById(R.id.webH5);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);

        shareBottomView = new ShareBottomView(this);
    }

    @Override
    public void initDatas() {
        // Either extra may be missing. An empty url skips loading, and an empty title leaves
        // onReceivedTitle to apply the page's own title.
        url = getIntent().getStringExtra("url");

        title = getIntent().getStringExtra("title");

        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        // Settings and clients are attached before loadUrl so the first page load already gets
        // progress updates and scheme handling.
        setWebViewParams();

        // Created before the load because the flag added to the URL depends on the API level this
        // object reports.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        if (!StringUtils.isEmpty(url)) {
            try {
                int wxKfFlag = 0;
                // wxKf is 1 only when the installed client reports at least this support level,
                // the same threshold openWxCustomer checks before sending a request.
                if (iwxapi.getWXAppSupportAPI() >= 671090490) {
                    wxKfFlag = 1;
                } else {
                    wxKfFlag = 0;
                }
                webH5.loadUrl(url + (url.indexOf("?") > 0 ? "&" : "?") + "wxKf=" + wxKfFlag);
            } catch (Exception e) {
                // If querying the API level or building the URL throws, the bare URL is loaded
                // without the flag.
                webH5.loadUrl(url);
            }
        }
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    private void setWebViewParams() {

        /**
         * WebSettings设置参数
         */
        WebSettings mWebSettings = webH5.getSettings();
        // 设置JavaScript是否可用（推荐可用）
        mWebSettings.setJavaScriptEnabled(true);
        // 设置WebView缓存路径
        mWebSettings.setAppCachePath(this.getApplicationContext().getCacheDir()
                .getAbsolutePath());
        // 设置缓存模式（默认缓存模式）
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置是否启用数据库缓存（绝大多数网站都支持数据库）
        mWebSettings.setDatabaseEnabled(true);
        // 设置是否启动DomStorage（兼容绝大多数网站）
        mWebSettings.setDomStorageEnabled(true);
        // 设置当页面内容比WebView内容大时是否可以缩小页面来全部展示页面内容
        mWebSettings.setUseWideViewPort(true);
        // 缩小页面展示页面内容，以显示页面全部内容
        mWebSettings.setLoadWithOverviewMode(true);

        // 设置是否允许访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // File access is switched on only from Android Q upward; older versions keep the
            // WebView default.
            mWebSettings.setAllowFileAccess(true);
        }

        // 设置插件是否可用（当前允许）
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置网页加载监听
        webH5.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            // String overload, making the same checks as the WebResourceRequest overload below.
            // Returning true consumes the navigation, so the WebView never tries to load the
            // custom scheme itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!StringUtils.isEmpty(url)) {
                    if (url.startsWith("market://")) {
                        goToMarket(url);
                        return true;
                    }

                    if (url.startsWith("share://")) {
                        goToShare(url);
                        return true;
                    }

                    if (url.toLowerCase().startsWith("wxcustomer://")) {
                        openWxCustomer(url);
                        return true;
                    }


                    if (url.startsWith("http://wpa.qq.com")){
                        int qqIndex = url.indexOf("uin=");
                          if (qqIndex > -1) {
                              onlineQQ = url.substring(qqIndex + "uin=".length());
                          }

                        if (ValidateUtils.isQQClientAvailable(WebH5Activity.this)) {
                            final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                        }else {
                            ToastUtils.show(WebH5Activity.this, "未安装QQ");
                        }

                        // The link is consumed even when the QQ client is missing, so the web page
                        // behind it is never opened.
                        return true;
                    }
                }
                // Any other URL, and an empty one, gets the default handling, so the WebView loads
                // it normally.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Request-based overload. It rebuilds request.getUrl().toString() for each check and
            // follows the string overload above case by case.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if(!StringUtils.isEmpty(request.getUrl().toString())){
                    if (request.getUrl().toString().startsWith("market://")) {
                        goToMarket(request.getUrl().toString());
                        return true;
                    }

                    if (request.getUrl().toString().startsWith("share://")) {
                        goToShare(request.getUrl().toString());
                        return true;
                    }

                    if (request.getUrl().toString().toLowerCase().startsWith("wxcustomer://")) {
                        openWxCustomer(request.getUrl().toString());
                        return true;
                    }

                    if (request.getUrl().toString().startsWith("http://wpa.qq.com")){
                        int qqIndex = request.getUrl().toString().indexOf("uin=");
                        if (qqIndex > -1) {
                            onlineQQ = request.getUrl().toString().substring(qqIndex + "uin=".length());
                        }

                        if (ValidateUtils.isQQClientAvailable(WebH5Activity.this)) {
                            final String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                        }else {
                            ToastUtils.show(WebH5Activity.this, "未安装QQ");
                        }

                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // 设置内容获取事件（标题获取、进度改变）
        webH5.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title passed in the intent takes precedence; the page's title is applied only
                // when no title extra was given.
                if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(WebH5Activity.this.title)) {
                    setTitle(title);
                }
            }
        });

    }


    //调用微信客服
    private void openWxCustomer(String url) {

        // Without WeChat installed, a toast is shown and nothing else happens.
        if (!ValidateUtils.isWeixinAvilible(WebH5Activity.this)) {
            ToastUtils.show(WebH5Activity.this, "未安装微信");
            return;
        }

        // Below this support level the link is consumed silently, with no message.
        if (iwxapi.getWXAppSupportAPI() >= 671090490) {

            //从链接参数中取出corpid和url（url需要url编码）


            try {


                // With no '?', indexOf returns -1, so the whole URL is taken as the query and
                // parsed as parameters.
                String query = url.substring(url.indexOf("?") + 1);

                String corpId = "", toUrl = "";


                if (!StringUtils.isEmpty(query)) {

                    String[] queryArr = query.split("&");

                    if (queryArr != null && queryArr.length > 0) {
                        for (String each : queryArr) {
                            if (!StringUtils.isEmpty(each) && !StringUtils.isEmpty(each.trim())) {
                                String[] items = each.trim().split("=");

                                if (items != null && items.length == 2) {
                                    if (!StringUtils.isEmpty(items[0])) {
                                        if (items[0].trim().toLowerCase().equals("corpid")) {
                                            corpId = items[1];
                                        } else if (items[0].trim().toLowerCase().equals("url")) {
                                            toUrl = EncodingUtils.decodeURIComponent(items[1]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The request is sent only when both parameters were found. Any exception thrown
                // while parsing or sending is caught, and the method returns quietly.
                if (!StringUtils.isEmpty(corpId) && !StringUtils.isEmpty(toUrl)) {


                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();

                    req.corpId = corpId; // 填入企业ID
                    req.url = toUrl; // 填入客服会话的url

                    iwxapi.sendReq(req);

                }
            } catch (Exception e) {
            }

        }

    }


    //调用分享
    private void goToShare(String url) {

        //share://details=
        if (url.indexOf("share://details=") > -1) {
            // Everything after the prefix is treated as URL-encoded JSON, which Gson maps onto
            // ShareData.
            String details = url.replace("share://details=", "");
            if (!TextUtils.isEmpty(details)) {

                ShareBottomView.ShareData shareData = new Gson().fromJson(EncodingUtils.decodeURIComponent(details), ShareBottomView.ShareData.class);

                if (shareData != null) {


                    // A share flagged as needing login opens LoginActivity instead of the popup
                    // when no user is stored.
                    if (shareData.isLogin() && null == UserContants.userBean) {
                        login(LoginActivity.class);
                        return;
                    }


                    //分享的url加上参数标识 name=&project=&uid=
                    String needUrl = shareData.getUrl() + (shareData.getUrl() != null && shareData.getUrl().indexOf("?") > -1 ? "&" : "?") + "name=" + Uri.encode(getString(R.string.app_name)) + "&project=" + "docseven" + "&uid=" + (UserContants.userBean != null ? UserContants.userBean.getUnionid() : "");
                    shareData.setUrl(needUrl);

                    // The single ShareBottomView built in initViews is reused for every share and
                    // is given the new data before each show.
                    shareBottomView.setShareData(shareData);

                    new XPopup.Builder(this).asCustom(shareBottomView).show();


                }
            }
        }

    }


    //跳转到应用市场
    private void goToMarket(String url) {

        if (!StringUtils.isEmpty(url)) {

            if (url.indexOf("package") > 0) {
                url = url.replace("package", getPackageName());
            }

            InstallUtils.goToMarket(WebH5Activity.this, url);
        }
    }
}
