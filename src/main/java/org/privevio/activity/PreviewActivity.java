/*
 * Displays a note or chapter as HTML in a WebView that hosts a local asset page, and, depending on
 * the intent's type, exports it as PDF, Word or an image, offers sharing, or warns about flagged
 * content. HTML comes either from the local DAO when noteId is set, or from two network calls
 * (chapter details, then the file HTML); responses reach onSuccess and are handled on the handler.
 * Script calls go through execScript, which waits for the asset page to finish loading, and the
 * page answers through executeCallback. For PDF or Word export, each image is turned into a data
 * URI in a sequential chain (makeBase64Img, then an optional download and goCompress, then goMake)
 * that shares index, listImages and base64Imgs. execExport then waits for isSetHTML before asking
 * the page to export.
 */
package org.privevio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterDetailsBean;
import org.privevio.lib.bean.WlBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.ImageUtil;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.listener.OnShareListener;
import org.privevio.view.ShareView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Receives QQ share results from the Tencent SDK through IUiListener, and records a share through
 * OnShareListener once the share view reports a channel.
 */
public class PreviewActivity extends BaseActivity implements IUiListener , OnShareListener {
    /**
     * Name under which this activity is registered as a JavaScript interface in setWebViewParams;
     * page script reaches executeCallback through it.
     */
    private static final String JS_CALLBACK = "EQ";
    /**
     * onPageFinished compares the loaded URL with this same literal to decide isReady, so the two
     * must stay equal.
     */
    private static final String SETUP_HTML = "file:///android_asset/preview.html";
    /**
     * Handler message codes; they must not collide with the other codes the handler switches on
     * (1, 2, 10007 and 10008).
     */
    private static final int SETHTMLINT = 3000;
    private static final int DISSLOADING = 3001;
    private static final int EXPORTIMG = 3002;
    /**
     * Set only in setDatas when noteId is positive; saveImage and executeCallback read its title
     * to name export files.
     */
    private Note note;
    private Button btnShare;
    private ShareView shareView;
    private ProgressBar pbCash;
    private DaoManager daoManager;
    private WebView webPreview;
    private long noteId;
    private long chapterId;
    private String title;
    private String msgContent;
    private WlBean wlBean;
    /**
     * Filled from the local note or from the network WlBean; goShare counts its text length and
     * images to apply the VIP limits.
     */
    private String currentHtml = "";
    /**
     * Intent extra, default 4: 0 shows the share button, 1, 2 and 3 export Word, image and PDF, 5
     * shows the flagged-content bar, and 4 sends "0" rather than "1" as the browse type.
     */
    private int type;
    private ChapterDetailsBean chapterDetailsBean;
    private Message msg;
    private String exportFilePath;
    /**
     * Also serves as the callback id that executeCallback matches against, so export results are
     * recognised only while this value is unchanged.
     */
    private String contentType = "application/pdf";
    /**
     * Set by onPageFinished; while it is false, execScript keeps rescheduling itself.
     */
    private boolean isReady = false;
    /**
     * Set only when the page has reported setHTML; execExport polls it so that export never runs
     * before the HTML is in the page.
     */
    private boolean isSetHTML = false;
    /**
     * Position in listImages for the asynchronous image chain; every callback reads
     * listImages.get(index), so only one image may be in flight at a time.
     */
    private int index = 0;
    /**
     * Holds downloaded images and Luban's compressed output.
     */
    private static final String editorFilePath = JQApplication.AppPath + "/editor/";
    /**
     * Cache of data-URI text files named after the Base64 of each image source string, reused on
     * later exports.
     */
    private static final String base64FilePath = JQApplication.AppPath + "/base64/";
    private List<String> listImages;
    /**
     * Maps each image source string to its data URI (or the NOIMGFAIL placeholder); serialized
     * with Gson and passed to the page's export call.
     */
    private Map<String,String> base64Imgs;

    /**
     * Captures the rendered page as a bitmap, writes it as a JPEG named after the note title under
     * export/img/, then opens the file manager with type 2 and closes. If the capture returns
     * null, nothing is written but the file manager still opens. The finally block always
     * schedules 10008 so the title loading indicator is dismissed on success or failure.
     */
    private void saveImage(){
        try{
            Bitmap bitmap=viewShot(webPreview);
            String path=note.getTitle() + ".jpg";
            if(bitmap!=null) {
                FileUtils.writeFile(exportFilePath + "img/" + path, bitmap);
            }
            intent = new Intent(PreviewActivity.this, FileManagerActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("name", path);
            Jump(intent);
            finish();
        }catch (Exception e) {
            ToastUtils.show(PreviewActivity.this, "导出失败");
        }finally{
            handler.sendEmptyMessageDelayed(10008,200);
        }
    }

    /**
     * Returns a bitmap of the view's full measured size, or null when the view is null, measures
     * to zero in either dimension, or the allocation fails twice.
     */
    public Bitmap viewShot(View v ) {
        if (v == null) {
            return null;
        }

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // An UNSPECIFIED spec with size 0 lets the view report its full desired size rather than
        // the on-screen area, so a WebView can be captured beyond what is visible.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);

        Bitmap b = null;
        if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0)
            return b;
        try {
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                b = Bitmap.createBitmap(
                        v.getMeasuredWidth(), v.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                return b;
            }
        }

        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawBitmap(b, 0, b.getHeight(), p);
        // Renders the view into the new bitmap through the canvas.
        v.draw(c);
        return b;
    }

    /**
     * Second step of the chapter path, called from handler case 1 after the details pass
     * validation. It points the secondary API at the returned base URL and requests the file HTML,
     * whose WlBean response arrives as handler case 2. If either URL is empty it returns without a
     * request.
     */
    private void getNetWorkHtml(){
        if(StringUtils.isEmpty(chapterDetailsBean.getData().getFile().getBase_url().getBaseUrl()) ||
                StringUtils.isEmpty(chapterDetailsBean.getData().getFile().getFileUrl())){
            return;
        }
        initOtherApi(chapterDetailsBean.getData().getFile().getBase_url().getBaseUrl());
        // The current time in milliseconds is passed with the request, so repeated requests carry
        // distinct values.
        sendParams(otherApiService.getFileHtml(chapterDetailsBean.getData().getFile().getFileUrl(), System.currentTimeMillis()), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShare) {
            goShare();
        }
    }

    /**
     * Applies the non-VIP limits, then fills the share view with a title, a mini-program path and
     * an optional thumbnail, and shows it as a popup.
     */
    private void goShare() {
        List<String> imgList = HtmlUtils.getImgStr(currentHtml);
        String shareWord = HtmlUtils.HtmlToStr(currentHtml);
        if(!StringUtils.isEmpty(shareWord)){
            // The limit is inclusive: with a word limit of 500, text of exactly 500 characters
            // already opens the VIP dialog for non-VIP users.
            if(shareWord.length() >= SharedUtils.getShareWordNum(this) && !isVip()){
                int wordNum = SharedUtils.getShareWordNum(this);
                vipDialog(VipRechargeActivity.class,wordNum+"个字以上分享，需升级VIP独享","_S");
                return;
            }
        }

        // Same inclusive rule for the number of image sources found in currentHtml.
        if(imgList.size() >= SharedUtils.getShareImgNum(this) && !isVip()){
            int imgNum = SharedUtils.getShareImgNum(this);
            vipDialog(VipRechargeActivity.class,imgNum+"张图片以上分享，需升级VIP独享","_S");
            return;
        }
        String userInfo = SharedUtils.getUserInfo(PreviewActivity.this);
        String baseUrl = null;
        if(!StringUtils.isEmpty(userInfo)){
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                if(jsonObject.has("baseUrl")){
                    baseUrl = jsonObject.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String v;
        // Missing or malformed user info leaves baseUrl null, so the path falls back to v=v2; v1
        // is used only when the stored baseUrl equals the configured v1 URL.
        if(!StringUtils.isEmpty(baseUrl) && baseUrl.equals(SharedUtils.getV1Url(PreviewActivity.this))){
            v = "v1";
        }else{
            v = "v2";
        }
        // A local note takes priority; without one, the chapter details are used, and if those are
        // also absent, the popup is shown without new share data.
        if (note != null) {
            if(note.getNoteImage() != null && note.getNoteImage().getImage() != null){
                shareView.setShareData(note.getTitle(), "pages/preview/preview?id=" + chapterId + "&v=" + v, note.getNoteImage().getImage().getImgUrl()+"?imageView2/1/w/150/h/150");
            }else{
                shareView.setShareData(note.getTitle(), "pages/preview/preview?id=" + chapterId + "&v=" + v);
            }
        } else {
            if (chapterDetailsBean != null && chapterDetailsBean.getData() != null) {
                // A chapter image pointing at the default placeholder icon is treated as no image,
                // so the share is built without a thumbnail.
                if (!StringUtils.isEmpty(chapterDetailsBean.getData().getImgUrl()) && chapterDetailsBean.getData().getImgUrl().indexOf("ico_default_chapter.png") < 0) {
                    shareView.setShareData(chapterDetailsBean.getData().getTitle(), "pages/preview/preview?id=" + chapterId+ "&v=" + v,
                            chapterDetailsBean.getData().getImgUrl());
                } else {
                    shareView.setShareData(chapterDetailsBean.getData().getTitle(), "pages/preview/preview?id=" + chapterId+ "&v=" + v);
                }

            }
        }
        new XPopup.Builder(this).asCustom(shareView).show();
    }

    @Override
    public void setContentView() {
        // enableSlowWholeDocumentDraw must run before any WebView is created, so it comes before
        // setContentView inflates the layout; without it, drawing the WebView on Lollipop and
        // later captures only the visible part, which viewShot relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_preview);
    }

    @Override
    public void initViews() {
        webPreview = (WebView) findViewById(R.id.webPreview);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
        btnShare = (Button) findViewById(R.id.btnShare);
        shareView = new ShareView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.preview_name));
        noteId = getIntent().getLongExtra("noteId", 0L);
        chapterId = getIntent().getLongExtra("chapterId", 0L);
        type = getIntent().getIntExtra("type", 4);
        title = getIntent().getStringExtra("title");
        msgContent = getIntent().getStringExtra("msgContent");
        exportFilePath = getExternalFilesDir(null) + "/export/";
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        daoManager = DaoManager.getInstance(this);
        setWebViewParams();
        pbCash.setVisibility(View.GONE);
        setProgressStyle();
        webPreview.loadUrl(SETUP_HTML);
        // Type 2 (image) does not change contentType, so it keeps the PDF default; the format name
        // sent to the server is "Photo".
        if (type == 1 || type == 3 || type == 2) {
            if(type == 3){
                contentType = "application/pdf";
            }else if(type == 1){
                contentType = "application/msword";
            }
            String f = "Photo";
            if(type == 3){
                f = "Pdf";
            }else if(type == 1){
                f = "Word";
            }
            loadingPopupView.setTitle("正在导出中...");
            // A chapterId of zero or less is sent as 1. onSuccess gives any body other than
            // ChapterDetailsBean or WlBean the what value 0, which the handler ignores.
            sendParams(apiAskService.noteExport(chapterId <= 0 ? 1L : chapterId, f), 0);
            showTitleLoading();
        } else if (type == 5) {
            // With no message supplied, a generic label is shown; otherwise the message gets a
            // suffix, and the bar stays up until its action is used.
            if(StringUtils.isEmpty(msgContent)){
                msgContent = "不良信息";
            }else{
                msgContent = msgContent + "等不良词";
            }
            Snackbar.make(webPreview, "此笔记含有" + msgContent, Snackbar.LENGTH_INDEFINITE)
                    .setAction("修改", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action requests camera and storage permissions; onPermission is
                            // the override that continues to the editor.
                            initPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                        }
                    })
                    .setActionTextColor(Color.YELLOW)
                    .show();
        }else if(type == 0){
            btnShare.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPermission() {
        daoManager.saveHistoryNote(noteId, chapterId);
        intent = new Intent(PreviewActivity.this, EditorActivity.class);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("noteId", noteId);
        Jump(intent);
        finish();
    }

    @Override
    public void setDatas() {
        if (noteId > 0) {
            disMissLoading();
            note = daoManager.findNote(noteId);
            if(note != null){
                currentHtml = note.getHtml();
                if (type == 1 || type == 3 ) {
                    // The image chain starts before the HTML script is sent; the export still
                    // waits, because execExport polls isSetHTML.
                    analysisImgs();
                }
                // The HTML is embedded in a single-quoted JavaScript string after passing through
                // HtmlUtils.changeHtml.
                execScript("RICHEditor.setHtml('" + HtmlUtils.changeHtml(currentHtml) + "')");
            }
        } else if (chapterId > 0) {
            params = new HashMap<>();
            if (type == 4) {
                params.put("type", "0");
            } else {
                params.put("type", "1");
            }
            params.put("id", "" + chapterId);
            // The source parameter is the app name string with "MI" appended.
            params.put("source", getString(com.lihang.R.string.app_name) + "MI");
            sendParams(apiAskService.browseDetails(params), 0);
        }
    }

    /**
     * Compresses a downloaded image with Luban into editorFilePath, stores the resulting data URI
     * under the current source and caches it at base64Path. Each path, including errors, calls
     * goMake exactly once so the chain advances.
     */
    private void goCompress(final String imgPath,final String base64Path){
        Luban.with(this)
                .load(imgPath)                                   // 传人要压缩的图片
                .ignoreBy(10)                                     // 忽略不压缩图片的大小
                .setTargetDir(editorFilePath)                        // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path));
                    }
                })
                .setCompressListener(new OnNewCompressListener() { //设置回调
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String source, File file) {
                        if(file != null){
                            // Luban can return the input file itself; the downloaded original is
                            // deleted only when a separate compressed file was produced.
                            if(!file.getAbsolutePath().equals(imgPath)){
                                FileUtils.deleteFile(imgPath);
                            }
                            String base64Str = toBase64Image(file.getAbsolutePath());
                            writeBase64(base64Path,base64Str);
                            base64Imgs.put(listImages.get(index),base64Str);
                        }else{
                            FileUtils.deleteFile(imgPath);
                            base64Imgs.put(listImages.get(index),"data:image/no;base64,NOIMGFAIL");
                        }
                        goMake();
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        e.printStackTrace();
                        FileUtils.deleteFile(imgPath);
                        base64Imgs.put(listImages.get(index),"data:image/no;base64,NOIMGFAIL");
                        goMake();
                    }
                }).launch();
    }

    /**
     * Starts the per-image chain at index 0 with a fresh map. With no images it exports at once,
     * and base64Imgs may still be null, which Gson serializes as the string null.
     */
    private void analysisImgs(){
        listImages = HtmlUtils.getImgStr(currentHtml);
        if(listImages != null && listImages.size() > 0){
            base64Imgs = new HashMap<>();
            index = 0;
            makeBase64Img();
        }else{
            execExport();
        }
    }

    /**
     * Handles the source at index: empty strings and existing data URIs are skipped without a map
     * entry, http and https sources use the cache or are downloaded, and anything else is treated
     * as a local file path and converted synchronously.
     */
    private void makeBase64Img(){
        if(StringUtils.isEmpty(listImages.get(index)) || listImages.get(index).toLowerCase().trim().startsWith("data:image/")){
            goMake();
            return;
        }
        if(listImages.get(index).toLowerCase().trim().startsWith("http://") ||
                listImages.get(index).toLowerCase().trim().startsWith("https://")){
            try{
                // The cache name is the NO_WRAP Base64 of the source string plus .txt; for
                // example, a source of "a.png" gives "YS5wbmc=.txt".
                final String base64Path = base64FilePath+ Base64.encodeToString(listImages.get(index).getBytes(), Base64.NO_WRAP) + ".txt";
                if(FileUtils.isFileExist(base64Path)){
                    String base64Str = FileUtils.readFile(base64Path,"utf-8").toString();
                    base64Imgs.put(listImages.get(index), base64Str);
                    goMake();
                }else{
                    // Downloads get a key from KeyUtils plus an extension guessed from the URL, so
                    // that toBase64Image picks the matching MIME prefix.
                    final String imgPath = (editorFilePath + KeyUtils.getKey()) + getSuffix(listImages.get(index));
                    // Accept-Encoding identity asks the server for an unencoded body, so the file
                    // on disk is the image bytes themselves.
                    FileDownloader.getImpl().create(listImages.get(index))
                            .addHeader("Accept-Encoding", "identity")
                            .setPath(imgPath)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }
                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }
                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // A reported completion without a file on disk is treated as a
                                    // failure and stored as the placeholder.
                                    if(FileUtils.isFileExist(imgPath)){
                                        goCompress(imgPath,base64Path);
                                    }else{
                                        base64Imgs.put(listImages.get(index),"data:image/no;base64,NOIMGFAIL");
                                        goMake();
                                    }
                                }
                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) { }
                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    FileUtils.deleteFile(imgPath);
                                    base64Imgs.put(listImages.get(index),"data:image/no;base64,NOIMGFAIL");
                                    goMake();
                                }
                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }
                            }).start();
                }
            }catch (Exception e){
                base64Imgs.put(listImages.get(index),"data:image/no;base64,NOIMGFAIL");
                goMake();
            }
        }else{
            String base64Path = base64FilePath+ Base64.encodeToString(listImages.get(index).getBytes(), Base64.NO_WRAP) + ".txt";
            String base64Str ;
            if(FileUtils.isFileExist(base64Path)){
                base64Str = FileUtils.readFile(base64Path,"utf-8").toString();
            }else{
                base64Str = toBase64Image(listImages.get(index));
                writeBase64(base64Path,base64Str);
            }
            base64Imgs.put(listImages.get(index), base64Str);
            goMake();
        }
    }

    private String getSuffix(String url){
        if(url.toLowerCase().indexOf(".jpeg") > -1){
            return ".jpeg";
        }else if(url.toLowerCase().indexOf(".jpg") > -1){
            return ".jpg";
        }else if(url.toLowerCase().indexOf(".png") > -1){
            return ".png";
        }else if(url.toLowerCase().indexOf(".gif") > -1){
            return ".gif";
        }else{
            return ".png";
        }
    }

    /**
     * Called once per finished image; after the last one, it hands over to execExport, so export
     * runs once per chain.
     */
    private void goMake(){
        index++;
        if(index < listImages.size()){
            makeBase64Img();
        }else{
            execExport();
        }
    }

    /**
     * Overwrites the cache file rather than appending. Write errors are swallowed, so a failed
     * cache write does not halt the chain.
     */
    private void writeBase64(String base64Path,String base64Str){
        try {

            Log.e("base64Str",base64Str);
            FileUtils.writeFile(base64Path,base64Str,false);
        }catch (Exception e){

        }
    }

    /**
     * Builds a data URI whose MIME prefix comes from the file extension (png when no extension
     * matches). If the conversion throws or yields an empty string, it returns the NOIMGFAIL
     * placeholder; for example, "/x/b.JPG" gives a prefix of "data:image/jpg;base64,".
     */
    private String toBase64Image(String imagePath){
        String base64Str = "data:image/no;base64,NOIMGFAIL";
        try {
            String suffix = "data:image/png;base64,";
            if(imagePath.toLowerCase().endsWith(".jpeg")){
                suffix = "data:image/jpeg;base64,";
            }else if(imagePath.toLowerCase().endsWith(".jpg")){
                suffix = "data:image/jpg;base64,";
            }else if(imagePath.toLowerCase().endsWith(".png")){
                suffix = "data:image/png;base64,";
            }else if(imagePath.toLowerCase().endsWith(".gif")){
                suffix = "data:image/gif;base64,";
            }
           String imgStr = ImageUtil.toBase64(imagePath);
            if(!StringUtils.isEmpty(imgStr)){
                base64Str = suffix+imgStr;
            }
        }catch (Exception e){
        }
        return base64Str;
    }


    @Override
    public void setListener() {
        btnShare.setOnClickListener(this);
        shareView.setIUiListener(this);
        shareView.setOnShareListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewParams() {
        webPreview.getSettings().setJavaScriptEnabled(true);        //JS支持
        webPreview.addJavascriptInterface(PreviewActivity.this, JS_CALLBACK);
        webPreview.getSettings().setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webPreview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
        webPreview.getSettings().setDatabaseEnabled(true);
        webPreview.getSettings().setDomStorageEnabled(true);
        //自适应屏幕
        webPreview.getSettings().setUseWideViewPort(true);
        webPreview.getSettings().setLoadWithOverviewMode(true);
        webPreview.getSettings().setPluginState(WebSettings.PluginState.ON);  //支持插件
        webPreview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any other URL finishing sets isReady back to false, which pauses execScript
                // until the asset page loads again.
                isReady = url.equalsIgnoreCase("file:///android_asset/preview.html");
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown only for the export types 1, 2 and 3.
                if (type == 1 || type == 3 || type == 2) {
                    pbCash.setVisibility(View.VISIBLE);
                }
            }
        });
        webPreview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }
        });
    }

    /**
     * Builds a two-layer progress drawable in the theme color; the second layer is a ClipDrawable
     * revealed from the left in proportion to the progress level.
     */
    private void setProgressStyle() {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(2);
        shape.setColor(ContextCompat.getColor(PreviewActivity.this,SharedUtils.getThemeColor(this)));

        GradientDrawable pro = new GradientDrawable();
        pro.setCornerRadius(2);
        pro.setColor(ContextCompat.getColor(PreviewActivity.this, SharedUtils.getThemeColor(this)));

        Drawable[] arr = new Drawable[2];
        arr[0] = shape;
        arr[1] = new ClipDrawable(pro, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(arr);

        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        pbCash.setProgressDrawable(layerDrawable);
    }

    /**
     * Waits in 200 ms steps until isSetHTML is true, then asks the page to export with the content
     * type, the JSON image map and, when the configured font file exists, its file URL. The page
     * answers through executeCallback with contentType as the callback id.
     */
    private void execExport() {
        if (isSetHTML) {
            String fontFilePath = (CommonUtils.assetesFilePath + CommonUtils.jsPath)+ SharedUtils.getJsFont(this);
            if(FileUtils.isFileExist(fontFilePath)){
                // The JSON map is embedded in a single-quoted JavaScript string, as is the content
                // type.
                execScript("RICHEditor.export('" + contentType + "','" + new Gson().toJson(base64Imgs) + "','file://" + fontFilePath + "')");
            }else{
                Log.e("callbackId:","execExport");
                execScript("RICHEditor.export('" + contentType + "','" + new Gson().toJson(base64Imgs) + "')");
            }
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execExport();
                }
            },200);
        }
    }

    /**
     * Retries every 100 ms until isReady is true, then runs the script on the UI thread, where
     * WebView calls must be made. It uses evaluateJavascript from KitKat on and a javascript: URL
     * before that.
     */
    private void execScript(final String js) {
        if (isReady) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String call = "javascript:" + js;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webPreview.evaluateJavascript(call, null);
                    } else {
                        webPreview.loadUrl(call);
                    }
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execScript(js);
                }
            }, 100);
        }
    }

    /**
     * Built with the no-argument constructor during construction of the activity, so messages run
     * on the main thread. It dispatches network responses, page callbacks and delayed UI updates
     * by their what codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10008: {
                    titleDisMiss();
                }
                break;
                case 10007:
                    try {
                        ToastUtils.show(PreviewActivity.this, msg.obj.toString());
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    // A body that is missing, has a non-zero state code, or lacks data, file or
                    // base URL closes the screen after a toast; only a complete body proceeds to
                    // getNetWorkHtml.
                    chapterDetailsBean = (ChapterDetailsBean) msg.obj;
                    if (chapterDetailsBean != null) {
                        if (chapterDetailsBean.getStateCode() != 0 || chapterDetailsBean.getData() == null ||
                                chapterDetailsBean.getData().getFile() == null || chapterDetailsBean.getData().getFile().getBase_url() == null) {
                            ToastUtils.show(PreviewActivity.this, "数据不存在");
                            finish();
                        } else {
                            getNetWorkHtml();
                        }
                    } else {
                        ToastUtils.show(PreviewActivity.this, "数据不存在");
                        finish();
                    }
                    break;
                case SETHTMLINT:
                    isSetHTML = true;
                    break;
                case 2:
                    wlBean = (WlBean) msg.obj;
                    if (wlBean != null) {
                        currentHtml = wlBean.getHtml();
                        if (!StringUtils.isEmpty(currentHtml)) {
                            execScript("RICHEditor.setHtml('" + HtmlUtils.changeHtml(currentHtml) + "')");
                        }
                    } else {
                        ToastUtils.show(PreviewActivity.this, "数据已损坏");
                        finish();
                    }
                    // The loading indicator is dismissed 100 ms later whether or not the HTML was
                    // valid.
                    sendEmptyMessageDelayed(DISSLOADING,100);
                    break;
                case DISSLOADING:
                    disMissLoading();
                    break;
                case EXPORTIMG:
                    saveImage();
                    break;
                default:
                    break;
            }
        }
    };

    @JavascriptInterface
    public void executeCallback(String callbackId, String data) {
        Log.e("callbackId:"+callbackId,data);
        if(callbackId.equals("setHTML")){
            handler.sendEmptyMessageDelayed(SETHTMLINT,300);
            if(type == 2){
                handler.sendEmptyMessageDelayed(EXPORTIMG,500);
            }
        }
        else if (callbackId.equals(contentType)) {
            try {
                // A data value of "error" dismisses the loading indicator and shows the failure
                // toast 200 ms later.
                if(data.equals("error")){
                    handler.sendEmptyMessage(10008);
                    Message msg = new Message();
                    msg.what = 10007;
                    msg.obj = "导出失败";
                    handler.sendMessageDelayed(msg ,200);
                    return;
                }
                String path = null;
                String titlePath = "";
                if (contentType.equals("application/pdf")) {
                    path = exportFilePath + "pdf/" + note.getTitle() + ".pdf";
                    titlePath = note.getTitle() + ".pdf";
                } else if (contentType.equals("application/msword")) {
                    path = exportFilePath + "docx/" + note.getTitle() + ".docx";
                    titlePath = note.getTitle() + ".docx";
                }
                if(!StringUtils.isEmpty(path)){
                    FileUtils.makeDirs(path);
                    String watermarkTitle = data;
                    // Everything up to the first comma (the data-URI header) is dropped before
                    // Base64 decoding; for example, "data:application/pdf;base64,JVBE" decodes
                    // "JVBE". With no comma, indexOf gives -1, and the whole string is decoded.
                    byte[] bt = Base64.decode(watermarkTitle.substring(watermarkTitle.indexOf(",") + 1), Base64.DEFAULT);
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
                    try {
                        fileOutputStream.write(bt);
                    } finally {
                        fileOutputStream.close();
                    }
                    intent = new Intent(PreviewActivity.this, FileManagerActivity.class);
                    // The file manager receives 3 for PDF and 1 for Word, the same values as this
                    // screen's type extra; saveImage uses 2.
                    intent.putExtra("type", contentType.equals("application/pdf") ? 3 : 1);
                    intent.putExtra("name", titlePath);
                    Jump(intent);
                    finish();
                }
            } catch (Exception e) {
                // Any exception while writing shows the failure toast after 200 ms; the loading
                // indicator is dismissed in every case that reaches the next line.
                handler.sendMessageDelayed(handler.obtainMessage(10007, "导出失败"), 200);
            }
            handler.sendEmptyMessageDelayed(10008,200);
        }
    }

    @Override
    public void onSuccess(Response response, int callType) {
        super.onSuccess(response, callType);
        msg = new Message();
        if (response.body() instanceof ChapterDetailsBean) {
            msg.what = 1;
        } else if (response.body() instanceof WlBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }


    @Override
    public void onFailure(String error, int callType) {
        super.onFailure(error, callType);
        disMissLoading();
    }

    @Override
    public void onComplete(Object o) {
        if (o == null) {
            ToastUtils.show(PreviewActivity.this, "分享失败！");
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(o.toString());
            if (jsonResponse.has("ret")) {
                if (jsonResponse.getString("ret").equals("0")) {
                    ToastUtils.show(PreviewActivity.this, "分享成功");
                } else {
                    ToastUtils.show(PreviewActivity.this, "分享失败！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {
        ToastUtils.show(PreviewActivity.this, "取消分享！");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11103 || resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onShare(int type) {
        sendParams(apiAskService.shareRecord(chapterId,type),0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
