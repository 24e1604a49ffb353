/*
 * Runs a capture-to-OCR flow: a page image from the camera or the gallery is shown under a
 * four-corner crop polygon, and the user can rotate it before confirming. On confirm, the polygon
 * is clipped out of what flPhoto draws, written to a JPEG, compressed with Luban, base64-encoded
 * and posted to the OCR endpoint. The endpoint's URLs come from a cached token. Network replies
 * arrive in onSuccess and are queued on the handler, which also switches the UI, shows toasts and
 * closes the loading title. The handler and the scan steps share origBitmap, ocrImgPath,
 * ocrTokenBean and isOcrScanning, which lets a scan that is waiting for a token resume once the
 * token arrives.
 */
package com.telririx.doclib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.AlbumWindowStyle;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.lxj.xpopup.XPopup;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.telririx.doclib.R;
import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.bean.OcrBaiduWordsBean;
import com.telririx.doclib.bean.OcrTokenBean;
import com.telririx.doclib.bean.OcrTokenInfoBean;
import uk.co.senab.photoview.PhotoView;
import com.telririx.doclib.utils.BitmapUtils;
import com.telririx.doclib.utils.CommonUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import com.telririx.doclib.utils.FileDocUtils;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.PermissionView;
import com.telririx.doclib.view.PolygonView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Implements IApp so the picture selector can reach this activity's context and engine; intPicture
 * registers it with PictureAppMaster.
 */
public class DocScannerActivity extends BaseSecureActivity implements IApp {

    private CameraView camera;
    private RelativeLayout rlLight;
    private ImageView ivLight;
    private ImageButton ibtnBack;
    private ImageView ivSelectPhoto, ivCamera;
    private FrameLayout flOcrContainer, flPhoto;
    private PhotoView photoView;
    private PolygonView cropPolygon;
    private ImageView ivOcrColse, ivOcrRotate, ivOcrSave;
    private LinearLayout llCamera, llOcr;

    /**
     * The image awaiting cropping, already turned upright by its EXIF degree. It is set by the
     * camera callback or by gallery selection and cleared when the crop view is closed.
     */
    private Bitmap origBitmap;

    /**
     * Forwarded unchanged to the result screen; defaults to 1 when the intent has no extra.
     */
    private long folderId;

    private PermissionView permissionView;
    /**
     * A directory until initDatas appends a file name. From then on every crop in this activity
     * instance is written to the same file.
     */
    private String ocrCameraPath;
    private String ocrCompressPath;
    /**
     * Path of the file actually encoded and sent; setOcrScanning prefers the compressed copy.
     */
    private String ocrImgPath;
    private OcrTokenInfoBean ocrTokenInfoBean;
    private OcrTokenBean ocrTokenBean;
    private OcrBaiduWordsBean ocrBaiduWordsBean;
    /**
     * Reused field for outgoing messages. A new Message is created each time, because a queued
     * Message cannot be sent again.
     */
    private Message msg;

    private String themeColor = "#0188fb";
    private PictureSelectorStyle uiStyle;
    private int scanType;
    /**
     * True only while a scan is waiting for a token, so that handler case 1 goes on to
     * goOcrScanning. A token fetched at startup leaves it false and is only stored.
     */
    private boolean isOcrScanning = false;
    /**
     * Once cleared by error code 17, the general URL is used for the rest of this activity's life.
     */
    private boolean isAccurate = true;

    /**
     * Display-only rotation of the PhotoView, lowered by 90 on each press and reset to 0 when the
     * crop view closes.
     */
    private float rotationDegree = 0;
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * PHOTO_OCR is a handler message code, and PHOTO_SELECTED is the request code passed to the
     * picture selector.
     */
    private static final int PHOTO_OCR = 20001;
    private static final int PHOTO_SELECTED = 20002;

    /**
     * Built on the looper of the thread that creates the activity, so work from camera, network
     * and compression callbacks is run here. The codes are: 1 token reply, PHOTO_OCR show crop
     * view, 2 recognition reply, 1001 toast, 1002 dismiss loading.
     */
    private Handler handler = new Handler(Looper.myLooper()){

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    ocrTokenInfoBean = (OcrTokenInfoBean) msg.obj;
                    // A token is accepted only with stateCode 0 and non-null data. It is stamped
                    // with the current time and saved as JSON, so getOcrToken can reuse it until
                    // it ages out.
                    if(ocrTokenInfoBean != null && ocrTokenInfoBean.getStateCode() == 0 && ocrTokenInfoBean.getData() != null){
                        ocrTokenInfoBean.getData().setTimestamp(TimeUtils.getCurrentTime());
                        ocrTokenBean = ocrTokenInfoBean.getData();
                        SharedUtils.setOcrToken(DocScannerActivity.this, new Gson().toJson(ocrTokenBean));
                        if(isOcrScanning) goOcrScanning();
                    }else if(isOcrScanning){
                        // A failed token fetch during a pending scan ends that scan and reports
                        // it.
                        isOcrScanning = false;
                        sendFail("文字扫描失败！");
                    }
                    break;
                case PHOTO_OCR:
                    // Swaps the camera UI for the crop UI. The camera is closed, the crop controls
                    // are shown, back and shutter are hidden, and the polygon is reset to the
                    // default rectangle.
                    if(origBitmap != null){
                        camera.close();
                        flOcrContainer.setVisibility(View.VISIBLE);
                        llOcr.setVisibility(View.VISIBLE);
                        ibtnBack.setVisibility(View.GONE);
                        llCamera.setVisibility(View.GONE);
                        photoView.setImageBitmap(origBitmap);
                        initializeCropping();
                    }
                    break;
                case 2:
                    ocrBaiduWordsBean = (OcrBaiduWordsBean) msg.obj;
                    ocrBaiduWordsBean = (OcrBaiduWordsBean) msg.obj;
                    if(ocrBaiduWordsBean != null){
                        // A positive error_code means the service rejected the request. The
                        // current scan is always reported as failed. Code 110, code 111 or an
                        // expired message also drops the cached token and fetches a new one, which
                        // is only stored because isOcrScanning is not set.
                        if(ocrBaiduWordsBean.getError_code() > 0){
                            // 111、110：访问凭证失效
                            if(ocrBaiduWordsBean.getError_code() == 111 || ocrBaiduWordsBean.getError_code() == 110 ||
                                    ocrBaiduWordsBean.getError_msg().equals("Access token expired")){
                                // 重新获取ocr token
                                SharedUtils.setOcrToken(DocScannerActivity.this, "");
                                getOcrToken();
                            }
                            // 错误码17时不再使用高精度识别
                            if(ocrBaiduWordsBean.getError_code() == 17){
                                isAccurate = false;
                            }
                            sendFail("文字扫描失败！");
                        }else{
                            // The usage counter key is chosen before the free count is
                            // decremented. Example: with a free count of 1 the accurate key is
                            // bumped and the free count becomes 0. The next scan then takes the
                            // general URL in goOcrScanning and bumps the general key.
                            String ocrUseNum = SharedUtils.getOcrFreeNum(DocScannerActivity.this) > 0 ?
                                    "accurate_ocr_scan_num": "general_ocr_scan_num";

                            int recordOcrNum = SharedUtils.getOcrFreeNum(DocScannerActivity.this);
                            // Decremented on every successful reply, whichever URL was used.
                            SharedUtils.setOcrFreeNum(DocScannerActivity.this, recordOcrNum -1);

                            int ocrNum = SharedUtils.getOcrUseNum(DocScannerActivity.this, ocrUseNum);
                            SharedUtils.setOcrUseNum(DocScannerActivity.this, ocrUseNum, ocrNum +1);

                            setOcrIcon();

                            // Only a non-empty word list opens the editor. goEditer finishes this
                            // activity, and the delayed 1002 closes the loading title.
                            if(ocrBaiduWordsBean.getWords_result() != null && ocrBaiduWordsBean.getWords_result().size() > 0){
                                goEditer();
                                sendEmptyMessageDelayed(1002, 200);
                            }else{
                                sendFail("未扫描识别出内容");
                            }
                        }
                    }
                    break;
                case 1001:
                    ToastUtils.show(DocScannerActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    titleDisMiss();
                    break;
            }
        }
    };

    /**
     * Sends folderId, scanType and the whole words bean to ScannerResultActivity through the
     * inherited intent field. The activity then finishes so that back does not return to the
     * scanner.
     */
    private void goEditer() {
        intent = new Intent(this, ScannerResultActivity.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("scanType", scanType);
        intent.putExtra("words", ocrBaiduWordsBean);
        Jump(intent);
        finish();
    }

    /**
     * Fits the bitmap's aspect ratio into photoView and places the corners on the fitted image.
     * Example: view 1080x1600, bitmap 3000x4000, dLess 39: rHeight is 1440, left 0, top 80, right
     * 1002, bottom 1442. goCropBitmap adds dLess to every stored point, so the effective rectangle
     * is inset by dLess on each side.
     */
    private void setCropping() {
        Map<Integer, PointF> pointMap = new ArrayMap<>();
        try {
            int WIDTH = photoView.getWidth();
            int HEIGHT = photoView.getHeight();

            // Integer arithmetic, so the multiply comes before the divide to keep precision. The
            // result is truncated.
            int rHeight = WIDTH * origBitmap.getHeight() / origBitmap.getWidth();
            int rWidth = WIDTH;

            // If the image is too tall at full width, it is fitted to the full height and centred
            // horizontally instead.
            if (rHeight > HEIGHT) {
                rHeight = HEIGHT;
                rWidth = HEIGHT * origBitmap.getWidth() / origBitmap.getHeight();
            }

            int dLess = (int) DisplayUtils.dp2px(this, 13);

            int edge_left = rWidth == WIDTH ? 0 : (WIDTH - rWidth) / 2;
            int edge_top = rHeight == HEIGHT ? 0 : (HEIGHT - rHeight) / 2;

            int edge_right = edge_left + rWidth - 2 * dLess;
            int edge_bottom = edge_top + rHeight - 2 * dLess;

            // Index order is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; goCropBitmap
            // joins 0, 1, 3, 2 to trace the outline without crossing.
            pointMap.put(0, new PointF(edge_left, edge_top));
            pointMap.put(1, new PointF(edge_right, edge_top));
            pointMap.put(2, new PointF(edge_left, edge_bottom));
            pointMap.put(3, new PointF(edge_right, edge_bottom));
            cropPolygon.setPoints(pointMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rlLight){
            // Toggles between OFF and TORCH; any other flash mode is treated as on and switched to
            // OFF. The icon shows the action the next tap will take.
            if(camera.getFlash() == Flash.OFF){
                camera.setFlash(Flash.TORCH);
                ivLight.setImageResource(R.mipmap.icon_light_off);
            }else{
                camera.setFlash(Flash.OFF);
                ivLight.setImageResource(R.mipmap.icon_light_on);
            }
        }else if(v.getId() == R.id.ibtnBack){
            finish();
        }else if(v.getId() == R.id.ivSelectPhoto){
            // Records which action onPermission should run after the permission flow.
            permissionType = 1;
            // Both storage permissions are required; if either is missing the explanation path
            // runs.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermission("在保存文档时需要用到存储空间");
            } else {
                onPermission();
            }
        }else if(v.getId() == R.id.ivCamera){
            // The snapshot arrives asynchronously in onPictureTaken.
            camera.takePictureSnapshot();
        }else if(v.getId() == R.id.ivOcrColse){
            // Leaves cropping: the camera reopens, the camera UI returns, and rotation and the
            // bitmap are reset so no stale image is reused.
            camera.open();
            flOcrContainer.setVisibility(View.GONE);
            llOcr.setVisibility(View.GONE);
            ibtnBack.setVisibility(View.VISIBLE);
            llCamera.setVisibility(View.VISIBLE);
            rotationDegree = 0;
            origBitmap = null;
        }else if(v.getId() == R.id.ivOcrRotate){
            rotationDegree -= 90;
            photoView.setRotationTo(rotationDegree);
        }else if(v.getId() == R.id.ivOcrSave){
            goCropBitmap();
        }
    }

    /**
     * If the user has already agreed to the "file" explanation, permissions are requested at once.
     * Otherwise the popup is shown, and only agreeing saves that choice and requests. Declining
     * does nothing; back does not dismiss the popup, a touch outside does.
     */
    private void showPermission(String content) {
        if (SharedUtils.getPermission(this, "file")) {
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissionView.setData("获取权限提醒", R.mipmap.icon_permission_file, "存储权限", content);
            permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
                @Override
                public void onAgreeYes() {
                    SharedUtils.setPermission(DocScannerActivity.this, "file", true);
                    initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                @Override
                public void onAgressNo() {
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .asCustom(permissionView)
                    .show();
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            goPictureSelector();
        }
    }

    private void goPictureSelector() {
        // Single selection mode, so the limit of 5 does not allow more than one pick. The result
        // comes back in onActivityResult with PHOTO_SELECTED.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.getInstance())
                .setSelectorUIStyle(uiStyle)
                .isPageStrategy(true)
                .setRecyclerAnimationMode(-1)
                .setMaxSelectNum(5)
                .setMinSelectNum(1)
                .setMaxVideoSelectNum(1)
                .setImageSpanCount(3)
                .isEmptyResultReturn(false)
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalControl(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isDisplayCamera(false)
                .isSelectZoomAnim(true)
                .isGif(false)
                .forResult(PHOTO_SELECTED);
    }

    private void goCropBitmap() {
        // Requires a logged-in user, then either a remaining free count or VIP status, before any
        // image work starts.
        setLoginUser();
        if(UserContants.userBean == null) {
            login(CommonUtils.lcls);
            return;
        }

        boolean b = true;
        if(SharedUtils.getOcrFreeNum(this) <= 0 && !isVip()){
            showVipDialog("文档免费扫描次数已耗尽\n升级VIP独享", "OCR");
            return;
        }
        // The crop is taken from what flPhoto currently draws, not from origBitmap, so pan, zoom
        // and rotation are kept. The cache is copied before it is disabled, since disabling
        // releases it.
        flPhoto.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(flPhoto.getDrawingCache());
        flPhoto.setDrawingCacheEnabled(false);
        Path clipPath = new Path();
        List<PointF> pointFS = cropPolygon.getPointLists();

        // Computes the bounding box of the four points after adding dLess. Example: points
        // (39,80), (1002,80), (39,1442), (1002,1442) with dLess 39 give left 78, top 119, width
        // 963, height 1362. With any other point count the method ends without cropping or a
        // message.
        if (pointFS.size() == 4) {
            float dLess = DisplayUtils.dp2px(this, 13);
            float minLeft = pointFS.get(0).x + dLess;
            float minTop = pointFS.get(0).y + dLess;
            float maxRight = 0;
            float maxBottom = 0;

            for(int i = 0; i < 4; i++){
                if(minLeft > pointFS.get(i).x + dLess){
                    minLeft = pointFS.get(i).x + dLess;
                }
                if(minTop > pointFS.get(i).y + dLess){
                    minTop = pointFS.get(i).y + dLess;
                }
                if(maxRight < pointFS.get(i).x + dLess){
                    maxRight = pointFS.get(i).x + dLess;
                }
                if(maxBottom < pointFS.get(i).y + dLess){
                    maxBottom = pointFS.get(i).y + dLess;
                }
            }

            clipPath.moveTo(pointFS.get(0).x + dLess, pointFS.get(0).y + dLess);
            clipPath.lineTo(pointFS.get(1).x + dLess, pointFS.get(1).y + dLess);
            clipPath.lineTo(pointFS.get(3).x + dLess, pointFS.get(3).y + dLess);
            clipPath.lineTo(pointFS.get(2).x + dLess, pointFS.get(2).y + dLess);
            clipPath.close();

            int width = (int) (maxRight - minLeft);
            int height = (int) (maxBottom - minTop);

            int offLeft = (int) minLeft;
            int offTop = (int) minTop;

            bitmap = BitmapUtils.clipPath(bitmap, clipPath, width, height, offLeft, offTop);
            if(bitmap != null){
                // A longest side over 3500 px is rejected before any file is written.
                if(bitmap.getHeight() > 3500 || bitmap.getWidth() > 3500 ){
                    ToastUtils.show(this, "扫描图片最长边限制3500px以内");
                    return;
                }
                // The file path is fixed per activity instance, so an earlier crop's file is
                // removed before this one is written.
                if(FileUtils.isFileExist(ocrCameraPath)){
                    FileUtils.deleteFile(ocrCameraPath);
                }
                // The loading title is later closed through message 1002, by sendFail or by a
                // successful reply.
                showLoadingTitle("文字扫描中...");

                // The snapshot already shows the accumulated rotation, so the crop keeps its
                // orientation and is rotated by 0.
                bitmap = ImgUtils.rotateBitmap(bitmap, 0);

                if(bitmap != null){
                    CameraUtils.writeToFile(BitmapUtils.getBitmap(bitmap), new File(ocrCameraPath), new FileCallback() {
                        @Override
                        public void onFileReady(@Nullable File file) {
                            // A null file means the write failed.
                            if(file != null){
                                goCompress(file);
                            }else{
                                sendFail("文字扫描失败！");
                            }
                        }
                    });
                }else{
                    b = false;
                }
            }
        }
        if(!b){
            sendFail("文字扫描失败！");
        }
    }

    /**
     * Closes the loading title after 300 ms, then shows the toast after 500 ms, so the toast
     * appears once the title is gone.
     */
    private void sendFail(String msg) {
        this.msg = new Message();
        this.msg.what = 1001;
        this.msg.obj = msg;
        handler.sendEmptyMessageDelayed(1002, 300);
        handler.sendMessageDelayed(this.msg, 500);
    }

    /**
     * Wraps the file in a single LocalMedia so setOcrScanning can prefer the compressed path and
     * fall back to the original. Luban leaves files under 80 KB uncompressed, writes its output
     * into ocrCompressPath, and reports on success or error.
     */
    private void goCompress(File file) {
        List<LocalMedia> mediaList = new ArrayList<>();
        LocalMedia localMedia = new LocalMedia();
        localMedia.setPath(file.getAbsolutePath());
        mediaList.add(localMedia);
        Luban.with(this)
                .load(file)
                .ignoreBy(80)
                .setTargetDir(ocrCompressPath)
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        localMedia.setCompressPath(compressFile.getAbsolutePath());
                        setOcrScanning(mediaList);
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        sendFail("文字扫描失败！");
                    }
                }).launch();

    }

    private void setOcrScanning(List<LocalMedia> list) {
        if(list != null && list.size() != 0){
            ocrImgPath = null;
            for (LocalMedia localMedia : list) {
                ocrImgPath = !StringUtils.isEmpty(localMedia.getCompressPath()) ? localMedia.getCompressPath() : localMedia.getPath();
                if (!StringUtils.isEmpty(ocrImgPath)) {
                    if (ocrImgPath.startsWith("content://")) {
                        ocrImgPath = UriUtils.getPathFromUri(this, Uri.parse(ocrImgPath));
                    }
                }
            }

            if(StringUtils.isEmpty(ocrImgPath)){
                sendFail("文字扫描失败！");
                return;
            }

            File file = new File(ocrImgPath);
            // Limit of 4 MB, i.e. 4194304 bytes.
            if(file.length() > 1024 * 1024 * 4){
                sendFail("扫描图片大小限制4MB以内");
                return;
            }else{
                // With no token held, the scan is deferred: the flag is set and handler case 1
                // resumes it when the token arrives.
                isOcrScanning = false;
                if (ocrTokenBean == null) {
                    isOcrScanning = true;
                    getOcrToken();
                } else {
                    goOcrScanning();
                }
            }
        }else{
            sendFail("文字扫描失败！");
        }
    }

    private void goOcrScanning() {
        // The accurate URL is used only while free scans remain and code 17 has not been seen.
        String baseUrl = ocrTokenBean.getGeneral_basic_url();
        if(SharedUtils.getOcrFreeNum(this) > 0 && isAccurate) baseUrl = ocrTokenBean.getAccurate_basic_url();

        // Splits at the last slash, because Retrofit needs a base URL ending in '/'. Example:
        // "x/y/z" gives base "x/y/" and path "z".
        int index =baseUrl.lastIndexOf("/")+1;
        String url = baseUrl.substring(index);
        String basicUrl = baseUrl.substring(0, index);

        String imgToBase64 = ImgUtils.toBase64(ocrImgPath);

        initOtherApi(basicUrl);
        // The reply comes back through onSuccess as handler message 2.
        sendParams(otherApiService.ocrDist(url, ocrTokenBean.getAccess_token(), imgToBase64), 0);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_scanner);
    }

    @Override
    public void initViews() {
        camera = (CameraView) findViewById(R.id.camera);
        rlLight = (RelativeLayout) findViewById(R.id.rlLight);
        ivLight = (ImageView) findViewById(R.id.ivLight);
        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        ivSelectPhoto = (ImageView) findViewById(R.id.ivSelectPhoto);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);

        flOcrContainer = (FrameLayout) findViewById(R.id.flOcrContainer);
        photoView = (PhotoView) findViewById(R.id.photoView);
        cropPolygon = (PolygonView) findViewById(R.id.cropPolygon);
        ivOcrColse = (ImageView) findViewById(R.id.ivOcrColse);
        ivOcrRotate  = (ImageView) findViewById(R.id.ivOcrRotate);
        ivOcrSave  = (ImageView) findViewById(R.id.ivOcrSave);

        llCamera = (LinearLayout) findViewById(R.id.llCamera);
        llOcr = (LinearLayout) findViewById(R.id.llOcr);
        flPhoto = (FrameLayout) findViewById(R.id.flPhoto);

        // Created once and reused by every permission popup.
        permissionView = new PermissionView(this);
    }

    @Override
    public void initDatas() {
        // Both extras default to 1 when absent.
        folderId = getIntent().getLongExtra("folderId", 1L);
        scanType = getIntent().getIntExtra("scanType", 1);

        ocrCameraPath = BaseApplication.AppPath + "/ocr/camera/";
        ocrCompressPath = BaseApplication.AppPath + "/ocr/compress/";

        // Both OCR directories are wiped and recreated each time the activity starts, so files
        // from earlier sessions never pile up. This must run before goCropBitmap uses
        // ocrCameraPath.
        FileDocUtils.deleteFile(new File(ocrCameraPath));
        FileDocUtils.deleteFile(new File(ocrCompressPath));
        FileUtils.makeFolders(ocrCameraPath);
        FileUtils.makeFolders(ocrCompressPath);

        ocrCameraPath = ocrCameraPath + "IMG_" + TimeUtils.getCurrentTime() + ".jpeg";

        llOcr.setVisibility(View.GONE);
        flOcrContainer.setVisibility(View.GONE);

        initializeCropping();

        intPicture();
    }

    private void intPicture() {
        // Registers this activity so the selector can call getAppContext and
        // getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);

        uiStyle = new PictureSelectorStyle();
        // The selector turns this one arrow for the open and closed album list.
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleDrawableRightResource(R.mipmap.picture_icon_black_arrow_down);
        uiStyle.setTitleBarStyle(titleBarStyle);

        AlbumWindowStyle albumWindowStyle = new AlbumWindowStyle();
        albumWindowStyle.setAlbumAdapterItemSelectStyle(R.drawable.picture_oval);
        uiStyle.setAlbumWindowStyle(albumWindowStyle);

        SelectMainStyle selectMainStyle = new SelectMainStyle();
        // The blue checkbox drawable is used only when themeColor matches the default value,
        // ignoring case. Selected texts follow themeColor and normal texts stay grey.
        if(themeColor.toLowerCase().equals("#0188fb")) selectMainStyle.setSelectBackground(R.drawable.picture_checkbox_blue_selector);
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNormalTextColor(Color.parseColor("#9b9b9b"));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.parseColor(themeColor));
        selectMainStyle.setSelectNormalTextColor(Color.parseColor("#9b9b9b"));
        selectMainStyle.setSelectTextColor(Color.parseColor(themeColor));
        uiStyle.setSelectMainStyle(selectMainStyle);
        uiStyle.setBottomBarStyle(bottomNavBarStyle);
    }

    @Override
    public void setDatas() {
        ivOcrColse.setImageTintList( ColorStateList.valueOf(ContextCompat.getColor(DocScannerActivity.this, R.color.white)));
        ivOcrRotate.setImageTintList( ColorStateList.valueOf(ContextCompat.getColor(DocScannerActivity.this, R.color.white)));

        // Fetches or loads the token early, so a first scan usually need not wait.
        getOcrToken();
    }

    private void setOcrIcon() {
        // Badge for 3 or more, 2 or 1 free scans left, otherwise the plain icon. It is refreshed
        // on resume and after each successful scan.
        int ocrNum = SharedUtils.getOcrFreeNum(this);
        if(ocrNum >= 3){
            ivOcrSave.setImageResource(R.mipmap.icon_ocr_msg_three);
        }else if(ocrNum >= 2){
            ivOcrSave.setImageResource(R.mipmap.icon_ocr_msg_two);
        }else if(ocrNum >= 1){
            ivOcrSave.setImageResource(R.mipmap.icon_ocr_msg_one);
        }else{
            ivOcrSave.setImageResource(R.mipmap.icon_ocr);
        }
    }

    private void getOcrToken() {
        ocrTokenBean =  SharedUtils.getOcrToken(this);
        // The cached token is reused while the gap between now and its stamp is under 60*60*24 in
        // TimeUtils.getCurrentTime units. Otherwise it is cleared and requested from the stored
        // base URL, and the reply is handled as message 1.
        if(ocrTokenBean != null && (TimeUtils.getCurrentTime() - ocrTokenBean.getTimestamp()) < 60 * 60 * 24){

        }else{
            ocrTokenBean = null;
            String ocrBaseUrl = SharedUtils.getOcrBaseUrl(this);
            initOtherApi(ocrBaseUrl);
            sendParams(otherApiService.ocrToken(), 0);
        }
    }


    /**
     * Default rectangle taken from BaseApplication.width and height. Example: 1080x2340 at 3x
     * density, where 13dp is 39 and 72dp is 216, gives left 177, top 369, right 825, bottom 1539.
     */
    private void initializeCropping(){
        Map<Integer, PointF> pointMap = new ArrayMap<>();
        try {
            int edge_left = BaseApplication.width / 5 - (int) DisplayUtils.dp2px(this, 13);
            int edge_top = BaseApplication.height / 4 - (int) DisplayUtils.dp2px(this, 72);
            int edge_right = edge_left + BaseApplication.width * 3 / 5;
            int edge_bottom = edge_top + BaseApplication.height / 2;

            pointMap.put(0, new PointF(edge_left, edge_top));
            pointMap.put(1, new PointF(edge_right, edge_top));
            pointMap.put(2, new PointF(edge_left, edge_bottom));
            pointMap.put(3, new PointF(edge_right, edge_bottom));
            cropPolygon.setPoints(pointMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        // Ties CameraView to the activity lifecycle; ResumeDatas and onPause also open and close
        // it explicitly.
        camera.setLifecycleOwner(this);
        rlLight.setOnClickListener(this);
        ibtnBack.setOnClickListener(this);
        ivSelectPhoto.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivOcrColse.setOnClickListener(this);
        ivOcrRotate.setOnClickListener(this);
        ivOcrSave.setOnClickListener(this);

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                if(result != null){
                    if(result.getData() != null){
                        // The JPEG bytes are decoded, then the EXIF degree is read from the same
                        // bytes and a positive value is rotated out before the crop view is shown.
                        origBitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                    }
                    if(origBitmap != null){
                        int degree = ImgUtils.getPictureDegree(new ByteArrayInputStream(result.getData()), null);
                        if(degree > 0){
                            origBitmap = ImgUtils.rotateBitmap(origBitmap, degree);
                        }
                        handler.sendEmptyMessage(PHOTO_OCR);
                    }
                }
            }

            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
            }
        });

    }

    @Override
    public void ResumeDatas() {
        // Also runs on return from the gallery, login or VIP screens, so the badge reflects the
        // latest free count.
        camera.open();
        setOcrIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngineImp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PHOTO_SELECTED) {
            selectList = PictureSelector.obtainSelectorList(data);
            setSelectPhoto();
        }
    }

    private void setSelectPhoto() {
        String path = null;
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                path = media.getPath();
                if (!StringUtils.isEmpty(path)) {
                    if (path.startsWith("content://")) {
                        path = UriUtils.getPathFromUri(this, Uri.parse(path));
                    }
                }
            }
        }
        // Decoded at full size, and the EXIF degree is read from the same file. An empty path
        // leaves origBitmap as it was.
        if (!StringUtils.isEmpty(path)) origBitmap = BitmapFactory.decodeFile(path);

        if(origBitmap != null){
            int degree = 0;
            try (FileInputStream in = new FileInputStream(path)) {
                degree = ImgUtils.getPictureDegree(in, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(degree > 0){
                origBitmap = ImgUtils.rotateBitmap(origBitmap, degree);
            }
            handler.sendEmptyMessage(PHOTO_OCR);
        }
    }

    @Override
    public void onSuccess(Response response, int mWhat) {
        super.onSuccess(response, mWhat);
        // The handler code is chosen by the body's type. Any other body keeps code 0, which the
        // handler ignores.
        msg = new Message();
        if(response.body() instanceof OcrTokenInfoBean){
            msg.what = 1;
        }else if(response.body() instanceof OcrBaiduWordsBean){
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public Context getAppContext() {
        return this;
    }

}
