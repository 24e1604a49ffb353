/*
 * Collects a report made of a description, up to three images, a contact name and a phone number,
 * and sends it to the server. Images chosen in the picture selector go through
 * MeOnResultCallbackListener into selectedImagePaths, and refreshImageViews copies that list onto
 * three preview slots. On submit, each image is uploaded to object storage on its own thread. Each
 * upload success records the image's URL in uploadedUrls and calls submitReport, which sends the
 * request only once every selected path has a URL. The server reply reaches messageHandler, which
 * either closes the screen or shows the failure toast; uploadedUrls is shared by the upload
 * threads and is guarded by locking the activity.
 */
package cc.norsavio.baselib.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.baselib.bean.ReportSubmitBean;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCompressEngine;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.SystemUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.ValidateUtils;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class ReportActivity extends BaseActivity {

    /**
     * Message code for a submit reply; onReceiveSuccess sets it only when the body is a
     * ReportSubmitBean, so the handler ignores any other body.
     */
    public final static int MSG_SUBMIT = 20001;

    public EditText reportDescEdit;
    public TextView wordNumText;
    public LinearLayout uploadImagesLayout;
    public RelativeLayout uploadImgOneLayout;
    public ImageView uploadImgOne;
    public ImageView uploadImgOneClear;
    public RelativeLayout uploadImgTwoLayout;
    public ImageView uploadImgTwo;
    public ImageView uploadImgTwoClear;
    public RelativeLayout uploadImgThreeLayout;
    public ImageView uploadImgThree;
    public ImageView uploadImgThreeClear;
    public RelativeLayout uploadPictureLayout;
    public RelativeLayout addPictureLayout;
    public EditText contactEdit;
    public EditText contactNoEdit;
    public Button submitButton;

    public MeOnResultCallbackListener resultListener;

    public PictureSelectorStyle pictureStyle;
    public ImageEngine imageEngine;
    public CompressFileEngine compressEngine;
    public UriToFileTransformEngine uriTransformEngine;

    public Message message;
    public ReportSubmitBean submitBean;

    /**
     * Gives the per-day folder segment of each upload's object key, so uploads are grouped by day
     * under the package name.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bound to the looper of the thread that constructs the activity, so the result is handled
     * there whichever thread onReceiveSuccess runs on.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_SUBMIT) {
                submitBean = (ReportSubmitBean) msg.obj;
                // A null body or any state code other than 0 counts as a failed submission and
                // keeps the screen open for a retry.
                if (submitBean == null || submitBean.getStateCode() != 0) {
                    showSubmitFailure();
                    return;
                }
                ToastUtils.showText(ReportActivity.this, "提交成功");
                finish();
                hideLoadingPopup();
            }
        }
    };

    /**
     * Chosen image paths in slot order; index 0 fills slot one, and so on. addSelectedImage caps
     * the list at three. It is created in afterViewsReady, and onClick and refreshImageViews rely
     * on it being non-null.
     */
    public List<String> selectedImagePaths;
    /**
     * Maps an upload file name to its public URL; an empty value means no URL has been recorded
     * yet. Keys are file names only, so two paths ending in the same name share one entry.
     */
    public Map<String, String> uploadedUrls;

    /**
     * Paths taken straight from the gallery, with no compressed or sandbox copy; the clear buttons
     * skip deleting these files.
     */
    private final Set<String> originalImagePaths = new HashSet<>();

    /**
     * Prefix of the key name used when encrypting the phone number; submit stops with a toast
     * while it is empty.
     */
    public String configPrefix;

    @Override
    public void initView() {
        /*设置服务器地址，创建对应的api服务*/
        apiService = createApiService(SharedUtils.getConfigBaseUrl(this), BaseApiAskService.class, true);
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void afterViewsReady() {
        setTopTitle(getString(R.string.my_report));
        /*状态栏颜色*/
        topTitleView.setAppTitleBackground(SystemUtils.getThemeAttrValue(this, android.R.attr.statusBarColor));
        // A zero value means the theme does not ask for light status bar icons, so the title text
        // and icons switch to white to stay readable on the status bar colour.
        if (SystemUtils.getThemeAttrValue(this, android.R.attr.windowLightStatusBar) == 0) {
            topTitleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            topTitleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
        /*自定义按钮背景色*/
        String primaryColor = SystemUtils.getThemeColorHex(this, androidx.appcompat.R.attr.colorPrimary);
        // Builds a two-state button background from the theme's primary colour; with no colour
        // string the layout's own background is kept.
        if (!TextUtils.isEmpty(primaryColor)) {
            StateListDrawable barBtnDrawable = new StateListDrawable();
            GradientDrawable btnDrawable = new GradientDrawable();
            btnDrawable.setColor(Color.parseColor(primaryColor));
            btnDrawable.setCornerRadius(DisplayUtils.dp2px(this, 5.0F));
            barBtnDrawable.addState(new int[]{-android.R.attr.state_pressed}, btnDrawable);
            btnDrawable = new GradientDrawable();
            // Adding "b5" after the '#' turns a six-digit colour into an eight-digit ARGB one with
            // partial alpha, e.g. "#3366FF" becomes "#b53366FF", so the pressed state looks
            // lighter.
            btnDrawable.setColor(Color.parseColor(primaryColor.replace("#", "#b5")));
            btnDrawable.setCornerRadius(DisplayUtils.dp2px(this, 5.0F));
            barBtnDrawable.addState(new int[]{android.R.attr.state_pressed}, btnDrawable);
            submitButton.setBackground(barBtnDrawable);
        }
        selectedImagePaths = new ArrayList<>();
    }

    @Override
    public void onViewsReady() {
        /*获取控件*/
        reportDescEdit = (EditText) findViewById(R.id.etReportDesc);
        wordNumText = (TextView) findViewById(R.id.tvReportWordNum);
        uploadImagesLayout = (LinearLayout) findViewById(R.id.llUploadImages);
        uploadImgOneLayout = (RelativeLayout) findViewById(R.id.rlUploadImgOne);
        uploadImgOne = (ImageView) findViewById(R.id.ivUploadImgOne);
        uploadImgOneClear = (ImageView) findViewById(R.id.ivUploadImgOneClear);
        uploadImgTwoLayout = (RelativeLayout) findViewById(R.id.rlUploadImgTwo);
        uploadImgTwo = (ImageView) findViewById(R.id.ivUploadImgTwo);
        uploadImgTwoClear = (ImageView) findViewById(R.id.ivUploadImgTwoClear);
        uploadImgThreeLayout = (RelativeLayout) findViewById(R.id.rlUploadImgThree);
        uploadImgThree = (ImageView) findViewById(R.id.ivUploadImgThree);
        uploadImgThreeClear = (ImageView) findViewById(R.id.ivUploadImgThreeClear);
        uploadPictureLayout = (RelativeLayout) findViewById(R.id.rlUploadPicture);
        addPictureLayout = (RelativeLayout) findViewById(R.id.rlAddPicture);
        contactEdit = (EditText) findViewById(R.id.etContact);
        contactNoEdit = (EditText) findViewById(R.id.etContactNo);
        submitButton = (Button) findViewById(R.id.btnSumbit);
        /*控件初始化隐藏*/
        uploadImagesLayout.setVisibility(View.GONE);
        uploadImgOneLayout.setVisibility(View.GONE);
        uploadImgTwoLayout.setVisibility(View.GONE);
        uploadImgThreeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAfterInitLoading() {
        /*相册列表样式*/
        pictureStyle = PictureSelectorConfig.a(this);
        /*图片加载引擎*/
        imageEngine = GlideEngine.getInstance();
        /*图片压缩引擎*/
        compressEngine = new ImageCompressEngine();
        /*沙盒文件转换引擎*/
        uriTransformEngine = new MeSandboxFileEngine();
        /*获取相册结果*/
        resultListener = new MeOnResultCallbackListener();
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // Keeps the counter in step with the text, e.g. 15 characters show "15/200"; the listener
        // only displays the count against 200.
        reportDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNumText.setText((TextUtils.isEmpty(s) ? 0 : s.length()) + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every clickable control is routed to this activity's onClick.
        uploadImgOneClear.setOnClickListener(this);
        uploadImgTwoClear.setOnClickListener(this);
        uploadImgThreeClear.setOnClickListener(this);
        uploadPictureLayout.setOnClickListener(this);
        addPictureLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Resolves a theme attribute with references followed and returns the raw data word; for a
     * colour attribute this is the ARGB int.
     */
    public int resolveThemeAttr(@AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onClick(View v) {
        // Each clear button acts only if its slot holds an image. Later images move down one index
        // before the redraw, e.g. clearing slot one of three moves image two into slot one.
        if (v.getId() == R.id.ivUploadImgOneClear) {
            if (selectedImagePaths.size() >  0) {
                // A copied file on disk is deleted along with the list entry; an original gallery
                // file is kept.
                if (!originalImagePaths.contains(selectedImagePaths.get(0))) FileUtils.deleteFile(selectedImagePaths.get(0));
                selectedImagePaths.remove(0);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.ivUploadImgTwoClear) {
            if (selectedImagePaths.size() >  1) {
                if (!originalImagePaths.contains(selectedImagePaths.get(1))) FileUtils.deleteFile(selectedImagePaths.get(1));
                selectedImagePaths.remove(1);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.ivUploadImgThreeClear) {
            if (selectedImagePaths.size() >  2) {
                if (!originalImagePaths.contains(selectedImagePaths.get(2))) FileUtils.deleteFile(selectedImagePaths.get(2));
                selectedImagePaths.remove(2);
                refreshImageViews();
            }
        } else if (v.getId() == R.id.rlUploadPicture) {
            openPictureSelector();
        } else if (v.getId() == R.id.rlAddPicture) {
            openPictureSelector();
        } else if (v.getId() == R.id.btnSumbit) {
            // The checks run in order and the first failure shows its toast and stops; the phone
            // format check runs only after the field is known to be non-empty.
            if (TextUtils.isEmpty(reportDescEdit.getText())) {
                ToastUtils.showText(this, "请输入举报内容");
                return;
            }
            if (TextUtils.isEmpty(contactEdit.getText())) {
                ToastUtils.showText(this, "请输入联系姓名");
                return;
            }
            if (TextUtils.isEmpty(contactNoEdit.getText())) {
                ToastUtils.showText(this, "请输入联系号码");
                return;
            }
            if (!ValidateUtils.isPhoneNumber(contactNoEdit.getText().toString())) {
                ToastUtils.showText(this, "联系号码格式错误");
                return;
            }
            if (TextUtils.isEmpty(configPrefix)) {
                ToastUtils.showText(this, "未配置参数错误");
                return;
            }
            // With images, each one starts its own upload, and the request is sent from an upload
            // success callback once all URLs are recorded. With no images, the report is sent at
            // once.
            showLoadingPopup("提交中...");
            if (selectedImagePaths.size() > 0) {
                for (String imagePath : selectedImagePaths) {
                    uploadImageAsync(imagePath);
                }
                return;
            }
            submitReport();
        }
    }

    /*打开相册选择图片*/
    public final void openPictureSelector() {
        // Single-pick mode with direct return gives one image per call. The compress and sandbox
        // engines mean a result may carry a compressed or copied path as well as the original
        // path.
        PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setSelectorUIStyle(pictureStyle)
        .setImageEngine(imageEngine)
        .setCompressEngine(compressEngine)
        .setSandboxFileEngine(uriTransformEngine)
        .isPageSyncAlbumCount(true)
        .setSelectionMode(1)
        .isDisplayCamera(true)
        .isPageStrategy(true)
        .isDirectReturnSingle(true)
        .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
        .isEnableVideoSize(true)
        .isPreviewFullScreenMode(true)
        .isPreviewZoomEffect(true)
        .isPreviewImage(true)
        .isCameraRotateImage(true)
        .isFilterSizeDuration(false)
        .forResult(resultListener);
    }

    /**
     * Prefers the compressed path, then the sandbox copy, then the original. Only an original path
     * is added to originalImagePaths, so a clear never deletes the user's own gallery file.
     */
    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Null items and items with no path are skipped; past three images addSelectedImage
            // drops the path, but the preview is still refreshed.
            if (result == null || result.size() <= 0) return;
            for (LocalMedia localMeDia : result) {
                String selectImagePath = "";
                if (localMeDia != null) {
                    if (!TextUtils.isEmpty(localMeDia.getCompressPath())) {
                        selectImagePath = localMeDia.getCompressPath();
                    } else if (!TextUtils.isEmpty(localMeDia.getSandboxPath())) {
                        selectImagePath = localMeDia.getSandboxPath();
                    } else if (!TextUtils.isEmpty(localMeDia.getPath())) {
                        selectImagePath = localMeDia.getPath();
                        originalImagePaths.add(selectImagePath);
                    }
                }
                if (!TextUtils.isEmpty(selectImagePath)) {
                    addSelectedImage(selectImagePath);
                    refreshImageViews();
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Fetches a storage token for the "report" scene on a new thread; if no token comes back, the
     * failure toast is shown and this image is not uploaded.
     */
    public final void uploadImageAsync(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean aliOssStsTokenBean = TokenUtils.getAliOssStsToken(ReportActivity.this, "report");
                if (aliOssStsTokenBean == null) {
                    showSubmitFailure();
                    return;
                }
                // The file name is the text after the last '/', e.g. "/a/b/IMG_1.jpg" gives
                // "IMG_1.jpg"; with no '/', lastIndexOf returns -1 and the whole path is used.
                String uploadFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                boolean startUpload;
                // The check and the placeholder write happen under one lock. Because an empty
                // value still counts as not uploaded, only images that already have a URL (e.g.
                // from an earlier attempt) skip the upload.
                synchronized (ReportActivity.this) {
                    startUpload = uploadedUrls == null || !uploadedUrls.containsKey(uploadFileName) || TextUtils.isEmpty(uploadedUrls.get(uploadFileName));
                    if (startUpload) storeUploadedUrl(uploadFileName, "");
                }
                if (startUpload) {
                    uploadImage(imagePath, aliOssStsTokenBean);
                }
            }
        }).start();
    }

    public final void uploadImage(String uploadImagePath, AliOssStsTokenBean aliOssStsTokenBean) {
        if (TextUtils.isEmpty(uploadImagePath) || aliOssStsTokenBean == null) return;
        String uploadFileName = uploadImagePath.substring(uploadImagePath.lastIndexOf("/") + 1);
        // The object key is package name, then the day folder, then the file name;
        // recordUploadedUrl later takes the file name back out of this key.
        String dir = getPackageName() + "/" + TimeUtils.formatCurrentTime(dateFormat);
        AliOssUtils.upload(this, "report", aliOssStsTokenBean, dir + "/" + uploadFileName, uploadImagePath, new OSSResultHandleCallback() {

            @Override
            public void onError(int code, OSSRequest request, Exception e) {
                super.onError(code, request, e);
                // One failed upload shows the failure toast and hides the loading popup; other
                // uploads started by the same submit carry on.
                showSubmitFailure();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                super.onSuccess(request, result);
                if (request != null) {
                    // Recording and the completeness check share one lock, so when uploads finish
                    // together only the callback that records the last missing URL finds the set
                    // complete and sends the request.
                    synchronized (ReportActivity.this) {
                        recordUploadedUrl((PutObjectRequest) request, aliOssStsTokenBean);
                        submitReport();
                    }
                }
            }
        });
    }

    /**
     * Joins the URLs in slot order. If any selected path lacks a URL the method returns without
     * sending, which is why every upload callback can safely call it.
     */
    public final void submitReport() {
        String imgUrls = "";
        if (selectedImagePaths.size() > 0) {
            /*有图片未上传完成时不提交*/
            for (String filePath : selectedImagePaths) {
                if (!TextUtils.isEmpty(filePath)) {
                    String uploadFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    if (uploadedUrls != null && uploadedUrls.containsKey(uploadFileName) && !TextUtils.isEmpty(uploadedUrls.get(uploadFileName))) {
                        // Each URL gets a trailing comma, e.g. "u1,u2,"; the last comma is cut off
                        // before the value goes into the headers.
                        imgUrls += (uploadedUrls.get(uploadFileName) + ",");
                    } else {
                        return;
                    }
                }
            }
        }
        final Map params = new HashMap<String, Object>();
        // The timestamp is in seconds and is sent as text; the same string is passed to the state
        // computation, so the two values match.
        long timestamp = TimeUtils.currentTimeSeconds();
        params.put("sys", "android");
        params.put("timestamp", "" + timestamp);
        String mobile = contactNoEdit.getText().toString();
        /*反射调用原生工具类：获取状态参数并加密号码*/
        try {
            @SuppressLint("PrivateApi") Class<?> cls = Class.forName("cc.norsavio.oslib.utils.NativeUtils");
            Method getAppState = cls.getDeclaredMethod("getAppState", String.class, String.class);
            params.put("state", getAppState.invoke(null, getPackageName(), "" + timestamp).toString());
            Method aesEncryptData = cls.getDeclaredMethod("aesEncryptData", String.class, String.class);
            // The encryption key name is configPrefix plus ".mobile".
            mobile = aesEncryptData.invoke(null, configPrefix + ".mobile", mobile).toString();
        } catch (Exception ignored) {
        }
        // Replaced with a new map on every submission, so fields from an earlier attempt do not
        // carry over.
        headers = new HashMap<>();
        headers.put("desc", reportDescEdit.getText().toString());
        headers.put("contact", contactEdit.getText().toString());
        headers.put("mobile",mobile);
        headers.put("project", getPackageName());
        if (!TextUtils.isEmpty(imgUrls)) {
            headers.put("imgUrls", imgUrls.substring(0, imgUrls.length()-1));
        }
        // Request code 0 is what onReceiveSuccess and onReceiveError receive for this call.
        sendRequest(apiService.submitReceive(params, headers), 0);
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object o) {
        super.onReceiveSuccess(response, requestCode, o);
        // A failed response or a null body goes through onReceiveError, so the user always sees
        // the failure toast.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            // A successful body of any other type still sends a message, but with what left at 0,
            // which the handler ignores.
            if (response.body() instanceof ReportSubmitBean) {
                message.what = MSG_SUBMIT;
            }
            messageHandler.sendMessage(message);
            return;
        }
        onReceiveError(null, requestCode, o);
    }

    @Override
    public void onReceiveError(Throwable throwable, int requestCode, Object o) {
        super.onReceiveError(throwable, requestCode, o);
        showSubmitFailure();
    }

    /**
     * Runs on the UI thread because upload threads and storage callbacks call it too; it closes
     * the loading popup before showing the toast.
     */
    public final void showSubmitFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingPopup();
                ToastUtils.showText(ReportActivity.this, "提交失败，请重试！");
            }
        });
    }

    public final void addSelectedImage(String imagePath) {
        // A fourth or later image is ignored, and nothing happens while the list is null.
        if (selectedImagePaths != null && selectedImagePaths.size() < 3) {
            selectedImagePaths.add(imagePath);
        }
    }

    /**
     * Fills a name only when it is missing or empty, so a recorded URL is never overwritten. For
     * example, "" then a URL replaces the placeholder, but a second URL for the same name is
     * dropped.
     */
    public final void storeUploadedUrl(String fileName, String url) {
        if (TextUtils.isEmpty(fileName)) return;
        if (uploadedUrls == null) {
            uploadedUrls = new HashMap<>();
        }
        if (!uploadedUrls.containsKey(fileName) || TextUtils.isEmpty(uploadedUrls.get(fileName))) {
            uploadedUrls.put(fileName, url);
        }
    }

    /**
     * Resets every view, then reveals by count. No images shows the upload area and the add
     * button. One or two images show that many slots plus the upload area. Three images show all
     * slots and hide both pickers.
     */
    public final void refreshImageViews() {
        uploadPictureLayout.setVisibility(View.VISIBLE);
        uploadImagesLayout.setVisibility(View.GONE);
        uploadImgOneLayout.setVisibility(View.GONE);
        uploadImgTwoLayout.setVisibility(View.GONE);
        uploadImgThreeLayout.setVisibility(View.GONE);
        addPictureLayout.setVisibility(View.VISIBLE);
        if (selectedImagePaths.size() > 0) {
            uploadImagesLayout.setVisibility(View.VISIBLE);
            addPictureLayout.setVisibility(View.GONE);
            uploadImgOneLayout.setVisibility(View.VISIBLE);
            // Each refresh decodes the full image file again from disk.
            uploadImgOne.setImageBitmap(BitmapFactory.decodeFile(selectedImagePaths.get(0)));
        }
        if (selectedImagePaths.size() > 1) {
            uploadImgTwoLayout.setVisibility(View.VISIBLE);
            uploadImgTwo.setImageBitmap(BitmapFactory.decodeFile(selectedImagePaths.get(1)));
        }
        if (selectedImagePaths.size() > 2) {
            uploadImgThreeLayout.setVisibility(View.VISIBLE);
            uploadImgThree.setImageBitmap(BitmapFactory.decodeFile(selectedImagePaths.get(2)));
            uploadPictureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the file name back from the object key, which ends in "/" plus the upload file name.
     * The name therefore matches the key used in uploadImageAsync and submitReport. The public URL
     * is the token's base URL joined directly to the object key.
     */
    public final void recordUploadedUrl(PutObjectRequest request, AliOssStsTokenBean aliOssStsTokenBean) {
        if (request == null || TextUtils.isEmpty(request.getObjectKey())) return;
        // 取对象路径中的文件名
        String filename = request.getObjectKey().substring(request.getObjectKey().lastIndexOf("/") + 1);
        // 记录已上传文件
        storeUploadedUrl(filename, aliOssStsTokenBean.getBaseUrl() + request.getObjectKey());
    }
}
