/*
 * Lets the user photograph a page or pick a gallery image, crop and rotate it, and then pass the
 * cropped image on for recognition. A capture or a pick stores the source file in photoFilePath
 * and posts TAKEPHOTO to the handler. The handler closes the camera and replaces the camera
 * controls with the crop view; cancel reverses that swap. Confirm crops to the overlay frame,
 * writes a PNG under ocrFilePath and compresses it with Luban when its Base64 form is too long.
 * goResultScan then forwards or returns the path, and keepPhotoFile, set together with
 * photoFilePath, decides whether the source file may be deleted.
 */
package org.privevio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.filter.Filters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.utils.ImageUtil;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.view.CropView;
import org.privevio.lib.view.FrameOverlayView;
import org.privevio.lib.view.OCRFrameLayout;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 拍照识别页面
 *
 */

public class ScanOcrActivity extends BaseActivity {
    /**
     * 拍照扫描
     */
    private static final int TAKEPHOTO = 0x3e9;
    /**
     * 摄像头
     */
    private CameraView camera;
    /**
     * 拍照
     */
    private Button btnCamera;
    /**
     * 切图布局
     */
    private OCRFrameLayout flCropContainer;
    /**
     * 切图
     */
    private CropView cropPhoto;
    /**
     * 切图框
     */
    private FrameOverlayView folCrop;
    /**
     * 滤镜
     */
    private ImageButton ibtnFilter;
    /**
     * 拍照布局
     */
    private RelativeLayout rlBottom;
    /**
     * 底部拍照工具
     */
    private RelativeLayout rlCameraBottom;
    /**
     * 相册选择
     */
    private ImageButton ibtnGallery;
    /**
     * 裁切拍照工具
     */
    private RelativeLayout rlCropBottom;
    /**
     * 取消
     */
    private ImageButton ibtnCancel;
    /**
     * 旋转
     */
    private ImageButton ibtnRotate;
    /**
     * 确定
     */
    private ImageButton ibtnConfirm;

    /**
     * 拍照临时地址
     */
    private static final String ocrFilePath = JQApplication.AppPath + "/ocr/";
    /**
     * scanType, contentsId and noteId are only forwarded to ScanResultActivity. type decides in
     * goResultScan between opening that screen (0) and returning the image to the caller (any
     * other value).
     */
    private int scanType = 0;
    private long contentsId = 1;
    private long noteId;
    private int type;

    /**
     * 当前滤镜
     */
    private int mCurrentFilter = 0;
    /**
     * 滤镜列表
     */
    private final Filters[] mAllFilters = Filters.values();

    /**
     * 已选图片
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private Message msg;

    /**
     * 照片存储地址
     */
    private String photoFilePath;

    /**
     * photoFilePath 为用户相册原图时不删除
     */
    private boolean keepPhotoFile;

    /**
     * 后退键
     */
    private ImageButton ibtnBack;

    /**
     * Built on the thread that creates the activity, so file callbacks can post TAKEPHOTO here to
     * switch the UI into crop mode. When photoFilePath is empty the switch is skipped and the
     * camera stays live.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAKEPHOTO:
                    if (!StringUtils.isEmpty(photoFilePath)) {
                        // The camera is closed before the crop view appears, so the preview does
                        // not keep running behind it; ibtnCancel reopens it.
                        camera.close();
                        cropPhoto.setFilePath(photoFilePath);
                        flCropContainer.setVisibility(View.VISIBLE);
                        rlCropBottom.setVisibility(View.VISIBLE);
                        camera.setVisibility(View.GONE);
                        ibtnBack.setVisibility(View.GONE);
                        rlCameraBottom.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamera:
                // The shot arrives later in the CameraListener registered in setListener, not
                // here.
                camera.takePictureSnapshot();
                break;
            case R.id.ibtnFilter:
                //切换滤镜效果
                if (mCurrentFilter == 0) {
                    // Alternates between the first and third entries of Filters.values(), and a
                    // new filter instance is made on each toggle.
                    mCurrentFilter = 2;
                } else {
                    mCurrentFilter = 0;
                }
                camera.setFilter(mAllFilters[mCurrentFilter].newInstance());
                break;
            case R.id.ibtnGallery:
                //请求码188，单选
                selectPhoto(188, 1);
                break;
            case R.id.ibtnCancel:
                // Undoes the handler's switch to crop mode and deletes the file at photoFilePath
                // unless it is the user's own gallery file.
                camera.open();
                if (!keepPhotoFile) {
                    FileUtils.deleteFile(photoFilePath);
                }
                flCropContainer.setVisibility(View.GONE);
                rlCropBottom.setVisibility(View.GONE);
                ibtnBack.setVisibility(View.VISIBLE);
                camera.setVisibility(View.VISIBLE);
                rlCameraBottom.setVisibility(View.VISIBLE);
                break;
            case R.id.ibtnRotate:
                // Each tap adds another 90 degrees of rotation to the image held by the crop view.
                cropPhoto.rotate(90);
                break;
            case R.id.ibtnConfirm:
                goOcrScan();
                break;
            case R.id.ibtnBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Crops the photo to the overlay rectangle, saves it as a PNG with a key-based name under
     * ocrFilePath and forwards it through goResultScan. If the crop returns null or the write
     * fails, nothing further happens and the crop view stays on screen.
     */
    private void goOcrScan() {
        //扫描裁切框
        Rect cropRect = folCrop.getFrameRect();
        //取出裁切对应图片
        Bitmap bmp = cropPhoto.crop(cropRect);
        if (bmp != null) {
            String imgPath = ocrFilePath + KeyUtils.getKey() + ".png";
            boolean save = FileUtils.writeFile(imgPath, bmp);
            if (save) {
                String base64Str = ImageUtil.toBase64(imgPath);
                int leng = base64Str.length();
                // The limit counts Base64 characters, not bytes: 4 * 1024 * 1024 = 4,194,304
                // characters, and Base64 uses 4 characters per 3 bytes. So a 3,300,000-byte PNG
                // encodes to 4,400,000 characters and goes through compression, while a
                // 3,000,000-byte one (4,000,000 characters) is sent as it is.
                if (leng > 4 * 1024 * 1024) {
                    // Luban skips files under 100 KB, writes its output into the same ocr folder,
                    // and the predicate leaves out empty paths and GIFs. Compression runs
                    // asynchronously and reports back through the listener.
                    Luban.with(this).load(imgPath).ignoreBy(100).setTargetDir(ocrFilePath).filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String source, File file) {
                            String base64Str = ImageUtil.toBase64(file.getAbsolutePath());
                            int leng = base64Str.length();
                            // The compressed file is measured again in the same way; if it is
                            // still over the limit, the user gets only a toast and stays in crop
                            // mode.
                            if (leng > 4 * 1024 * 1024) {
                                ToastUtils.show(ScanOcrActivity.this, "扫描图片最大4MB");
                            } else {
                                goResultScan(file.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                        }
                    }).launch();
                } else {
                    goResultScan(imgPath);
                }
            }
        }
    }

    /**
     * Type 0 opens ScanResultActivity with the cropped image, and any other type returns it to the
     * caller with result code 2001. In both cases the uncropped photo at photoFilePath is deleted
     * unless it is the user's own gallery file, and this screen closes. The cropped file at
     * imgPath is kept for the receiver.
     */
    private void goResultScan(String imgPath) {
        if (type == 0) {
            intent = new Intent(ScanOcrActivity.this, ScanResultActivity.class);
            intent.putExtra("imgPath", imgPath);
            intent.putExtra("scanType", scanType);
            intent.putExtra("contentsId", contentsId);
            intent.putExtra("noteId", noteId);
            Jump(intent);
        } else {
            intent = new Intent();
            intent.putExtra("imgPath", imgPath);
            setResult(2001, intent);
        }
        if (!keepPhotoFile) {
            FileUtils.deleteFile(photoFilePath);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with camera.open() in ResumeDatas, so the camera is released while the screen is
        // paused.
        camera.close();
    }

    @Override
    public void ResumeDatas() {
        camera.open();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_scan_ocr);
    }

    @Override
    public void initViews() {
        camera = findViewById(R.id.camera);
        btnCamera = findViewById(R.id.btnCamera);
        flCropContainer = findViewById(R.id.flCropContainer);
        cropPhoto = findViewById(R.id.cropPhoto);
        folCrop = findViewById(R.id.folCrop);
        ibtnFilter = findViewById(R.id.ibtnFilter);
        rlBottom = findViewById(R.id.rlBottom);
        rlCameraBottom = findViewById(R.id.rlCameraBottom);
        ibtnGallery = findViewById(R.id.ibtnGallery);
        rlCropBottom = findViewById(R.id.rlCropBottom);
        ibtnCancel = findViewById(R.id.ibtnCancel);
        ibtnRotate = findViewById(R.id.ibtnRotate);
        ibtnConfirm = findViewById(R.id.ibtnConfirm);
        ibtnBack = findViewById(R.id.ibtnBack);
    }

    @Override
    public void initDatas() {
        // Missing extras fall back to type 0 (open ScanResultActivity), scanType 0, contentsId 1
        // and noteId 0.
        type = getIntent().getIntExtra("type", 0);
        scanType = getIntent().getIntExtra("scanType", 0);
        contentsId = getIntent().getLongExtra("contentsId", 1);
        noteId = getIntent().getLongExtra("noteId", 0);
        //创建ocr临时拍照存放文件夹
        FileUtils.makeDirs(ocrFilePath);
        // The screen starts in camera mode, and the handler reveals the crop container once a
        // photo exists.
        flCropContainer.setVisibility(View.GONE);
        rlBottom.setBackgroundColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
    }

    @Override
    public void setListener() {
        camera.setLifecycleOwner(this);
        //设置拍照
        btnCamera.setOnClickListener(this);
        //设置滤镜切换
        ibtnFilter.setOnClickListener(this);
        //设置相册选择
        ibtnGallery.setOnClickListener(this);
        //取消切图
        ibtnCancel.setOnClickListener(this);
        //旋转图片
        ibtnRotate.setOnClickListener(this);
        //确定切割
        ibtnConfirm.setOnClickListener(this);
        //返回键
        ibtnBack.setOnClickListener(this);
        // Receives the snapshots taken with btnCamera. Only JPEG and DNG results are accepted, and
        // any other format throws. The bytes are written to a key-named file in the ocr folder.
        // The callback then stores that file as photoFilePath with keepPhotoFile false, because
        // the file belongs to this screen, and posts TAKEPHOTO.
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                String imgType;
                switch (result.getFormat()) {
                    case JPEG:
                        imgType = "jpg";
                        break;
                    case DNG:
                        imgType = "dng";
                        break;
                    default:
                        throw new RuntimeException("Unknown format.");
                }
                String imgPath = KeyUtils.getKey() + "." + imgType;
                //拍照文件
                File photoFile2 = new File(ocrFilePath, imgPath);
                CameraUtils.writeToFile(result.getData(), photoFile2, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        // A null file means the write failed: photoFilePath is left unchanged and
                        // the user sees a toast.
                        if (file == null) {
                            ToastUtils.show(ScanOcrActivity.this, "保存失败");
                            return;
                        }
                        photoFilePath = file.getAbsolutePath();
                        keepPhotoFile = false;
                        handler.sendEmptyMessage(TAKEPHOTO);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // flag ends true only if every result is PERMISSION_GRANTED. An empty grantResults array
        // also leaves it true, so the camera is then opened if it is closed.
        boolean flag = true;
        for (int grantResult : grantResults) {
            flag = flag && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        //没有打开摄像
        if (flag && !camera.isOpened()) {
            camera.open();
        }
    }

    @Override
    public void setDatas() {

    }

    /**
     * 选择图片
     *
     * @param xCode 请求码
     * @param type  选择类型
     */
    public void selectPhoto(int xCode, int type) {
        // Picks images only, and one at a time, since the maximum and minimum counts are both
        // fixed at 1; type only sets the selection mode. GIFs and the in-gallery camera button are
        // hidden. The request code comes back to onActivityResult, which handles only 188.
        PictureSelector.create(ScanOcrActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.getInstance())//图片加载方式
                .setMaxSelectNum(1)// 最大图片选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(3)// 每行显示个数
                .setSelectionMode(type)// 多选 or 单选
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isPreviewAudio(true) // 是否可播放音频
                .isDisplayCamera(false)// 是否显示拍照按钮
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果
                .setSandboxFileEngine(new MeSandboxFileEngine())// 沙盒副本
                .isGif(false)// 是否显示gif图
                .isOpenClickSound(false)// 是否开启点击声音
                .forResult(xCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 188 is handled; other results and cancellations leave
        // the screen as it is.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 188) {
                    selectList = PictureSelector.obtainSelectorList(data);
                    // Only the first selected item is used. On Android Q and above the sandbox
                    // copy made by MeSandboxFileEngine is used and may be deleted later
                    // (keepPhotoFile false). Below Q the gallery file's own path is used and
                    // marked to keep, so cancel and goResultScan leave the user's photo in place.
                    if (selectList != null && selectList.size() > 0) {
                        // 图片选择结果回调
                        if (SdkVersionUtils.isQ()) {
                            if (!StringUtils.isEmpty(selectList.get(0).getSandboxPath())) {
                                photoFilePath = selectList.get(0).getSandboxPath();
                                keepPhotoFile = false;
                            }
                        } else {
                            if (!StringUtils.isEmpty(selectList.get(0).getPath())) {
                                photoFilePath = selectList.get(0).getPath();
                                keepPhotoFile = true;
                            }
                        }
                        handler.sendEmptyMessage(TAKEPHOTO);
                    }
                }
                break;
        }
    }
}
