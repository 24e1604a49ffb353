/*
 * Drives one presentation document between local files, the cloud buckets and the slide page.
 * onCreate runs the subclass hooks initData and onSaveComplete, then loadDocument either picks the
 * newest data from the cache, data file, backup, cloud or history, or builds pages from a template
 * or an outline, and hands the result to the page. Saving asks the page for its JSON, writes the
 * cache and the data file, and uploads an encrypted copy when cloudMode is on; saving and
 * saveAction let one save run at a time. Export gathers base64 chunks in exportChunks until all
 * have arrived, writes the file and opens the share view. Page and network callbacks post their
 * work to the UI thread before they change this state.
 */
package cc.norsavio.slideextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideFileDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.config.SlideConfig;
import cc.norsavio.slideextlib.loader.FontDownLoader;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCompressEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.PictureSelectorConfig;
import cc.norsavio.slideextlib.pictureconfig.enums.PictureEnum;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.AIGCBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 演示文稿编辑 Activity（扩展层）
 * 负责文档数据的读取、模板与大纲的装配、保存上传、图片插入、字体下载与导出分享。
 * 与 slide.html 的数据往来都经过 BaseSlideActivity 的 webView 与 OnSlideListener 回调。
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements ShareDocView.OnShareDocListener {

    //动作识别号 开始
    //保存
    public static final int ACTION_SAVE = 1;
    //程序进入后台
    public static final int ACTION_BACKGROUND = 2;
    //分享
    public static final int ACTION_SHARE = 3;
    //返回退出
    public static final int ACTION_EXIT = 4;
    //登录提醒
    public static final int ACTION_LOGIN = 5;
    //恢复历史版本
    public static final int ACTION_RESTORE = 6;
    //动作识别号 结束

    //数据类型标识-云端连接
    public static final String KEY_DATA_TYPE = "KEYDATA";
    //数据类型标识-备份连接
    public static final String MKEY_DATA_TYPE = "MKEYDATA";
    //数据类型标识-历史连接
    public static final String HISTORY_DATA_TYPE = "HISTORYDATA";

    //模板页面选取时的随机数
    public static Random random = new Random();

    //文档id
    public long docId;

    //历史记录id
    public long historyDocId;

    //当前文档
    public NorsavioDoc currentDoc;

    //当前文档扩展信息（tag 为模板id，mark 为大纲文档id，progress 为使用权限id）
    public NorsavioDocInfo currentDocInfo;

    //大纲文档
    public NorsavioDoc outlineDoc;

    //历史记录
    public NorsavioHistoryDoc historyDoc;

    //按页面key存放的模板数据
    public Map<String, String> jsonByKey;

    //大纲页面列表
    public List<SlideOutlineBean> outlines;

    //AIGC属性
    public AIGCBean aigcBean = new AIGCBean();

    //跳转意图
    public Intent launchIntent;

    //分享视图
    public ShareDocView shareView;

    //加载弹层
    public LoadingPopupView loadingPopup;

    //弹层确认后待处理的动作
    public int pendingAction = -1;

    //登录跳转的Activity
    public Class loginActivityClass;

    //当前登录用户
    public String userKey;

    //保存的方式：云端或本地
    public boolean cloudMode = true;

    //插入图片是否压缩
    public boolean compressImages = true;

    //打开时显示加载遮罩
    public boolean loadingFlag = false;

    //分享打开
    public boolean isShare = false;

    //预览（历史记录/分享），不保存
    public boolean previewMode = false;

    //模板数据已推送到页面
    public boolean templateLoaded = false;

    //分享已开始
    public boolean shareStarted = false;

    //页面已加载完数据（编辑、播放或预览完成）
    public boolean pageReady = false;

    //正在保存
    public boolean saving = false;

    //当前保存动作
    public int saveAction = -1;

    //本地读取的数据
    public SlideDataBean localData;

    //最近一次保存的数据
    public String lastSavedJson;

    //数据版本
    public int slideVersion = 0;

    //最近一次保存数据的时间戳
    public long lastTimeStamp = 0;

    //本次要保存的数据
    public SlideDataBean editedData;

    //数据目录
    public String dataDir;

    //历史数据目录
    public String historyDir;

    //导出目录
    public String exportDir;

    //导出分块数据
    public Map<Integer, String> exportChunks;

    //图片替换（true）或插入（false）
    public boolean replaceImage = false;

    //图片选择
    public ImageCropEngine cropEngine;
    /**
     * Created together with cropEngine the first time a picker opens, and used only when
     * compressImages is true.
     */
    public ImageCompressEngine compressEngine;

    //请求
    public OkHttpClient okHttpClient;
    /**
     * Built in initNetwork on okHttpClient with a scalars converter, so getFile gives the raw
     * response text that enqueueFetch parses itself.
     */
    public Retrofit retrofit;
    /**
     * Used by openDoc, fetchBackup and loadHistory to fetch the JSON files.
     */
    public ObsAskService obsAskService;

    /**
     * 页面字体下载完成后，移入字体目录并重新扫描本地字体
     */
    public FileDownloadSampleListener fontDownloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            // Only a finished download that has a path is installed, and loadLocalFonts then
            // rescans so the new font is among the local ones.
            if (task != null && !TextUtils.isEmpty(task.getPath())) {
                FontDownLoader.installFont(task.getPath());
                loadLocalFonts();
            }
        }
    };

    /**
     * 程序进入后台时保存
     */
    public DefaultLifecycleObserver processLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // The observer watches the whole process, so this runs whenever the app goes to the
            // background. Nothing is saved before the page has its data or while previewing, and
            // ACTION_BACKGROUND keeps the save local because handleSlideData never uploads for it.
            if (pageReady && !previewMode) {
                saveSlides(ACTION_BACKGROUND);
            }
        }
    };

    /**
     * 图片选择结果
     */
    public OnResultCallbackListener<LocalMedia> imageResultListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Only the first picked item is used, since the picker is opened for a single image.
            if (result != null && result.size() > 0 && result.get(0) != null) {
                LocalMedia media = result.get(0);
                // Prefers the cropped file, then the compressed one, then the real path, then any
                // path the picker has; insertImage checks that the chosen path is a file.
                String path = media.getCutPath();
                if (TextUtils.isEmpty(path)) {
                    path = media.getCompressPath();
                }
                if (TextUtils.isEmpty(path)) {
                    path = media.getRealPath();
                }
                if (TextUtils.isEmpty(path)) {
                    path = media.getAvailablePath();
                }
                insertImage(path);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: initData and onSaveComplete run before loadDocument, so a subclass
        // can set cloudMode, loadingFlag, userKey and the login class before the document is read.
        super.onCreate(savedInstanceState);
        //初始化请求
        initData();
        //初始化配置
        onSaveComplete();
        //读取文档
        loadDocument();
    }

    /**
     * 初始化请求（子类）
     */
    public void initData() {
    }

    /**
     * 初始化配置（子类）
     */
    public abstract void onSaveComplete();

    /**
     * 云端文档：本地数据读取后获取云端文档信息（子类），结果交给 openDoc
     */
    public abstract void onDataLoaded();

    /**
     * 尚未上传过云端的文档保存时创建云文档（子类），成功后调用 refreshSlides
     *
     * @param action 保存动作
     */
    public abstract void onPageSelected(int action);

    /**
     * 获取模板信息（子类）
     */
    public abstract void requestTemplatePages();

    /**
     * 获取模板页面数据（子类），结果写入 jsonByKey
     *
     * @param key 页面key
     */
    public abstract void showErrorMessage(String key);

    /**
     * 读取文档
     */
    public void loadDocument() {
        Intent intent = getIntent();
        // Missing extras default to 0 or false; a positive historyDocId opens that saved version,
        // and isShare opens the doc for export.
        docId = intent.getLongExtra("docId", 0);
        historyDocId = intent.getLongExtra("historyDocId", 0);
        isShare = intent.getBooleanExtra("isShare", false);

        currentDoc = DaoManager.getInstance(this).getDocById(docId);
        // Only presentation documents (type 3) that have a key open here.
        if (currentDoc == null || TextUtils.isEmpty(currentDoc.getKey()) || currentDoc.getType() != 3) {
            showLoadError();
            return;
        }

        // Folder 0 is the recycle bin.
        if (currentDoc.getFolderId() <= 0) {
            ToastUtils.showResourceText(this, cc.norsavio.slideextlib.R.string.recycle_load_err);
            // The activity closes 100 ms later through the base class handler instead of at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
            return;
        }

        currentDocInfo = DaoManager.getInstance(this).getDocInfoByDocId(docId);
        // A positive mark names an outline document, whose text loadOutline later turns into
        // pages.
        if (currentDocInfo != null && currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0) {
            outlineDoc = DaoManager.getInstance(this).getDocById(currentDocInfo.getMark());
        }

        if (historyDocId > 0) {
            historyDoc = DaoManager.getInstance(this).getHistoryDocById(historyDocId);
            // A history id that matches no stored version can't be shown, so the load stops.
            if (historyDoc == null) {
                showLoadError();
                return;
            }
        }

        // Runs again here because setPropagator may have been called while currentDoc was still
        // null, and the check had nothing to compare then.
        checkUserPermission();

        // Shared and history openings are previews: saveSlides refuses them except for a restore,
        // and back closes without saving.
        previewMode = isShare || historyDoc != null;

        //AIGC属性
        aigcBean.setLabel(outlineDoc != null ? 1 : 0);
        // The label is 1 for a doc made from an outline and 0 otherwise; the produce and propagate
        // ids default to the doc key and the propagator to the logged-in user, each only when not
        // already set.
        if (TextUtils.isEmpty(aigcBean.getProduceID())) {
            aigcBean.setProduceID(currentDoc.getKey());
        }
        if (TextUtils.isEmpty(aigcBean.getPropagateID())) {
            aigcBean.setPropagateID(currentDoc.getKey());
        }
        if (TextUtils.isEmpty(aigcBean.getContentPropagator()) && !TextUtils.isEmpty(userKey)) {
            aigcBean.setContentPropagator(userKey);
        }

        // Data and history files live under the app's private files dir; exports go to the folder
        // for this doc type, in a subfolder named by the doc key. Only dataDir is prepared here,
        // while writeExportFile prepares the export folder itself.
        dataDir = getFilesDir().getPath() + "/assets/norsavio/data/data/";
        historyDir = getFilesDir().getPath() + "/assets/norsavio/data/history/";
        exportDir = DocUtils.getDocPath(this, currentDoc.getType()) + currentDoc.getKey() + "/";
        if (!FileUtils.isDirectory(dataDir)) {
            FileUtils.createParentDir(dataDir);
        }

        // Neither back nor an outside touch closes the loading popup, so it stays up through a
        // save or an export.
        loadingPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareView = new ShareDocView(this);
        shareView.setOnShareDocListener(this);

        // Has to run before any fetch, because openDoc, fetchBackup and loadHistory all use
        // obsAskService.
        initNetwork();
        // Removed again in onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);

        if (previewMode) {
            setPreview(true);
        }
        if (historyDoc != null) {
            setHistoryRestore(true);
        }
        if (loadingFlag) {
            showLoadingLayout();
        }

        // Files are read and decrypted off the main thread; the result is applied on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // readLocalData reads and decrypts files, so it runs on this worker thread, and
                // the choice below is made on the UI thread.
                localData = readLocalData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A history version wins; a cloud doc with a logged-in user goes to the
                        // subclass hook onDataLoaded; everything else uses local data.
                        if (historyDoc != null) {
                            loadHistory();
                        } else if (currentDoc.getCloudId() != null && currentDoc.getCloudId() > 0 && !TextUtils.isEmpty(userKey)) {
                            onDataLoaded();
                        } else {
                            applyLocalData();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 加载字体：本地字体扫描后下载尚未下载的字体
     */
    @Override
    public void loadFonts() {
        // After the base class loads its fonts, the fonts listed by SharedExtSlideUtils are
        // downloaded, and each finished one goes through fontDownloadListener.
        super.loadFonts();
        FontDownLoader.downloadFonts(SharedExtSlideUtils.getFonts(this), this, fontDownloadListener);
    }

    public final void initNetwork() {
        // Connect, read and write each time out after 60 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Data fetches pass complete URLs to getFile.
        retrofit = new Retrofit.Builder().baseUrl(SharedObsUtils.getBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create()).client(okHttpClient).build();
        obsAskService = retrofit.create(ObsAskService.class);
    }

    public final void initPictureSelector() {
        // Crop options are built with no extra settings (null); the engines are made once and
        // reused by every later picker.
        cropEngine = new ImageCropEngine();
        cropEngine.setOptions(PictureSelectorConfig.getCropOptions(this, null));
        compressEngine = new ImageCompressEngine();
    }

    /**
     * 读取本地数据：缓存、数据文件、备份文件中时间最新的一份
     */
    public final SlideDataBean readLocalData() {
        // Picks the newest of three local copies by timestamp. A later source replaces the pick
        // only when it is strictly newer, so on a tie the cache beats the data file and the data
        // file beats the backup. Example: cache 100, data file 100 and backup 120 give the backup;
        // a backup at 100 would leave the cache.
        SlideDataBean result = null;
        // The cache and the data file hold plain JSON, as handleSlideData and writeDataFile write
        // it.
        String diskData = DiskLruCacheUtils.read(this, currentDoc.getKey());
        if (!TextUtils.isEmpty(diskData)) {
            result = new Gson().fromJson(diskData, SlideDataBean.class);
        }

        String dataFilePath = dataDir + currentDoc.getKey() + ".JSON";
        if (FileUtils.isFile(dataFilePath)) {
            String fileString = FileUtils.readFile(dataFilePath, "UTF-8").toString();
            if (!TextUtils.isEmpty(fileString)) {
                SlideDataBean fileData = new Gson().fromJson(fileString, SlideDataBean.class);
                if (fileData != null && (result == null || fileData.getTimeStamp() > result.getTimeStamp())) {
                    result = fileData;
                }
            }
        }

        // The backup file under the mkey name holds the data encrypted with the doc key.
        if (!TextUtils.isEmpty(currentDoc.getMkey())) {
            String mkeyFilePath = dataDir + currentDoc.getMkey() + ".JSON";
            if (FileUtils.isFile(mkeyFilePath)) {
                String fileString = FileUtils.readFile(mkeyFilePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(fileString)) {
                    SlideDataBean mkeyData = new Gson().fromJson(fileString, SlideDataBean.class);
                    if (mkeyData != null && (result == null || mkeyData.getTimeStamp() > result.getTimeStamp())) {
                        if (!TextUtils.isEmpty(mkeyData.getJsonData())) {
                            // Decrypted only after it has won, so a losing backup is never
                            // decrypted.
                            mkeyData.setJsonData(AesUtils.decrypt(currentDoc.getKey(), mkeyData.getJsonData()));
                        }
                        result = mkeyData;
                    }
                }
            }
        }
        // null when no source has data; applyLocalData then falls back to a template or a blank
        // doc.
        return result;
    }

    /**
     * 使用本地数据；没有数据时按模板创建，否则为空白文档
     */
    public final void applyLocalData() {
        // The template id in tag counts only when there is no local data, so a template doc that
        // was already edited opens its saved data and not a fresh copy of the template.
        if (localData != null && !TextUtils.isEmpty(localData.getJsonData())) {
            applyData(localData);
        } else if (currentDocInfo != null && currentDocInfo.getTag() != null && currentDocInfo.getTag() > 0) {
            requestTemplatePages();
        } else {
            applyData(null);
        }
    }

    /**
     * 云端文档：云端数据比本地新时先获取云端数据
     *
     * @param position 云端数据的时间戳
     * @param mkey     云端备份文件名
     */
    public void openDoc(long position, String mkey) {
        // position is the cloud copy's time. Local data as new or newer is used without a
        // download, for example local 1700 against cloud 1690, or both at 1700.
        if (localData != null && !TextUtils.isEmpty(localData.getJsonData()) && localData.getTimeStamp() >= position) {
            applyData(localData);
            return;
        }

        String baseUrl = SharedObsUtils.getDataBaseUrl(this);
        AliOssStsTokenBean ossStsTokenBean = AliOssUtils.getToken(this, "data", false);
        // The bucket URL from the stored Aliyun token, when present, replaces the configured data
        // base URL.
        if (ossStsTokenBean != null && !TextUtils.isEmpty(ossStsTokenBean.getBaseUrl())) {
            baseUrl = ossStsTokenBean.getBaseUrl();
        }
        // The same object key the upload writes; the timestamp query avoids a cached copy.
        baseUrl += "data.slide/" + userKey + "/" + currentDoc.getKey() + ".JSON" + "?v=" + System.currentTimeMillis();
        // On failure the chain goes to the backup named mkey and then to local data; a good answer
        // goes through applyRemoteData.
        enqueueFetch(obsAskService.getFile(baseUrl, new HashMap<>()), KEY_DATA_TYPE, mkey);
    }

    public final void fetchBackup(String mkey) {
        // With no backup name, local data is the last resort.
        if (TextUtils.isEmpty(mkey)) {
            applyLocalData();
            return;
        }
        HuaweiTokenBean huaweiTokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        // The Huawei token's backups URL, when present, replaces the configured backups base URL.
        if (huaweiTokenBean != null && huaweiTokenBean.getBackups() != null && !TextUtils.isEmpty(huaweiTokenBean.getBackups().getBaseUrl())) {
            backupsBaseUrl = huaweiTokenBean.getBackups().getBaseUrl();
        }
        // Backups are read from data.mkey/{user}/{mkey}.JSON.
        enqueueFetch(obsAskService.getFile(backupsBaseUrl + "data.mkey/" + userKey + "/" + mkey + ".JSON", new HashMap<>()), MKEY_DATA_TYPE, mkey);
    }

    /**
     * 获取云端数据；失败时依次使用备份数据和本地数据
     */
    public final void enqueueFetch(Call<String> call, final String type, final String mkey) {
        // type decides where good data goes and where a failure falls: key data falls to the
        // backup, the backup falls to local data, and history ends in the load error.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                SlideDataBean remoteData = null;
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                    // A body that doesn't parse is treated like a failed request.
                    try {
                        remoteData = new Gson().fromJson(response.body(), SlideDataBean.class);
                    } catch (Exception ignored) {
                    }
                }
                // Data without jsonData also counts as a failure, so an empty cloud file still
                // reaches the fallback.
                if (remoteData != null && !TextUtils.isEmpty(remoteData.getJsonData())) {
                    // Cloud copies are stored encrypted with the doc key.
                    remoteData.setJsonData(AesUtils.decrypt(currentDoc.getKey(), remoteData.getJsonData()));
                    final SlideDataBean data = remoteData;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // History data is shown as it is and never written over the data file.
                            if (type.equals(HISTORY_DATA_TYPE)) {
                                applyData(data);
                            } else {
                                applyRemoteData(data);
                            }
                        }
                    });
                } else {
                    // Reuses the failure path, so an empty or bad answer follows the same fallback
                    // as a network error; t is null in this case.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The fallbacks fetch again or change page state, so they run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals(KEY_DATA_TYPE)) {
                            fetchBackup(mkey);
                        } else if (type.equals(MKEY_DATA_TYPE)) {
                            applyLocalData();
                        } else {
                            showLoadError();
                        }
                    }
                });
            }
        });
    }

    /**
     * 云端数据比本地新时写入本地数据文件
     */
    public final void applyRemoteData(SlideDataBean remoteData) {
        // Remote data replaces local data when the local copy is missing or empty or the remote
        // time is strictly later. Example: local 200 and remote 150 keep the local data and its
        // file. The file gets the decrypted JSON, matching the plain data file that readLocalData
        // reads.
        if (localData == null || TextUtils.isEmpty(localData.getJsonData()) || remoteData.getTimeStamp() > localData.getTimeStamp()) {
            String dataFilePath = dataDir + currentDoc.getKey() + ".JSON";
            if (FileUtils.isFile(dataFilePath)) {
                FileUtils.deleteFile(dataFilePath);
            }
            FileUtils.writeText(dataFilePath, new Gson().toJson(remoteData), false);
            localData = remoteData;
        }
        // Whichever copy won is shown.
        applyData(localData);
    }

    /**
     * 读取历史版本数据
     */
    public final void loadHistory() {
        // A local history file is encrypted with the doc key like the backups; when it is missing,
        // empty or has no jsonData, the copy is fetched from the history bucket.
        String historyFilePath = historyDir + historyDoc.getMkey() + ".JSON";
        if (FileUtils.isFile(historyFilePath)) {
            String fileString = FileUtils.readFile(historyFilePath, "UTF-8").toString();
            if (!TextUtils.isEmpty(fileString)) {
                SlideDataBean historyData = new Gson().fromJson(fileString, SlideDataBean.class);
                if (historyData != null && !TextUtils.isEmpty(historyData.getJsonData())) {
                    historyData.setJsonData(AesUtils.decrypt(currentDoc.getKey(), historyData.getJsonData()));
                    applyData(historyData);
                    return;
                }
            }
        }

        // The cloud path contains the user key, so without a login the version can't be fetched.
        if (TextUtils.isEmpty(userKey)) {
            showLoadError();
            return;
        }
        HuaweiTokenBean huaweiTokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String historyBaseUrl = SharedObsUtils.getHistoryBaseUrl(this);
        if (huaweiTokenBean != null && huaweiTokenBean.getHistory() != null && !TextUtils.isEmpty(huaweiTokenBean.getHistory().getBaseUrl())) {
            historyBaseUrl = huaweiTokenBean.getHistory().getBaseUrl();
        }
        // The empty mkey doesn't matter here: a history failure ends in showLoadError, never in
        // the backup chain.
        enqueueFetch(obsAskService.getFile(historyBaseUrl + "data.mkey/" + userKey + "/" + historyDoc.getMkey() + ".JSON", new HashMap<>()), HISTORY_DATA_TYPE, "");
    }

    /**
     * 把数据交给页面；data 为空时是空白文档
     */
    public final void applyData(SlideDataBean data) {
        // No data or an empty jsonData gives the page an empty string, which is a blank document.
        String jsonData = "";
        if (data != null && !TextUtils.isEmpty(data.getJsonData())) {
            jsonData = data.getJsonData();
        }
        if (historyDoc != null) {
            // A history version is not the saved state, so restoring it always counts as a change
            // and continues from the document's own version.
            slideVersion = currentDoc.getVersion();
            lastSavedJson = null;
        } else {
            // Version and time are taken only from real data, so a blank doc keeps version 0 and
            // time 0. lastSavedJson becomes the shown JSON, so saving it unchanged skips the
            // write; for a blank doc it is empty, so the first save always counts as a change.
            if (data != null) {
                slideVersion = data.getVer();
                lastTimeStamp = data.getTimeStamp();
            }
            lastSavedJson = jsonData;
        }
        // The page gets the JSON under the key "json"; finishDataLoad then completes the load.
        onValueUpdate("json", jsonData);
        finishDataLoad();
    }

    /**
     * 数据交给页面后通知页面加载完成
     */
    public final void finishDataLoad() {
        // onCreate2 and hideLoadingLayout come from the base class; applyData and
        // sendTemplatePayload both end here once the page has its data.
        onCreate2();
        hideLoadingLayout();
    }

    /**
     * 读取大纲文档，拆分成演示页面
     * "# " 为封面，"## " 为章节（目录页、章节页），"### " 为章节下的内容节点，"- " 为节点内容
     */
    public void loadOutline() {
        // outlines is reset first, so with no outline doc or no text the result is an empty list
        // and not null, which sendTemplatePayload accepts.
        outlines = new ArrayList<>();
        if (outlineDoc == null) {
            return;
        }

        String mark = readOutlineMark();
        if (TextUtils.isEmpty(mark)) {
            return;
        }

        String title = "";
        List<Map<String, Object>> chapters = new ArrayList<>();
        Map<String, Object> chapter = null;
        Map<String, Object> section = null;
        // Example with the prefixes listed above: "# Plan", "## A", "### a1", "- x", "## B", "- y"
        // give a cover [Plan], a list [A, B], a title page [A], a content page [a1 with content
        // x], a title page [B], a content page [y] and the end page.
        for (String line : mark.split(SlideConfig.NEWLINE)) {
            String text = line.trim();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (text.startsWith(SlideConfig.HEADING3_PREFIX)) {
                // A section that comes before any chapter opens a chapter with an empty title to
                // hold it.
                if (chapter == null) {
                    chapter = newNode("");
                    chapters.add(chapter);
                }
                section = newNode(text.substring(SlideConfig.HEADING3_PREFIX.length()).trim());
                ((List<Object>) chapter.get("sections")).add(section);
            } else if (text.startsWith(SlideConfig.HEADING2_PREFIX)) {
                // A new chapter closes the current section, so plain lines after it belong to the
                // chapter.
                chapter = newNode(text.substring(SlideConfig.HEADING2_PREFIX.length()).trim());
                chapters.add(chapter);
                section = null;
            } else if (text.startsWith(SlideConfig.HEADING1_PREFIX)) {
                // A later cover line replaces an earlier one.
                title = text.substring(SlideConfig.HEADING1_PREFIX.length()).trim();
            } else {
                // Plain lines and bullets are content: they go to the open section, else the open
                // chapter, and are dropped before the first chapter.
                String content = text.startsWith(SlideConfig.BULLET_PREFIX) ? text.substring(SlideConfig.BULLET_PREFIX.length()).trim() : text;
                if (section != null) {
                    ((List<Object>) section.get("contents")).add(content);
                } else if (chapter != null) {
                    ((List<Object>) chapter.get("contents")).add(content);
                }
            }
        }
        // Without a cover line the outline doc's name is the title.
        if (TextUtils.isEmpty(title)) {
            title = outlineDoc.getName();
        }

        //封面
        List<Object> coverElements = new ArrayList<>();
        coverElements.add(newNode(title));
        outlines.add(newOutline(SlideConfig.SP_TYPE, coverElements));

        //目录
        List<Object> listElements = new ArrayList<>();
        for (Map<String, Object> c : chapters) {
            listElements.add(newNode((String) c.get("title")));
        }
        // With no chapters there is no list page, and the deck is just the cover and the end page.
        if (listElements.size() > 0) {
            outlines.add(newOutline(SlideConfig.LP_TYPE, listElements));
        }

        //章节与内容
        for (Map<String, Object> c : chapters) {
            List<Object> titleElements = new ArrayList<>();
            titleElements.add(newNode((String) c.get("title")));
            outlines.add(newOutline(SlideConfig.TP_TYPE, titleElements));

            List<Object> contentElements = new ArrayList<>();
            List<Object> sections = (List<Object>) c.get("sections");
            // A chapter with sections uses them as its elements and leaves out its own loose
            // contents; without sections each content line becomes a node with a title and no
            // contents.
            if (sections.size() > 0) {
                contentElements.addAll(sections);
            } else {
                for (Object item : (List<Object>) c.get("contents")) {
                    contentElements.add(newNode((String) item));
                }
            }
            // A chapter with neither sections nor contents gets only its title page.
            if (contentElements.size() > 0) {
                outlines.add(newOutline(SlideConfig.CP_TYPE, contentElements));
            }
        }

        //结束页
        outlines.add(newOutline(SlideConfig.EP_TYPE, new ArrayList<>()));
    }

    public final Map<String, Object> newNode(String title) {
        // LinkedHashMap keeps the order title, contents, sections when the map is serialized for
        // the page.
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("title", title);
        node.put("contents", new ArrayList<Object>());
        node.put("sections", new ArrayList<Object>());
        return node;
    }

    public final SlideOutlineBean newOutline(int type, List<Object> elements) {
        // Drops the "sections" key from every map element, so a page carries only title and
        // contents. The section maps are the same objects held by their chapter, so they lose the
        // key there too; elements that aren't maps are left as they are.
        for (Object element : elements) {
            if (element instanceof Map) {
                ((Map) element).remove("sections");
            }
        }
        SlideOutlineBean outline = new SlideOutlineBean();
        outline.setType(type);
        outline.setElements(elements);
        return outline;
    }

    /**
     * 读取大纲文本：缓存、大纲文件、备份文件中时间最新的一份
     */
    public final String readOutlineMark() {
        // Uses the same three sources and the same tie rule as readLocalData, with
        // OutlineDataBean. Only the backup's mark is encrypted, with the outline doc's own key,
        // and "" comes back when no source has data.
        OutlineDataBean result = null;
        String diskData = DiskLruCacheUtils.read(this, outlineDoc.getKey());
        if (!TextUtils.isEmpty(diskData)) {
            result = new Gson().fromJson(diskData, OutlineDataBean.class);
        }

        String dataFilePath = dataDir + outlineDoc.getKey() + ".JSON";
        if (FileUtils.isFile(dataFilePath)) {
            String fileString = FileUtils.readFile(dataFilePath, "UTF-8").toString();
            if (!TextUtils.isEmpty(fileString)) {
                OutlineDataBean fileData = new Gson().fromJson(fileString, OutlineDataBean.class);
                if (fileData != null && (result == null || fileData.getTimeStamp() > result.getTimeStamp())) {
                    result = fileData;
                }
            }
        }

        if (!TextUtils.isEmpty(outlineDoc.getMkey())) {
            String mkeyFilePath = dataDir + outlineDoc.getMkey() + ".JSON";
            if (FileUtils.isFile(mkeyFilePath)) {
                String fileString = FileUtils.readFile(mkeyFilePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(fileString)) {
                    OutlineDataBean mkeyData = new Gson().fromJson(fileString, OutlineDataBean.class);
                    if (mkeyData != null && (result == null || mkeyData.getTimeStamp() > result.getTimeStamp())) {
                        if (!TextUtils.isEmpty(mkeyData.getMark())) {
                            mkeyData.setMark(AesUtils.decrypt(outlineDoc.getKey(), mkeyData.getMark()));
                        }
                        result = mkeyData;
                    }
                }
            }
        }
        return result != null ? result.getMark() : "";
    }

    /**
     * 大纲页面已分配模板页面后，获取各页面与母版的数据
     */
    public void loadCurrentSlide() {
        // jsonByKey is rebuilt on each call, and the getK and getMk values of every page are
        // requested; empty values are skipped by requestPageData.
        jsonByKey = new HashMap<>();
        // Keys shared by several pages are requested once; "" marks a request still on its way.
        for (SlideOutlineBean outline : outlines) {
            requestPageData(outline.getK());
            requestPageData(outline.getMk());
        }
        // Tried at once, but it returns while any value is still "", so whatever fills the last
        // value has to call pushJsonPayload again.
        pushJsonPayload();
    }

    public final void requestPageData(String key) {
        // containsKey is checked rather than the value, so a key still pending with "" isn't
        // requested twice. Example: three pages that share one getMk value ask for it once.
        if (!TextUtils.isEmpty(key) && !jsonByKey.containsKey(key)) {
            jsonByKey.put(key, "");
            showErrorMessage(key);
        }
    }

    /**
     * 大纲文档：页面数据齐全后推送大纲与模板数据
     */
    public void pushJsonPayload() {
        // Sends the payload under "outline"; postDelayedReload sends the same shape under
        // "template".
        sendTemplatePayload("outline");
    }

    /**
     * 模板文档：页面数据齐全后推送模板数据
     */
    public void postDelayedReload() {
        // Sent 100 ms later through the handler instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendTemplatePayload("template");
            }
        }, 100);
    }

    /**
     * 推送 {"outlines": 页面列表, "pages": {页面key: 页面数据}}，只推送一次
     */
    public final void sendTemplatePayload(String type) {
        // templateLoaded makes this a one-time push; any later call returns here.
        if (templateLoaded || outlines == null || jsonByKey == null) {
            return;
        }
        Map<String, Object> pages = new HashMap<>();
        for (Map.Entry<String, String> entry : jsonByKey.entrySet()) {
            // A "" value is a page still on its way, so the method returns without sending
            // anything partial. Example: with keys a and b and b still "", it returns here; once b
            // holds JSON, the next call sends both.
            if (TextUtils.isEmpty(entry.getValue())) {
                return;
            }
            // Each page's text is parsed into a JSON tree, so it goes out as nested JSON rather
            // than as a quoted string; parseString throws on text that isn't JSON.
            pages.put(entry.getKey(), JsonParser.parseString(entry.getValue()));
        }
        templateLoaded = true;
        Map<String, Object> payload = new HashMap<>();
        payload.put("outlines", outlines);
        payload.put("pages", pages);
        onValueUpdate(type, payload);
        // A doc built from a template or an outline has no saved state, so lastSavedJson is
        // cleared and the first save always counts as a change.
        lastSavedJson = null;
        finishDataLoad();
    }

    /**
     * 模板数据获取失败：删除尚未上传的文档并关闭
     */
    public void deleteDocument() {
        ToastUtils.showText(this, "模板数据加载失败！");
        // Runs 200 ms after the toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a doc that never reached the cloud (cloud id null or 0) is removed, with
                // the DEL event posted before the database delete; a cloud doc is only closed.
                if (currentDoc.getCloudId() == null || currentDoc.getCloudId() == 0) {
                    sendHandleEvent(HandleEventMsg.Type.DEL);
                    DaoManager.getInstance(BaseExtSlideActivity.this).deleteDoc(docId);
                }
                finish();
            }
        }, 200);
    }

    /**
     * 页面模式：编辑或播放完成时记录页面就绪
     */
    @Override
    public void onHandleMode(HandleModeBean handleModeBean) {
        // Only "complete" counts; pageReady then lets saves, the save on back and background saves
        // run.
        if (handleModeBean != null && "complete".equals(handleModeBean.getAction())) {
            pageReady = true;
            if ("editor".equals(handleModeBean.getType())) {
                editorReady = true;
            } else if ("player".equals(handleModeBean.getType())) {
                playerReady = true;
            }
            // A shared doc is exported once the page has its data.
            if (isShare && !shareStarted) {
                // shareStarted is set before posting, so a second complete, from the editor and
                // then the player, can't start a second export.
                shareStarted = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestExport("pptx");
                    }
                });
            }
        }
        // The base class gets every mode event after this bookkeeping.
        super.onHandleMode(handleModeBean);
    }

    /**
     * 页面标题栏操作
     *
     * @param action back 返回，save 保存，share 分享，restore 恢复历史版本
     */
    @Override
    public void onLinkChange(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The page callback may arrive off the UI thread, so the handling is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action.equals("back")) {
                    // Back closes at once when nothing can be saved; otherwise ACTION_EXIT saves,
                    // and finishSave closes only after a successful save, so a failed save leaves
                    // the editor open.
                    if (!pageReady || previewMode) {
                        finish();
                    } else {
                        saveSlides(ACTION_EXIT);
                    }
                } else if (action.equals("save")) {
                    saveSlides(ACTION_SAVE);
                } else if (action.equals("share")) {
                    // A preview can't save, so share exports the shown data directly; an editable
                    // doc saves first and finishSave exports afterwards.
                    if (previewMode) {
                        requestExport("pptx");
                    } else {
                        saveSlides(ACTION_SHARE);
                    }
                } else if (action.equals("restore")) {
                    // Restore is only offered while a history version is open.
                    if (historyDoc != null) {
                        showRestoreConfirm();
                    }
                }
            }
        });
    }

    /**
     * 恢复历史版本提醒
     */
    public void showRestoreConfirm() {
        // pendingAction tells handlePendingAction what the confirm button means.
        pendingAction = ACTION_RESTORE;
        showConfirmDialog("恢复提醒", "确定要恢复到此版本吗？", "取消", "恢复", Color.parseColor("#282828"), false);
    }

    /**
     * 保存：向页面获取数据，数据在 onAudioSource 返回
     *
     * @param action 保存动作
     */
    public void saveSlides(int action) {
        // A preview never saves, except for restoring a history version, which writes that version
        // as the current data; back from a preview just closes.
        if (previewMode && action != ACTION_RESTORE) {
            if (action == ACTION_EXIT) {
                finish();
            }
            return;
        }
        // Without a loaded page no data can come back.
        if (!pageReady) {
            if (action == ACTION_EXIT) {
                finish();
            }
            return;
        }
        // One save at a time: a request while a save is running is dropped, not queued, so a
        // background save during an exit save does nothing.
        if (saving) {
            return;
        }
        saving = true;
        saveAction = action;
        // Only the actions that continue after saving show the popup; ACTION_SAVE and
        // ACTION_BACKGROUND save without it.
        if (action == ACTION_EXIT || action == ACTION_SHARE || action == ACTION_RESTORE) {
            updateLoadingText("保存中...");
        }
        // Asks the page for its data under "json", the same request key that requestExport uses
        // for file types.
        onStart2("json", new HashMap<>(), aigcBean);
    }

    /**
     * 页面返回的文档数据
     */
    @Override
    public void onAudioSource(String data) {
        // Moved to the UI thread, where all save state is changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSlideData(data);
            }
        });
    }

    public final void handleSlideData(String json) {
        // Data that arrives while no save is running is ignored.
        if (!saving) {
            return;
        }
        // Copied at the start so the action stays the one this data was asked for.
        int action = saveAction;
        if (TextUtils.isEmpty(json)) {
            // Empty page data fails the save without touching any file.
            finishSave(action, false);
            return;
        }

        editedData = new SlideDataBean();
        editedData.setJsonData(json);
        // The time is in seconds; the version is still the last saved one here, and writeDataFile
        // raises it by one.
        editedData.setTimeStamp(System.currentTimeMillis() / 1000);
        editedData.setVer(slideVersion);
        // The cache is written on every save, changed or not, so readLocalData has the newest copy
        // even when the data file isn't rewritten.
        DiskLruCacheUtils.write(this, currentDoc.getKey(), new Gson().toJson(editedData));

        // changed holds when there is no baseline (blank, template, outline or history load), when
        // the JSON differs, or when the doc is still marked unsynced. Example: an unchanged doc
        // whose last upload failed still has status false and is uploaded again.
        boolean changed = TextUtils.isEmpty(lastSavedJson) || !lastSavedJson.equals(json) || !currentDoc.getStatus();
        if (changed) {
            // The unsynced mark is set before the file is written, so a save cut short still
            // leaves the doc marked unsynced.
            if (currentDoc.getStatus()) {
                DaoManager.getInstance(this).updateDocStatus(docId, false);
            }
            writeDataFile();
        }

        // A background save stops after the local write and an unchanged doc has nothing to
        // upload; both count as success, so exit and share still go on.
        if (action == ACTION_BACKGROUND || !changed) {
            finishSave(action, true);
            return;
        }

        if (cloudMode) {
            // Each failed check ends the save first and then shows its dialog; the login dialog
            // sets pendingAction so that its buttons lead to the login screen or to abandoning the
            // doc.
            if (!NetworkUtils.hasInternetConnection(this)) {
                finishSave(action, false);
                showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
            } else if (TextUtils.isEmpty(userKey)) {
                finishSave(action, false);
                pendingAction = ACTION_LOGIN;
                showConfirmDialog("登录提醒", "您未登录，请登录进行保存", "放弃", "去登录", Color.parseColor("#282828"), false);
            } else if (currentDoc.getCloudId() == null || currentDoc.getCloudId() == 0) {
                // The cloud doc is created first; refreshSlides uploads once it has an id.
                saving = false;
                onPageSelected(action);
            } else {
                refreshSlides(action);
            }
        } else {
            // In local mode the written data file is the save, so the doc is marked synced at
            // once; the event goes out before markSaved, while lastTimeStamp still holds the
            // previous save's time.
            sendSaveEvent(SaveEventMsg.Type.CHANGE, action);
            DaoManager.getInstance(this).updateDocStatus(docId, true);
            markSaved();
            finishSave(action, true);
        }
    }

    /**
     * 写入数据文件，版本在最近一次保存的版本上加一
     */
    public final void writeDataFile() {
        // The old file is deleted and a new one written.
        String dataFilePath = dataDir + currentDoc.getKey() + ".JSON";
        if (FileUtils.isFile(dataFilePath)) {
            FileUtils.deleteFile(dataFilePath);
        }
        // Example: slideVersion 4 writes version 5, and markSaved then makes slideVersion 5; if
        // the upload fails it stays 4, so the next attempt writes 5 again.
        editedData.setVer(slideVersion + 1);
        FileUtils.writeText(dataFilePath, new Gson().toJson(editedData), false);
    }

    /**
     * 云文档已创建：上传数据
     *
     * @param action 保存动作
     */
    public void refreshSlides(int action) {
        // Set again here because the path through onPageSelected cleared saving while the cloud
        // doc was being created.
        saving = true;
        saveAction = action;
        // getAliOssStsToken may block on a network request for a new token, so the upload starts
        // on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadSlides(action);
            }
        }).start();
    }

    /**
     * 上传到 oss，数据用文档key加密
     */
    public final void uploadSlides(int action) {
        AliOssStsTokenBean ossStsTokenBean = TokenUtils.getAliOssStsToken(this, "data");
        // With no edited data or no token, the save fails on the UI thread.
        if (editedData == null || ossStsTokenBean == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRequestFailed();
                }
            });
            return;
        }

        // A separate bean is uploaded so editedData keeps the plain JSON that markSaved takes as
        // the baseline; only jsonData is encrypted.
        SlideDataBean uploadData = new SlideDataBean();
        uploadData.setVer(editedData.getVer());
        uploadData.setTimeStamp(editedData.getTimeStamp());
        uploadData.setJsonData(AesUtils.encrypt(currentDoc.getKey(), editedData.getJsonData()));

        // The object key data.slide/{user}/{doc key}.JSON is the one openDoc downloads.
        AliOssUtils.upload(this, "data", ossStsTokenBean, "data.slide/" + userKey + "/" + currentDoc.getKey() + ".JSON", new Gson().toJson(uploadData).getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback() {
            @Override
            public void onError(int operationType, OSSRequest request, Exception error) {
                super.onError(operationType, request, error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRequestFailed();
                    }
                });
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                super.onSuccess(request, result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event is posted before markSaved, while lastTimeStamp still holds
                        // the time of the data being replaced.
                        sendSaveEvent(SaveEventMsg.Type.CHANGE, action);
                        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocStatus(docId, true);
                        markSaved();
                        finishSave(action, true);
                    }
                });
            }
        });
    }

    public final void markSaved() {
        // Makes this data the baseline that the next handleSlideData compares against; it is
        // called only after the data file is written and, in cloud mode, after the upload.
        lastSavedJson = editedData.getJsonData();
        slideVersion = editedData.getVer();
        lastTimeStamp = editedData.getTimeStamp();
    }

    /**
     * 保存失败：创建云文档、使用权限或上传失败
     */
    public void onRequestFailed() {
        // Unlike a successful finishSave, nothing follows: exit, share and restore stay in the
        // editor, and the doc keeps its unsynced mark.
        saving = false;
        dismissLoading();
        ToastUtils.showResourceText(this, cc.norsavio.slideextlib.R.string.save_data_fail);
    }

    /**
     * 保存结束后按动作继续
     */
    public final void finishSave(int action, boolean success) {
        // saving is cleared for both outcomes; on failure the loading popup closes and nothing
        // else happens.
        saving = false;
        dismissLoading();
        if (!success) {
            return;
        }
        // Exit and restore close the editor and share exports a pptx; save and background need
        // nothing more.
        if (action == ACTION_EXIT) {
            finish();
        } else if (action == ACTION_RESTORE) {
            finish();
        } else if (action == ACTION_SHARE) {
            requestExport("pptx");
        }
    }

    public final void sendSaveEvent(SaveEventMsg.Type type, int action) {
        SaveEventMsg saveEventMsg = new SaveEventMsg();
        saveEventMsg.setDocKey(currentDoc.getKey());
        saveEventMsg.setType(type);
        // pending is true in cloud mode, and count carries the doc type.
        saveEventMsg.setPending(cloudMode);
        saveEventMsg.setCount(currentDoc.getType());
        saveEventMsg.setVersion(editedData.getVer());
        // position is the time of this data and timestamp that of the data it replaces.
        saveEventMsg.setPosition(editedData.getTimeStamp());
        saveEventMsg.setTimestamp(lastTimeStamp);
        saveEventMsg.setBaseTime(editedData.getTimeStamp());
        // Leaving the editor or restoring a version completes the document and archives it.
        saveEventMsg.setFinished(action == ACTION_EXIT || action == ACTION_RESTORE);
        EventBus.getDefault().post(saveEventMsg);
    }

    public final void sendHandleEvent(HandleEventMsg.Type type) {
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setType(type);
        // The event carries the doc key and whether the doc is a cloud or a local one.
        eventMsg.setWay(cloudMode ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
        eventMsg.setData(currentDoc.getKey());
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * 向页面请求导出文件，文件分块在 onTextChange / onUrlResolve / onFileTarget 返回
     *
     * @param type pptx、pdf 或 image
     */
    public final void requestExport(String type) {
        // A fresh map starts the gathering, and receiveExportChunk ignores chunks while the map is
        // null.
        exportChunks = new HashMap<>();
        updateLoadingText("导出中...");
        // The file type is passed as the request key to the page, like "json" in saveSlides.
        onStart2(type, new HashMap<>(), aigcBean);
    }

    @Override
    public void onTextChange(String data) {
        // Each file type comes back through its own callback, which sets the file suffix.
        receiveExportChunk(data, ".PPTX");
    }

    @Override
    public void onUrlResolve(String data) {
        receiveExportChunk(data, ".PDF");
    }

    @Override
    public void onFileTarget(String data) {
        receiveExportChunk(data, ".PNG");
    }

    /**
     * 文件分块（SlideFileDataBean：state、total、chunk 从 0 开始、chunkBase64），收齐后写入文件并分享
     */
    public final void receiveExportChunk(String data, String suffix) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // null means no export was asked for, or the last one has already finished or
                // failed, so stray chunks are dropped.
                if (exportChunks == null) {
                    return;
                }
                SlideFileDataBean chunk = null;
                try {
                    chunk = new Gson().fromJson(data, SlideFileDataBean.class);
                } catch (Exception ignored) {
                }
                // Bad JSON or an "error" state ends the export and drops the chunks gathered so
                // far.
                if (chunk == null || "error".equals(chunk.getState())) {
                    exportChunks = null;
                    dismissLoading();
                    ToastUtils.showResourceText(BaseExtSlideActivity.this, cc.norsavio.slideextlib.R.string.slide_export_fail);
                    return;
                }
                // Chunks are keyed by index, so a repeated chunk replaces itself and isn't counted
                // twice, and a missing base64 is kept as "". Example: with total 3, chunks 0, 2
                // and 1 arrive and the file is written when the third distinct index comes in.
                exportChunks.put(chunk.getChunk(), chunk.getChunkBase64() == null ? "" : chunk.getChunkBase64());
                if (exportChunks.size() >= chunk.getTotal()) {
                    writeExportFile(suffix, chunk.getTotal());
                }
            }
        });
    }

    public final void writeExportFile(String suffix, int total) {
        // exportChunks is cleared before the write, so chunks that arrive later can't start a
        // second one.
        Map<Integer, String> chunks = exportChunks;
        exportChunks = null;
        // Named after the doc, or after KeyUtils.appendTimestamp("演示") when the doc has no name;
        // an older file with that name is deleted first.
        String filePath = exportDir + (TextUtils.isEmpty(currentDoc.getName()) ? KeyUtils.appendTimestamp("演示") : currentDoc.getName()) + suffix;
        boolean written = false;
        try {
            ByteArrayBuilder bytes = new ByteArrayBuilder();
            // Chunks are decoded in index order from 0 to total - 1 and joined; any exception
            // while decoding or writing ends as a failed export.
            for (int i = 0; i < total; i++) {
                bytes.append(Base64.decode(chunks.get(i), Base64.DEFAULT));
            }
            if (FileUtils.isFile(filePath)) {
                FileUtils.deleteFile(filePath);
            }
            FileUtils.createParentDir(filePath);
            written = FileUtils.writeStream(new File(filePath), new java.io.ByteArrayInputStream(bytes.toByteArray()), false);
        } catch (Exception ignored) {
        }
        dismissLoading();
        if (!written) {
            ToastUtils.showResourceText(this, cc.norsavio.slideextlib.R.string.slide_export_fail);
            return;
        }
        ToastUtils.showResourceText(this, cc.norsavio.slideextlib.R.string.slide_export_success);
        // After a successful export the doc flag is set, and the share view gets the doc type and
        // the file.
        DaoManager.getInstance(this).updateDocFlag(docId, true);
        shareView.setTag(currentDoc.getType());
        shareView.setFilePath(filePath);
        new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareView).show();
    }

    /**
     * 分块拼接
     */
    public static final class ByteArrayBuilder extends java.io.ByteArrayOutputStream {
        public void append(byte[] b) {
            // Appends the whole array, and the buffer grows as needed.
            write(b, 0, b.length);
        }
    }

    /**
     * 页面返回的图片数据
     */
    @Override
    public void onMapEvent(Map map) {
    }

    /**
     * 图片工具：从相册选择
     */
    @Override
    public void onRedo() {
        openImagePicker(PictureEnum.ALBUM);
    }

    /**
     * 图片工具：拍照
     */
    @Override
    public void onRestore() {
        openImagePicker(PictureEnum.CAMERA);
    }

    public final void openImagePicker(PictureEnum type) {
        // Chosen when the picker opens: the shape toolbar's replace button sets imageToolSelected.
        replaceImage = imageToolSelected;
        // The engines are made on first use.
        if (cropEngine == null) {
            initPictureSelector();
        }
        // The camera always crops and adds compression only when compressImages is set; the
        // gallery allows one image and hides its camera tile.
        if (type == PictureEnum.CAMERA) {
            PictureSelectionCameraModel cameraModel = PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine(cropEngine);
            if (compressImages) {
                cameraModel.setCompressEngine(compressEngine);
            }
            cameraModel.forResult(imageResultListener);
        } else {
            PictureSelectionModel selectionModel = PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.getInstance())
                    .setCropEngine(cropEngine)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setMaxSelectNum(1)
                    .isDisplayCamera(false);
            if (compressImages) {
                selectionModel.setCompressEngine(compressEngine);
            }
            selectionModel.forResult(imageResultListener);
        }
    }

    /**
     * 把图片以 data URL 交给页面：替换所选图片或插入新图片
     */
    public final void insertImage(String path) {
        // Read now, because another picker could change replaceImage before the worker finishes.
        final boolean replace = replaceImage;
        // A missing path, or one that isn't a file, shows the damaged-file toast.
        if (TextUtils.isEmpty(path) || !FileUtils.isFile(path)) {
            ToastUtils.showResourceText(this, cc.norsavio.slideextlib.R.string.file_damage_not);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataUrl = "";
                try {
                    // The file is read and base64 encoded off the UI thread; a read failure leaves
                    // dataUrl empty, which shows the add or replace failure toast.
                    byte[] bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
                    // NO_WRAP keeps the base64 on one line inside the data URL.
                    dataUrl = "data:" + getImageMimeType(path) + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
                } catch (Exception ignored) {
                }
                final String src = dataUrl;
                // Each image gets a new key from KeyUtils, which is passed to the page with the
                // data.
                final String iid = KeyUtils.generateMd5Key("SLIDE");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(src)) {
                            ToastUtils.showResourceText(BaseExtSlideActivity.this, replace ? cc.norsavio.slideextlib.R.string.image_replace_fail : cc.norsavio.slideextlib.R.string.image_add_fail);
                            return;
                        }
                        // Replacing goes through onAttributeChange and inserting through
                        // onMessage.
                        if (replace) {
                            onAttributeChange(iid, src);
                        } else {
                            onMessage(iid, src);
                        }
                    }
                });
            }
        }).start();
    }

    public static String getImageMimeType(String path) {
        // Compared upper-cased, so .png and .PNG match; any other extension, .jpg included, is
        // sent as image/jpeg. Example: "a.webp" gives image/webp and "a.heic" gives image/jpeg.
        String upper = path.toUpperCase();
        if (upper.endsWith(".WEBP")) {
            return "image/webp";
        } else if (upper.endsWith(".PNG")) {
            return "image/png";
        } else if (upper.endsWith(".GIF")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * 操作提醒弹层
     *
     * @param title       标题
     * @param content     内容
     * @param cancelText  取消文本
     * @param confirmText 确定文本
     * @param buttonColor 按钮底色
     * @param onlyConfirm 只有确定按钮
     */
    public void showConfirmDialog(String title, String content, String cancelText, String confirmText, int buttonColor, boolean onlyConfirm) {
        // Posted to the UI thread, so callbacks on other threads can call it.
        runOnUiThread(new ConfirmPopupRunnable(this, buttonColor, title, content, cancelText, confirmText, onlyConfirm));
    }

    /**
     * 确认后处理
     */
    public void handlePendingAction() {
        // Only login and restore have follow-ups, and the login screen opens only when
        // setActivityClass has given one.
        if (pendingAction == ACTION_LOGIN) {
            if (loginActivityClass != null) {
                launchIntent = new Intent(this, loginActivityClass);
                startActivity(launchIntent);
            }
        } else if (pendingAction == ACTION_RESTORE) {
            saveSlides(ACTION_RESTORE);
        }
    }

    /**
     * 取消后处理
     *
     * @param cancelText 取消按钮文本
     */
    public void handleCancel(String cancelText) {
        // Only the login dialog's "放弃" button abandons the doc.
        if (pendingAction == ACTION_LOGIN && "放弃".equals(cancelText)) {
            // The document is marked unsynced and moved to the recycle bin before the abandon event.
            DaoManager.getInstance(this).updateDocStatus(docId, false);
            DaoManager.getInstance(this).moveDoc(docId, 0);
            sendHandleEvent(HandleEventMsg.Type.ABAN);
            finish();
        }
    }

    public void setActivityClass(Class cls) {
        loginActivityClass = cls;
    }

    /**
     * cloudMode is read at each save, so a change takes effect with the next save.
     */
    public void checkSaveConfig(boolean cloud) {
        cloudMode = cloud;
    }

    public void checkRequestConfig(boolean compress) {
        compressImages = compress;
    }

    /**
     * loadingFlag is read once in loadDocument, so it has to be set before that, in initData or
     * onSaveComplete.
     */
    public void setLoadingFlag(boolean flag) {
        loadingFlag = flag;
    }

    /**
     * 设置内容发布者（当前登录用户）
     */
    public void setPropagator(String propagator) {
        userKey = propagator;
        // An existing propagator is kept; only an empty one takes the user key.
        if (TextUtils.isEmpty(aigcBean.getContentPropagator())) {
            aigcBean.setContentPropagator(userKey);
        }
        // Before loadDocument currentDoc is null, and the check does nothing.
        checkUserPermission();
    }

    /**
     * 文档属于其他用户时关闭
     */
    public final void checkUserPermission() {
        // Skipped when nobody is logged in or the doc has no owner id; an owner that isn't found
        // in the database also closes the editor.
        if (currentDoc != null && !TextUtils.isEmpty(userKey) && currentDoc.getUserId() != null && currentDoc.getUserId() > 0) {
            NorsavioUser user = DaoManager.getInstance(this).getUserById(currentDoc.getUserId());
            if (user == null || !user.getUnionID().equals(userKey)) {
                ToastUtils.showText(this, "无权操作！");
                finish();
            }
        }
    }

    public void showLoading() {
        // Shown only when dismissed, so repeated calls don't show it twice.
        if (loadingPopup != null && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    public void updateLoadingText(String text) {
        // A null text becomes "", and the popup is shown after the title changes.
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(text) ? "" : text);
        }
        showLoading();
    }

    public void dismissLoading() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * 显示加载错误并关闭
     */
    public void showLoadError() {
        // The toast is posted to the UI thread, and finish runs 100 ms later on the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(BaseExtSlideActivity.this, "数据加载错误!");
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The process lifecycle outlives this activity, so without this removal the observer would
        // keep saving through a destroyed activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(processLifecycleObserver);
    }
}
