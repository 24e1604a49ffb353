/*
 * Runs a spreadsheet editor screen that loads a document from a disk cache, local JSON files and
 * an encrypted, append-only diff object in OSS, and writes edits back the same way. initExtra
 * checks the document row and starts loadLocalSheets on a worker thread. That method picks the
 * newest saved state and then calls either loadCloudData or applyLoadedSheet, which hands the data
 * to the sheet. A save runs saveSheet, then onSheetDataChanged, then saveCurrentSheet, then either
 * a local commit or a diff append followed by updatePosition and commitLocalSave. It ends at
 * MSG_SAVE_CHECK and onSaveFinished. Images are cached as base64 in shared maps and directories,
 * and the many public flags are coordinated through messageHandler.
 */
package cc.norsavio.sheetextlib.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.doc.base.enums.ImgHandleTypeEnum;
import cc.norsavio.doc.base.enums.PictureEnum;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.event.UserEventMsg;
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
import cc.norsavio.sheetextlib.engine.GlideEngine;
import cc.norsavio.sheetextlib.engine.ImageCompressEngine;
import cc.norsavio.sheetextlib.engine.ImageCropEngine;
import cc.norsavio.sheetextlib.loader.SheetDownloadSampleListener;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.activity.BaseSheetActivity;
import cc.norsavio.sheetlib.view.SheetBaseView;
import cc.norsavio.sheetlib.view.SheetDefaultAddImgView;
import cc.norsavio.sheetlib.view.SheetDefaultBottomView;
import cc.norsavio.sheetlib.view.SheetDefaultCellSettingView;
import cc.norsavio.sheetlib.view.SheetDefaultCellStyleView;
import cc.norsavio.sheetlib.view.SheetDefaultFontStyleView;
import cc.norsavio.sheetlib.view.SheetDefaultInputView;
import cc.norsavio.sheetlib.view.SheetDefaultListView;
import cc.norsavio.sheetlib.view.SheetDefaultTopView;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.view.PermissionView;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

public abstract class BaseExtSheetActivity extends BaseSheetActivity implements ShareDocView.OnShareDocListener {
    /**
     * Routing tags for requestMkeyData. The plain tag sends a body to MSG_LOAD_DATA. The history
     * tag is suffixed with ':' and the mkey, so onResponse can cut the mkey back out for
     * MSG_LOAD_HISTORY.
     */
    public static final String MKEY_DATA_TAG = "MKEYDATA";
    public static final String HISTORY_MKEY_DATA_TAG = "HISTORYMKEYDATA";
    public static final String EDIT_TAG = "EDIT";
    /**
     * What-codes read only by messageHandler. The DIALOG_ constants below reuse the same numbers,
     * but in this class they travel through showConfirmDialog and onSheetPopupConfirmed, not
     * through the handler.
     */
    public static final int MSG_CLEAR_LOADING_FLAG = 20001;
    public static final int MSG_CLEAR_SAVING_FLAG = 20002;
    public static final int MSG_DISMISS_LOADING = 20003;
    public static final int MSG_SAVE_IMAGE_PATH = 20005;
    public static final int MSG_SAVE_CHECK = 20006;
    public static final int MSG_LOAD_DATA = 20007;
    public static final int MSG_WAIT_IMAGES = 20008;
    public static final int MSG_SHARE_WAIT = 20009;
    public static final int MSG_LOAD_HISTORY = 20010;
    public static final int MSG_APPLY_DATA = 20011;
    /**
     * Title and description put into permissionView before the camera opens; the explanation popup
     * is scheduled only while the camera permission is still missing.
     */
    public static final String CAMERA_PERMISSION_TITLE = "相机权限」使用说明";
    public static final String ALBUM_PERMISSION_TITLE = "相册权限」使用说明";
    public static final String CAMERA_PERMISSION_DESC = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    public static final String ALBUM_PERMISSION_DESC = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    /**
     * Dialog ids passed as the last argument of showConfirmDialog and matched again in
     * onSheetPopupConfirmed and onSheetPopupCancelled to choose the follow-up action.
     */
    public static final int DIALOG_APP_SETTINGS = 20001;
    public static final int DIALOG_FINISH = 20002;
    public static final int DIALOG_LOGIN = 20003;
    public static final int DIALOG_NETWORK = 20004;
    public static final int DIALOG_RESTORE = 20005;

    public LoadingPopupView loadingPopup;
    public ShareDocView shareDocView;
    public Class loginActivityClass;
    public String userKey;
    public PictureSelectorStyle pictureSelectorStyle;
    public ImageEngine imageEngine;
    /**
     * Read from the intent in initExtra; a missing extra gives 0. historyDocId below is only used
     * when it is above 0.
     */
    public long docId;
    public CompressFileEngine compressEngine;
    public long historyDocId;
    public ImageCropEngine cropEngine;
    public UriToFileTransformEngine uriToFileEngine;
    public MeOnResultCallbackListener resultCallback;
    public OnResultPermissionDeniedListener permissionDeniedListener;
    public UCrop.Options cropOptions;
    public PermissionView permissionView;
    /**
     * Document row loaded in initExtra. Most methods read it without a null check, so they depend
     * on initExtra having passed its validation before any of them runs.
     */
    public NorsavioDoc doc;
    public BasePopupView currentPopup;
    public NorsavioHistoryDoc historyDoc;
    public NorsavioUser user;
    public OkHttpClient httpClient;
    /**
     * Built in onSheetDataChanged as {timeStamp, data}, where data is the JSON array string of
     * active sheets. updatePosition and commitLocalSave later add prev, pos and ver before it is
     * written to dataDir.
     */
    public JSONObject currentSheetData;
    public Retrofit retrofit;
    /**
     * Last committed state. saveCurrentSheet and checkDataChanged diff against its data, and its
     * pos is the offset that uploadDiffAppend writes as the new record's p.
     */
    public JSONObject latestSavedData;
    public ObsAskService obsService;
    /**
     * Snapshot used by the BACK path in saveCurrentSheet. When the current data differs from it,
     * it is refreshed from latestSavedData and a HISTORY save event is posted.
     */
    public JSONObject backupSheetData;
    /**
     * State shown on open: whichever of the disk cache, the dataDir file and the mkey base has the
     * largest timeStamp. It is chosen in loadLocalSheets and may be replaced in applyLoadedSheet.
     */
    public JSONObject cachedSheetData;
    /**
     * State rebuilt from the diff log. Its pos is the end offset of the last record applied, which
     * downloadDiff and parseDiff resume from.
     */
    public JSONObject diffSheetData;
    /**
     * Decrypted snapshot of the version selected by historyDoc. Its pos is compared with
     * historyDoc's position to decide whether more diff records must be fetched.
     */
    public JSONObject historySheetData;
    /**
     * Keyed by '<iid>.BASE64' with full data URIs from saveImageFromPath; read when
     * useBase64Storage is true and by uploadBase64Image.
     */
    public Map<String, String> base64Images;
    /**
     * Same keys as base64Images, but holding JPEG data URIs from saveCompressedFile; read when
     * useBase64Storage is false.
     */
    public Map<String, String> base64Contents;
    public Map<String, Boolean> uploadStatus;
    /**
     * Maps a cache file name (hash plus extension) to the URL or data URI it came from.
     * processSheetRows uses it to write the original source back in place of a device path.
     */
    public Map<String, String> imageSources;
    /**
     * Per-image state keyed by cache name. HANDLING entries are counted to delay saves and to hold
     * back sharing. An existing entry of any state stops handleRemoteImage and handleDataUriImage
     * from redoing the work.
     */
    public Map<String, ImgHandleTypeEnum> imageHandleStatus;
    /**
     * Cache keys referenced by saved or backup data, filled by collectImageKeys;
     * cleanupImageRecords keeps any key listed here.
     */
    public Map<String, String> remoteImages;
    /**
     * Cache keys referenced by the data last passed through processSheetRows; the map is cleared
     * at the start of each pass.
     */
    public Map<String, String> localImages;
    public String compressDir;
    public String networkDir;
    public String base64DataDir;
    public String base64PdfDir;
    public String base64AesDir;
    public String dataDir;
    public String xlsxDir;
    public String historyDir;
    public ObjectMapper objectMapper;
    /**
     * Parsed tree of latestSavedData.data, built lazily and reset to null whenever latestSavedData
     * is replaced, so the next diff reparses the new save.
     */
    public JsonNode currentNode;
    public JsonNode backupNode;
    public Message msg;
    public Boolean isCloudDoc = true;
    /**
     * Selects where image base64 lives: true uses base64DataDir and base64Images, false uses
     * base64PdfDir and base64Contents.
     */
    public Boolean useBase64Storage = false;
    public Boolean isShare = false;
    public Boolean isPreview = false;
    public Boolean isImport = false;
    /**
     * False in read-only mode. It blocks cell edits, skips background saves and changes what the
     * close and save buttons do.
     */
    public Boolean editing = true;
    public String themeColor = "";
    /**
     * Highest ver seen while loading. uploadDiffAppend writes saveVersion + 1, and commitLocalSave
     * then increments to that same number.
     */
    public int saveVersion = 0;
    /**
     * Kind of save in progress. onSheetDataChanged and saveCurrentSheet read it to decide whether
     * to commit, and it returns to NONE after each processed callback.
     */
    public SaveTypeEnum saveType = SaveTypeEnum.NONE;
    /**
     * Debounce flag for onSheetDataChanged, cleared by MSG_CLEAR_LOADING_FLAG 20 ms after each
     * accepted callback.
     */
    public Boolean loadingShown = false;
    public Boolean dataChanged = false;
    /**
     * Re-entry guard for saveSheet, cleared by a delayed MSG_CLEAR_SAVING_FLAG: 3 s after each
     * start, 50 ms after a failure or empty data, and 150 ms after onSaveFinished.
     */
    public Boolean saving = false;
    /**
     * savePending stays true until the data write finishes, and saveQueued until the xlsx export
     * is written. MSG_SAVE_CHECK only finishes the save when both are false.
     */
    public Boolean savePending = false;
    public Boolean saveQueued = false;
    /**
     * needRestore is set by saveCurrentSheet for BACK and HISTORY saves; onSaveFinished then
     * leaves the screen or returns to read-only. needExportXlsx does the same for SHARE saves and
     * opens the share popup.
     */
    public Boolean needRestore = false;
    public Boolean needExportXlsx = false;
    /**
     * dataLoaded comes from applyLoadedSheet and diffApplying from applyHistoryData.
     * MSG_APPLY_DATA shows the history version only when both are set, whichever arrives last.
     */
    public Boolean dataLoaded = false;
    public Boolean diffApplying = false;

    /**
     * Runs every delayed step on the looper of the thread that constructs the activity; worker
     * threads and network callbacks report back by sending messages here.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case MSG_CLEAR_LOADING_FLAG:
                    loadingShown = false;
                    break;
                case MSG_CLEAR_SAVING_FLAG:
                    saving = false;
                    break;
                case MSG_DISMISS_LOADING:
                    dismissLoadingPopupDelayed();
                    break;
                case MSG_SAVE_IMAGE_PATH: {
                    // obj is an image key that normally ends in '.BASE64'. Removing those 7
                    // characters gives the file in compressDir, so 'K.WEBP.BASE64' becomes
                    // compressDir + 'K.WEBP', and the cell showing that key is pointed at the
                    // local file.
                    String path = message.obj.toString();
                    if (!TextUtils.isEmpty(path)) {
                        onReplaceCellImage(path, compressDir + (path.endsWith(".BASE64") ? path.substring(0, path.length() - 7) : path));
                    }
                    break;
                }
                case MSG_SAVE_CHECK:
                    // Ends the save only once both the data write and the xlsx export are done.
                    // Otherwise the message is dropped and the next sender of MSG_SAVE_CHECK tries
                    // again; removeMessages discards duplicates queued meanwhile.
                    if (!savePending && !saveQueued) {
                        removeMessages(MSG_SAVE_CHECK);
                        onSaveFinished();
                    }
                    break;
                case MSG_LOAD_DATA: {
                    // obj holds the downloaded mkey base. Its data field is stored encrypted with
                    // the document key and is decrypted before it becomes diffSheetData.
                    Map dataMap = (Map) message.obj;
                    if (dataMap != null) {
                        String rawDiff = (String) dataMap.get("obj");
                        if (!TextUtils.isEmpty(rawDiff)) {
                            try {
                                JSONObject diffObj = new JSONObject(rawDiff);
                                if (diffObj.has("data") && !TextUtils.isEmpty(diffObj.getString("data"))) {
                                    diffObj.put("data", AesUtils.decrypt(doc.getKey(), diffObj.getString("data")));
                                }
                                diffSheetData = diffObj;
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                    // Runs even when the body could not be parsed, so the diff tail is then read
                    // from whatever diffSheetData already holds.
                    downloadDiff();
                    break;
                }
                case MSG_WAIT_IMAGES:
                    // Polls every 15 ms until the sheet reports ready; only shared documents go on
                    // to wait for images and save.
                    if (ready) {
                        if (isShare) {
                            showLoadingPopup();
                            sendEmptyMessageDelayed(MSG_SHARE_WAIT, 50L);
                        }
                        break;
                    }
                    sendEmptyMessageDelayed(MSG_WAIT_IMAGES, 15L);
                    break;
                case MSG_SHARE_WAIT:
                    // Waits in 50 ms steps while any image is HANDLING. The SHARE save starts 100
                    // ms after the count reaches zero.
                    if (countHandlingImages() > 0) {
                        sendEmptyMessageDelayed(MSG_SHARE_WAIT, 50L);
                        break;
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 开启保存
                            saveSheet(SaveTypeEnum.SHARE);
                        }
                    }, 100L);
                    break;
                case MSG_LOAD_HISTORY: {
                    // obj holds the history mkey body and the mkey itself. The raw,
                    // still-encrypted body is written to historyDir/<mkey>.JSON, the same file
                    // loadLocalSheets decrypts on a later open.
                    Map historyObjData = (Map) message.obj;
                    if (historyObjData != null) {
                        String rawHistoryObj = (String) historyObjData.get("obj");
                        if (!TextUtils.isEmpty(rawHistoryObj)) {
                            try {
                                JSONObject obj = new JSONObject(rawHistoryObj);
                                if (obj.has("data") && !TextUtils.isEmpty(obj.getString("data"))) {
                                    obj.put("data", AesUtils.decrypt(doc.getKey(), obj.getString("data")));
                                }
                                historySheetData = obj;
                                String mkey = (String) historyObjData.get("mkey");
                                if (!TextUtils.isEmpty(mkey)) {
                                    String mkeyFile = historyDir + mkey + ".JSON";
                                    if (FileUtils.isFile(mkeyFile)) {
                                        FileUtils.deleteFile(mkeyFile);
                                    }
                                    FileUtils.writeText(mkeyFile, rawHistoryObj, false);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                    // An empty mkey keeps loadHistoryVersion from fetching the base again. It
                    // compares the new snapshot's pos with the target, or falls back to the diff
                    // log when no snapshot could be parsed.
                    loadHistoryVersion("");
                    break;
                }
                case MSG_APPLY_DATA:
                    // Both flags are reset after syncSheetToJs, so later copies of this message do
                    // nothing.
                    if (dataLoaded && diffApplying) {
                        sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
                        syncSheetToJs();
                        diffApplying = false;
                        dataLoaded = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to the edit button built in setupWebView. It acts only after the sheet is ready and
     * undoes what enterReadOnlyMode hid; any exception from the views is swallowed.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                try {
                    String tag = view.getTag().toString();
                    if (!TextUtils.isEmpty(tag) && tag.equals(EDIT_TAG) && ready) {
                        // 切换为编辑模式
                        editing = true;

                        cellValueView.setVisibility(View.VISIBLE);
                        cellValueView.resetState();

                        toolbarMainView.setVisibility(View.VISIBLE);

                        // 保存
                        styleView.setTopSaveOrBack(R.mipmap.icon_sheet_tool_save);
                        // 隐藏后重新按需显示
                        styleView.setHide(SheetBaseView.Type.ALL);
                        styleView.setShow(SheetBaseView.Type.REDO);
                        styleView.setShow(SheetBaseView.Type.UNDO);
                        styleView.setShow(SheetBaseView.Type.CLOSE);
                        sheetListView.setShow(SheetBaseView.Type.ADDSHEET);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Listener for the encrypted base64 files fetched by downloadImage; the task tag carries the
     * file name.
     */
    public SheetDownloadSampleListener imageDownloadListener = new SheetDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            handleImageDownload(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            handleImageDownload(task, true);
        }
    };

    /**
     * Listener for plain image URLs fetched by downloadRemoteImage. handleImageDownloadEnd
     * rebuilds the key from the task URL with the same hash-and-extension rule, so both places
     * must stay in step.
     */
    public SheetDownloadSampleListener downloadListener = new SheetDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            handleImageDownloadEnd(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            handleImageDownloadEnd(task, true);
        }
    };

    /**
     * Set before each camera launch and cleared by the denial listener, so the explanation popup
     * scheduled 280 ms later is skipped once a denial has been reported.
     */
    public Boolean cameraPermissionRequested = true;

    /**
     * Registered on ProcessLifecycleOwner, so onStop fires when the whole app goes to the
     * background. Read-only screens are skipped. An editing screen saves as BACKSTAGE when data
     * changed or the stored flag is false.
     */
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // 进入后台
            if (ready) {
                if (!editing) {
                    return;
                }
                // 有修改或表格文件未保存时才保存
                if (dataChanged || !doc.getFlag()) {
                    saveSheet(SaveTypeEnum.BACKSTAGE);
                }
            }
        }
    };

    @Override
    public void initExtra() {
        // Subclass hooks run first. userKey must already be set by the time the cloud check below
        // runs, because that check rejects an empty key.
        initConfig();
        initUserInfo();

        // 获取文件Id
        docId = getIntent().getLongExtra("docId", 0L);
        historyDocId = getIntent().getLongExtra("historyDocId", 0L);

        isShare = getIntent().getBooleanExtra("isShare", false);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        isImport = getIntent().getBooleanExtra("isImport", false);

        doc = DaoManager.getInstance(this).getDocById(docId);
        // Only a row with a key and type 4 is opened; otherwise a toast is shown and the activity
        // finishes 100 ms later.
        if (doc == null || TextUtils.isEmpty(doc.getKey()) || doc.getType() != 4) {
            showDataLoadError();
            return;
        }

        // 获取用户信息
        if (doc.getCloudId() != null && doc.getCloudId() > 0L) {
            // A document bound to the cloud needs both a logged-in userKey and its owner's user
            // row.
            user = DaoManager.getInstance(this).getUserById(doc.getUserId() != null ? doc.getUserId().longValue() : 0L);
            if (TextUtils.isEmpty(userKey) || user == null) {
                showDataLoadError();
                return;
            }
            isCloudDoc = true;
        }

        // 获取历史文件信息
        if (doc.getFolderId() > 0L) {
            // A positive historyDocId must resolve to a history row, or the load fails.
            if (historyDocId > 0L && (historyDoc = DaoManager.getInstance(this).getHistoryDocById(historyDocId)) == null) {
                showDataLoadError();
                return;
            }
        } else {
            // A folder id of zero or less ends in the recycle error; abandonEdit moves rows to
            // folder 0, so abandoned documents land here.
            showRecycleLoadError();
            return;
        }

        // 预览处理(分享文档/历史记录)
        if (isShare || isPreview || historyDoc != null) {
            // Shared, previewed and history documents open read-only; editClickListener can switch
            // back to editing.
            enterReadOnlyMode();
        }

        // May finish the activity on an owner mismatch, but the setup below still runs.
        checkUserPermission();

        objectMapper = new ObjectMapper();
        initLoadingPopup();
        initFilePaths();
        initHttpClient();
        initPictureSelector();
        // Process-wide observer, removed again in onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        FileDownloader.setup(this);
        showLoadingPopup();
        // Runs off the main thread because it reads and decrypts files. Results reach the UI
        // through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalSheets();
            }
        }).start();
    }

    public final void initLoadingPopup() {
        // Built once. Back presses and outside touches cannot close it, so only the code's own
        // dismiss calls hide it.
        if (loadingPopup == null) {
            loadingPopup = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        }
    }

    private void showRecycleLoadError() {
        // Both error helpers finish 100 ms later through messageHandler, so callers must still
        // return themselves after calling them.
        showToast(getString(cc.norsavio.sheetextlib.R.string.recycle_load_err));
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100L);
    }

    public void showDataLoadError() {
        showToast(getString(cc.norsavio.sheetextlib.R.string.sheet_data_load_err));
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100L);
    }

    private void checkUserPermission() {
        // Only checked when both an owner id and a userKey are known. The owner's UnionID must
        // equal userKey or the activity finishes. This check runs again from setUserKey.
        if (doc != null && !TextUtils.isEmpty(userKey) && doc.getUserId() != null && doc.getUserId() > 0L) {
            user = DaoManager.getInstance(this).getUserById(doc.getUserId());
            if (user == null || !user.getUnionID().equals(userKey)) {
                showToast("无权操作！");
                finish();
            }
        }
    }

    private void initFilePaths() {
        // Every directory path ends with '/', so callers append file names directly; xlsxDir is
        // the only one specific to this document.
        compressDir = filesPath + "/assets/norsavio/images/compress/";
        networkDir = filesPath + "/assets/norsavio/images/network/";
        base64DataDir = filesPath + "/assets/norsavio/images/base64/data/";
        base64PdfDir = filesPath + "/assets/norsavio/images/base64/pdf/";
        base64AesDir = filesPath + "/assets/norsavio/images/base64/aes/";
        dataDir = filesPath + "/assets/norsavio/data/data/";
        xlsxDir = filesPath + "/assets/norsavio/doc/xlsx/" + doc.getKey() + "/";
        historyDir = filesPath + "/assets/norsavio/data/history/";

        if (!FileUtils.isDirectory(compressDir)) {
            FileUtils.createParentDir(compressDir);
        }
        if (!FileUtils.isDirectory(networkDir)) {
            FileUtils.createParentDir(networkDir);
        }
        if (!FileUtils.isDirectory(base64DataDir)) {
            FileUtils.createParentDir(base64DataDir);
        }
        if (!FileUtils.isDirectory(base64PdfDir)) {
            FileUtils.createParentDir(base64PdfDir);
        }
        if (!FileUtils.isDirectory(base64AesDir)) {
            FileUtils.createParentDir(base64AesDir);
        }
        if (!FileUtils.isDirectory(dataDir)) {
            FileUtils.createParentDir(dataDir);
        }
        if (!FileUtils.isDirectory(xlsxDir)) {
            FileUtils.createParentDir(xlsxDir);
        }
        if (!FileUtils.isDirectory(historyDir)) {
            FileUtils.createParentDir(historyDir);
        }
    }

    private void initHttpClient() {
        // Responses are kept as plain strings by the scalars converter, matching the
        // Callback<String> in requestMkeyData. The callers in this class pass full URLs to
        // getFile.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(SharedObsUtils.getBackupsBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient)
                .build();

        obsService = retrofit.create(ObsAskService.class);
    }

    /**
     * Records image cache keys that neither the saved data (remoteImages) nor the current data
     * (localImages) still uses. Stale '.BASE64' entries in base64Images and SUCCESS entries in
     * imageHandleStatus are gathered and merged with this document's earlier list under
     * 'img_sheet_del_ids_key' in DiskLruCache. The result is written back as one entry per
     * document key; nothing is deleted here. Example: if base64Images holds 'A.PNG.BASE64' and
     * neither map mentions it, the key is listed.
     */
    public final void cleanupImageRecords() {
        // With both maps empty, the stored list stays untouched.
        if ((base64Images == null || base64Images.keySet().size() == 0) && (imageHandleStatus == null || imageHandleStatus.keySet().size() == 0))
            return;

        List<String> removeList = new ArrayList<>();
        if (base64Images != null && base64Images.keySet().size() > 0) {
            for (String key : base64Images.keySet()) {
                if (TextUtils.isEmpty(key) || !key.endsWith(".BASE64"))
                    continue;

                if (remoteImages != null && remoteImages.containsKey(key))
                    continue;

                if (localImages != null && localImages.containsKey(key))
                    continue;

                removeList.add(key);
            }
        }

        if (imageHandleStatus != null && imageHandleStatus.keySet().size() > 0) {
            for (String key : imageHandleStatus.keySet()) {
                // Status keys carry no suffix, so the reference maps are checked with '.BASE64'
                // appended.
                if (!TextUtils.isEmpty(key) && !key.endsWith(".BASE64") && imageHandleStatus.get(key) == ImgHandleTypeEnum.SUCCESS) {
                    if (remoteImages != null && remoteImages.containsKey(key + ".BASE64"))
                        continue;

                    if (localImages != null && localImages.containsKey(key + ".BASE64"))
                        continue;

                    removeList.add(key);
                }
            }
        }

        List<Map> idsList, objList;
        String idsJson = DiskLruCacheUtils.read(this, "img_sheet_del_ids_key");
        if (!TextUtils.isEmpty(idsJson))
            objList = new Gson().fromJson(idsJson, new TypeToken<List<Map>>() {
            }.getType());
        else
            objList = null;

        idsList = objList != null ? objList : new ArrayList<>();
        if (idsList.size() > 0) {
            Map idMap;
            int listSize = idsList.size();
            for (int i = 0; i < listSize; i++) {
                idMap = idsList.get(i);
                // Only this document's earlier entry is merged. Keys that are referenced again or
                // already listed are skipped, and the old entry is removed so the list keeps one
                // entry per document.
                if (idMap != null && idMap.containsKey("key") && idMap.get("key").toString().equals(doc.getKey())) {
                    if (idMap.containsKey("ids_key") && idMap.get("ids_key") != null) {
                        // 去除多余的
                        List<String> idsKey = (List<String>) idMap.get("ids_key");
                        for (String targetKey : idsKey) {
                            if (remoteImages != null && (remoteImages.containsKey(targetKey) || remoteImages.containsKey(targetKey + ".BASE64")))
                                continue;

                            if (localImages != null && (localImages.containsKey(targetKey) || localImages.containsKey(targetKey + ".BASE64")))
                                continue;

                            if (removeList.contains(targetKey))
                                continue;

                            removeList.add(targetKey);
                        }
                    }

                    // Removing by index happens only right before break, so the loop does not go
                    // on over the shifted list.
                    idsList.remove(i);
                    break;
                }
            }
        }

        // 保存
        Map idsMap = new HashMap();
        idsMap.put("key", doc.getKey());
        idsMap.put("ids_key", removeList);
        idsList.add(idsMap);
        DiskLruCacheUtils.write(this, "img_sheet_del_ids_key", new Gson().toJson(idsList));
    }

    @Override
    public void setupWebView() {
        // 自定义颜色
        themeColor = getIntent().getStringExtra("themeColor");
        // When themeColor is given, it tints the sheet list and the style panels in place of the
        // default_blue_theme_selected_color resource.
        if (!TextUtils.isEmpty(themeColor)) {
            themeColor = ColorUtils.normalizeColor(themeColor);

            String themeColorRgba = ColorUtils.toRgbaString(themeColor);
            if (!TextUtils.isEmpty(themeColorRgba)) {
                // Replaces the alpha after the last comma with 0.15, so 'rgba(10,20,30,1)' gives
                // 'rgba(10,20,30,0.15)'. A 9-character '#AARRGGBB' loses its alpha pair:
                // '#80112233' is passed on as '#112233'.
                String themeColorRgba2 = themeColorRgba.substring(0, themeColorRgba.lastIndexOf(",") + 1) + "0.15)";
                setThemeColor((themeColor.length() == 7 ? themeColor : ("#" + themeColor.substring(3))), themeColorRgba2);
            }

            // A 7-character '#RRGGBB' gains the alpha B0 before Color.parseColor below; '#112233'
            // becomes '#B0112233'.
            if (themeColor.length() == 7)
                themeColor = "#B0" + themeColor.substring(1);
        }

        // Each view is created only when the subclass has not supplied one.
        if (styleView == null) styleView = new SheetDefaultTopView(this);

        // 默认隐藏全部
        styleView.setHide(SheetBaseView.Type.ALL);
        // 重做、撤销、关闭
        styleView.setShow(SheetBaseView.Type.REDO);
        styleView.setShow(SheetBaseView.Type.UNDO);
        styleView.setShow(SheetBaseView.Type.CLOSE);

        List<View> styleViews = new ArrayList<>();
        // Edit button: 46 dp wide and full height with a centred 24 dp icon, tagged EDIT_TAG so
        // editClickListener recognises it.
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(this, 46.0F), -1));
        rl.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
        rl.setTag(EDIT_TAG);
        rl.setOnClickListener(editClickListener);

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 24.0F), (int) DisplayUtils.dp2px(this, 24.0F));
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imgParams);
        imageView.setImageResource(R.mipmap.icon_sheet_tool_edit);
        imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.default_theme_color)));
        rl.addView(imageView);
        styleViews.add(rl);
        styleView.setExtNav(styleViews);

        if (sheetListView == null) sheetListView = new SheetDefaultListView(this);
        // Color.parseColor gets the adjusted themeColor, so the panels receive the B0 alpha
        // version of a 7-character colour.
        sheetListView.setDefaultColor(!TextUtils.isEmpty(themeColor) ? Color.parseColor(themeColor) : (ContextCompat.getColor(this, R.color.default_blue_theme_selected_color)));

        if (cellValueView == null) cellValueView = new SheetDefaultInputView(this);

        if (toolbarMainView == null) toolbarMainView = new SheetDefaultBottomView(this);

        if (fontStyleView == null) fontStyleView = new SheetDefaultFontStyleView(this);
        fontStyleView.setDefaultColor(!TextUtils.isEmpty(themeColor) ? Color.parseColor(themeColor) : (ContextCompat.getColor(this, R.color.default_blue_theme_selected_color)));

        if (cellStyleView == null) cellStyleView = new SheetDefaultCellStyleView(this);
        cellStyleView.setDefaultColor(!TextUtils.isEmpty(themeColor) ? Color.parseColor(themeColor) : (ContextCompat.getColor(this, R.color.default_blue_theme_selected_color)));

        if (cellSettingView == null) cellSettingView = new SheetDefaultCellSettingView(this);
        cellSettingView.setDefaultColor(!TextUtils.isEmpty(themeColor) ? Color.parseColor(themeColor) : (ContextCompat.getColor(this, R.color.default_blue_theme_selected_color)));

        if (addImageView == null) addImageView = new SheetDefaultAddImgView(this);

        bottomHandleHeightDp = 178;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes whatever popup is held in currentPopup, which openImagePicker sets to the
        // permission explanation.
        dismissCurrentPopup();
    }

    private void dismissCurrentPopup() {
        BasePopupView popupView = currentPopup;
        if (popupView != null && popupView.isShow())
            currentPopup.dismiss();
    }

    @Override
    public void onCameraPhotoClick() {
        openImagePicker(PictureEnum.PIC_CAMERA);
    }

    @Override
    public void onSelectPhotoClick() {
        openImagePicker(PictureEnum.PIC_ALBUM);
    }

    public final void openImagePicker(PictureEnum type) {
        // Picking is allowed for a purely local document or for a logged-in user. Otherwise a
        // login dialog names the camera or album action.
        if ((!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) || !TextUtils.isEmpty(userKey)) {
            // 获取当前工作簿图片规格，可在此处设置裁剪宽高
            try {
                // The crop ratio follows the sheet's image width and height when both are
                // positive; -1, -1 leaves cropping free. A JSON error keeps the previous ratio.
                if (sheetInfo != null && sheetInfo.has("width") && sheetInfo.has("height") &&
                        sheetInfo.getDouble("width") > 0.0 && sheetInfo.getDouble("height") > 0.0) {
                    cropOptions.withAspectRatio((float) sheetInfo.getDouble("width"), (float) sheetInfo.getDouble("height"));
                } else {
                    // 默认自由裁剪
                    cropOptions.withAspectRatio(-1.0F, -1.0F);
                }
            } catch (JSONException ignored) {
            }

            cropEngine.setCropOptions(cropOptions);

            if (type == PictureEnum.PIC_CAMERA || type == PictureEnum.VIDEO_CAMERA) {
                // 设置相机权限提示
                permissionView.setContent(CAMERA_PERMISSION_TITLE, CAMERA_PERMISSION_DESC);
                cameraPermissionRequested = true;
                // 0 is PERMISSION_GRANTED, so the explanation popup is scheduled only while the
                // camera permission is missing.
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraPermissionRequested)
                                currentPopup = new XPopup.Builder(BaseExtSheetActivity.this).isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop).asCustom(permissionView).show();
                        }
                    }, 280L);
                }

                // Camera results go through the same crop, compress and sandbox engines as the
                // gallery and end in resultCallback.
                PictureSelector.create(this)
                        .openCamera(type == PictureEnum.VIDEO_CAMERA ? SelectMimeType.ofVideo() : SelectMimeType.ofImage())
                        .setCropEngine(cropEngine)
                        .setCompressEngine(compressEngine)
                        .setSandboxFileEngine(uriToFileEngine)
                        .setPermissionDeniedListener(permissionDeniedListener)
                        .forResult(resultCallback);
            } else {
                // 跳转相册
                PictureSelector.create(this)
                        .openGallery(type == PictureEnum.VIDEO_ALBUM ? SelectMimeType.ofVideo() : SelectMimeType.ofImage())
                        .setSelectorUIStyle(pictureSelectorStyle)
                        .setCropEngine(cropEngine)
                        .setImageEngine(imageEngine)
                        .setCompressEngine(compressEngine)
                        .setSandboxFileEngine(uriToFileEngine)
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
                        .forResult(resultCallback);
            }
        } else {
            showConfirmDialog("登录提醒", "您未登录，请登录使用" + (type != PictureEnum.VIDEO_ALBUM && type != PictureEnum.PIC_ALBUM ? "拍照" : "相册"), "取消", "去登录", Color.parseColor("#282828"), false, DIALOG_LOGIN);
        }
    }

    private void initPictureSelector() {
        pictureSelectorStyle = PictureSelectorConfig.a(this);
        imageEngine = GlideEngine.getInstance();
        compressEngine = new ImageCompressEngine();
        uriToFileEngine = new MeSandboxFileEngine();
        resultCallback = new MeOnResultCallbackListener();
        permissionDeniedListener = new OnResultPermissionDeniedListener();
        // Crop options are built once here; openImagePicker only changes their aspect ratio before
        // each launch.
        cropOptions = cc.norsavio.sheetextlib.config.PictureSelectorConfig.buildCropOptions(this, pictureSelectorStyle);
        (cropEngine = new ImageCropEngine()).setCropOptions(cropOptions);
    }

    /**
     * Reacts to a denied permission by offering the app's system settings page through
     * DIALOG_APP_SETTINGS.
     */
    public class OnResultPermissionDeniedListener implements OnPermissionDeniedListener {
        @Override
        public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
            // Stops the pending camera explanation popup. The name shown is the camera one if
            // CAMERA was denied, else audio, and otherwise the album; the dialog opens 50 ms after
            // the current popup is dismissed.
            cameraPermissionRequested = false;
            List<String> permissionList = Arrays.asList(permissionArray);
            String permissionName = "相册权限";
            if (permissionList != null && permissionList.size() > 0) {
                if (permissionList.contains(PermissionConfig.CAMERA[0])) {
                    permissionName = "相机权限";
                } else if (permissionList.contains("android.permission.RECORD_AUDIO")) {
                    permissionName = "录音权限";
                }
            }

            dismissCurrentPopup();

            String name = permissionName;

            // 弹窗提醒前往权限管理设置
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog("授权提醒", "授权失败，请授予" + name, "取消", "去授权", Color.parseColor("#282828"), false, DIALOG_APP_SETTINGS);
                }
            }, 50L);
        }
    }

    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        /**
         * Each returned item goes to handlePickedPath, preferring the compressed path, then the
         * sandbox copy, then the original; items with none of these are skipped.
         */
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            dismissCurrentPopup();

            if (result != null && result.size() > 0) {
                String path;
                for (LocalMedia media : result) {
                    if (media == null) continue;

                    path = "";
                    if (!TextUtils.isEmpty(media.getCompressPath())) {
                        // 压缩后的图片路径
                        path = media.getCompressPath();
                    } else if (!TextUtils.isEmpty(media.getSandboxPath())) {
                        // 沙盒路径（裁剪后即裁剪图）
                        path = media.getSandboxPath();
                    } else if (!TextUtils.isEmpty(media.getPath())) {
                        // 原图路径
                        path = media.getPath();
                    }

                    if (!TextUtils.isEmpty(path)) {
                        handlePickedPath(path);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            dismissCurrentPopup();
        }
    }

    /**
     * Called from loadLocalSheets on its worker thread when the document has a cloud id and a
     * connection is available.
     */
    public abstract void loadCloudData();

    /**
     * Called by saveSheet instead of the normal save when a cloud document has no cloud id yet and
     * a user is logged in.
     */
    public abstract void saveWithType(SaveTypeEnum type);

    /**
     * initConfig and initUserInfo are the first two steps of initExtra.
     */
    public abstract void initConfig();

    public abstract void initUserInfo();

    @Override
    public void setCellValue(String s) {
        // Cell edits are ignored in read-only mode.
        if (editing) {
            super.setCellValue(s);
        }
    }

    @Override
    public void onCloseClick() {
        // Editing screens always save with BACK. Read-only screens finish directly only when
        // nothing changed and the stored flag is set; otherwise they also save first.
        if (editing) {
            saveSheet(SaveTypeEnum.BACK);
        } else if (!dataChanged && doc.getFlag()) {
            finish();
        } else {
            saveSheet(SaveTypeEnum.BACK);
        }
    }

    @Override
    public void onSave() {
        // In read-only mode the save button shows the back icon, so it just finishes.
        if (!editing) {
            finish();
            return;
        }
        saveSheet(SaveTypeEnum.ACTIVE);
    }

    @Override
    public void onMoreClick() {
    }

    public void saveSheet(SaveTypeEnum type) {
        // Nothing is saved until the sheet is ready and onSheetDataChanged has built
        // currentSheetData at least once.
        if (!ready || currentSheetData == null) return;

        // User-started saves of cloud documents need a connection; BACKSTAGE saves skip these
        // checks. A cloud document without a cloud id is either sent to login or handed to
        // saveWithType.
        if (isCloudDoc && (type == SaveTypeEnum.BACK || type == SaveTypeEnum.ACTIVE || type == SaveTypeEnum.SHARE || type == SaveTypeEnum.HISTORY)) {
            // 检测离线
            if (!NetworkUtils.hasInternetConnection(this)) {
                showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                return;
            }

            if (doc.getCloudId() == null || doc.getCloudId().longValue() == 0L) {
                if (TextUtils.isEmpty(userKey)) {
                    showConfirmDialog("登录提醒", "您未登录，请登录进行保存", type == SaveTypeEnum.BACK ? "放弃" : "取消", "去登录", Color.parseColor("#282828"), false, DIALOG_LOGIN);
                } else {
                    saveWithType(type);
                }
                return;
            }
        }

        // A second call while a save runs is ignored until MSG_CLEAR_SAVING_FLAG lifts the guard.
        if (saving) return;

        saving = true;

        if (type == SaveTypeEnum.BACK || type == SaveTypeEnum.ACTIVE || type == SaveTypeEnum.SHARE || type == SaveTypeEnum.HISTORY) {
            BasePopupView popupView = loadingPopup;
            if (popupView != null && popupView.isDismiss())
                showLoadingMessage(type == SaveTypeEnum.HISTORY ? "恢复中..." : "保存中...");
        }

        // Per-save flags start cleared; saveCurrentSheet sets them again for the types that need
        // them.
        needRestore = false;
        needExportXlsx = false;
        saveQueued = false;

        String fn = xlsxDir + doc.getName() + ".XLSX";
        // Clears the stored flag that onXlsxExported sets, when data changed or the xlsx file is
        // missing.
        if ((dataChanged || !FileUtils.isFile(fn)) && doc.getFlag()) {
            DaoManager.getInstance(this).updateDocFlag(docId, false);
        }

        savePending = true;

        saveType = type;

        // With the flag unset, user-started saves ask the sheet for an export through onSaveSheet.
        // They pass a JSON map from each sheet image id to its cached base64. Other saves only
        // request data through getSheetData.
        if (!doc.getFlag() && (type == SaveTypeEnum.BACK || type == SaveTypeEnum.ACTIVE || type == SaveTypeEnum.SHARE || type == SaveTypeEnum.HISTORY)) {
            // 处理中的图片数量作为延迟
            int delay = countHandlingImages();
            // The delay is the number of HANDLING images in milliseconds, so three pending images
            // give 3 ms.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject dataObj, imgObj, base64Obj;
                    Iterator<String> imgIds;
                    String iid, src, key, ext;
                    Map imgMap = new HashMap();
                    String jsonStr = "";
                    try {
                        if (sheetsArray != null) {
                            int len = sheetsArray.length();
                            for (int i = 0; i < len; i++) {
                                dataObj = sheetsArray.getJSONObject(i);
                                // Only active sheets with an images object contribute.
                                if (dataObj == null || !dataObj.has("active") || dataObj.getInt("active") != 1
                                        || !dataObj.has("images") || dataObj.getJSONObject("images") == null)
                                    continue;

                                // 解析图片对象
                                base64Obj = dataObj.getJSONObject("images");
                                imgIds = base64Obj.keys();
                                while (imgIds.hasNext()) {
                                    iid = imgIds.next();
                                    if (TextUtils.isEmpty(iid)) continue;

                                    // Ids ending in '.BASE64' are cache keys themselves, so their
                                    // data is copied directly.
                                    if (iid.toUpperCase().endsWith(".BASE64")) {
                                        if (useBase64Storage) {
                                            if (base64Images != null && base64Images.containsKey(iid) && !imgMap.containsKey(iid))
                                                imgMap.put(iid, base64Images.get(iid));
                                        } else {
                                            if (base64Contents != null && base64Contents.containsKey(iid) && !imgMap.containsKey(iid))
                                                imgMap.put(iid, base64Contents.get(iid));
                                        }
                                        continue;
                                    }

                                    imgObj = base64Obj.getJSONObject(iid);
                                    if (imgObj == null || !imgObj.has("src") || TextUtils.isEmpty(imgObj.getString("src")))
                                        continue;

                                    src = imgObj.getString("src");
                                    // Other ids are mapped to a cache key from their src. Data
                                    // URIs and remote URLs use the upper-case MD5 of the trimmed
                                    // src plus its extension and '.BASE64'. Files under filesPath
                                    // use their file name plus '.BASE64'. The loading placeholder
                                    // and anything else get no key.
                                    if (!src.trim().toLowerCase().startsWith("http://") && !src.trim().toLowerCase().startsWith("https://")) {
                                        if (src.trim().toLowerCase().startsWith("data:image/")) {
                                            ext = ImgUtils.getExtensionFromDataUri(src.trim());
                                            key = MD5Utils.md5(src.trim()).toUpperCase() + ext + ".BASE64";
                                        } else if (src.indexOf(filesPath) > -1) {
                                            // 本地文件
                                            int lastIdx = src.lastIndexOf("/");
                                            if (lastIdx > -1) {
                                                key = src.substring(lastIdx + 1) + ".BASE64";
                                            } else {
                                                key = "";
                                            }
                                        } else {
                                            key = "";
                                        }
                                    } else if (!src.trim().equals(SharedExtSheetUtils.getLoadingImageUrl(BaseExtSheetActivity.this))) {
                                        ext = ImgUtils.getExtensionFromUrl(src.trim());
                                        key = MD5Utils.md5(src.trim()).toUpperCase() + ext + ".BASE64";
                                    } else {
                                        key = "";
                                    }

                                    if (useBase64Storage) {
                                        if (!TextUtils.isEmpty(key) && base64Images != null && base64Images.containsKey(key) && !imgMap.containsKey(iid))
                                            imgMap.put(iid, base64Images.get(key));
                                    } else {
                                        if (!TextUtils.isEmpty(key) && base64Contents != null && base64Contents.containsKey(key) && !imgMap.containsKey(iid))
                                            imgMap.put(iid, base64Contents.get(key));
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }

                    // saveQueued stays true until onXlsxExported writes the file, which holds back
                    // MSG_SAVE_CHECK.
                    saveQueued = true;
                    // With no images, an empty string is passed instead of a JSON map.
                    onSaveSheet(imgMap.size() > 0 ? new Gson().toJson(imgMap) : jsonStr);
                }
            }, delay);
        } else {
            // No export is requested here; saveType, set above, tells onSheetDataChanged whether
            // to commit.
            getSheetData();
        }

        // The guard is lifted after 3 s even if the save is still running.
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 3000L);
    }

    @Override
    public void onSheetDataChanged(JSONObject object) {
        // Empty sheet data fails a user-started save, resets saveType and lifts the save guard
        // after 50 ms.
        try {
            JSONArray jsonArray;
            if (object != null && object.has("data")) {
                jsonArray = object.getJSONArray("data");
            } else {
                jsonArray = null;
            }
            sheetsArray = jsonArray;
            if (jsonArray == null || jsonArray.length() == 0) {
                if (saveType == SaveTypeEnum.BACK || saveType == SaveTypeEnum.ACTIVE || saveType == SaveTypeEnum.SHARE
                        || saveType == SaveTypeEnum.HISTORY) {
                    handleSaveFailure();
                }
                saveType = SaveTypeEnum.NONE;
                messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 50L);
                return;
            }
        } catch (JSONException ignored) {
        }

        // A second callback arriving before the flag is cleared 20 ms later is dropped. Later ones
        // wait for the running thread, so two processing threads do not overlap.
        if (loadingShown) {
            return;
        }
        loadingShown = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Synchronized on the activity, so rebuilding currentSheetData and the commit that
                // follows do not interleave with another callback's thread.
                synchronized (BaseExtSheetActivity.this) {
                    try {
                        if (currentSheetData != null) {
                            currentSheetData = null;
                        }
                        currentSheetData = new JSONObject();
                        currentSheetData.put("timeStamp", TimeUtils.currentTimeSeconds());
                        // forSave copies each active sheet, so stripping src values leaves
                        // sheetsArray untouched.
                        JSONArray array = processSheetRows(sheetsArray, true);
                        currentSheetData.put("data", array.toString());
                    } catch (JSONException ignored) {
                    }
                    loadSheetNames();
                    if (editing || saveType != SaveTypeEnum.NONE) {
                        // Each processed callback is cached under the document key while editing
                        // or saving; loadLocalSheets reads this cache on the next open.
                        DiskLruCacheUtils.write(BaseExtSheetActivity.this, doc.getKey(), currentSheetData.toString());
                    }
                    // Non-save callbacks only refresh dataChanged; save callbacks record unused
                    // images and then commit.
                    if (saveType != SaveTypeEnum.BACK && saveType != SaveTypeEnum.ACTIVE && saveType != SaveTypeEnum.SHARE
                            && saveType != SaveTypeEnum.BACKSTAGE && saveType != SaveTypeEnum.HISTORY) {
                        if (editing) {
                            checkDataChanged();
                        }
                    } else {
                        cleanupImageRecords();
                        saveCurrentSheet();
                    }
                    saveType = SaveTypeEnum.NONE;
                }
            }
        }).start();
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_LOADING_FLAG, 20L);
    }

    @Override
    public void onXlsxExported(String data) {
        // Decodes the base64 workbook on a worker thread and writes xlsxDir/<name>.XLSX. Empty
        // data or any exception ends the save through handleSaveFailure.
        if (!ready) return;

        if (TextUtils.isEmpty(data)) {
            handleSaveFailure();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    String fn = xlsxDir + doc.getName() + ".XLSX";
                    FileOutputStream fos = new FileOutputStream(new File(fn));
                    fos.write(bytes);
                    fos.close();

                    // 更新文档
                    DaoManager.getInstance(BaseExtSheetActivity.this).updateDocFlag(docId, true);
                    // Marks the export as written and runs the completion check 50 ms later.
                    saveQueued = false;
                    messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 50L);
                } catch (Exception e) {
                    handleSaveFailure();
                }
            }
        }).start();
    }

    @Override
    public void initAdditional() {
        permissionView = new PermissionView(this);
        (shareDocView = new ShareDocView(this)).setOnShareDocListener(this);
    }

    public void showLoadingPopup() {
        // Showing is posted 10 ms later, and only when the popup is dismissed at call time.
        // dismissLoadingPopupDelayed likewise checks at call time and hides 100 ms later.
        BasePopupView popupView = loadingPopup;
        if (popupView != null && popupView.isDismiss()) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.show();
                }
            }, 10L);
        }
    }

    public void showLoadingMessage(String message) {
        LoadingPopupView popupView = loadingPopup;
        if (popupView != null) {
            popupView.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }
        showLoadingPopup();
    }

    public void dismissLoadingPopupDelayed() {
        BasePopupView popupView = loadingPopup;
        if (popupView != null && popupView.isShow()) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, 100L);
        }
    }

    /**
     * Counts images still being downloaded, decrypted or converted; the count is used as a save
     * delay and as the share wait condition.
     */
    private int countHandlingImages() {
        int count = 0;
        if (imageHandleStatus != null) {
            for (ImgHandleTypeEnum status : imageHandleStatus.values()) {
                if (status == ImgHandleTypeEnum.HANDLING)
                    count++;
            }
        }

        return count;
    }

    /**
     * Clears the restore and export flags so a later MSG_SAVE_CHECK neither leaves the screen nor
     * shares, then lifts the save guard and hides the loading popup after 50 ms. A shared document
     * gets the load error instead of a toast, which finishes the activity.
     */
    public void handleSaveFailure() {
        needExportXlsx = needRestore = false;
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 50L);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);
        if (!isShare) {
            showToast(getString(historyDoc == null ? cc.norsavio.sheetextlib.R.string.save_data_fail
                    : cc.norsavio.sheetextlib.R.string.restore_data_fail));
        } else {
            showDataLoadError();
        }
    }

    public final void writeBase64File(String targetBase64Str, String filePath) {
        // Writes the bytes of a data URI, decoding only the part after the first comma:
        // 'data:image/png;base64,<payload>' yields the bytes of <payload>. An existing file is
        // left as it is. A string without a comma or with bad base64 quietly produces no file.
        if (TextUtils.isEmpty(targetBase64Str) || TextUtils.isEmpty(filePath) || FileUtils.isFile(filePath))
            return;

        try {
            byte[] bytes = Base64.decode(targetBase64Str.split(",")[1], Base64.DEFAULT);
            FileOutputStream fops = new FileOutputStream(new File(filePath));
            fops.write(bytes);
            fops.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses the starting state from three sources: the DiskLruCache copy under the document key,
     * the plain diff state in dataDir/<key>.JSON, and the mkey base in dataDir, whose data is
     * AES-encrypted. It runs on the thread started by initExtra, and any JSON error becomes a load
     * error.
     */
    public final void loadLocalSheets() {
        String cacheStr = DiskLruCacheUtils.read(this, doc.getKey());
        String dataFn = dataDir + doc.getKey() + ".JSON";
        try {
            JSONObject baseObj = null;
            JSONObject cacheObj = !TextUtils.isEmpty(cacheStr) ? new JSONObject(cacheStr) : null;
            String dataStr;
            JSONObject dataObj;
            if (FileUtils.isFile(dataFn) && !TextUtils.isEmpty(dataStr = FileUtils.readFile(dataFn, "UTF-8").toString())) {
                dataObj = new JSONObject(dataStr);
            } else {
                dataObj = null;
            }

            // 基准数据
            if (!TextUtils.isEmpty(doc.getMkey())) {
                String mkeyFn = dataDir + doc.getMkey() + ".JSON";
                if (FileUtils.isFile(mkeyFn)) {
                    String mkeyStr = FileUtils.readFile(mkeyFn, "UTF-8").toString();
                    if (!TextUtils.isEmpty(mkeyStr)) {
                        baseObj = new JSONObject(mkeyStr);
                        if (baseObj.has("data")) {
                            String rawData = baseObj.getString("data");
                            if (!TextUtils.isEmpty(rawData))
                                baseObj.put("data", AesUtils.decrypt(doc.getKey(), rawData));
                        }
                    }
                }
            }

            // 缓存数据
            if (cacheObj != null) {
                cachedSheetData = cacheObj;
            }

            int index = 0;
            // 差异处理
            if (dataObj != null) {
                // saveVersion ends as the larger ver of the diff state and the base.
                saveVersion = dataObj.has("ver") ? dataObj.getInt("ver") : 0;
                diffSheetData = dataObj;
                // cachedSheetData becomes the source with the larger timeStamp, and a cache
                // without one is always replaced. Example: a cache at 100 and a diff state at 120
                // pick the diff state, and a base at 110 then loses to 120.
                if (cachedSheetData == null || !cachedSheetData.has("timeStamp")
                        || dataObj.has("timeStamp") && dataObj.getLong("timeStamp") > cachedSheetData.getLong("timeStamp")) {
                    cachedSheetData = dataObj;
                }
            }

            if (baseObj != null) {
                if (baseObj.has("ver") && baseObj.getInt("ver") > saveVersion)
                    saveVersion = baseObj.getInt("ver");

                if (cachedSheetData == null || !cachedSheetData.has("timeStamp")
                        || baseObj.has("timeStamp") && baseObj.getLong("timeStamp") > cachedSheetData.getLong("timeStamp")) {
                    cachedSheetData = baseObj;
                }

                // diffSheetData must be a point in the diff log. A purely local document prefers
                // the newer timeStamp, and a cloud one prefers the larger pos, the offset
                // downloadDiff resumes from.
                if (diffSheetData == null) {
                    diffSheetData = baseObj;
                } else if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
                    if (!diffSheetData.has("timeStamp")
                            || baseObj.has("timeStamp") && baseObj.getLong("timeStamp") > diffSheetData.getLong("timeStamp")) {
                        diffSheetData = baseObj;
                    }
                } else if (!diffSheetData.has("pos") || baseObj.has("pos") && baseObj.getLong("pos") > diffSheetData.getLong("pos")) {
                    diffSheetData = baseObj;
                }
            }

            // 历史版本
            if (historyDoc != null) {
                String mkey;
                // The history row's own mkey is used, or else the nearest earlier history row that
                // has one; index is that row's type.
                if (!TextUtils.isEmpty(historyDoc.getMkey())) {
                    index = historyDoc.getType();
                    mkey = historyDoc.getMkey();
                } else {
                    NorsavioHistoryDoc preHistory = DaoManager.getInstance(this).getHistoryDocBefore(docId, historyDoc.getCreateTime());
                    if (preHistory != null && !TextUtils.isEmpty(preHistory.getMkey())) {
                        index = preHistory.getType();
                        mkey = preHistory.getMkey();
                    } else {
                        mkey = "";
                    }
                }

                // A snapshot stored earlier by saveHistorySnapshot or MSG_LOAD_HISTORY is read and
                // decrypted if present.
                if (!TextUtils.isEmpty(mkey)) {
                    String historyFn = historyDir + mkey + ".JSON";
                    if (FileUtils.isFile(historyFn)) {
                        String historyStr = FileUtils.readFile(historyFn, "UTF-8").toString();
                        if (!TextUtils.isEmpty(historyStr) && (historySheetData = new JSONObject(historyStr)).has("data")) {
                            String rawData = historySheetData.getString("data");
                            if (!TextUtils.isEmpty(rawData))
                                historySheetData.put("data", AesUtils.decrypt(doc.getKey(), rawData));
                        }
                    }
                }

                // The mkey is passed on only when the row's type modulo getVersionMob equals 1.
                // With an empty mkey, loadHistoryVersion works from the snapshot or the diff log
                // alone.
                loadHistoryVersion(index % SharedExtSheetUtils.getVersionMob(this) == 1 ? mkey : "");
            }

            // The workbook file is imported only when no saved state exists and the document is
            // not cloud-bound.
            if (cachedSheetData != null || diffSheetData != null || (doc.getCloudId() != null && doc.getCloudId() > 0L)) {
                isImport = false;
            }

            if (doc.getCloudId() != null && doc.getCloudId() > 0L) {
                // Cloud documents cannot open offline; the dialog finishes the activity when
                // confirmed.
                if (!NetworkUtils.hasInternetConnection(this)) {
                    showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true, DIALOG_FINISH);
                    return;
                }

                loadCloudData();
            } else {
                applyLoadedSheet();
            }
        } catch (JSONException e) {
            showDataLoadError();
        }
    }

    public final JSONObject mapToJsonObject(JSONObject srcObj) {
        // Shallow copy of the top-level keys. Nested objects or arrays would be shared with the
        // source, but the data values used here are strings. A null argument or a JSON error gives
        // null.
        if (srcObj == null) {
            return null;
        }

        try {
            JSONObject desObj = new JSONObject();
            Iterator<String> it = srcObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                desObj.put(key, srcObj.get(key));
            }
            return desObj;
        } catch (JSONException e) {
            return null;
        }
    }

    public final void syncSheetToJs() {
        // Loads the history snapshot into the sheet, or an empty string when none is held.
        try {
            String jsonData = historySheetData != null && historySheetData.has("data") ? historySheetData.getString("data") : "";
            onCreateSheet(1, doc.getName(), jsonData);
        } catch (JSONException ignored) {
        }
    }

    public final void uploadDiffAppend(AliOssStsTokenBean token, String appendData, long position) {
        // Builds one log record {d: diff, p: offset of the last committed record, t: timeStamp, v:
        // saveVersion + 1}, encrypts it with the document key and appends it at position. A
        // leading comma is added unless position is 0. Example: a 40-byte first record at 0 leaves
        // the next position at 40, and the second record is sent as ',<record>' at 40.
        if (token == null || TextUtils.isEmpty(appendData)) return;

        try {
            Map data = new HashMap();
            data.put("d", appendData);
            data.put("p", latestSavedData != null && latestSavedData.has("pos") ? latestSavedData.getLong("pos") : 0L);
            data.put("t", currentSheetData.has("timeStamp") ? currentSheetData.getLong("timeStamp") : TimeUtils.currentTimeSeconds());
            data.put("v", saveVersion + 1);

            String remoteName = "data.diff/" + userKey + "/" + doc.getKey() + ".DIFF";
            String jsonData = new Gson().toJson(data);
            jsonData = AesUtils.encrypt(doc.getKey(), jsonData);
            // On success, the append's next position becomes the new pos through updatePosition. A
            // 403 also shows the network dialog before the failure path.
            AliOssUtils.appendUpload(this, "data", token, remoteName, ((position > 0L ? "," : "") + jsonData).getBytes(StandardCharsets.UTF_8), position, new OSSResultHandleCallback() {
                @Override
                public void onError(int code, OSSRequest request, Exception e) {
                    if (code == 403) {
                        showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                    }

                    handleSaveFailure();
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    AppendObjectResult appendResult = (AppendObjectResult) result;
                    if (appendResult != null) {
                        updatePosition(appendResult.getNextPosition());
                    } else {
                        handleSaveFailure();
                    }
                }
            });
        } catch (JSONException ignored) {
        }
    }

    private void downloadMkeyFile(String mkey) {
        // The base URL from the OBS token's backups entry wins over the stored default. The body
        // is routed with MKEY_DATA_TAG to MSG_LOAD_DATA, and a failed request falls back to
        // downloadDiff with the local state.
        if (TextUtils.isEmpty(mkey)) return;

        HuaweiTokenBean tokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        // 默认下载地址
        String baseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        if (tokenBean != null && tokenBean.getBackups() != null && !TextUtils.isEmpty(tokenBean.getBackups().getBaseUrl())) {
            baseUrl = tokenBean.getBackups().getBaseUrl();
        }

        String downUrl = baseUrl + "data.mkey/" + userKey + "/" + mkey + ".JSON";
        requestMkeyData(obsService.getFile(downUrl, new HashMap<>()), MKEY_DATA_TAG);
    }

    private void downloadDiff() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token fetch and the range read run off the main thread; without a token the
                // load fails.
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "data");
                if (token == null) {
                    showDataLoadError();
                    return;
                }

                try {
                    String remoteName = "data.diff/" + userKey + "/" + doc.getKey() + ".DIFF";
                    final long position;
                    // Resumes from the end offset of the local diff state, or reads the whole log
                    // from 0.
                    if (diffSheetData != null && diffSheetData.has("pos")) {
                        position = diffSheetData.getLong("pos");
                    } else {
                        position = 0L;
                    }
                    // 从上次位置前一位开始读取，用于判断是否有新增数据
                    AliOssUtils.downRange(BaseExtSheetActivity.this, "data", token, remoteName, position > 0L ? position - 1L : 0L, -1L, new OSSResultHandleCallback() {
                        @Override
                        public void onError(int code, OSSRequest request, Exception e) {
                            // 504 at offset 0 is handled as an empty log, and the local state is
                            // shown as is. A 504 from a later offset, or any other error, fails
                            // the load.
                            if (code == 504) {
                                if (position == 0L) {
                                    // 没有数据
                                    applyLoadedSheet();
                                } else {
                                    showDataLoadError();
                                }
                            } else {
                                showDataLoadError();
                            }
                        }

                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            boolean success = false;
                            if (result != null) {
                                try {
                                    GetObjectResult getObjectResult = (GetObjectResult) result;
                                    if (getObjectResult.getObjectContent() != null) {
                                        InputStream inputStream = getObjectResult.getObjectContent();
                                        byte[] buffer = new byte[2048];
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        int len;
                                        while ((len = inputStream.read(buffer)) != -1) {
                                            bos.write(buffer, 0, len);
                                        }
                                        inputStream.close();

                                        String response = new String(bos.toByteArray());
                                        if (!TextUtils.isEmpty(response)) {
                                            // The response starts with the byte just before pos.
                                            // That byte alone means nothing was appended, so the
                                            // state is saved and shown. A comma in second place
                                            // means new records follow. Example: pos 100 reads
                                            // from 99; 'x' means no change, while 'x,<records>'
                                            // goes to applyDiffJson. Any other shape fails.
                                            if (position == 0L) {
                                                success = true;
                                                applyDiffJson(response);
                                            } else if (response.length() == 1) {
                                                // 无新增数据
                                                success = true;
                                                saveDiffData();
                                                applyLoadedSheet();
                                            } else if (response.indexOf(",") == 1) {
                                                success = true;
                                                applyDiffJson(response);
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            if (!success) {
                                showDataLoadError();
                            }
                        }
                    });
                } catch (JSONException ignored) {
                }
            }
        }).start();
    }

    private void loadHistoryVersion(String mkey) {
        // Brings historySheetData up to the history row's position, the end offset of the version
        // to show.
        if (historyDoc == null) return;

        try {
            Long historyPos = historyDoc.getPosition();
            long pos = 0L;
            // With a non-zero target, a snapshot exactly at the target is applied. One beyond the
            // target is discarded and the log is re-read from 0, and one before it is extended
            // from its pos. Without a snapshot, the mkey base is fetched if one is given, else the
            // log is read from 0.
            if (historyPos != null && historyDoc.getPosition().longValue() != 0L) {
                if (historySheetData != null) {
                    if (historySheetData.has("pos"))
                        pos = historySheetData.getLong("pos");

                    if (pos == historyDoc.getPosition().longValue()) {
                        applyHistoryData();
                    } else if (pos > historyDoc.getPosition()) {
                        historySheetData = null;
                        fetchDiffFromOss();
                    } else {
                        fetchDiffFromOss();
                    }
                } else if (!TextUtils.isEmpty(mkey)) {
                    // 需要拉取基准（mkey）
                    fetchHistoryMkey(mkey);
                } else {
                    fetchDiffFromOss();
                }
            } else if (historySheetData == null) {
                showDataLoadError();
            } else if ((historySheetData.has("pos") ? historySheetData.getLong("pos") : pos) == historyDoc.getPosition().longValue()) {
                applyHistoryData();
            } else {
                showDataLoadError();
            }
        } catch (JSONException ignored) {
        }
    }

    private void fetchHistoryMkey(String mkey) {
        // Works like downloadMkeyFile, but uses the history base URL and a tag that carries the
        // mkey, so the response is stored under that mkey.
        if (TextUtils.isEmpty(mkey)) return;

        HuaweiTokenBean tokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String baseUrl = SharedObsUtils.getHistoryBaseUrl(this);
        if (tokenBean != null && tokenBean.getHistory() != null && !TextUtils.isEmpty(tokenBean.getHistory().getBaseUrl())) {
            baseUrl = tokenBean.getHistory().getBaseUrl();
        }

        String downUrl = baseUrl + "data.mkey/" + userKey + "/" + mkey + ".JSON";
        requestMkeyData(obsService.getFile(downUrl, new HashMap<>()), HISTORY_MKEY_DATA_TAG + ":" + mkey);
    }

    private void fetchDiffFromOss() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "data");
                    if (token == null) {
                        showDataLoadError();
                        return;
                    }

                    long pos;
                    // Starts at pos + 1 to skip the comma before the next record, and requests up
                    // to one byte below the target offset. Example: snapshot pos 100 and target
                    // 250 request bytes 101 to 249; without a snapshot the read starts at 0.
                    if (historySheetData != null && historySheetData.has("pos")) {
                        pos = historySheetData.getLong("pos");
                    } else {
                        pos = 0L;
                    }

                    String remoteDiffName = "data.diff/" + userKey + "/" + doc.getKey() + ".DIFF";
                    // 下载到历史版本位置为止
                    AliOssUtils.downRange(BaseExtSheetActivity.this, "data", token, remoteDiffName, pos > 0L ? pos + 1L : 0L, historyDoc.getPosition().longValue() - 1L, new OSSResultHandleCallback() {
                        @Override
                        public void onError(int code, OSSRequest request, Exception e) {
                            showDataLoadError();
                        }

                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            boolean success = false;
                            if (result != null) {
                                try {
                                    GetObjectResult getObjectResult = (GetObjectResult) result;
                                    if (getObjectResult.getObjectContent() != null) {
                                        InputStream inputStream = getObjectResult.getObjectContent();
                                        byte[] buffer = new byte[2048];
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        int len;
                                        while ((len = inputStream.read(buffer)) != -1) {
                                            bos.write(buffer, 0, len);
                                        }
                                        inputStream.close();

                                        String response = new String(bos.toByteArray());
                                        // Any non-empty body is parsed; a missing or failed body
                                        // ends in the load error.
                                        if (!TextUtils.isEmpty(response)) {
                                            success = true;
                                            applyHistoryDiff(response);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            if (!success) {
                                showDataLoadError();
                            }
                        }
                    });
                } catch (JSONException ignored) {
                }
            }
        }).start();
    }

    private void requestMkeyData(Call call, String tag) {
        // A successful non-empty body becomes a handler message whose obj is {obj: body}, plus the
        // mkey for history tags. Anything else, including an empty body, takes the onFailure path
        // with a null Throwable.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!TextUtils.isEmpty(tag)) {
                    // Failures fall back to reading the diff log rather than failing the load.
                    if (tag.equals(MKEY_DATA_TAG)) {
                        downloadDiff();
                    } else if (tag.startsWith(HISTORY_MKEY_DATA_TAG + ":")) {
                        fetchDiffFromOss();
                    }
                } else {
                    showDataLoadError();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()) && !TextUtils.isEmpty(tag)) {
                    Message message = new Message();
                    msg = message;
                    Map dataMap = new HashMap();
                    dataMap.put("obj", response.body());
                    message.obj = dataMap;
                    if (tag.equals(MKEY_DATA_TAG)) {
                        message.what = MSG_LOAD_DATA;
                    } else if (tag.startsWith(HISTORY_MKEY_DATA_TAG + ":")) {
                        message.what = MSG_LOAD_HISTORY;
                        dataMap.put("mkey", tag.substring((HISTORY_MKEY_DATA_TAG + ":").length()));
                    }

                    messageHandler.sendMessage(message);
                } else {
                    onFailure(call, null);
                }
            }
        });
    }

    /**
     * Fetches the encrypted base64 copy uploaded by uploadImageData into base64AesDir.
     * handleImageDownload reads the file name back from the task tag. Without a token nothing is
     * fetched and the status becomes FAIL.
     */
    public final void downloadImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "img.base64");
                if (token == null) {
                    setImageHandleStatus(fileName, ImgHandleTypeEnum.FAIL);
                    return;
                }

                String downUrl = token.getBaseUrl() + "img.base64/" + userKey + "/" + doc.getKey() + "/" + fileName;
                String savePath = base64AesDir + fileName;
                FileDownloader.getImpl().create(downUrl).addHeader("Accept-Encoding", "identity").setPath(savePath).setTag(fileName)
                        .setListener(imageDownloadListener).start();
            }
        }).start();
    }

    public final void handleRemoteImage(String path) {
        // The cache name is the upper-case MD5 of the URL plus its extension, the same rule used
        // by downloadRemoteImage and handleImageDownloadEnd.
        if (TextUtils.isEmpty(path)) return;

        String ext = ImgUtils.getExtensionFromUrl(path);
        String iid = MD5Utils.md5(path).toUpperCase() + ext;

        putImageSource(iid, path);

        // Once any status exists for this name, later calls do nothing.
        if (imageHandleStatus == null || !imageHandleStatus.containsKey(iid)) {
            String fn = networkDir + iid;
            String cacheFn = (useBase64Storage ? base64DataDir : base64PdfDir) + iid + ".BASE64";
            // A downloaded copy in networkDir is cached as base64 if needed. Without that copy,
            // the base64 cache is used and the network file is rebuilt from it. The URL is
            // downloaded only when neither exists.
            if (FileUtils.isFile(fn)) {
                if (!FileUtils.isFile(cacheFn)) {
                    if (useBase64Storage)
                        saveImageFromPath(fn, iid);
                    else
                        saveCompressedFile(fn, iid);
                } else if (useBase64Storage) {
                    putBase64Image(iid + ".BASE64", readBase64Text(iid + ".BASE64"));
                } else {
                    putPdfBase64(iid + ".BASE64", readPdfBase64(iid + ".BASE64"));
                }

                setImageHandleStatus(iid, ImgHandleTypeEnum.SUCCESS);
            } else if (!FileUtils.isFile(cacheFn)) {
                // 下载
                downloadRemoteImage(path);
            } else {
                String base64Data = useBase64Storage ? readBase64Text(iid + ".BASE64") : readPdfBase64(iid + ".BASE64");

                if (useBase64Storage)
                    putBase64Image(iid + ".BASE64", base64Data);
                else
                    putPdfBase64(iid + ".BASE64", base64Data);

                // 保存临时文件
                writeBase64File(base64Data, fn);

                setImageHandleStatus(iid, ImgHandleTypeEnum.SUCCESS);
            }
        }
    }

    public final String readPdfBase64(String fileName) {
        // Both readers return an empty string for an empty name or a missing file.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String fn = base64PdfDir + fileName;
        if (!FileUtils.isFile(fn)) {
            return "";
        }

        return FileUtils.readFile(fn, "UTF-8").toString();
    }

    public final String readBase64Text(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String fn = base64DataDir + fileName;
        if (!FileUtils.isFile(fn)) {
            return "";
        }

        return FileUtils.readFile(fn, "UTF-8").toString();
    }

    /**
     * Synchronized and backed by a ConcurrentHashMap, since worker threads and download callbacks
     * update it.
     */
    public final synchronized void setImageHandleStatus(String key, ImgHandleTypeEnum type) {
        if (TextUtils.isEmpty(key)) return;

        if (imageHandleStatus == null) {
            imageHandleStatus = new ConcurrentHashMap<>();
        }

        if (!imageHandleStatus.containsKey(key) || imageHandleStatus.get(key) != type) {
            imageHandleStatus.put(key, type);
        }
    }

    public final void putImageSource(String iid, String src) {
        // The first source stored for a name is kept; later ones are ignored.
        if (TextUtils.isEmpty(iid) || TextUtils.isEmpty(src)) return;

        if (imageSources == null) {
            imageSources = new HashMap<>();
        }

        if (!imageSources.containsKey(iid))
            imageSources.put(iid, src);
    }

    /**
     * Existing entries are not replaced, so a name keeps the data it was first cached with;
     * putPdfBase64 follows the same rule.
     */
    private synchronized void putBase64Image(String iid, String base64Str) {
        if (TextUtils.isEmpty(iid) || TextUtils.isEmpty(base64Str)) return;

        if (base64Images == null) {
            base64Images = new ConcurrentHashMap<>();
        }

        if (!base64Images.containsKey(iid))
            base64Images.put(iid, base64Str);
    }

    public final synchronized void putPdfBase64(String iid, String base64Str) {
        if (TextUtils.isEmpty(iid) || TextUtils.isEmpty(base64Str)) return;

        if (base64Contents == null) {
            base64Contents = new ConcurrentHashMap<>();
        }

        if (!base64Contents.containsKey(iid))
            base64Contents.put(iid, base64Str);
    }

    private void putUploadStatus(String iid, Boolean status) {
        if (TextUtils.isEmpty(iid)) return;

        if (uploadStatus == null) {
            uploadStatus = new HashMap<>();
        }

        // false marks an upload in progress and true a finished one.
        if (!uploadStatus.containsKey(iid) || uploadStatus.get(iid) != status) {
            uploadStatus.put(iid, status);
        }
    }

    public final void putLocalImageRef(String iid, String src) {
        if (TextUtils.isEmpty(iid)) return;

        if (localImages == null) {
            localImages = new HashMap<>();
        }

        // The first value wins; the stored value may be empty.
        if (!localImages.containsKey(iid)) {
            localImages.put(iid, src);
        }
    }

    public final void putRemoteImage(String iid, String path) {
        if (TextUtils.isEmpty(iid)) return;

        if (remoteImages == null) {
            remoteImages = new HashMap<>();
        }

        if (!remoteImages.containsKey(iid)) {
            remoteImages.put(iid, path);
        }
    }

    public final void saveCompressedFile(String path, String iid) {
        // Converts the file to a JPEG data URI and caches it both in base64Contents and in
        // base64PdfDir/<iid>.BASE64.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(iid)) return;

        String cacheFn = base64PdfDir + iid + ".BASE64";
        String base64Str = ImgUtils.fileToJpegDataUri(path);
        if (!TextUtils.isEmpty(base64Str)) {
            putPdfBase64(iid + ".BASE64", base64Str);

            // 保存
            FileUtils.writeText(cacheFn, base64Str, false);
        }
    }

    private void saveImageFromPath(String filePath, String iid) {
        // Caches the full data URI in base64Images and base64DataDir, and also the JPEG copy when
        // base64 storage is off. uploadBase64Image depends on the base64DataDir copy.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(iid)) return;

        String fn = base64DataDir + iid + ".BASE64";
        String base64Str = ImgUtils.fileToDataUri(filePath);
        if (!TextUtils.isEmpty(base64Str)) {
            putBase64Image(iid + ".BASE64", base64Str);

            // 保存缓存文件
            FileUtils.writeText(fn, base64Str, false);

            if (!useBase64Storage) {
                saveCompressedFile(filePath, iid);
            }
        }
    }

    public final void downloadRemoteImage(String path) {
        if (TextUtils.isEmpty(path)) return;

        String ext = ImgUtils.getExtensionFromUrl(path);
        String iid = MD5Utils.md5(path).toUpperCase() + ext;

        String fn = networkDir + iid;
        // Marked HANDLING before the download starts, so saves and sharing wait for it.
        setImageHandleStatus(iid, ImgHandleTypeEnum.HANDLING);
        FileDownloader.getImpl().create(path).addHeader("Accept-Encoding", "identity").setPath(fn).setListener(downloadListener).start();
    }

    public final void handleImageDownload(BaseDownloadTask task, Boolean isErr) {
        // Success with a file on disk hands the work to decodeAndSaveImage, which sets the final
        // status on its own thread. Errors or a missing file mark FAIL.
        if (task != null && task.getTag() != null) {
            try {
                String iid = task.getTag().toString();
                if (!TextUtils.isEmpty(iid)) {
                    if (!isErr) {
                        if (FileUtils.isFile(task.getPath())) {
                            decodeAndSaveImage(iid);
                        } else {
                            setImageHandleStatus(iid, ImgHandleTypeEnum.FAIL);
                        }
                    } else {
                        setImageHandleStatus(iid, ImgHandleTypeEnum.FAIL);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void handleImageDownloadEnd(BaseDownloadTask task, Boolean isErr) {
        if (task != null && !TextUtils.isEmpty(task.getUrl())) {
            String path = task.getUrl();
            String ext = ImgUtils.getExtensionFromUrl(path);
            String iid = MD5Utils.md5(path).toUpperCase() + ext;
            if (isErr) {
                setImageHandleStatus(iid, ImgHandleTypeEnum.FAIL);
            } else {
                // The downloaded file is cached as base64 in the active storage form before the
                // image is marked SUCCESS.
                boolean ok = false;
                if (!TextUtils.isEmpty(task.getPath()) && FileUtils.isFile(task.getPath())) {
                    if (useBase64Storage) {
                        saveImageFromPath(task.getPath(), iid);
                    } else {
                        saveCompressedFile(task.getPath(), iid);
                    }

                    ok = true;
                    setImageHandleStatus(iid, ImgHandleTypeEnum.SUCCESS);
                }

                if (!ok) {
                    setImageHandleStatus(iid, ImgHandleTypeEnum.FAIL);
                }
            }
        }
    }

    public final void decodeAndSaveImage(String fileName) {
        // Reverses uploadBase64Image: the stored text is the plain data-URI prefix followed by the
        // AES-encrypted payload. The payload is decrypted and the rebuilt data URI is written to
        // compressDir under the name without '.BASE64', then cached as base64. MSG_SAVE_IMAGE_PATH
        // then points the cell at that file. Example: 'K.WEBP.BASE64' is written as
        // compressDir/K.WEBP.
        if (TextUtils.isEmpty(fileName)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 文件内容为：前缀 + AES加密的Base64数据
                String base64Str = FileUtils.readFile(base64AesDir + fileName, "UTF-8").toString();
                int idx = base64Str.indexOf(",");
                boolean ok = false;
                if (idx > -1) {
                    String start = base64Str.substring(0, idx + 1);
                    String encryptedStr = base64Str.substring(idx + 1);
                    if (!TextUtils.isEmpty(encryptedStr)) {
                        String decryptStr = AesUtils.decrypt(doc.getKey(), encryptedStr);
                        if (!TextUtils.isEmpty(decryptStr)) {
                            String saveFileName;
                            if (fileName.endsWith(".BASE64")) {
                                saveFileName = fileName.substring(0, fileName.length() - 7);
                            } else {
                                saveFileName = fileName;
                            }

                            // 保存到临时文件
                            String cacheFileName = compressDir + saveFileName;
                            // writeBase64File leaves an existing file alone, and the check below
                            // still passes in that case.
                            writeBase64File(start + decryptStr, cacheFileName);

                            if (FileUtils.isFile(cacheFileName)) {
                                if (useBase64Storage) {
                                    saveImageFromPath(cacheFileName, saveFileName);
                                } else {
                                    saveCompressedFile(cacheFileName, saveFileName);
                                }

                                Message message = new Message();
                                msg = message;
                                message.what = MSG_SAVE_IMAGE_PATH;
                                message.obj = fileName;
                                messageHandler.sendMessage(message);
                                ok = true;
                            }
                        }
                    }
                }

                // The status is stored under the '.BASE64' name, the same key resolveImage marked
                // HANDLING.
                setImageHandleStatus(fileName, ok ? ImgHandleTypeEnum.SUCCESS : ImgHandleTypeEnum.FAIL);
            }
        }).start();
    }

    public final void handleDataUriImage(String src) {
        // Hashes the data URI (upper-case MD5 plus extension), writes its bytes to networkDir
        // under that name and caches base64. With base64 storage and an existing cache, the URI
        // itself is stored.
        if (TextUtils.isEmpty(src)) return;

        String ext = ImgUtils.getExtensionFromDataUri(src);
        String iid = MD5Utils.md5(src).toUpperCase() + ext;

        putImageSource(iid, src);

        if (imageHandleStatus == null || !imageHandleStatus.containsKey(iid)) {
            String fn = networkDir + iid;
            writeBase64File(src, fn);
            // If the bytes could not be written, the image is marked FAIL.
            if (FileUtils.isFile(fn)) {
                if (!FileUtils.isFile((useBase64Storage ? base64DataDir : base64PdfDir) + iid + ".BASE64")) {
                    if (useBase64Storage) {
                        saveImageFromPath(fn, iid);
                    } else {
                        saveCompressedFile(fn, iid);
                    }
                } else if (useBase64Storage) {
                    putBase64Image(iid + ".BASE64", src);
                } else {
                    putPdfBase64(iid + ".BASE64", readPdfBase64(iid + ".BASE64"));
                }

                setImageHandleStatus(iid, ImgHandleTypeEnum.SUCCESS);
            } else {
                setImageHandleStatus(iid, ImgHandleTypeEnum.FAIL);
            }
        }
    }

    public final void handlePickedPath(String path) {
        // A path already inside compressDir keeps its file name as the key. Any other path is
        // converted to WEBP under a new 'SHEET' name, and a failed conversion drops the image
        // without a message.
        if (TextUtils.isEmpty(path)) return;

        String iid;
        int index = path.lastIndexOf(compressDir);
        if (index > -1) {
            iid = path.substring(index + compressDir.length());
        } else {
            // 图片压缩
            iid = KeyUtils.buildFileNameWithExtension("SHEET", ".WEBP");
            String fileName = compressDir + iid;
            if (FileUtils.isFile(fileName)) {
                FileUtils.deleteFile(fileName);
            }

            if (!ImgUtils.saveAsWebp(path, fileName)) {
                return;
            }
            // From here on, path names the WEBP copy in compressDir.
            path = fileName;
        }

        // Caches the full data URI whatever the storage mode, because uploadBase64Image reads that
        // copy.
        saveImageFromPath(path, iid);

        // The cell key is '<iid>.BASE64'. Local documents show the file at once. Cloud documents
        // show the uploading placeholder until onImageUploaded sends MSG_SAVE_IMAGE_PATH.
        if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
            setCellImage(iid + ".BASE64", path);
        } else {
            // 先显示占位图，再上传到OSS
            setCellImage(iid + ".BASE64", SharedExtSheetUtils.getUpLoadingImageUrl(this));
            uploadBase64Image(iid);
        }
    }

    public final void saveCurrentSheet() {
        // Computes what changed since latestSavedData: a text diff against its parsed tree, or the
        // whole data string when nothing has been committed yet. applyDiffJson later reads that
        // whole-data record as the base at offset 0.
        String diffStr = "";
        try {
            if (latestSavedData != null && latestSavedData.has("data") && !TextUtils.isEmpty(latestSavedData.getString("data"))) {
                // 转为diff数据
                if (currentNode == null)
                    currentNode = objectMapper.readTree(latestSavedData.getString("data"));
                // The tree is parsed once and reused by checkDataChanged until saveHistoryData
                // resets it.
                diffStr = DiffUtils.jsonDiffToString(currentNode, currentSheetData.getString("data"));
            } else {
                diffStr = currentSheetData.getString("data");
            }
        } catch (JSONException | JsonProcessingException ignored) {
        }

        if (!TextUtils.isEmpty(diffStr)) {
            // 更新文档
            DaoManager.getInstance(this).updateDocStatus(docId, false);

            // A BACKSTAGE save only marks the doc unsaved here. Its data stays in the DiskLruCache
            // copy written in onSheetDataChanged.
            if (saveType == SaveTypeEnum.BACK || saveType == SaveTypeEnum.ACTIVE || saveType == SaveTypeEnum.SHARE || saveType == SaveTypeEnum.HISTORY) {
                // BACK and HISTORY saves set needRestore and SHARE saves set needExportXlsx;
                // onSaveFinished acts on both.
                if (saveType == SaveTypeEnum.BACK || saveType == SaveTypeEnum.HISTORY) {
                    needRestore = true;
                }

                if (saveType == SaveTypeEnum.SHARE) {
                    needExportXlsx = true;
                }

                // Local documents commit straight to dataDir; cloud documents append to the diff
                // log first.
                if (!isCloudDoc) {
                    // 离线保存
                    commitLocalSave();
                } else {
                    uploadDiff(diffStr);
                }
            }
        } else {
            // With no changes, the document is marked saved and the save completes without writing
            // data.
            DaoManager.getInstance(this).updateDocStatus(docId, true);

            if (saveType == SaveTypeEnum.BACK) {
                needRestore = true;

                try {
                    // 对比
                    boolean different = false;
                    // The BACK comparison runs from cheapest to dearest: a missing backup, then
                    // the string length, then a tree diff of backupNode against currentNode.
                    if (backupSheetData == null || !backupSheetData.has("data") || TextUtils.isEmpty(backupSheetData.getString("data"))) {
                        different = true;
                    }

                    if (!different && backupSheetData.getString("data").length() != currentSheetData.getString("data").length()) {
                        different = true;
                    }

                    if (!different) {
                        if (backupNode == null) {
                            backupNode = objectMapper.readTree(backupSheetData.getString("data"));
                        }
                        JsonNode diffNode = DiffUtils.jsonDiffNodes(backupNode, currentNode);
                        if (diffNode != null && diffNode.size() > 0) {
                            different = true;
                        }
                    }

                    // A change since the backup moves the backup to the latest save, records its
                    // images and posts a HISTORY save event with that save's offsets.
                    if (different) {
                        backupSheetData = mapToJsonObject(latestSavedData);
                        backupNode = null;
                        collectImageKeys(new JSONArray(backupSheetData.getString("data")));
                        postSaveEvent(SaveEventMsg.Type.HISTORY);
                    }
                } catch (JSONException | JsonProcessingException ignored) {
                }
            }

            if (saveType == SaveTypeEnum.HISTORY) {
                needRestore = true;
            }

            if (saveType == SaveTypeEnum.SHARE) {
                needExportXlsx = true;
            }

            // Both flags are cleared here, since this path has nothing left to write.
            savePending = dataChanged = false;
            messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 50L);
        }
    }

    public final void uploadDiff(String diffStr) {
        // Fails the save when no STS token is available.
        if (TextUtils.isEmpty(diffStr)) return;

        AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(this, "data");
        if (token == null) {
            handleSaveFailure();
            return;
        }

        checkDiffFileInfo(token, diffStr);
    }

    public final void checkDiffFileInfo(AliOssStsTokenBean token, String diffStr) {
        if (token == null || TextUtils.isEmpty(diffStr)) return;

        // Reads the object's metadata for x-oss-next-append-position, the offset OSS requires for
        // the next append. A 504 starts a new log at 0, and a 403 shows the network dialog. Other
        // errors or a missing header fail the save.
        AliOssUtils.getFileInfo(this, "data", token, "data.diff/" + userKey + "/" + doc.getKey() + ".DIFF", new OSSResultHandleCallback() {
            @Override
            public void onError(int code, OSSRequest request, Exception e) {
                if (code == 504) {
                    // 文件不存在，从头追加
                    uploadDiffAppend(token, diffStr, 0L);
                } else {
                    if (code == 403) {
                        showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
                    }
                    handleSaveFailure();
                }
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                boolean ok = false;
                if (result != null) {
                    HeadObjectResult headResult = (HeadObjectResult) result;
                    if (headResult.getMetadata() != null && headResult.getMetadata().getRawMetadata() != null
                            && headResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                        ok = true;
                        uploadDiffAppend(token, diffStr, Long.valueOf(headResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()));
                    }
                }

                if (!ok) {
                    handleSaveFailure();
                }
            }
        });
    }

    /**
     * Advances saveVersion and writes the current data as the new local diff state with that ver,
     * then posts CHANGE. Cloud docs reach it after a successful append; local docs call it directly.
     */
    public final void commitLocalSave() {
        if (currentSheetData != null) {
            try {
                String fn = dataDir + doc.getKey() + ".JSON";
                if (FileUtils.isFile(fn)) {
                    FileUtils.deleteFile(fn);
                }

                // ver is incremented before writing, matching the v = saveVersion + 1 that
                // uploadDiffAppend put in the record; saveVersion 4 gives 5 in both places.
                currentSheetData.put("ver", ++saveVersion);
                FileUtils.writeText(fn, currentSheetData.toString(), false);

                // latestSavedData becomes this save, so the next diff is taken against it.
                saveHistoryData();
                postSaveEvent(SaveEventMsg.Type.CHANGE);

                savePending = false;
                messageHandler.sendEmptyMessageDelayed(MSG_SAVE_CHECK, 150L);
            } catch (JSONException ignored) {
            }
        }
    }

    private void saveHistoryData() {
        // Marks the document saved, clears dataChanged and drops currentNode so the next diff
        // reparses the new latestSavedData. Restoring saves also move the backup to this point and
        // record its images.
        DaoManager.getInstance(this).updateDocStatus(docId, true);
        dataChanged = false;
        latestSavedData = mapToJsonObject(currentSheetData);
        currentNode = null;
        if (needRestore) {
            backupSheetData = mapToJsonObject(latestSavedData);
            backupNode = null;
            try {
                collectImageKeys(new JSONArray(backupSheetData.getString("data")));
            } catch (JSONException ignored) {
            }
        }
    }

    public final void updatePosition(long position) {
        // Turns an append result into offsets: prev is the old pos and pos the new end. Example: a
        // last save ending at 40 and a next position of 95 store prev 40 and pos 95, both in the
        // document row and in the committed data.
        if (currentSheetData == null) return;

        try {
            long prev = latestSavedData != null && latestSavedData.has("pos") ? latestSavedData.getLong("pos") : 0L;
            currentSheetData.put("prev", prev);
            currentSheetData.put("pos", position);

            // 更新文档
            DaoManager.getInstance(this).updateDocSizeAndPages(docId, prev, position);
            commitLocalSave();
        } catch (JSONException ignored) {
        }
    }

    public final void onSaveFinished() {
        // Lifts the save guard after 150 ms and hides the loading popup after 50 ms.
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_SAVING_FLAG, 150L);
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);

        if (needRestore) {
            // A preview that was switched to editing returns to read-only. Otherwise the screen
            // finishes, with a success toast for a history restore.
            if (isPreview && editing) {
                enterReadOnlyMode();
            } else {
                if (historyDoc != null) {
                    showToast(getString(cc.norsavio.sheetextlib.R.string.restore_data_success));
                }
                finish();
            }
            needRestore = false;
        }

        if (needExportXlsx) {
            // shareXlsx checks needExportXlsx itself, so the flag is cleared only after the call.
            shareXlsx();
            needExportXlsx = false;
        }
    }

    public final void loadSheetContent() {
        // Imports the workbook file when isImport survived loadLocalSheets, preferring .XLS over
        // .XLSX. Otherwise the cached data string, empty when none, creates the sheet.
        try {
            String fn = xlsxDir + doc.getName() + ".XLS";
            if (!FileUtils.isFile(fn)) fn = xlsxDir + doc.getName() + ".XLSX";
            if (isImport && FileUtils.isFile(fn)) {
                // 导入的本地文件
                File file = new File(fn);
                FileInputStream fis = new FileInputStream(file);
                // The whole file is read into one buffer sized from its length and passed on as
                // unwrapped base64.
                byte[] buffer = new byte[(int) file.length()];
                fis.read(buffer);
                fis.close();
                onImportData(Base64.encodeToString(buffer, Base64.NO_WRAP), doc.getName());
            } else {
                String str = cachedSheetData != null && cachedSheetData.has("data") ? cachedSheetData.getString("data") : "";
                onCreateSheet(1, doc.getName(), str);
            }
        } catch (JSONException | IOException ignored) {
        }
    }

    private void shareXlsx() {
        if (!needExportXlsx) {
            return;
        }

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms later and only if the exported file exists; the share view gets the
                // document type as its tag.
                String xlsxFn = xlsxDir + doc.getName() + ".XLSX";
                if (!TextUtils.isEmpty(xlsxFn) && FileUtils.isFile(xlsxFn)) {
                    shareDocView.setTag(Integer.valueOf(doc.getType()));
                    shareDocView.setFilePath(xlsxFn);
                    new XPopup.Builder(BaseExtSheetActivity.this)
                            .dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .asCustom(shareDocView)
                            .show();
                }
            }
        }, 150L);
    }

    public final void applyLoadedSheet() {
        try {
            // latestSavedData becomes the committed diff state: always for local documents, but
            // for cloud ones only once pos is above 0, meaning a record exists in the log. A diff
            // state newer than the cache replaces it and clears the stored flag.
            if (diffSheetData != null) {
                if (!isCloudDoc && (doc.getCloudId() == null || doc.getCloudId() <= 0L)) {
                    latestSavedData = mapToJsonObject(diffSheetData);
                } else if (diffSheetData.has("pos") && diffSheetData.getLong("pos") > 0L) {
                    latestSavedData = mapToJsonObject(diffSheetData);
                }

                if (cachedSheetData == null || !cachedSheetData.has("timeStamp") || (diffSheetData.has("timeStamp") && diffSheetData.getLong("timeStamp") > cachedSheetData.getLong("timeStamp"))) {
                    cachedSheetData = mapToJsonObject(diffSheetData);
                    DaoManager.getInstance(this).updateDocFlag(docId, false);
                }
            }

            // A row not marked saved starts with dataChanged set, so closing the screen saves.
            if (!doc.getStatus()) {
                dataChanged = true;
            }

            // 获取基准数据以及当前数据
            JSONArray currentArray;
            // The saved data is normalised by processSheetRows, which also fills localImages from
            // it, and copied into backupSheetData.
            if (latestSavedData != null && latestSavedData.has("data")) {
                String currentStr = latestSavedData.getString("data");
                currentArray = processSheetRows(new JSONArray(currentStr), false);
                latestSavedData.put("data", currentArray.toString());
                backupSheetData = mapToJsonObject(latestSavedData);
            } else {
                currentArray = null;
            }

            if (cachedSheetData != null && cachedSheetData.has("data")) {
                String cachedStr = cachedSheetData.getString("data");
                // Images in the displayed data are resolved to local files, or queued for
                // download, before the sheet is created.
                JSONArray cachedArray = processLoadedImages(new JSONArray(cachedStr));
                cachedSheetData.put("data", cachedArray.toString());
            }

            collectImageKeys(currentArray);

            dataLoaded = true;

            // History screens wait for MSG_APPLY_DATA, which shows the history snapshot instead of
            // the cached data.
            if (historyDoc != null) {
                messageHandler.sendEmptyMessageDelayed(MSG_APPLY_DATA, 50L);
                return;
            }

            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50L);

            loadSheetContent();

            // Shared documents start polling for readiness, then for images, then save with SHARE.
            if (isShare) {
                messageHandler.sendEmptyMessageDelayed(MSG_WAIT_IMAGES, 50L);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns the active sheets only, as copies when forSave is set and as the same objects
     * otherwise, with their images cleaned. '.BASE64' entries lose their src, or are dropped while
     * still showing the upload placeholder. Other entries without a src or with a blob: URL are
     * dropped. Each kept image's cache key goes into localImages.
     */
    public final JSONArray processSheetRows(JSONArray currentArr, boolean forSave) {
        JSONArray saveArr = new JSONArray();
        if (currentArr == null || currentArr.length() == 0) return saveArr;

        if (localImages != null) localImages.clear();

        try {
            JSONObject dataObj, imgObj, base64Obj;
            Iterator<String> imgIds;
            String iid, key, ext, src;
            int len = currentArr.length();
            for (int i = 0; i < len; i++) {
                dataObj = currentArr.getJSONObject(i);
                if (dataObj == null || !dataObj.has("active") || dataObj.getInt("active") != 1) continue;

                // Copying here keeps the removals below out of the live sheetsArray when saving.
                if (forSave) dataObj = new JSONObject(dataObj.toString());

                if (dataObj.has("images") && dataObj.getJSONObject("images") != null) {
                    base64Obj = dataObj.getJSONObject("images");
                    imgIds = base64Obj.keys();
                    while (imgIds.hasNext()) {
                        iid = imgIds.next();
                        if (TextUtils.isEmpty(iid)) continue;

                        imgObj = base64Obj.getJSONObject(iid);
                        if (imgObj == null) {
                            base64Obj.remove(iid);
                            continue;
                        }

                        key = "";
                        // 获取src
                        src = imgObj.has("src") && !TextUtils.isEmpty(imgObj.getString("src")) ? imgObj.getString("src") : "";
                        if (iid.toUpperCase().endsWith(".BASE64")) {
                            if (!TextUtils.isEmpty(src)) {
                                // 上传中的占位图
                                if (src.indexOf(SharedExtSheetUtils.getUpLoadingImageUrl(this)) > -1) {
                                    base64Obj.remove(iid);
                                    continue;
                                }

                                // 去除冗余
                                imgObj.remove("src");
                            }
                            putLocalImageRef(iid, src);
                            continue;
                        }

                        if (TextUtils.isEmpty(src)) {
                            base64Obj.remove(iid);
                            continue;
                        }

                        if (src.trim().toLowerCase().startsWith("blob:")) {
                            base64Obj.remove(iid);
                            continue;
                        }

                        // A device file that came from a URL or data URI gets its original source
                        // back from imageSources. Example: networkDir/ABC.PNG downloaded from a
                        // URL is saved with that URL, and its key becomes ABC.PNG.BASE64 again.
                        if (src.indexOf(filesPath) > -1) {
                            int lastIdx = src.lastIndexOf("/");
                            if (lastIdx > -1) {
                                key = src.substring(lastIdx + 1);
                                if (imageSources != null && imageSources.containsKey(key)) {
                                    imgObj.put("src", imageSources.get(key));
                                    src = imageSources.get(key);
                                }
                            }
                        }

                        // Files without a recorded source keep their file name as the key; the
                        // loading placeholder and other plain strings keep no key.
                        if (!src.toLowerCase().startsWith("http://") && !src.toLowerCase().startsWith("https://")) {
                            if (src.trim().toLowerCase().startsWith("data:image/")) {
                                ext = ImgUtils.getExtensionFromDataUri(src);
                                key = MD5Utils.md5(src).toUpperCase() + ext;
                            }
                        } else if (!src.equals(SharedExtSheetUtils.getLoadingImageUrl(this))) {
                            // 获取url后缀名
                            ext = ImgUtils.getExtensionFromUrl(src);
                            key = MD5Utils.md5(src).toUpperCase() + ext;
                        }

                        if (!TextUtils.isEmpty(key))
                            putLocalImageRef(key + ".BASE64", src);
                    }
                }

                saveArr.put(dataObj);
            }
        } catch (JSONException ignored) {
        }

        return saveArr;
    }

    public final JSONArray processLoadedImages(JSONArray currentArr) {
        // Works in place on the array, inactive sheets included, and starts background work for
        // images that are not yet local.
        if (currentArr == null || currentArr.length() == 0) return currentArr;

        try {
            JSONObject dataObj, imgObj, base64Obj;
            Iterator<String> imgIds;
            String iid, src;
            int len = currentArr.length();
            for (int i = 0; i < len; i++) {
                dataObj = currentArr.getJSONObject(i);
                if (dataObj == null || !dataObj.has("images") || dataObj.getJSONObject("images") == null)
                    continue;

                base64Obj = dataObj.getJSONObject("images");
                imgIds = base64Obj.keys();
                while (imgIds.hasNext()) {
                    iid = imgIds.next();
                    if (TextUtils.isEmpty(iid)) continue;

                    imgObj = base64Obj.getJSONObject(iid);
                    if (imgObj == null) {
                        base64Obj.remove(iid);
                        continue;
                    }

                    // 获取src
                    src = imgObj.has("src") ? imgObj.getString("src") : "";
                    if (iid.toUpperCase().endsWith(".BASE64")) {
                        if (!TextUtils.isEmpty(src) && src.indexOf(SharedExtSheetUtils.getUpLoadingImageUrl(this)) > -1) {
                            base64Obj.remove(iid);
                            continue;
                        }

                        // 查找image目录，获取到地址path
                        String path = resolveImage(iid);
                        if (!TextUtils.isEmpty(path)) {
                            if (path.equals(iid))
                                path = SharedExtSheetUtils.getLoadingImageUrl(this);

                            imgObj.put("src", path);
                        }
                        continue;
                    }

                    if (TextUtils.isEmpty(src)) {
                        base64Obj.remove(iid);
                        continue;
                    }

                    if (src.trim().toLowerCase().startsWith("blob:")) {
                        base64Obj.remove(iid);
                        continue;
                    }

                    // Remote URLs stay as they are; handleRemoteImage only makes sure a cached
                    // copy exists.
                    if (src.trim().toLowerCase().startsWith("http://") || src.trim().toLowerCase().startsWith("https://")) {
                        handleRemoteImage(src.trim());
                        continue;
                    }

                    if (src.trim().toLowerCase().startsWith("data:image/")) {
                        // Data URIs are written to networkDir, and the cell is pointed at that
                        // file when it exists.
                        handleDataUriImage(src.trim());

                        String ext = ImgUtils.getExtensionFromDataUri(src.trim());
                        String key = MD5Utils.md5(src).toUpperCase() + ext;
                        String fn = networkDir + key;
                        if (FileUtils.isFile(fn)) {
                            imgObj.put("src", fn);
                        }
                        continue;
                    }

                    // Local files only get their base64 cache created or loaded; the src is kept.
                    if (src.indexOf(filesPath) > -1) {
                        if (FileUtils.isFile(src)) {
                            int lastIdx = src.lastIndexOf("/");
                            if (lastIdx > -1) {
                                String fn = src.substring(lastIdx + 1);
                                String cacheFn = (useBase64Storage ? base64DataDir : base64PdfDir) + fn + ".BASE64";
                                if (!FileUtils.isFile(cacheFn)) {
                                    // 未保存过BASE64文件，先保存
                                    if (useBase64Storage) {
                                        saveImageFromPath(src, fn);
                                    } else {
                                        saveCompressedFile(src, fn);
                                    }
                                } else if (useBase64Storage) {
                                    putBase64Image(fn + ".BASE64", readBase64Text(fn + ".BASE64"));
                                } else {
                                    putPdfBase64(fn + ".BASE64", readPdfBase64(fn + ".BASE64"));
                                }
                            }
                        }
                        continue;
                    }

                    // Any other src form is removed.
                    base64Obj.remove(iid);
                }
            }
        } catch (JSONException ignored) {
        }

        return currentArr;
    }

    public final String resolveImage(String iid) {
        // Returns compressDir/<name> when that file exists or can be rebuilt from cached base64.
        // Otherwise it marks the '.BASE64' key HANDLING and either decrypts a local encrypted copy
        // or downloads one for cloud documents. It then returns the '.BASE64' key as a not-ready
        // signal. Example: 'K.WEBP.BASE64' looks for compressDir/K.WEBP.
        if (TextUtils.isEmpty(iid)) return "";

        String fn = iid.endsWith(".BASE64") ? iid.substring(0, iid.length() - 7) : iid;
        String iid2 = iid.endsWith(".BASE64") ? iid : iid + ".BASE64";
        String filePath = compressDir + fn;

        String base64Str = useBase64Storage ? readBase64Text(iid2) : readPdfBase64(iid2);

        if (!TextUtils.isEmpty(base64Str)) {
            // 先读取base64
            if (useBase64Storage) {
                putBase64Image(iid2, base64Str);
            } else {
                putPdfBase64(iid2, base64Str);
            }
        }

        // 检查临时文件图片
        if (FileUtils.isFile(filePath)) {
            if (TextUtils.isEmpty(base64Str)) {
                if (useBase64Storage) {
                    saveImageFromPath(filePath, fn);
                } else {
                    saveCompressedFile(filePath, fn);
                }
            }

            return filePath;
        }

        if (!TextUtils.isEmpty(base64Str)) {
            writeBase64File(base64Str, filePath);

            return filePath;
        }

        // 检查加密数据目录，无源文件时根据云端同步状态判断是否需重新下载
        String aesPath = base64AesDir + iid2;
        setImageHandleStatus(iid2, ImgHandleTypeEnum.HANDLING);
        if (FileUtils.isFile(aesPath)) {
            decodeAndSaveImage(iid2);
        } else if (isCloudDoc || (doc.getCloudId() != null && doc.getCloudId() > 0L)) {
            downloadImage(iid2);
        } else {
            // A local document with no copy anywhere is marked FAIL but still returns the key.
            setImageHandleStatus(iid2, ImgHandleTypeEnum.FAIL);
        }

        return iid2;
    }

    public final void collectImageKeys(JSONArray currentArr) {
        // Adds to remoteImages the cache key of every image referenced by the given data, mapped
        // to its source or file name. Keys build up across calls, because this method does not
        // remove entries.
        if (currentArr == null || currentArr.length() == 0) return;

        try {
            JSONObject dataObj, imgObj, base64Obj;
            Iterator<String> imgIds;
            String iid, ext, src;
            int len = currentArr.length();
            for (int i = 0; i < len; i++) {
                dataObj = currentArr.getJSONObject(i);
                if (dataObj == null || !dataObj.has("images") || dataObj.getJSONObject("images") == null) {
                    continue;
                }

                base64Obj = dataObj.getJSONObject("images");
                imgIds = base64Obj.keys();
                while (imgIds.hasNext()) {
                    iid = imgIds.next();
                    if (TextUtils.isEmpty(iid)) continue;

                    if (iid.toUpperCase().endsWith(".BASE64")) {
                        putRemoteImage(iid, iid.substring(0, iid.length() - 7));
                        continue;
                    }

                    imgObj = base64Obj.getJSONObject(iid);
                    if (imgObj == null || !imgObj.has("src") || TextUtils.isEmpty(imgObj.getString("src"))) {
                        continue;
                    }

                    src = imgObj.getString("src");
                    if (!src.trim().toLowerCase().startsWith("http://") && !src.trim().toLowerCase().startsWith("https://")) {
                        if (src.toLowerCase().startsWith("data:image/")) {
                            ext = ImgUtils.getExtensionFromDataUri(src);
                            putRemoteImage(MD5Utils.md5(src).toUpperCase() + ext + ".BASE64", src);
                            continue;
                        }

                        if (src.indexOf(filesPath) > -1) {
                            int lastIdx = src.lastIndexOf("/");
                            if (lastIdx > -1) {
                                putRemoteImage(src.substring(lastIdx + 1) + ".BASE64", src);
                            }
                        }
                        continue;
                    }

                    // The loading placeholder URL is not recorded.
                    if (!src.equals(SharedExtSheetUtils.getLoadingImageUrl(this))) {
                        // 获取url后缀名
                        ext = ImgUtils.getExtensionFromUrl(src);
                        putRemoteImage(MD5Utils.md5(src).toUpperCase() + ext + ".BASE64", src);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void handleUploadError(int code) {
        // 404 and 405 report a damaged file, 403 shows the network dialog, and anything else shows
        // the generic upload failure toast.
        if (code == 404 || code == 405) {
            showToast(getString(cc.norsavio.sheetextlib.R.string.file_damage_not));
        } else if (code == 403) {
            showConfirmDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true, DIALOG_NETWORK);
        } else {
            showUploadFailToast();
        }
    }

    private void showUploadFailToast() {
        showToast(getString(cc.norsavio.sheetextlib.R.string.sheet_image_upload_fail));
    }

    private void uploadBase64Image(String iid) {
        // Needs both the in-memory data URI and its base64DataDir file, as written by
        // saveImageFromPath; otherwise only the failure toast appears. Only the payload after the
        // first comma is encrypted, with the plain prefix kept in front. This is the layout
        // decodeAndSaveImage splits again.
        if (TextUtils.isEmpty(iid)) return;

        String fn = base64DataDir + iid + ".BASE64";
        if (base64Images != null && base64Images.containsKey(iid + ".BASE64") && !TextUtils.isEmpty(base64Images.get(iid + ".BASE64"))
                && FileUtils.isFile(fn)) {
            String base64Str = base64Images.get(iid + ".BASE64");
            int idx = base64Str.indexOf(",");
            if (idx > -1) {
                idx++;
                String prefix = base64Str.substring(0, idx);
                String content = base64Str.substring(idx);
                if (!TextUtils.isEmpty(content)) {
                    // 数据部分加密后上传
                    uploadBase64Async(iid, prefix + AesUtils.encrypt(doc.getKey(), content));
                }
            }
            return;
        }

        showUploadFailToast();
    }

    private void uploadBase64Async(String iid, String data) {
        if (TextUtils.isEmpty(iid) || TextUtils.isEmpty(data)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without an img.base64 token the upload is abandoned with a toast; otherwise the
                // image is marked as uploading first.
                AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(BaseExtSheetActivity.this, "img.base64");
                if (token == null) {
                    showUploadFailToast();
                    return;
                }

                putUploadStatus(iid + ".BASE64", false);
                uploadImageData(iid, data, token);
            }
        }).start();
    }

    private void uploadImageData(String iid, String data, AliOssStsTokenBean token) {
        if (TextUtils.isEmpty(iid) || TextUtils.isEmpty(data) || token == null) return;

        // The object path matches the one downloadImage reads:
        // img.base64/<userKey>/<docKey>/<iid>.BASE64.
        AliOssUtils.upload(this, "img.base64", token, "img.base64/" + userKey + "/" + doc.getKey() + "/" + iid + ".BASE64",
                data.getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback() {
            @Override
            public void onError(int code, OSSRequest request, Exception e) {
                super.onError(code, request, e);
                // Errors leave uploadStatus false for this image and show a toast or the network
                // dialog.
                if (code != 403 && code != 404 && code != 405) {
                    showUploadFailToast();
                } else {
                    handleUploadError(code);
                }
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                super.onSuccess(request, result);
                if (request != null) {
                    onImageUploaded((PutObjectRequest) request);
                }
            }
        });
    }

    private void onImageUploaded(PutObjectRequest request) {
        if (request != null && !TextUtils.isEmpty(request.getObjectKey())) {
            // Example: 'img.base64/U/D/K.WEBP.BASE64' becomes 'K.WEBP.BASE64', which
            // MSG_SAVE_IMAGE_PATH turns into compressDir/K.WEBP.
            String fileName = stripImageKeyPrefix(request.getObjectKey());
            putUploadStatus(fileName, true);
            Message message = new Message();
            msg = message;
            message.what = MSG_SAVE_IMAGE_PATH;
            message.obj = fileName;
            messageHandler.sendMessage(message);
        }
    }

    private String stripImageKeyPrefix(String objectKey) {
        if (TextUtils.isEmpty(objectKey)) {
            return objectKey;
        }

        return objectKey.replace("img.base64/" + userKey + "/" + doc.getKey() + "/", "");
    }

    private void applyDiffJson(String response) {
        if (TextUtils.isEmpty(response)) return;

        try {
            // Rebuilds diffSheetData from downloaded records. When resuming, the first two
            // characters are the byte before pos and its comma, so 'x,<r1>,<r2>' becomes
            // '<r1>,<r2>'.
            long pos = diffSheetData != null && diffSheetData.has("pos") ? diffSheetData.getLong("pos") : 0L;
            // 跳过用于校验的前一位字符和逗号
            if (pos > 0L) {
                response = response.substring(2);
            }

            if (TextUtils.isEmpty(response)) {
                showDataLoadError();
                return;
            }

            List list = filterDiffChain(parseDiff(response));
            if (list == null || list.size() == 0) {
                showDataLoadError();
                return;
            }

            // Gson reads numbers into a Map as doubles, hence the Double conversions. A fresh read
            // must start at a record with p 0. A resumed read whose first record does not follow
            // the local pos drops the local state and reads the whole log again.
            long firstPrev = Double.valueOf(((Map) list.get(0)).get("p").toString()).longValue();
            if (pos == 0L && firstPrev != pos) {
                showDataLoadError();
                return;
            }

            if (pos > 0L && firstPrev != pos) {
                diffSheetData = null;
                downloadDiff();
                return;
            }

            // The new state's pos, prev, ver and timeStamp come from the last record of the chain.
            JSONObject object = new JSONObject();
            int last = list.size() - 1;
            object.put("pos", Double.valueOf(((Map) list.get(last)).get("pos").toString()).longValue());
            object.put("prev", Double.valueOf(((Map) list.get(last)).get("p").toString()).longValue());
            object.put("ver", Double.valueOf(((Map) list.get(last)).get("v").toString()).intValue());
            object.put("timeStamp", Double.valueOf(((Map) list.get(last)).get("t").toString()).longValue());

            String baseData;
            // From offset 0, the first record's d is the full data written by the first save;
            // later records are text diffs merged on top in order.
            if (pos == 0L) {
                if (!((Map) list.get(0)).containsKey("d")) {
                    showDataLoadError();
                    return;
                }
                baseData = ((Map) list.get(0)).get("d").toString();
                list.remove(0);
            } else {
                baseData = diffSheetData.getString("data");
            }

            if (TextUtils.isEmpty(baseData)) {
                showDataLoadError();
                return;
            }

            JsonNode node = objectMapper.readTree(baseData);
            if (node == null) {
                showDataLoadError();
                return;
            }

            for (Map map : (List<Map>) list) {
                if (map != null && map.containsKey("d")) {
                    node = DiffUtils.mergeJsonWithText(node, map.get("d").toString());
                }
            }

            object.put("data", node.toString());
            diffSheetData = object;
            saveDiffData();
            applyLoadedSheet();
        } catch (JSONException e) {
            showDataLoadError();
        } catch (JsonProcessingException e) {
            showDataLoadError();
        }
    }

    private void applyHistoryDiff(String response) {
        // Same chain handling as applyDiffJson, applied to the history snapshot. There are no
        // leading characters to skip, because fetchDiffFromOss starts past the comma. The result
        // is stored by saveHistorySnapshot before it is shown.
        if (TextUtils.isEmpty(response)) return;

        try {
            long pos = historySheetData != null && historySheetData.has("pos") ? historySheetData.getLong("pos") : 0L;

            List list = filterDiffChain(parseHistoryDiff(response));
            if (list == null || list.size() == 0) {
                showDataLoadError();
                return;
            }

            long firstPrev = Double.valueOf(((Map) list.get(0)).get("p").toString()).longValue();
            if (pos == 0L && firstPrev != pos) {
                showDataLoadError();
                return;
            }

            if (pos > 0L && firstPrev != pos) {
                historySheetData = null;
                fetchDiffFromOss();
                return;
            }

            JSONObject object = new JSONObject();
            int last = list.size() - 1;
            object.put("pos", Double.valueOf(((Map) list.get(last)).get("pos").toString()).longValue());
            object.put("prev", Double.valueOf(((Map) list.get(last)).get("p").toString()).longValue());
            object.put("ver", Double.valueOf(((Map) list.get(last)).get("v").toString()).intValue());
            object.put("timeStamp", Double.valueOf(((Map) list.get(last)).get("t").toString()).longValue());

            String baseData;
            if (pos == 0L) {
                if (!((Map) list.get(0)).containsKey("d")) {
                    showDataLoadError();
                    return;
                }
                baseData = ((Map) list.get(0)).get("d").toString();
                list.remove(0);
            } else {
                baseData = historySheetData.getString("data");
            }

            if (TextUtils.isEmpty(baseData)) {
                showDataLoadError();
                return;
            }

            JsonNode node = objectMapper.readTree(baseData);
            if (node == null) {
                showDataLoadError();
                return;
            }

            for (Map map : (List<Map>) list) {
                if (map != null && map.containsKey("d")) {
                    node = DiffUtils.mergeJsonWithText(node, map.get("d").toString());
                }
            }

            object.put("data", node.toString());
            historySheetData = object;
            saveHistorySnapshot();
            applyHistoryData();
        } catch (JSONException e) {
            showDataLoadError();
        } catch (JsonProcessingException e) {
            showDataLoadError();
        }
    }

    // 差异记录以逗号分隔，每条记录追加其在文件中的结束位置
    private List<Map<String, Object>> parseDiff(String diffStr) {
        // Each record's end offset is counted from the starting pos: the item length, plus 1 for
        // the comma once past 0. Example: from 0, records of 40 and 50 characters end at 40 and
        // 91; from 100, a 30-character record ends at 131. Records that fail to decrypt are
        // skipped but still advance the count.
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            long pos = diffSheetData != null && diffSheetData.has("pos") ? diffSheetData.getLong("pos") : 0L;
            String[] items = diffStr.split(",");
            if (items == null || items.length <= 0) {
                return list;
            }

            for (String item : items) {
                if (TextUtils.isEmpty(item)) continue;

                long length = item.length();
                Map map = null;
                try {
                    String json = AesUtils.decrypt(doc.getKey(), item);
                    map = new Gson().fromJson(json, Map.class);
                } catch (Exception ignored) {
                }

                pos = length + pos + (pos > 0L ? 1 : 0);
                if (map != null) {
                    map.put("pos", pos);
                    list.add(map);
                }
            }
        } catch (JSONException ignored) {
        }

        return list;
    }

    /**
     * Same counting as parseDiff, starting from the history snapshot's pos.
     */
    private List<Map<String, Object>> parseHistoryDiff(String diffStr) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            long pos = historySheetData != null && historySheetData.has("pos") ? historySheetData.getLong("pos") : 0L;
            String[] items = diffStr.split(",");
            if (items == null || items.length <= 0) {
                return list;
            }

            for (String item : items) {
                if (TextUtils.isEmpty(item)) continue;

                long length = item.length();
                Map map = null;
                try {
                    String json = AesUtils.decrypt(doc.getKey(), item);
                    map = new Gson().fromJson(json, Map.class);
                } catch (Exception ignored) {
                }

                pos = length + pos + (pos > 0L ? 1 : 0);
                if (map != null) {
                    map.put("pos", pos);
                    list.add(map);
                }
            }
        } catch (JSONException ignored) {
        }

        return list;
    }

    // 从最后一条记录开始，按前一位置向前查找连续的记录链
    public final List<Map<String, Object>> filterDiffChain(List<Map<String, Object>> list) {
        // Example: records ending at 40, 91 and 150 with p values 0, 40 and 40 give the chain [40,
        // 150]. The last record points at 40, and the record ending at 40 points at 0, which no
        // record ends at, so the walk stops and the record ending at 91 is left out. Entries
        // without p are passed over.
        List<Map<String, Object>> chain = new ArrayList<>();
        if (list != null && list.size() != 0) {
            int i = list.size() - 1;
            chain.add(list.get(i));
            for (; i >= 0; i--) {
                Map map = list.get(i);
                if (map != null && map.containsKey("p")) {
                    long prev = Double.valueOf(map.get("p").toString()).longValue();
                    int j;
                    for (j = i - 1; j >= 0; j--) {
                        Map candidate = list.get(j);
                        if (candidate != null && candidate.containsKey("pos")
                                && Double.valueOf(candidate.get("pos").toString()).longValue() == prev) {
                            chain.add(0, candidate);
                            // i is set to j + 1 so the loop's decrement continues the walk from
                            // the matched record.
                            i = j + 1;
                            break;
                        }
                    }
                    if (j < 0) {
                        return chain;
                    }
                }
            }
        }

        return chain;
    }

    private void saveDiffData() {
        // Writes the diff state to dataDir/<key>.JSON with its data in plain text, unlike the
        // encrypted mkey files, and records prev and pos in the document row.
        if (diffSheetData == null) {
            return;
        }

        String fn = dataDir + doc.getKey() + ".JSON";
        if (FileUtils.isFile(fn)) {
            FileUtils.deleteFile(fn);
        }
        FileUtils.writeText(fn, diffSheetData.toString(), false);
        try {
            if (diffSheetData.has("prev") && diffSheetData.has("pos")) {
                DaoManager.getInstance(this).updateDocSizeAndPages(docId, diffSheetData.getLong("prev"), diffSheetData.getLong("pos"));
            }
        } catch (JSONException ignored) {
        }
    }

    private void saveHistorySnapshot() {
        // Stores the history snapshot encrypted with the document key under historyDir, the form
        // loadLocalSheets decrypts. A row without an mkey gets a generated one saved back to it,
        // so the next open finds the file.
        if (historySheetData != null && historyDoc != null) {
            String mkey = historyDoc.getMkey();
            if (TextUtils.isEmpty(mkey)) {
                mkey = KeyUtils.generateMd5Key("MARK");
            }

            if (!TextUtils.isEmpty(mkey)) {
                try {
                    JSONObject object = mapToJsonObject(historySheetData);
                    if (object != null) {
                        String rawData = object.has("data") ? object.getString("data") : "";
                        if (!TextUtils.isEmpty(rawData)) {
                            object.put("data", AesUtils.encrypt(doc.getKey(), rawData));
                        }

                        String fn = historyDir + mkey + ".JSON";
                        if (FileUtils.isFile(fn)) {
                            FileUtils.deleteFile(fn);
                        }
                        FileUtils.writeText(fn, object.toString(), false);

                        if (TextUtils.isEmpty(historyDoc.getMkey())) {
                            DaoManager.getInstance(this).updateHistoryDocMkey(historyDoc.getId(), mkey);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private void applyHistoryData() {
        // Resolves the snapshot's images, then sets diffApplying. MSG_APPLY_DATA applies the
        // snapshot 150 ms later once dataLoaded is also set.
        if (historySheetData == null) {
            return;
        }

        try {
            if (historySheetData.has("data")) {
                String historyStr = historySheetData.getString("data");
                JSONArray array = processLoadedImages(new JSONArray(historyStr));
                historySheetData.put("data", array.toString());
            }
            diffApplying = true;
            messageHandler.sendEmptyMessageDelayed(MSG_APPLY_DATA, 150L);
        } catch (JSONException ignored) {
        }
    }

    public final void checkDataChanged() {
        // Compares the current data with the last save. Different lengths mean changed at once;
        // otherwise a text diff against the cached tree decides. No saved data counts as changed,
        // and a JSON error leaves dataChanged as it was.
        try {
            if (latestSavedData != null && latestSavedData.has("data") && !TextUtils.isEmpty(latestSavedData.getString("data"))) {
                String savedStr = latestSavedData.getString("data");
                String currentStr = currentSheetData.getString("data");
                if (savedStr.length() != currentStr.length()) {
                    dataChanged = true;
                    return;
                }

                if (currentNode == null) {
                    currentNode = objectMapper.readTree(savedStr);
                }

                if (!TextUtils.isEmpty(DiffUtils.jsonDiffToString(currentNode, currentStr))) {
                    dataChanged = true;
                    return;
                }

                dataChanged = false;
            } else {
                dataChanged = true;
            }
        } catch (JSONException | JsonProcessingException ignored) {
        }
    }

    public void loadCloudDiff(long position, String mkey) {
        // Chooses how to sync from the cloud. When the local pos is behind the given position and
        // a base mkey exists, the base is downloaded first; otherwise the diff tail is read from
        // the local pos. Example: a local pos of 500, a position of 800 and an mkey fetch the
        // base.
        try {
            if (diffSheetData != null && diffSheetData.has("pos")) {
                if (!TextUtils.isEmpty(mkey) && diffSheetData.getLong("pos") < position) {
                    downloadMkeyFile(mkey);
                } else {
                    downloadDiff();
                }
            } else if (!TextUtils.isEmpty(mkey)) {
                downloadMkeyFile(mkey);
            } else {
                downloadDiff();
            }
        } catch (JSONException ignored) {
        }
    }

    public void setCloudDoc(boolean cloud) {
        // A false argument still yields true when the loaded document has a cloud id.
        if (!cloud) {
            cloud = doc != null && doc.getCloudId() != null && doc.getCloudId() > 0L;
        }
        isCloudDoc = cloud;
    }

    public void setLoginActivityClass(Class cls) {
        loginActivityClass = cls;
    }

    public void setUserKey(String key) {
        // A login event is posted only when no userKey was set before and the document is loaded.
        // The document is then assigned to the current user and ownership is checked again, which
        // may finish the activity.
        if (TextUtils.isEmpty(userKey) && doc != null) {
            postLoginEvent();
        }
        userKey = key;
        if (docId > 0L) {
            DaoManager.getInstance(this).assignDocToCurrentUser(docId);
        }
        checkUserPermission();
    }

    public void setUseBase64Storage(boolean useBase64) {
        useBase64Storage = useBase64;
    }

    @Override
    public void onSheetPopupConfirmed(int type) {
        super.onSheetPopupConfirmed(type);

        // Handles the confirmed dialog by its id.
        if (type == DIALOG_APP_SETTINGS) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else if (type == DIALOG_FINISH) {
            finish();
        } else if (type == DIALOG_LOGIN) {
            // 跳转登录
            try {
                // Without a configured class, '<package>.activity.QuickLoginActivity' is looked up
                // by reflection; a missing class is ignored.
                if (loginActivityClass == null) {
                    loginActivityClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");
                }

                if (loginActivityClass != null) {
                    startActivity(new Intent(this, loginActivityClass));
                }
            } catch (Exception ignored) {
            }
        } else if (type == DIALOG_RESTORE) {
            // Restoring marks the document unsaved and changed so saveSheet writes the shown data
            // as a new save; needRestore then finishes the screen.
            DaoManager.getInstance(this).updateDocStatus(docId, false);
            dataChanged = true;

            saveSheet(SaveTypeEnum.HISTORY);
        }
    }

    @Override
    public void onSheetPopupCancelled(int type, String data) {
        super.onSheetPopupCancelled(type, data);
        // Cancelling with the label saveSheet gives BACK saves leads to abandonEdit.
        if (type == DIALOG_LOGIN && !TextUtils.isEmpty(data) && data.equals("放弃")) {
            abandonEdit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    public final void abandonEdit() {
        // Abandoning moves the document to folder 0, which initExtra rejects with the recycle
        // error on a later open, and posts an ABAN event.
        DaoManager.getInstance(this).updateDocStatus(docId, false);
        DaoManager.getInstance(this).moveDoc(docId, 0L);
        postHandleEvent(HandleEventMsg.Type.ABAN);
        finish();
    }

    @Override
    public void onHistoryClick() {
        // Confirming leads to DIALOG_RESTORE in onSheetPopupConfirmed.
        showConfirmDialog("恢复提醒", "您确定恢复当前版本数据？", "取消", "恢复", Color.parseColor("#fd3456"), false, DIALOG_RESTORE);
    }

    /**
     * Reports version saveVersion, the ver written by commitLocalSave.
     */
    public final void postSaveEvent(SaveEventMsg.Type type) {
        SaveEventMsg eventMsg = new SaveEventMsg();
        eventMsg.setDocKey(doc.getKey());
        eventMsg.setType(type);
        // pending is set for cloud documents, and finished mirrors needRestore. From
        // latestSavedData, the timestamp field receives prev, position receives pos and base time
        // receives timeStamp.
        eventMsg.setPending(isCloudDoc || doc.getCloudId() != null && doc.getCloudId() > 0L);
        eventMsg.setVersion(saveVersion);
        eventMsg.setFinished(needRestore);
        eventMsg.setCount(doc.getType());
        try {
            if (latestSavedData != null) {
                if (latestSavedData.has("prev")) {
                    eventMsg.setTimestamp(latestSavedData.getLong("prev"));
                }
                if (latestSavedData.has("pos")) {
                    eventMsg.setPosition(latestSavedData.getLong("pos"));
                }
                if (latestSavedData.has("timeStamp")) {
                    eventMsg.setBaseTime(latestSavedData.getLong("timeStamp"));
                }
            }
        } catch (JSONException ignored) {
        }

        EventBus.getDefault().post(eventMsg);
    }

    private void postHandleEvent(HandleEventMsg.Type type) {
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setType(type);
        // Listeners learn whether the document is cloud or local, keyed by document key.
        eventMsg.setWay(isCloudDoc ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
        eventMsg.setData(doc.getKey());

        EventBus.getDefault().post(eventMsg);
    }

    private void postLoginEvent() {
        UserEventMsg eventMsg = new UserEventMsg();
        eventMsg.setType(UserEventMsg.Type.LOGIN);
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Hides the input and toolbars, swaps save for the back icon and hides sheet adding. Previews
     * show the MORE and NAV buttons, and history views show the HISTORY button that leads to
     * restoring.
     */
    public final void enterReadOnlyMode() {
        // 只读模式
        editing = false;

        cellValueView.setVisibility(View.GONE);
        toolbarMainView.setVisibility(View.GONE);

        styleView.setHide(SheetBaseView.Type.ALL);
        styleView.setTopSaveOrBack(R.mipmap.icon_sheet_tool_back);
        sheetListView.setHide(SheetBaseView.Type.ADDSHEET);

        if (isPreview) {
            styleView.setShow(SheetBaseView.Type.MORE);
            styleView.setShow(SheetBaseView.Type.NAV);
        } else if (historyDoc != null) {
            styleView.setShow(SheetBaseView.Type.HISTORY);
        }
    }
}
