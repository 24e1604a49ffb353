package cc.norsavio.markextlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.difflib.bean.DeltaBean;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.doc.base.bean.AIGCBean;
import cc.norsavio.doc.base.enums.PictureEnum;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.markextlib.config.PictureSelectorConfig;
import cc.norsavio.markextlib.engine.GlideEngine;
import cc.norsavio.markextlib.engine.ImageCompressEngine;
import cc.norsavio.markextlib.engine.ImageCropEngine;
import cc.norsavio.markextlib.loader.MarkDownLoader;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.activity.BaseMarkActivity;
import cc.norsavio.marklib.config.MarkConfig;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.marklib.view.MarkDefaultAddImageView;
import cc.norsavio.marklib.view.MarkDefaultBottomView;
import cc.norsavio.marklib.view.MarkDefaultParagraphView;
import cc.norsavio.marklib.view.MarkDefaultTopView;
import cc.norsavio.marklib.view.MarkDefaultTypefaceView;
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
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.MarkUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Document layer of the Markdown editor (Word type 1 and PDF type 5): opens a doc from the local
 * store, brings it up to date from the cloud diff file, loads it into the web editor, and saves it
 * as a line diff appended to the cloud diff file before the SaveEventMsg hands it to the data
 * handlers. Images are kept as base64 files under their compressed name plus ".BASE64".
 *
 * Data kept for a doc (all markdown in plain text unless noted):
 * DiskLruCache[doc key] the latest editor content; dataDir/[doc key].JSON the last saved state
 * (markdown, pos, prev, ver, timeStamp); dataDir/[mkey].JSON the backup written by
 * MarkDataHandleUtils (markdown encrypted with the doc key); historyDir/[mkey].JSON archived
 * versions (markdown encrypted); data.diff/[user]/[doc key].DIFF on OSS, comma separated records
 * encrypted with the doc key, each {p: previous end, d: {m: deltas}, t: time, v: version}.
 */
public abstract class BaseExtMarkActivity extends BaseMarkActivity implements ShareDocView.OnShareDocListener {
    public static final String MKEY_DATA_TAG = "MKEYDATA";
    public static final int MSG_CLEAR_SAVING_FLAG = 20001;
    public static final int MSG_DISMISS_LOADING = 20002;
    public static final int MSG_SAVE_CHECK = 20003;
    public static final int MSG_LOAD_DATA = 20004;
    public static final int MSG_SHARE_WAIT = 20005;
    public static final int DIALOG_FINISH = 20002;
    public static final int DIALOG_LOGIN = 20003;
    public static final int DIALOG_NETWORK = 20004;
    public static final int DIALOG_RESTORE = 20005;

    public Intent intent;
    public NorsavioDoc doc;
    public NorsavioHistoryDoc historyDoc;
    public NorsavioUser user;
    public long docId;
    public long historyDocId;
    public AIGCBean aigcBean;
    public String userKey;
    public Class loginActivityClass;
    public LoadingPopupView loadingPopup;
    public ShareDocView shareDocView;
    public PictureSelectorStyle pictureSelectorStyle;
    public ImageEngine imageEngine;
    public CompressFileEngine compressEngine;
    public ImageCropEngine cropEngine;
    public OnResultCallbackListener<LocalMedia> resultCallback;
    public OkHttpClient httpClient;
    public Retrofit obsRetrofit;
    public ObsAskService obsService;
    public String compressDir;
    public String base64DataDir;
    public String dataDir;
    public String historyDir;
    /**
     * The content last taken from the editor, the last saved state (the base of the next diff),
     * the saved state at opening, the newest local copy, the state the cloud diff continues from,
     * and the history version shown.
     */
    public JSONObject currentMarkData;
    public JSONObject latestSavedData;
    public JSONObject backupMarkData;
    public JSONObject cachedMarkData;
    public JSONObject diffMarkData;
    public JSONObject historyMarkData;
    /**
     * Keyed by image name plus ".BASE64": the data URI, and whether the cloud copy is uploaded.
     */
    public Map<String, String> base64Images = new HashMap<>();
    public Map<String, Boolean> uploadStatus = new HashMap<>();
    public List<String> addedImages = new ArrayList<>();
    public Boolean isCloudDoc = true;
    public Boolean isShare = false;
    public Boolean editing = true;
    public int saveVersion = 0;
    public SaveTypeEnum saveType = SaveTypeEnum.NONE;
    public Boolean dataChanged = false;
    public Boolean saving = false;
    public Boolean savePending = false;
    public Boolean saveQueued = false;
    public Boolean needRestore = false;
    public Boolean needShare = false;

    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case MSG_CLEAR_SAVING_FLAG:
                    saving = false;
                    break;
                case MSG_DISMISS_LOADING:
                    dismissLoadingPopup();
                    break;
                case MSG_SAVE_CHECK:
                    // The save ends only when the data and the exported file are both written.
                    if (!savePending && !saveQueued) {
                        removeMessages(MSG_SAVE_CHECK);
                        onSaveFinished();
                    }
                    break;
                case MSG_LOAD_DATA: {
                    // The fetched backup becomes the state the diff continues from; its markdown
                    // is stored encrypted with the doc key.
                    String body = (String) message.obj;
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject object = new JSONObject(body);
                            if (object.has("markdown") && !TextUtils.isEmpty(object.getString("markdown"))) {
                                object.put("markdown", AesUtils.decrypt(doc.getKey(), object.getString("markdown")));
                            }
                            diffMarkData = object;
                        } catch (Exception ignored) {
                        }
                    }
                    downloadDiff();
                    break;
                }
                case MSG_SHARE_WAIT:
                    saveDocument(SaveTypeEnum.SHARE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ProcessLifecycleOwner reports onStop when the whole app goes to the background. The content
     * is then written to the cache, and a changed doc is marked unsaved.
     */
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            if (ready && editing) {
                saveDocument(SaveTypeEnum.BACKSTAGE);
            }
        }
    };

    public OnResultCallbackListener<LocalMedia> pictureResultListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result == null) {
                return;
            }
            for (LocalMedia media : result) {
                if (media == null) {
                    continue;
                }
                String path = "";
                if (!TextUtils.isEmpty(media.getCompressPath())) {
                    path = media.getCompressPath();
                } else if (!TextUtils.isEmpty(media.getCutPath())) {
                    path = media.getCutPath();
                } else if (!TextUtils.isEmpty(media.getRealPath())) {
                    path = media.getRealPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    insertPicture(path);
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    public abstract void initData();

    public abstract void initViews2();

    public abstract void fetchRemoteDoc();

    public abstract void saveDoc(SaveTypeEnum saveType);

    /**
     * Hook for the content before it is loaded into the editor; the default keeps it as it is.
     */
    public String filterContent(String content) {
        return content;
    }

    @Override
    public void createToolbars() {
        wordsNumView = new MarkDefaultTopView(this);
        softKeyboardView = new MarkDefaultBottomView(this);
        typefaceView = new MarkDefaultTypefaceView(this);
        paragraphView = new MarkDefaultParagraphView(this);
        addImageView = new MarkDefaultAddImageView(this);
        // The top bar offers undo and redo while editing; AI and more have no action here.
        wordsNumView.setHide(MarkBaseView.Type.ALL);
        wordsNumView.setShow(MarkBaseView.Type.UNDO);
        wordsNumView.setShow(MarkBaseView.Type.REDO);
        wordsNumView.setShow(MarkBaseView.Type.HISTORY);
    }

    /**
     * Reads the intent and the doc, checks them, then loads the local data off the main thread.
     * initData and initViews2 run first, as the checks read the user key they set.
     */
    @Override
    public void initSubclassData() {
        intent = getIntent();
        aigcBean = new AIGCBean();
        initLoadingPopup();
        initData();
        initViews2();

        docId = intent.getLongExtra("docId", 0L);
        historyDocId = intent.getLongExtra("historyDocId", 0L);
        isShare = intent.getBooleanExtra("isShare", false);
        doc = DaoManager.getInstance(this).getDocById(docId);
        // Only Word (1) and PDF (5) docs with a key open here.
        if (doc == null || TextUtils.isEmpty(doc.getKey()) || (doc.getType() != 1 && doc.getType() != 5)) {
            showDataLoadErrorAndExit();
            return;
        }
        // A doc in folder 0 is in the recycle bin.
        if (doc.getFolderId() <= 0L) {
            showRecycleLoadError();
            return;
        }
        if (doc.getCloudId() != null && doc.getCloudId() > 0L) {
            user = DaoManager.getInstance(this).getUserById(doc.getUserId() != null ? doc.getUserId() : 0L);
            if (TextUtils.isEmpty(userKey) || user == null) {
                showDataLoadErrorAndExit();
                return;
            }
            isCloudDoc = true;
        }
        if (historyDocId > 0L && (historyDoc = DaoManager.getInstance(this).getHistoryDocById(historyDocId)) == null) {
            showDataLoadErrorAndExit();
            return;
        }
        checkUserPermission();

        aigcBean.setLabel(1);
        aigcBean.setProduceID(doc.getKey());
        aigcBean.setPropagateID(doc.getKey());

        initFilePaths();
        initHttpClient();
        initPictureSelector();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        showLoadingPopup();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalMark();
            }
        }).start();
    }

    /**
     * Shared docs and history versions open read-only.
     */
    @Override
    public void setupSubclassViews() {
        shareDocView = new ShareDocView(this);
        shareDocView.setOnShareDocListener(this);
        if (doc != null && (isShare || historyDoc != null)) {
            enterReadOnlyMode();
        }
    }

    public final void initLoadingPopup() {
        if (loadingPopup == null) {
            loadingPopup = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        }
    }

    private void initFilePaths() {
        compressDir = filesPath + "/assets/norsavio/images/compress/";
        base64DataDir = filesPath + "/assets/norsavio/images/base64/data/";
        dataDir = filesPath + "/assets/norsavio/data/data/";
        historyDir = filesPath + "/assets/norsavio/data/history/";
        String[] dirs = new String[]{compressDir, base64DataDir, dataDir, historyDir};
        for (String dir : dirs) {
            if (!FileUtils.isDirectory(dir)) {
                FileUtils.createParentDir(dir);
            }
        }
    }

    private void initHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
        obsRetrofit = new Retrofit.Builder()
                .baseUrl(SharedObsUtils.getBackupsBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient)
                .build();
        obsService = obsRetrofit.create(ObsAskService.class);
    }

    private void initPictureSelector() {
        pictureSelectorStyle = new PictureSelectorStyle();
        imageEngine = GlideEngine.getInstance();
        compressEngine = new ImageCompressEngine();
        cropEngine = new ImageCropEngine();
        cropEngine.e(PictureSelectorConfig.getCropOptions(this, pictureSelectorStyle));
        resultCallback = pictureResultListener;
    }

    public void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(BaseExtMarkActivity.this, text);
            }
        });
    }

    public void showDataLoadErrorAndExit() {
        showToast(getString(cc.norsavio.markextlib.R.string.mark_data_load_err));
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100L);
    }

    private void showRecycleLoadError() {
        showToast(getString(cc.norsavio.markextlib.R.string.recycle_load_err));
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100L);
    }

    /**
     * A doc bound to another user than the current one closes at once.
     */
    private void checkUserPermission() {
        if (doc != null && !TextUtils.isEmpty(userKey) && doc.getUserId() != null && doc.getUserId() > 0L) {
            user = DaoManager.getInstance(this).getUserById(doc.getUserId());
            if (user == null || !userKey.equals(user.getUnionID())) {
                showToast("无权操作！");
                finish();
            }
        }
    }

    public void setTargetClass(Class cls) {
        loginActivityClass = cls;
    }

    /**
     * false sticks only for docs without a cloud id.
     */
    public void updateHasContent(Boolean cloud) {
        boolean isCloud = cloud != null && cloud;
        if (!isCloud) {
            isCloud = doc != null && doc.getCloudId() != null && doc.getCloudId() > 0L;
        }
        isCloudDoc = isCloud;
    }

    /**
     * The user's union id is both the storage key of the cloud data and the AIGC propagator.
     */
    public void setContentPropagator(String propagator) {
        userKey = propagator;
        if (aigcBean != null && TextUtils.isEmpty(aigcBean.getContentPropagator())) {
            aigcBean.setContentPropagator(propagator);
        }
        if (docId > 0L) {
            DaoManager.getInstance(this).assignDocToCurrentUser(docId);
        }
        checkUserPermission();
    }

    public void showLoadingPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingPopup != null && loadingPopup.isDismiss()) {
                    loadingPopup.show();
                }
            }
        });
    }

    public void updateLoadingText(String text) {
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(text) ? "" : text);
        }
        showLoadingPopup();
    }

    public void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, 100L);
        }
    }

    public void showConfirmDialog(String title, String content, String cancelName, String confirmName, int textColor, boolean hideCancel, int requestCode) {
        runOnUiThread(new ConfirmPopupRunnable(this, textColor, title, content, cancelName, confirmName, requestCode, hideCancel));
        // Restores the default colour even when the dialog never shows.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800L);
    }

    /**
     * Confirm button of showConfirmDialog.
     */
    public void handleErrorCode(int code) {
        if (code == DIALOG_FINISH) {
            finish();
        } else if (code == DIALOG_LOGIN) {
            try {
                if (loginActivityClass == null) {
                    loginActivityClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");
                }
                startActivity(new Intent(this, loginActivityClass));
            } catch (Exception ignored) {
            }
        } else if (code == DIALOG_RESTORE) {
            DaoManager.getInstance(this).updateDocStatus(docId, false);
            dataChanged = true;
            saveDocument(SaveTypeEnum.HISTORY);
        }
    }

    /**
     * Cancel button of showConfirmDialog. "放弃" is the cancel label of the login dialog of a BACK
     * save, so cancelling it abandons the edit.
     */
    public static void onConfirmCancel(BaseExtMarkActivity activity, int code, String data) {
        if (code == DIALOG_LOGIN && !TextUtils.isEmpty(data) && data.equals("放弃")) {
            activity.abandonEdit();
        }
    }

    public final void abandonEdit() {
        DaoManager.getInstance(this).updateDocStatus(docId, false);
        DaoManager.getInstance(this).moveDoc(docId, 0L);
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setType(HandleEventMsg.Type.ABAN);
        eventMsg.setWay(isCloudDoc ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
        eventMsg.setData(doc.getKey());
        EventBus.getDefault().post(eventMsg);
        finish();
    }

    public final void enterReadOnlyMode() {
        editing = false;
        softKeyboardView.setVisibility(View.GONE);
        wordsNumView.setHide(MarkBaseView.Type.ALL);
        if (historyDoc != null) {
            wordsNumView.setShow(MarkBaseView.Type.HISTORY);
        }
    }

    /**
     * Loads three local sources: the cache, the saved state under the doc key and the backup
     * named by the doc's mkey. cachedMarkData becomes the newest by timeStamp, diffMarkData the
     * state the cloud diff continues from.
     */
    public final void loadLocalMark() {
        try {
            String cacheStr = DiskLruCacheUtils.read(this, doc.getKey());
            if (!TextUtils.isEmpty(cacheStr)) {
                cachedMarkData = new JSONObject(cacheStr);
            }
            JSONObject dataObj = readDataFile(dataDir + doc.getKey() + ".JSON", false);
            JSONObject baseObj = TextUtils.isEmpty(doc.getMkey()) ? null : readDataFile(dataDir + doc.getMkey() + ".JSON", true);

            if (dataObj != null) {
                saveVersion = dataObj.optInt("ver", 0);
                diffMarkData = dataObj;
                if (isNewer(dataObj, cachedMarkData)) {
                    cachedMarkData = dataObj;
                }
            }
            if (baseObj != null) {
                if (baseObj.optInt("ver", 0) > saveVersion) {
                    saveVersion = baseObj.optInt("ver", 0);
                }
                if (isNewer(baseObj, cachedMarkData)) {
                    cachedMarkData = baseObj;
                }
                if (diffMarkData == null) {
                    diffMarkData = baseObj;
                } else if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
                    if (isNewer(baseObj, diffMarkData)) {
                        diffMarkData = baseObj;
                    }
                } else if (!diffMarkData.has("pos") || baseObj.optLong("pos", 0L) > diffMarkData.getLong("pos")) {
                    diffMarkData = baseObj;
                }
            }

            if (historyDoc != null) {
                String mkey = historyDoc.getMkey();
                if (TextUtils.isEmpty(mkey)) {
                    NorsavioHistoryDoc preHistory = DaoManager.getInstance(this).getHistoryDocBefore(docId, historyDoc.getCreateTime());
                    mkey = preHistory != null ? preHistory.getMkey() : "";
                }
                if (!TextUtils.isEmpty(mkey)) {
                    historyMarkData = readDataFile(historyDir + mkey + ".JSON", true);
                }
            }

            if (doc.getCloudId() != null && doc.getCloudId() > 0L) {
                if (!NetworkUtils.hasInternetConnection(this)) {
                    // Cloud docs do not open offline; the dialog closes the screen.
                    showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true, DIALOG_FINISH);
                    return;
                }
                fetchRemoteDoc();
            } else if (historyDoc != null) {
                loadHistoryVersion();
            } else {
                applyLoadedMark();
            }
        } catch (JSONException e) {
            showDataLoadErrorAndExit();
        }
    }

    /**
     * Returns null for a missing or unreadable file; encrypted files have their markdown
     * decrypted with the doc key.
     */
    private JSONObject readDataFile(String fileName, boolean encrypted) {
        if (!FileUtils.isFile(fileName)) {
            return null;
        }
        try {
            String str = FileUtils.readFile(fileName, "UTF-8").toString();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            JSONObject object = new JSONObject(str);
            if (encrypted && object.has("markdown") && !TextUtils.isEmpty(object.getString("markdown"))) {
                object.put("markdown", AesUtils.decrypt(doc.getKey(), object.getString("markdown")));
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a is newer than b by timeStamp; anything beats a missing b or a b without one.
     */
    private boolean isNewer(JSONObject a, JSONObject b) {
        return b == null || !b.has("timeStamp") || a.optLong("timeStamp", 0L) > b.optLong("timeStamp", 0L);
    }

    /**
     * Brings the doc up to the cloud position. The backup is fetched only when an mkey is given
     * and the local state is behind position; otherwise the diff is read from the local pos.
     */
    public void restoreScrollPosition(long position, String mkey) {
        long pos = diffMarkData != null ? diffMarkData.optLong("pos", 0L) : 0L;
        if (!TextUtils.isEmpty(mkey) && (diffMarkData == null || !diffMarkData.has("pos") || pos < position)) {
            downloadMkeyFile(mkey);
        } else {
            downloadDiff();
        }
    }

    private void downloadMkeyFile(String mkey) {
        String baseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        HuaweiTokenBean tokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        if (tokenBean != null && tokenBean.getBackups() != null && !TextUtils.isEmpty(tokenBean.getBackups().getBaseUrl())) {
            baseUrl = tokenBean.getBackups().getBaseUrl();
        }
        String downUrl = baseUrl + "data.mkey/" + userKey + "/" + mkey + ".JSON";
        obsService.getFile(downUrl, new HashMap<String, String>()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
                    Message message = new Message();
                    message.what = MSG_LOAD_DATA;
                    message.obj = response.body();
                    messageHandler.sendMessage(message);
                } else {
                    downloadDiff();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Without the backup the diff is read from the local state.
                downloadDiff();
            }
        });
    }

    /**
     * Reads the diff file from one character before the local pos, so a reply of one character
     * means nothing was appended and a comma at index 1 means new records follow.
     */
    private void downloadDiff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtMarkActivity.this, "data");
                if (token == null) {
                    showDataLoadErrorAndExit();
                    return;
                }
                final long position = diffMarkData != null ? diffMarkData.optLong("pos", 0L) : 0L;
                AliOssUtils.downRange(BaseExtMarkActivity.this, "data", token, diffObjectKey(), position > 0L ? position - 1L : 0L, -1L, new OSSResultHandleCallback() {
                    @Override
                    public void onError(int code, OSSRequest request, Exception e) {
                        // 504 is a missing object: with no local position nothing was uploaded yet.
                        if (code == 504 && position == 0L) {
                            onCloudDataReady();
                        } else {
                            showDataLoadErrorAndExit();
                        }
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        String response = readResult(result);
                        if (TextUtils.isEmpty(response)) {
                            showDataLoadErrorAndExit();
                        } else if (position == 0L || response.indexOf(",") == 1) {
                            applyDiffText(response, position);
                        } else if (response.length() == 1) {
                            saveDiffData();
                            onCloudDataReady();
                        } else {
                            showDataLoadErrorAndExit();
                        }
                    }
                });
            }
        }).start();
    }

    private String diffObjectKey() {
        return "data.diff/" + userKey + "/" + doc.getKey() + ".DIFF";
    }

    private String readResult(OSSResult result) {
        try {
            if (result != null && ((GetObjectResult) result).getObjectContent() != null) {
                InputStream inputStream = ((GetObjectResult) result).getObjectContent();
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Applies the records read from position onwards to the state at position. A chain that does
     * not start at the local position drops the local state and reads the file from the start.
     */
    private void applyDiffText(String response, long position) {
        try {
            if (position > 0L) {
                response = response.substring(2);
            }
            List<Map<String, Object>> list = filterDiffChain(parseDiff(response, position));
            if (list.size() == 0) {
                showDataLoadErrorAndExit();
                return;
            }
            long firstPrev = Double.valueOf(list.get(0).get("p").toString()).longValue();
            if (firstPrev != position) {
                if (position == 0L) {
                    showDataLoadErrorAndExit();
                } else {
                    diffMarkData = null;
                    downloadDiff();
                }
                return;
            }
            String markdown = position == 0L ? "" : diffMarkData.optString("markdown", "");
            diffMarkData = buildChainState(applyDeltaRecords(markdown, list), list);
            saveDiffData();
            onCloudDataReady();
        } catch (Exception e) {
            showDataLoadErrorAndExit();
        }
    }

    /**
     * The state after the newest record of the chain: its markdown, pos, prev, ver and time.
     */
    private JSONObject buildChainState(String markdown, List<Map<String, Object>> list) throws JSONException {
        Map<String, Object> last = list.get(list.size() - 1);
        JSONObject object = new JSONObject();
        object.put("markdown", markdown);
        object.put("pos", Double.valueOf(last.get("pos").toString()).longValue());
        object.put("prev", Double.valueOf(last.get("p").toString()).longValue());
        object.put("ver", last.containsKey("v") ? Double.valueOf(last.get("v").toString()).intValue() : 0);
        object.put("timeStamp", last.containsKey("t") ? Double.valueOf(last.get("t").toString()).longValue() : 0L);
        return object;
    }

    /**
     * Records are comma separated and encrypted with the doc key; each gets its end offset as
     * "pos", counting the comma before every record but the first of the file.
     */
    private List<Map<String, Object>> parseDiff(String diffStr, long start) {
        List<Map<String, Object>> list = new ArrayList<>();
        long pos = start;
        for (String item : diffStr.split(",")) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            Map<String, Object> map = null;
            try {
                map = new Gson().fromJson(AesUtils.decrypt(doc.getKey(), item), new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception ignored) {
            }
            pos = item.length() + pos + (pos > 0L ? 1 : 0);
            if (map != null && map.containsKey("p")) {
                map.put("pos", pos);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Keeps the records linked back from the newest one: each record's p is the pos of the record
     * before it. The walk stops at the first record whose p matches no earlier pos.
     */
    public final List<Map<String, Object>> filterDiffChain(List<Map<String, Object>> list) {
        List<Map<String, Object>> chain = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return chain;
        }
        int index = list.size() - 1;
        chain.add(list.get(index));
        while (index > 0) {
            long p = Double.valueOf(list.get(index).get("p").toString()).longValue();
            int found = -1;
            for (int j = index - 1; j >= 0; j--) {
                if (Double.valueOf(list.get(j).get("pos").toString()).longValue() == p) {
                    found = j;
                    break;
                }
            }
            if (found < 0) {
                break;
            }
            chain.add(0, list.get(found));
            index = found;
        }
        return chain;
    }

    /**
     * Applies each record's "d.m" deltas in order; the first delta's value decides whether the
     * group holds text changes (a string) or line changes.
     */
    private String applyDeltaRecords(String markdown, List<Map<String, Object>> records) {
        for (Map<String, Object> record : records) {
            if (record == null || !(record.get("d") instanceof Map)) {
                continue;
            }
            Object deltas = ((Map) record.get("d")).get("m");
            if (!(deltas instanceof List) || ((List) deltas).size() == 0) {
                continue;
            }
            List<DeltaBean> deltaBeans = toDeltaBeans((List) deltas);
            if (deltaBeans.size() == 0) {
                continue;
            }
            if (deltaBeans.get(0).getV() instanceof String) {
                markdown = DiffUtils.applyTextDeltas(markdown, deltaBeans);
            } else {
                markdown = DiffUtils.applyLineDeltas(MarkUtils.splitLines(markdown), deltaBeans);
            }
        }
        return markdown;
    }

    private List<DeltaBean> toDeltaBeans(List list) {
        List<DeltaBean> deltaBeans = new ArrayList<>();
        for (Object item : list) {
            if (!(item instanceof Map) || !((Map) item).containsKey("i") || !((Map) item).containsKey("t")) {
                continue;
            }
            Map map = (Map) item;
            DeltaBean deltaBean = new DeltaBean();
            deltaBean.setI(Double.valueOf(map.get("i").toString()).intValue());
            deltaBean.setT(map.get("t").toString());
            if (map.containsKey("c")) {
                deltaBean.setC(Double.valueOf(map.get("c").toString()).intValue());
            }
            Object value = map.get("v");
            if (value instanceof List && ((List) value).size() > 0 && ((List) value).get(0) instanceof Map) {
                // A changed line carries character deltas in place of its new text.
                deltaBean.setV(toDeltaBeans((List) value));
            } else if (value instanceof List) {
                List<String> lines = new ArrayList<>();
                for (Object line : (List) value) {
                    lines.add(line != null ? line.toString() : "");
                }
                deltaBean.setV(lines);
            } else if (value != null) {
                deltaBean.setV(value.toString());
            }
            deltaBeans.add(deltaBean);
        }
        return deltaBeans;
    }

    public final void saveDiffData() {
        if (diffMarkData == null) {
            return;
        }
        String fileName = dataDir + doc.getKey() + ".JSON";
        if (FileUtils.isFile(fileName)) {
            FileUtils.deleteFile(fileName);
        }
        FileUtils.writeText(fileName, diffMarkData.toString(), false);
    }

    private void onCloudDataReady() {
        if (historyDoc != null) {
            loadHistoryVersion();
        } else {
            applyLoadedMark();
        }
    }

    /**
     * A history version comes from its archived file when that ends at the version's position;
     * otherwise it is rebuilt from the cloud diff file up to that position.
     */
    private void loadHistoryVersion() {
        long target = historyDoc.getPosition() != null ? historyDoc.getPosition() : 0L;
        long pos = historyMarkData != null ? historyMarkData.optLong("pos", 0L) : 0L;
        if (historyMarkData != null && pos == target) {
            applyLoadedMark();
            return;
        }
        if (target <= 0L || TextUtils.isEmpty(userKey) || doc.getCloudId() == null || doc.getCloudId() <= 0L) {
            showDataLoadErrorAndExit();
            return;
        }
        final long start = pos < target ? pos : 0L;
        if (start == 0L) {
            historyMarkData = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtMarkActivity.this, "data");
                if (token == null) {
                    showDataLoadErrorAndExit();
                    return;
                }
                AliOssUtils.downRange(BaseExtMarkActivity.this, "data", token, diffObjectKey(), start > 0L ? start + 1L : 0L, target - 1L, new OSSResultHandleCallback() {
                    @Override
                    public void onError(int code, OSSRequest request, Exception e) {
                        showDataLoadErrorAndExit();
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        try {
                            String response = readResult(result);
                            List<Map<String, Object>> list = filterDiffChain(parseDiff(response, start));
                            if (list.size() == 0 || Double.valueOf(list.get(0).get("p").toString()).longValue() != start) {
                                showDataLoadErrorAndExit();
                                return;
                            }
                            String markdown = start == 0L ? "" : historyMarkData.optString("markdown", "");
                            historyMarkData = buildChainState(applyDeltaRecords(markdown, list), list);
                            applyLoadedMark();
                        } catch (Exception e) {
                            showDataLoadErrorAndExit();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Settles the loaded state and hands the content to the editor. Cloud docs take the diff state
     * as the saved baseline only when its pos is positive.
     */
    public final void applyLoadedMark() {
        if (diffMarkData != null) {
            if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
                latestSavedData = copyJson(diffMarkData);
            } else if (diffMarkData.optLong("pos", 0L) > 0L) {
                latestSavedData = copyJson(diffMarkData);
            }
            // A newer saved state replaces the cache and makes the exported file stale.
            if (isNewer(diffMarkData, cachedMarkData)) {
                cachedMarkData = copyJson(diffMarkData);
                DaoManager.getInstance(this).updateDocFlag(docId, false);
            }
        }
        if (!doc.getStatus()) {
            dataChanged = true;
        }
        backupMarkData = copyJson(latestSavedData);

        JSONObject source = historyDoc != null ? historyMarkData : cachedMarkData;
        String content = source != null ? source.optString("markdown", "") : "";
        content = filterContent(content);
        loadImages(content);
        onCreateMark(content, MarkConfig.WELCOME_TEXT, 0);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
    }

    private JSONObject copyJson(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Hands the editor the base64 data of every "name.BASE64" image in the content, read from the
     * local file or, failing that, fetched from the cloud copy.
     */
    private void loadImages(String content) {
        List<Map<Integer, String>> images = MarkUtils.extractMarkdownImages(content, true);
        for (Map<Integer, String> image : images) {
            String key = image.get(1);
            if (TextUtils.isEmpty(key) || !key.endsWith(".BASE64")) {
                continue;
            }
            String fileName = base64DataDir + key;
            if (FileUtils.isFile(fileName)) {
                String base64 = FileUtils.readFile(fileName, "UTF-8").toString();
                base64Images.put(key, base64);
                uploadStatus.put(key, true);
                onAddImageBase64(key, base64);
            } else if (!TextUtils.isEmpty(userKey) && doc.getCloudId() != null && doc.getCloudId() > 0L) {
                downloadImage(key);
            }
        }
    }

    private void downloadImage(String key) {
        AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(this, "img.base64");
        if (token == null) {
            return;
        }
        try {
            InputStream inputStream = AliOssUtils.down(this, "img.base64", token, imageObjectKey(key));
            if (inputStream == null) {
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                inputStream.close();
            }
            // The cloud copy keeps the data URI prefix and encrypts the data after it.
            String data = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            int index = data.indexOf(",") + 1;
            if (index <= 0) {
                return;
            }
            String base64 = data.substring(0, index) + AesUtils.decrypt(doc.getKey(), data.substring(index));
            FileUtils.writeText(base64DataDir + key, base64, false);
            base64Images.put(key, base64);
            uploadStatus.put(key, true);
            onAddImageBase64(key, base64);
        } catch (Exception ignored) {
        }
    }

    private String imageObjectKey(String key) {
        return "img.base64/" + userKey + "/" + doc.getKey() + "/" + key;
    }

    public void setFileStatus(String key, boolean uploaded) {
        uploadStatus.put(key, uploaded);
    }

    /**
     * Stores the picture at path as the document image "name.BASE64": a data URI file in
     * base64DataDir that the editor receives, and, when upload is set on a cloud doc, a copy on
     * OSS whose data part is encrypted with the doc key.
     */
    public void saveImageAsBase64(String path, String name, boolean upload) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name) || !FileUtils.isFile(path)) {
            return;
        }
        String key = name + ".BASE64";
        String base64 = ImgUtils.fileToDataUri(path);
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        FileUtils.writeText(base64DataDir + key, base64, false);
        base64Images.put(key, base64);
        if (!addedImages.contains(key)) {
            addedImages.add(key);
        }
        onAddImageBase64(key, base64);
        if (upload && !TextUtils.isEmpty(userKey) && (isCloudDoc || (doc.getCloudId() != null && doc.getCloudId() > 0L))) {
            uploadImage(key, base64);
        }
    }

    private void uploadImage(String key, String base64) {
        int index = base64.indexOf(",") + 1;
        if (index <= 0) {
            return;
        }
        String data = base64.substring(0, index) + AesUtils.encrypt(doc.getKey(), base64.substring(index));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtMarkActivity.this, "img.base64");
                if (token == null) {
                    showToast(getString(cc.norsavio.markextlib.R.string.mark_image_upload_fail));
                    return;
                }
                setFileStatus(key, false);
                AliOssUtils.upload(BaseExtMarkActivity.this, "img.base64", token, imageObjectKey(key), data.getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback() {
                    @Override
                    public void onError(int code, OSSRequest request, Exception e) {
                        showToast(getString(cc.norsavio.markextlib.R.string.mark_image_upload_fail));
                    }

                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        setFileStatus(key, true);
                    }
                });
            }
        }).start();
    }

    /**
     * A compressed picture kept as a document image under its file name.
     */
    public void saveLocalPicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String name = new File(path).getName();
        setFileStatus(name + ".BASE64", false);
        saveImageAsBase64(path, name, true);
    }

    /**
     * Stores a picked picture and inserts it at the cursor; it shows the uploading image until the
     * editor has its base64 data.
     */
    private void insertPicture(String path) {
        String name = new File(path).getName();
        saveLocalPicture(path);
        onInsertImage(SharedExtMarkUtils.getUpLoadingImageUrl(this), name + ".BASE64");
    }

    /**
     * Pictures are allowed for local-only docs or with a signed-in user; otherwise the login
     * prompt is shown.
     */
    public final void openImagePicker(PictureEnum type) {
        if (!editing) {
            return;
        }
        if ((!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) || !TextUtils.isEmpty(userKey)) {
            if (type == PictureEnum.PIC_CAMERA) {
                PictureSelector.create(this)
                        .openCamera(SelectMimeType.ofImage())
                        .setCropEngine(cropEngine)
                        .setCompressEngine(compressEngine)
                        .forResult(resultCallback);
            } else {
                PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofImage())
                        .setSelectorUIStyle(pictureSelectorStyle)
                        .setImageEngine(imageEngine)
                        .setCropEngine(cropEngine)
                        .setCompressEngine(compressEngine)
                        .setMaxSelectNum(1)
                        .isDisplayCamera(false)
                        .forResult(resultCallback);
            }
        } else {
            showConfirmDialog("登录提醒", "您未登录，请登录使用" + (type == PictureEnum.PIC_CAMERA ? "拍照" : "相册"), "取消", "去登录", Color.parseColor("#282828"), false, DIALOG_LOGIN);
        }
    }

    /**
     * Entry point of every save. User-facing saves (BACK, ACTIVE, SHARE, HISTORY) of cloud docs
     * need a connection, and a doc without a cloud id is first created through saveDoc, or a login
     * is asked for. One save runs at a time; the editor answers getMarkdown in onMarkDataChanged.
     */
    public void saveDocument(SaveTypeEnum type) {
        if (!ready) {
            return;
        }
        if (isCloudDoc && isUserSave(type)) {
            if (!NetworkUtils.hasInternetConnection(this)) {
                showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                return;
            }
            if (doc.getCloudId() == null || doc.getCloudId() == 0L) {
                if (TextUtils.isEmpty(userKey)) {
                    showConfirmDialog("登录提醒", "您未登录，请登录进行保存", type == SaveTypeEnum.BACK ? "放弃" : "取消", "去登录", Color.parseColor("#282828"), false, DIALOG_LOGIN);
                } else {
                    saveDoc(type);
                }
                return;
            }
        }
        if (saving) {
            return;
        }
        saving = true;
        if (isUserSave(type)) {
            updateLoadingText(type == SaveTypeEnum.HISTORY ? "恢复中..." : "保存中...");
        }
        needRestore = false;
        needShare = false;
        saveQueued = false;
        savePending = true;
        saveType = type;
        getMarkdown();
        // Clears saving after 3 s, so a reply that never arrives cannot block later saves.
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 3000L);
    }

    private boolean isUserSave(SaveTypeEnum type) {
        return type == SaveTypeEnum.BACK || type == SaveTypeEnum.ACTIVE || type == SaveTypeEnum.SHARE || type == SaveTypeEnum.HISTORY;
    }

    /**
     * The editor's markdown (data.markdown), asked for by a save or by the editor becoming ready.
     * It is written to the cache while editing or saving; saves go on to saveCurrentMark, other
     * replies only refresh dataChanged.
     */
    @Override
    public void onMarkDataChanged(JSONObject data) {
        if (doc == null) {
            return;
        }
        String markdown = data != null ? data.optString("markdown", "") : "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject current = new JSONObject();
                    current.put("markdown", markdown);
                    current.put("timeStamp", TimeUtils.currentTimeSeconds());
                    currentMarkData = current;
                } catch (JSONException ignored) {
                }
                if (editing || saveType != SaveTypeEnum.NONE) {
                    DiskLruCacheUtils.write(BaseExtMarkActivity.this, doc.getKey(), currentMarkData.toString());
                }
                if (saveType == SaveTypeEnum.NONE) {
                    if (editing) {
                        dataChanged = buildDeltas() != null;
                    }
                } else {
                    saveCurrentMark();
                }
                saveType = SaveTypeEnum.NONE;
            }
        }).start();
    }

    /**
     * Line deltas from the saved baseline to the current content, or null when they are equal.
     */
    private List<DeltaBean> buildDeltas() {
        String saved = latestSavedData != null ? latestSavedData.optString("markdown", "") : "";
        String current = currentMarkData != null ? currentMarkData.optString("markdown", "") : "";
        List<DeltaBean> deltas = DiffUtils.diffLines(MarkUtils.splitLines(saved), MarkUtils.splitLines(current));
        return deltas != null && deltas.size() > 0 ? deltas : null;
    }

    public final void saveCurrentMark() {
        List<DeltaBean> deltas = buildDeltas();
        if ((deltas != null || !FileUtils.isFile(exportPath())) && doc.getFlag()) {
            DaoManager.getInstance(this).updateDocFlag(docId, false);
        }
        // The exported file is written again for user-facing saves when it is stale.
        if (!doc.getFlag() && isUserSave(saveType)) {
            saveQueued = true;
            exportDocument();
        }
        if (deltas != null) {
            DaoManager.getInstance(this).updateDocStatus(docId, false);
            // A BACKSTAGE save only marks the doc unsaved; its content stays in the cache.
            if (isUserSave(saveType)) {
                needRestore = saveType == SaveTypeEnum.BACK || saveType == SaveTypeEnum.HISTORY;
                needShare = saveType == SaveTypeEnum.SHARE;
                if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
                    commitLocalSave();
                } else {
                    uploadDiff(deltas);
                }
            }
        } else {
            DaoManager.getInstance(this).updateDocStatus(docId, true);
            // Leaving a doc that changed since it was opened archives the saved version.
            if (saveType == SaveTypeEnum.BACK) {
                String backup = backupMarkData != null ? backupMarkData.optString("markdown", "") : "";
                String latest = latestSavedData != null ? latestSavedData.optString("markdown", "") : "";
                if (latestSavedData != null && !backup.equals(latest)) {
                    backupMarkData = copyJson(latestSavedData);
                    postSaveEvent(SaveEventMsg.Type.HISTORY);
                }
            }
            needRestore = saveType == SaveTypeEnum.BACK || saveType == SaveTypeEnum.HISTORY;
            needShare = saveType == SaveTypeEnum.SHARE;
            savePending = false;
            dataChanged = false;
            messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 50L);
        }
    }

    public final void uploadDiff(List<DeltaBean> deltas) {
        AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(this, "data");
        if (token == null) {
            reloadDocument();
            return;
        }
        AliOssUtils.getFileInfo(this, "data", token, diffObjectKey(), new OSSResultHandleCallback() {
            @Override
            public void onError(int code, OSSRequest request, Exception e) {
                if (code == 504) {
                    // No diff file yet: append from the start.
                    uploadDiffAppend(token, deltas, 0L);
                } else {
                    if (code == 403) {
                        showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                    }
                    reloadDocument();
                }
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                HeadObjectResult headResult = (HeadObjectResult) result;
                if (headResult != null && headResult.getMetadata() != null && headResult.getMetadata().getRawMetadata() != null
                        && headResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                    uploadDiffAppend(token, deltas, Long.valueOf(headResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()));
                } else {
                    reloadDocument();
                }
            }
        });
    }

    /**
     * p ties the record to the end of the last saved record; v is one past the saved version.
     */
    public final void uploadDiffAppend(AliOssStsTokenBean token, List<DeltaBean> deltas, long position) {
        Map<String, Object> delta = new HashMap<>();
        delta.put("m", deltas);
        Map<String, Object> record = new HashMap<>();
        record.put("d", delta);
        record.put("p", latestSavedData != null ? latestSavedData.optLong("pos", 0L) : 0L);
        record.put("t", currentMarkData.optLong("timeStamp", TimeUtils.currentTimeSeconds()));
        record.put("v", saveVersion + 1);
        String data = AesUtils.encrypt(doc.getKey(), new Gson().toJson(record));
        AliOssUtils.appendUpload(this, "data", token, diffObjectKey(), ((position > 0L ? "," : "") + data).getBytes(StandardCharsets.UTF_8), position, new OSSResultHandleCallback() {
            @Override
            public void onError(int code, OSSRequest request, Exception e) {
                if (code == 403) {
                    showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                }
                reloadDocument();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                if (result != null) {
                    updatePosition(((AppendObjectResult) result).getNextPosition());
                } else {
                    reloadDocument();
                }
            }
        });
    }

    /**
     * The offset after the append becomes pos, and the previous pos becomes prev.
     */
    public final void updatePosition(long position) {
        long prev = latestSavedData != null ? latestSavedData.optLong("pos", 0L) : 0L;
        try {
            currentMarkData.put("prev", prev);
            currentMarkData.put("pos", position);
        } catch (JSONException ignored) {
        }
        DaoManager.getInstance(this).updateDocSizeAndPages(docId, prev, position);
        commitLocalSave();
    }

    /**
     * Writes the current content as the saved state with the next version, then posts CHANGE.
     * Cloud docs reach it after the append; local docs directly.
     */
    public final void commitLocalSave() {
        try {
            saveVersion++;
            currentMarkData.put("ver", saveVersion);
        } catch (JSONException ignored) {
        }
        String fileName = dataDir + doc.getKey() + ".JSON";
        if (FileUtils.isFile(fileName)) {
            FileUtils.deleteFile(fileName);
        }
        FileUtils.writeText(fileName, currentMarkData.toString(), false);
        DaoManager.getInstance(this).updateDocStatus(docId, true);
        dataChanged = false;
        latestSavedData = copyJson(currentMarkData);
        if (needRestore) {
            backupMarkData = copyJson(latestSavedData);
        }
        postSaveEvent(SaveEventMsg.Type.CHANGE);
        savePending = false;
        messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 150L);
    }

    /**
     * The event carries the saved state: version, prev (as timestamp), pos (as position) and its
     * time (as baseTime); count is the doc type, which routes it to the markdown handler.
     */
    public final void postSaveEvent(SaveEventMsg.Type type) {
        SaveEventMsg eventMsg = new SaveEventMsg();
        eventMsg.setDocKey(doc.getKey());
        eventMsg.setType(type);
        eventMsg.setPending(isCloudDoc || (doc.getCloudId() != null && doc.getCloudId() > 0L));
        eventMsg.setFinished(needRestore);
        eventMsg.setVersion(saveVersion);
        eventMsg.setCount(doc.getType());
        if (latestSavedData != null) {
            eventMsg.setTimestamp(latestSavedData.optLong("prev", 0L));
            eventMsg.setPosition(latestSavedData.optLong("pos", 0L));
            eventMsg.setBaseTime(latestSavedData.optLong("timeStamp", 0L));
        }
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Failure of a save: the restore and share intents are dropped, and a failed share closes the
     * screen.
     */
    public void reloadDocument() {
        needRestore = false;
        needShare = false;
        savePending = false;
        saveQueued = false;
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 50L);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
        if (isShare) {
            showDataLoadErrorAndExit();
        } else {
            showToast(getString(historyDoc == null ? cc.norsavio.markextlib.R.string.save_data_fail
                    : cc.norsavio.markextlib.R.string.restore_data_fail));
        }
    }

    /**
     * BACK and HISTORY saves close the screen; SHARE saves offer the exported file.
     */
    public final void onSaveFinished() {
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 150L);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
        if (needRestore) {
            needRestore = false;
            recordDeletedImages();
            if (historyDoc != null) {
                showToast(getString(cc.norsavio.markextlib.R.string.restore_data_success));
            }
            finish();
        }
        if (needShare) {
            needShare = false;
            shareDocument();
        }
    }

    /**
     * Images added in this session and referenced neither by the saved content nor by the content
     * at opening are listed under "img_mark_del_ids_key" for MarkDataHandleUtils to delete.
     */
    private void recordDeletedImages() {
        if (addedImages.size() == 0) {
            return;
        }
        String saved = latestSavedData != null ? latestSavedData.optString("markdown", "") : "";
        String backup = backupMarkData != null ? backupMarkData.optString("markdown", "") : "";
        List<String> removeList = new ArrayList<>();
        for (String key : addedImages) {
            if (!saved.contains(key) && !backup.contains(key)) {
                removeList.add(key);
            }
        }
        if (removeList.size() == 0) {
            return;
        }
        String idsJson = DiskLruCacheUtils.read(this, "img_mark_del_ids_key");
        List<Map> idsList = null;
        if (!TextUtils.isEmpty(idsJson)) {
            idsList = new Gson().fromJson(idsJson, new TypeToken<List<Map>>() {
            }.getType());
        }
        if (idsList == null) {
            idsList = new ArrayList<>();
        }
        Map<String, Object> idsMap = new HashMap<>();
        idsMap.put("key", doc.getKey());
        idsMap.put("ids_key", removeList);
        idsList.add(idsMap);
        DiskLruCacheUtils.write(this, "img_mark_del_ids_key", new Gson().toJson(idsList));
    }

    /**
     * The exported file of the doc: [type dir][doc key]/[name].DOCX or .PDF.
     */
    public final String exportPath() {
        return DocUtils.getDocPath(this, doc.getType()) + doc.getKey() + "/" + doc.getName() + DocUtils.getDocSuffix(doc.getType());
    }

    /**
     * Asks the editor for the Word or PDF file of the content; PDF uses the fonts script fetched
     * by MarkDownLoader. The AIGC label goes with the request.
     */
    private void exportDocument() {
        Map<String, String> params = new HashMap<>();
        params.put("title", doc.getName());
        params.put("aigc", new Gson().toJson(aigcBean));
        String fontsPath = doc.getType() == 5 && !TextUtils.isEmpty(MarkDownLoader.getScriptPath()) ? MarkDownLoader.getScriptPath() : "";
        onSaveMark(doc.getType() == 5 ? MarkConfig.MIME_PDF : MarkConfig.MIME_WORD, params, fontsPath, doc.getName());
    }

    /**
     * The exported file (data.base64) is written and flags the doc as exported.
     */
    @Override
    public void onSaveDataChanged(String contentType, JSONObject data) {
        if (!ready) {
            return;
        }
        String base64 = data != null ? data.optString("base64", "") : "";
        if (TextUtils.isEmpty(base64)) {
            reloadDocument();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = exportPath();
                    FileUtils.createParentDir(fileName);
                    FileOutputStream outputStream = new FileOutputStream(new File(fileName));
                    try {
                        outputStream.write(Base64.decode(base64, Base64.DEFAULT));
                    } finally {
                        outputStream.close();
                    }
                    DaoManager.getInstance(BaseExtMarkActivity.this).updateDocFlag(docId, true);
                    saveQueued = false;
                    messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 50L);
                } catch (Exception e) {
                    reloadDocument();
                }
            }
        }).start();
    }

    private void shareDocument() {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String fileName = exportPath();
                if (FileUtils.isFile(fileName)) {
                    shareDocView.setTag(Integer.valueOf(doc.getType()));
                    shareDocView.setFilePath(fileName);
                    new XPopup.Builder(BaseExtMarkActivity.this)
                            .dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .asCustom(shareDocView)
                            .show();
                }
            }
        }, 150L);
    }

    /**
     * Read-only views are switched off in the editor; a doc opened to share is saved as SHARE.
     */
    @Override
    public void onMarkLoaded(boolean wrap) {
        super.onMarkLoaded(wrap);
        if (wrap) {
            if (!editing) {
                setContenteditable(0);
            }
            if (isShare) {
                messageHandler.sendEmptyMessageDelayed(MSG_SHARE_WAIT, 100L);
            }
        }
    }

    /**
     * While editing, back always saves as BACK; a read-only view closes when nothing is unsaved.
     */
    @Override
    public void onBack() {
        if (!ready || doc == null) {
            finish();
        } else if (editing) {
            saveDocument(SaveTypeEnum.BACK);
        } else if (!dataChanged && doc.getFlag()) {
            finish();
        } else {
            saveDocument(SaveTypeEnum.BACK);
        }
    }

    /**
     * Save button of the bottom bar.
     */
    @Override
    public void onSaveClicked() {
        saveDocument(SaveTypeEnum.ACTIVE);
    }

    /**
     * Album button of the picture panel.
     */
    @Override
    public void onAlbumClicked() {
        openImagePicker(PictureEnum.PIC_ALBUM);
    }

    /**
     * Camera button of the picture panel.
     */
    @Override
    public void onCameraClicked() {
        openImagePicker(PictureEnum.PIC_CAMERA);
    }

    /**
     * History button: a history version asks to restore it; otherwise the doc's history list
     * opens, whose items reopen this editor on a version.
     */
    @Override
    public void onHistoryClicked() {
        if (doc == null) {
            return;
        }
        if (historyDoc != null) {
            showConfirmDialog("恢复提醒", "您确定恢复当前版本数据？", "取消", "恢复", Color.parseColor("#fd3456"), false, DIALOG_RESTORE);
        } else {
            Intent historyIntent = new Intent(this, HistoryDocActivity.class);
            historyIntent.putExtra("docId", docId);
            historyIntent.putExtra("editClass", getClass().getName());
            startActivity(historyIntent);
        }
    }

    /**
     * The renderer of the editor is gone, so the doc cannot be shown any more.
     */
    @Override
    public void onRendererCrash(String width) {
        showDataLoadErrorAndExit();
    }

    @Override
    public void onAiClicked() {
    }

    @Override
    public void onMoreClicked() {
    }

    @Override
    public void onTitleDataChanged(String data) {
    }

    @Override
    public void onMarkReady() {
    }

    @Override
    public void onImagesDataChanged(JSONArray updates) {
    }

    @Override
    public void onImageBase64sChanged(JSONObject data) {
    }

    @Override
    public void onContinueDataChanged(String markdown) {
    }

    @Override
    public void onImageInserted(String fileType, String fileName) {
    }

    @Override
    public void onOpenImage(String url, String alt, int index) {
    }

    @Override
    public void onAttachmentAdded(String fileName) {
    }

    @Override
    public void onAttachmentsCleared() {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }
}
