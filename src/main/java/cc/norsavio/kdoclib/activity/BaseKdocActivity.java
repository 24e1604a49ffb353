/*
 * Runs a cloud document editor in a web view for one locally stored document and keeps the local
 * working copy in step with the remote file. onCreate reads the document id from the intent and
 * restores a stored access token or shows the authorise page. loadDocumentView then creates,
 * uploads or links the remote file and loads the editing link into the web view. Network results
 * and timed unlocks all pass through the single handler as message codes, while a few requests run
 * on their own threads and write shared fields directly. The web page answers through the
 * OnKdocListener methods. These drive saving (a web save, then a download that replaces the local
 * copy) and exporting to a PDF or a stacked JPG, which is filed as a new local document.
 */
package cc.norsavio.kdoclib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.UserEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.kdoclib.R;
import cc.norsavio.kdoclib.api.ApiKdocService;
import cc.norsavio.kdoclib.bean.AccessTokenBean;
import cc.norsavio.kdoclib.bean.KdocCommitUploadBean;
import cc.norsavio.kdoclib.bean.KdocCreateFileBean;
import cc.norsavio.kdoclib.bean.KdocDownloadUrlBean;
import cc.norsavio.kdoclib.bean.KdocFileLinkBean;
import cc.norsavio.kdoclib.bean.KdocRefreshTokenBean;
import cc.norsavio.kdoclib.bean.KdocRequestUploadBean;
import cc.norsavio.kdoclib.bean.KdocTokenBean;
import cc.norsavio.kdoclib.callback.OnKdocListener;
import cc.norsavio.kdoclib.engine.GlideEngine;
import cc.norsavio.kdoclib.engine.ImageCompressEngine;
import cc.norsavio.kdoclib.engine.ImageCropEngine;
import cc.norsavio.kdoclib.enums.KdocDownTypeEnum;
import cc.norsavio.kdoclib.enums.KdocExportTypeEnum;
import cc.norsavio.kdoclib.enums.KdocSaveTypeEnum;
import cc.norsavio.kdoclib.http.exception.YunException;
import cc.norsavio.kdoclib.http.requset.KdocHttp;
import cc.norsavio.kdoclib.http.requset.UploadCommitData;
import cc.norsavio.kdoclib.loader.KdocDownloadSampleListener;
import cc.norsavio.kdoclib.utils.CookieUtils;
import cc.norsavio.kdoclib.utils.SharedKdoctils;
import cc.norsavio.kdoclib.web.JsCallbackReceiver;
import cc.norsavio.kdoclib.web.KdocWebView;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UrlUtils;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.PermissionView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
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
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Subclasses supply initComponents and inherit the rest. The activity registers itself as the
 * listener for the JS bridge, the bottom picker list, the title bar and the share view, so those
 * callbacks land on the methods below.
 */
public abstract class BaseKdocActivity
        extends AppCompatActivity
        implements OnKdocListener,
                   BottomHandleListView.OnBottomHandleListener,
                   TopTitleView.OnTopTitleListener,
                   ShareDocView.OnShareDocListener {

    /**
     * Handler message codes. Network callbacks and timers send them to handler, which runs each
     * case on the looper it was built with, one at a time. The RESET codes are delayed unlocks for
     * the saving, exporting and downloadingUrl guards.
     */
    public static final int MSG_EXPORT_START = 20000;
    public static final int MSG_HIDE_LOADING = 20001;
    public static final int MSG_TOKEN_RESULT = 20002;
    public static final int MSG_REFRESH_RESULT = 20003;
    public static final int MSG_SYNC_CHECK = 20004;
    public static final int MSG_TITLE_VISIBILITY = 20005;
    public static final int MSG_CREATE_FILE_RESULT = 20006;
    public static final int MSG_REQUEST_UPLOAD_RESULT = 20007;
    public static final int MSG_COMMIT_UPLOAD_RESULT = 20008;
    public static final int MSG_FILE_LINK_RESULT = 20009;
    public static final int MSG_DOWNLOAD_URL_RESULT = 20010;
    public static final int MSG_RESET_DOWNLOAD_LOCK = 20011;
    public static final int MSG_RESET_SAVING = 20012;
    public static final int MSG_FINISH_SAVE = 20013;
    public static final int MSG_RESET_EXPORT = 20014;
    public static final int MSG_DOWNLOAD_CHECK = 20015;

    /**
     * Dialog codes, not handler messages. showDialog carries one into its confirm and cancel
     * lambdas, and handleDialogAction and onDialogCancel choose what to do by it.
     */
    public static final int MSG_LOGIN_REQUIRED = 30000;
    public static final int MSG_NETWORK_ERROR = 30001;
    public static final int MSG_PERMISSION_SETTINGS = 30002;

    /**
     * Tags of the two picker menu entries. initMenuItems stores them, and onHandleSelected passes
     * the chosen one to selectPicture.
     */
    public static final int CAMERA_SOURCE = 1;
    public static final int ALBUM_SOURCE = 2;

    /**
     * Tags passed to enqueueApi, where only the failure path reads them. They decide between
     * closing the screen, resetting the session and falling back to fetchDownloadUrl.
     */
    public static final String TAG_TOKEN = "KDOCTOKEN";
    public static final String TAG_REFRESH_TOKEN = "KDOCREFRESHTOKEN";
    public static final String TAG_CREATE_FILE = "KDOCCREATEFILE";
    public static final String TAG_REQUEST_UPLOAD = "KDOCREQUESTUPLOAD";
    public static final String TAG_COMMIT_UPLOAD = "KDOCCOMMITUPLOAD";
    public static final String TAG_FILE_LINK = "KDOCFILELINK";
    public static final String TAG_DOWNLOAD_URL = "KDOCDOWNLOADURL";

    /**
     * Text for the permission explanation view. selectPicture sets the camera pair on
     * permissionView before asking for the camera.
     */
    public static final String CAMERA_PERMISSION_TITLE = "相机权限」使用说明";
    public static final String ALBUM_PERMISSION_TITLE = "相册权限」使用说明";
    public static final String CAMERA_PERMISSION_DESC = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    public static final String ALBUM_PERMISSION_DESC = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";

    public LoadingPopupView loadingPopup;
    public BasePopupView popupView;

    public KdocWebView webView;
    public TopTitleView topTitleView;
    public BottomHandleListView bottomHandleView;

    /**
     * currentUser is filled only by checkUserPermission. userId is the id given to setLoginUser,
     * which is compared with that user's union id.
     */
    public NorsavioUser currentUser;
    /**
     * Both records are looked up by docId in readIntentArgs, which stops before any setup unless
     * both exist, so the methods below read them without null checks.
     */
    public NorsavioLocalDoc localDoc;
    /**
     * Across the updateLocalDocInfoFields calls, the argument slots read back as getTitle,
     * getCreator, getKeyword, getSubject and getAuthor. title holds the file id from onFileInfo or
     * fetchFileMetadata, creator the group id, keyword the open file id from create or commit,
     * subject the editing link, and author the token openid recorded on first open; getMemo is
     * read as a bare extension.
     */
    public NorsavioLocalDocInfo localDocInfo;
    public long docId;
    public String userId;

    /**
     * isActive turns true only when the web page reports the document ready (MSG_EXPORT_START) and
     * false again in resetWeb. saveDocument, exportDocument and onSaveResult do nothing while it
     * is false, so nothing is saved from the authorise page.
     */
    public Boolean isActive = Boolean.FALSE;
    /**
     * isShare comes from the intent. Once the document is ready it starts saveDocument(SHARE)
     * instead of an export, and a failed save then closes the screen through showLoadFail rather
     * than only showing a toast.
     */
    public Boolean isShare = Boolean.FALSE;
    /**
     * isPlus and tokenRefreshed are the two halves of the stored-token check that restoreAuth
     * starts. Each success schedules MSG_SYNC_CHECK, and only a check that sees both true calls
     * onAuthReady and clears them.
     */
    public Boolean isPlus = Boolean.FALSE;
    public Boolean tokenRefreshed = Boolean.FALSE;

    /**
     * Two maps with "name" and "tag" keys, built by initMenuItems and given to the bottom list
     * each time the web page opens a file chooser.
     */
    public List<Map<String, Object>> menuItems;
    /**
     * Set through setQuickLoginClass or, on first use, looked up by name in handleDialogAction.
     */
    public Class quickLoginClass;
    /**
     * downloadStates maps each page image file name to its download state, and downloadFileNames
     * keeps the same names in page order, which the HashMap does not. mergePictures walks the list
     * so pages are stacked in order.
     */
    public Map<String, KdocDownTypeEnum> downloadStates;
    public List<String> downloadFileNames;

    /**
     * Replaced with a fresh map by each request builder, some of them on background threads, and
     * then handed to the next ApiKdocService or KdocHttp call.
     */
    public Map<String, String> requestHeaders;
    /**
     * Session id read from SharedKdoctils. It is read again before each cookie-authenticated
     * request and by syncCookies, and restoreAuth treats an empty value as signed out.
     */
    public String cookieSid;
    /**
     * Intent extra isSaveLogin, default true. When it is false, saveDocument skips its network and
     * login checks.
     */
    public Boolean saveLoginEnabled = Boolean.TRUE;

    public ApiKdocService apiService;
    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    /**
     * Current token, restored from preferences in restoreAuth and replaced in saveAccessToken. Its
     * openid is compared with the stored author in startDownload to pick the download route.
     */
    public AccessTokenBean accessToken;
    /**
     * Each bean field holds the latest response of its API call, set by the matching handler case
     * from message.obj. A null body leaves the field null and fails that case's checks.
     */
    public KdocTokenBean tokenBean;
    public KdocRefreshTokenBean refreshTokenBean;
    public KdocCreateFileBean createFileBean;
    public KdocRequestUploadBean requestUploadBean;
    public KdocCommitUploadBean commitUploadBean;
    public KdocFileLinkBean fileLinkBean;
    public KdocDownloadUrlBean downloadUrlBean;
    /**
     * downloadingUrl blocks a second startDownload for 800 ms, saving blocks a second save for at
     * most 3 s, and exporting blocks a second export for 3 s. Each is cleared by a delayed RESET
     * message, and saving and exporting are also cleared by their result paths after 50 ms.
     */
    public Boolean downloadingUrl = Boolean.FALSE;
    public Boolean saving = Boolean.FALSE;
    /**
     * pendingSave makes moveDownloadedFile close the screen after a back-press save. pendingShare
     * makes it open the share popup, and saveDocument sets it around showSharePopup for a document
     * that is already synced.
     */
    public Boolean pendingSave = Boolean.FALSE;
    public Boolean pendingShare = Boolean.FALSE;
    /**
     * Tells the bottom list's dismiss callback that an item was picked. The file chooser is then
     * answered by the picker result instead of with null.
     */
    public Boolean handleSelected = Boolean.FALSE;
    public Boolean exporting = Boolean.FALSE;
    /**
     * Records why the current save started. Only BACK, ACTIVE and SHARE go on to a download after
     * the web save, and the value returns to NONE when a save ends or fails.
     */
    public KdocSaveTypeEnum saveType = KdocSaveTypeEnum.NONE;
    /**
     * From the intent: 0 means no export, 1 a picture export and 2 a PDF export, as
     * MSG_EXPORT_START maps them. Any non-zero value also closes the screen once the export
     * succeeds or fails, with conversion wording in the toasts.
     */
    public int exportType = 0;

    /**
     * Carries the sha1 and etag returned by the content upload into commitUpload. uploadFile is
     * the working copy sent, and its length is repeated in the commit.
     */
    public UploadCommitData uploadCommitData;
    public File uploadFile;
    public ShareDocView shareDocView;
    /**
     * Local working copy built in prepareDocFile. It is uploaded when no remote file id exists,
     * replaced by moveDownloadedFile after each user-facing save, and shared by showSharePopup.
     */
    public String sourceFilePath;

    /**
     * Per-document folders from initDirectories. PDF exports and page images download into
     * pdfDirPath and picDirPath before onExportFileReady moves them into the new record's folder.
     */
    public String filesDirPath;
    public String pptxDirPath;
    public String pdfDirPath;
    public String docxDirPath;
    public String xlsxDirPath;
    public String picDirPath;

    /**
     * WebView file chooser callback, kept until deliverFileChooserResult answers it with picked
     * URIs or with null.
     */
    public ValueCallback fileChooserCallback;

    /**
     * Last Message built by setTitleVisibility or by enqueueApi's response callback.
     */
    public Message pendingMessage;

    /**
     * Picture selector parts built once in initPictureSelector and reused by every selectPicture
     * call.
     */
    public PictureSelectorStyle pictureSelectorStyle;
    public ImageEngine imageEngine;
    public CompressFileEngine compressEngine;
    public UriToFileTransformEngine uriTransformEngine;
    public ImageCropEngine imageCropEngine;
    public UCrop.Options cropOptions;

    public MeOnResultCallbackListener resultCallbackListener;
    public OnResultPermissionDeniedListener permissionDeniedListener;
    public PermissionView permissionView;

    /**
     * Bound to the looper of the thread that constructs the activity, so every case runs there in
     * arrival order and may touch views. Background threads reach the UI only by sending to it or
     * through runOnUiThread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                // Document ready: the editor becomes active, then share mode starts a share save
                // or conversion mode starts its export. With neither, the user just edits.
                case MSG_EXPORT_START:
                    isActive = Boolean.TRUE;
                    if (isShare) {
                        saveDocument(KdocSaveTypeEnum.SHARE);
                        break;
                    }
                    // exportType 1 maps to PIC and any other non-zero value to PDF. readIntentArgs
                    // has already limited the value to 0, 1 or 2.
                    if (exportType != 0) {
                        exportDocument(exportType == 1 ? KdocExportTypeEnum.PIC : KdocExportTypeEnum.PDF);
                    }
                    break;
                case MSG_HIDE_LOADING:
                    dismissLoading();
                    break;
                // Token from an authorisation code. saveAccessToken stores it and continues into
                // onAuthReady, and any failed check closes the screen with the auth failure toast.
                case MSG_TOKEN_RESULT: {
                    tokenBean = (KdocTokenBean) message.obj;
                    boolean success = false;
                    if (tokenBean != null
                            && tokenBean.getStateCode() == 0
                            && tokenBean.getData() != null) {
                        success = true;
                        saveAccessToken();
                    }
                    if (!success) {
                        showToast(getString(R.string.kdoc_auth_fail));
                        finishDelayed();
                    }
                    break;
                }
                // Refresh result. On success the token is stored and MSG_SYNC_CHECK waits for
                // checkVipStatus to pass as well; on failure the cookies are cleared and the
                // authorise page reloads.
                case MSG_REFRESH_RESULT:
                    refreshTokenBean = (KdocRefreshTokenBean) message.obj;
                    if (refreshTokenBean != null
                            && refreshTokenBean.getStateCode() == 0
                            && refreshTokenBean.getData() != null) {
                        tokenRefreshed = Boolean.TRUE;
                        saveAccessToken();
                        handler.sendEmptyMessageDelayed(MSG_SYNC_CHECK, 100L);
                    }
                    // refreshAccessToken set the flag false before the call, so it is still false
                    // here only when this response failed.
                    if (!tokenRefreshed) {
                        clearSessionAndReload();
                    }
                    break;
                // Sent by both the refresh result and checkVipStatus, so the first check after
                // both flags are set loads the document. E.g. the check passes at 50 ms and
                // schedules 150 ms, and the refresh succeeds at 0 ms and schedules 100 ms. The 100
                // ms check sees both true and loads, and the 150 ms check finds them cleared and
                // does nothing.
                case MSG_SYNC_CHECK:
                    if (tokenRefreshed && isPlus) {
                        onAuthReady();
                        tokenRefreshed = Boolean.FALSE;
                        isPlus = Boolean.FALSE;
                    }
                    break;
                // arg1 carries a View visibility value; setTitleVisibility is called with 0 or 8.
                case MSG_TITLE_VISIBILITY:
                    if (topTitleView != null) {
                        topTitleView.setVisibility(message.arg1);
                    }
                    break;
                // Remote file created. Its open file id goes into the slot read back by
                // getKeyword(), and fetchFileLink then asks for an editing link. A failed check
                // deletes the local record and closes the screen.
                case MSG_CREATE_FILE_RESULT: {
                    createFileBean = (KdocCreateFileBean) message.obj;
                    boolean success = false;
                    if (createFileBean != null
                            && createFileBean.getStateCode() == 0
                            && createFileBean.getData() != null) {
                        success = true;
                        DaoManager.getInstance(BaseKdocActivity.this).updateLocalDocInfoFields(
                                docId, localDocInfo.getTitle(), localDocInfo.getCreator(),
                                createFileBean.getData().getOpen_fileid(),
                                localDocInfo.getSubject(), localDocInfo.getAuthor());
                        fetchFileLink();
                    }
                    if (!success) {
                        showLoadError(Boolean.TRUE);
                    }
                    break;
                }
                // Upload slot granted. uploadContent sends the file body on a background thread
                // and continues with commitUpload.
                case MSG_REQUEST_UPLOAD_RESULT: {
                    requestUploadBean = (KdocRequestUploadBean) message.obj;
                    boolean success = false;
                    if (requestUploadBean != null
                            && requestUploadBean.getStateCode() == 0
                            && requestUploadBean.getData() != null) {
                        success = true;
                        uploadContent();
                    }
                    if (!success) {
                        showLoadError(Boolean.TRUE);
                    }
                    break;
                }
                // Upload committed. The new open file id is stored as in the create case, and the
                // flow continues with fetchFileLink.
                case MSG_COMMIT_UPLOAD_RESULT: {
                    commitUploadBean = (KdocCommitUploadBean) message.obj;
                    boolean success = false;
                    if (commitUploadBean != null
                            && commitUploadBean.getStateCode() == 0
                            && commitUploadBean.getData() != null) {
                        success = true;
                        DaoManager.getInstance(BaseKdocActivity.this).updateLocalDocInfoFields(
                                docId, localDocInfo.getTitle(), localDocInfo.getCreator(),
                                commitUploadBean.getData().getOpen_fileid(),
                                localDocInfo.getSubject(), localDocInfo.getAuthor());
                        fetchFileLink();
                    }
                    if (!success) {
                        showLoadError(Boolean.TRUE);
                    }
                    break;
                }
                // Editing link received. It is stored in the slot read back by getSubject(), so
                // loadDocumentView can load it directly on later opens, then it is loaded now.
                case MSG_FILE_LINK_RESULT: {
                    fileLinkBean = (KdocFileLinkBean) message.obj;
                    boolean success = false;
                    if (fileLinkBean != null
                            && fileLinkBean.getStateCode() == 0
                            && fileLinkBean.getData() != null
                            && !TextUtils.isEmpty(fileLinkBean.getData().getLink_url())) {
                        success = true;
                        DaoManager.getInstance(BaseKdocActivity.this).updateLocalDocInfoFields(
                                docId, localDocInfo.getTitle(), localDocInfo.getCreator(),
                                localDocInfo.getKeyword(), fileLinkBean.getData().getLink_url(),
                                localDocInfo.getAuthor());
                        // Mode is 0 for plain editing and for every type 4 document, and 1 when
                        // exporting or sharing. E.g. exportType 2 with type 3 gives 1, while type
                        // 4 gives 0 whatever the export.
                        loadDocument(fileLinkBean.getData().getLink_url(),
                                exportType == 0 && !isShare || localDoc.getType() == 4 ? 0 : 1);
                    }
                    if (!success) {
                        showLoadError(Boolean.TRUE);
                    }
                    break;
                }
                // Download link from the API route. A missing link falls back to the
                // cookie-authenticated route in fetchDownloadUrl instead of failing the save.
                case MSG_DOWNLOAD_URL_RESULT: {
                    downloadUrlBean = (KdocDownloadUrlBean) message.obj;
                    boolean success = false;
                    if (downloadUrlBean != null
                            && downloadUrlBean.getStateCode() == 0
                            && downloadUrlBean.getData() != null
                            && !TextUtils.isEmpty(downloadUrlBean.getData().getUrl())) {
                        success = true;
                        downloadDocument(downloadUrlBean.getData().getUrl());
                    }
                    if (!success) {
                        fetchDownloadUrl();
                    }
                    break;
                }
                case MSG_RESET_DOWNLOAD_LOCK:
                    downloadingUrl = Boolean.FALSE;
                    break;
                case MSG_RESET_SAVING:
                    saving = Boolean.FALSE;
                    break;
                // End of a save. Any other queued MSG_FINISH_SAVE (the 1.5 s fallback or the one
                // sent by onSaveResult) is removed, and the download runs only for user-facing
                // saves. Clearing saveType afterwards keeps a late duplicate from starting a
                // second download.
                case MSG_FINISH_SAVE:
                    removeMessages(MSG_FINISH_SAVE);
                    if (saveType == KdocSaveTypeEnum.BACK
                            || saveType == KdocSaveTypeEnum.ACTIVE
                            || saveType == KdocSaveTypeEnum.SHARE) {
                        startDownload();
                    }
                    saveType = KdocSaveTypeEnum.NONE;
                    break;
                case MSG_RESET_EXPORT:
                    exporting = Boolean.FALSE;
                    break;
                // Scheduled after each page download. Merging happens only once no page is still
                // downloading.
                case MSG_DOWNLOAD_CHECK:
                    checkDownloadsAndMerge();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reset to true before each camera request and set false by the permission denied listener. A
     * false value stops the delayed explanation popup from appearing after a denial.
     */
    public Boolean cameraGranted = Boolean.TRUE;

    /**
     * completed reports with error false and error with error true. The result handlers check the
     * file on disk as well.
     */
    public KdocDownloadSampleListener docDownloadListener = new KdocDownloadSampleListener() {
        // Used only by downloadDocument for the document body fetched after a save.
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onDocDownloadResult(task, Boolean.FALSE);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onDocDownloadResult(task, Boolean.TRUE);
        }
    };

    /**
     * Used only by downloadPdf for a PDF export.
     */
    public KdocDownloadSampleListener pdfDownloadListener = new KdocDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onPdfDownloadResult(task, Boolean.FALSE);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onPdfDownloadResult(task, Boolean.TRUE);
        }
    };

    /**
     * One listener serves every page task of a picture export, so onPicDownloadResult tells pages
     * apart by the file name at the end of each task path.
     */
    public KdocDownloadSampleListener picDownloadListener = new KdocDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onPicDownloadResult(task, Boolean.FALSE);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onPicDownloadResult(task, Boolean.TRUE);
        }
    };

    /**
     * Applied to every Retrofit call. It builds the headers sys, timestamp (whole seconds) and
     * state, then puts them on the request in place of its own headers, because
     * Request.Builder.headers replaces the whole set.
     */
    public Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Headers.Builder headerBuilder = new Headers.Builder();
            long timestamp = System.currentTimeMillis() / 1000L;
            headerBuilder.add("sys", "android");
            headerBuilder.add("timestamp", "" + timestamp);
            // state comes from a static method looked up by class name at run time and called with
            // the same timestamp string. If the class or method is absent or the call throws, the
            // request goes out without a state header.
            try {
                Class<?> clazz = Class.forName("cc.norsavio.oslib.utils.NativeUtils");
                Method method = clazz.getDeclaredMethod(
                        "getSafeConfigState", String.class);
                Object state = method.invoke(null, "" + timestamp);
                headerBuilder.add("state", state.toString());
            } catch (Exception e) {
                // ignore
            }
            Request original = chain.request();
            Request request = original.newBuilder()
                    .headers(headerBuilder.build())
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Registered on the process lifecycle, so onStop fires when the whole app goes to the
     * background, not when this activity alone stops.
     */
    public DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // Only an active editor whose document is not already synced is saved. BACKSTAGE skips
            // the loading popup and the network and login checks, and a successful BACKSTAGE save
            // ends without a download.
            if (isActive && !(localDoc.getStatus() && localDoc.getFlag())) {
                saveDocument(KdocSaveTypeEnum.BACKSTAGE);
            }
        }
    };

    /**
     * Order matters. initViews must come first, because readIntentArgs sets the title and may
     * already load the web view. The subclass hook runs after the document state is set up but
     * before the JS bridge, back handling and file chooser are wired in bindListeners.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_kdoc);
        initViews();
        readIntentArgs();
        initComponents();
        bindListeners();
    }

    /**
     * The loading popup, share view, bottom list and permission view are built once here and
     * reused for the life of the screen.
     */
    private void initViews() {
        topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        webView = (KdocWebView) findViewById(R.id.webKdoc);
        loadingPopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareDocView = new ShareDocView(this);
        bottomHandleView = new BottomHandleListView(this);
        permissionView = new PermissionView(this);
    }

    /**
     * Checks run in order: a known document of type 2, 3, 4 or 5 with an info record, export type
     * 0 to 2, no PDF export of a type 5 document, and a positive folder id. The first check that
     * fails shows a toast and closes the screen before any client, folder or auth setup.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        docId = intent.getLongExtra("docId", 0L);
        exportType = intent.getIntExtra("exportType", 0);
        saveLoginEnabled = intent.getBooleanExtra("isSaveLogin", true);
        isShare = intent.getBooleanExtra("isShare", false);
        localDoc = DaoManager.getInstance(this).getLocalDocById(docId);
        localDocInfo = DaoManager.getInstance(this).getLocalDocInfoByDocId(docId);
        if (localDoc != null && localDocInfo != null
                && (localDoc.getType() == 3 || localDoc.getType() == 2
                || localDoc.getType() == 4 || localDoc.getType() == 5)) {
            if (exportType != 0 && exportType != 1 && exportType != 2) {
                // An out-of-range export type deletes the local record through
                // showLoadError(TRUE). A missing document, handled at the end, closes without
                // deleting anything.
                showLoadError(Boolean.TRUE);
                return;
            }
            // Rejects PDF export (exportType 2) of a type 5 document; picture export of the same
            // document passes.
            if (exportType > 0 && localDoc.getType() == 5 && exportType == 2) {
                showToast(getString(R.string.kdoc_pdf_export_err));
                finishDelayed();
                return;
            }
            // A folder id of 0 or below is also where cleanupDoc puts an abandoned document, so
            // such documents are refused here.
            if (localDoc.getFolderId() <= 0L) {
                showToast(getString(R.string.kdoc_recycle_err));
                finishDelayed();
                return;
            }
            topTitleView.setAppTitle(getString(R.string.kdoc_cloud_auth));
            // Setup order: syncCookies must run before restoreAuth, which reads cookieSid to
            // choose between the stored token and a fresh authorisation. initApiClient must
            // precede restoreAuth because the refresh uses apiService.
            checkUserPermission();
            initApiClient();
            initDirectories();
            prepareDocFile();
            initPictureSelector();
            syncCookies();
            restoreAuth();
            initMenuItems();
            return;
        }
        showLoadError(Boolean.FALSE);
    }

    /**
     * JsCallbackReceiver is a single shared instance, so the screen that called this most recently
     * receives the web page callbacks.
     */
    private void bindListeners() {
        topTitleView.setOnTopTitleListener(this);
        registerBackCallback();
        JsCallbackReceiver.getInstance().setOnKdocListener(this);
        // FileDownloader is set up here, before any download below is started.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        FileDownloader.setup(this);
        bottomHandleView.setOnBottomHandleListener(this);
        shareDocView.setOnShareDocListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true takes over the chooser, which under the WebView contract leaves the
            // app to answer the callback. The menu dismiss, the picker result, cancel and
            // permission denial all answer it through deliverFileChooserResult. A null callback is
            // passed back to the default behaviour.
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             WebChromeClient.FileChooserParams params) {
                if (callback == null) {
                    return super.onShowFileChooser(view, callback, params);
                }
                fileChooserCallback = callback;
                showBottomHandleList();
                return true;
            }
        });
    }

    /**
     * The process lifecycle outlives the activity, so the observer is removed here. Without this,
     * onStop would keep calling saveDocument on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    /**
     * Hook for subclasses, called from onCreate after the document has been loaded.
     */
    public abstract void initComponents();

    /**
     * The crop options come from this module's cc.norsavio.kdoclib.config.PictureSelectorConfig,
     * which is a different class from the imported selector config.
     */
    private void initPictureSelector() {
        pictureSelectorStyle = PictureSelectorConfig.a(this);
        imageEngine = GlideEngine.getInstance();
        compressEngine = new ImageCompressEngine();
        uriTransformEngine = new MeSandboxFileEngine();
        resultCallbackListener = new MeOnResultCallbackListener();
        permissionDeniedListener = new OnResultPermissionDeniedListener();
        cropOptions = cc.norsavio.kdoclib.config.PictureSelectorConfig.buildCropOptions(this, pictureSelectorStyle);

        imageCropEngine = new ImageCropEngine();
        imageCropEngine.setCropOptions(cropOptions);
    }

    /**
     * Connect, read and write timeouts are 60 s each. The Gson converter turns response bodies
     * into the bean classes that enqueueApi tells apart with instanceof.
     */
    public final void initApiClient() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedKdoctils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        apiService = retrofit.create(ApiKdocService.class);
    }

    /**
     * The login event is posted only when this screen had no userId yet, judged before it is
     * overwritten. The document is then assigned to the current user and ownership is checked
     * again with the new id.
     */
    public void setLoginUser(String uid) {
        if (TextUtils.isEmpty(userId) && localDoc != null) {
            postLoginEvent();
        }
        userId = uid;
        if (docId > 0L) {
            DaoManager.getInstance(this).assignLocalDocToCurrentUser(docId);
        }
        checkUserPermission();
    }

    public final void postLoginEvent() {
        UserEventMsg msg = new UserEventMsg();
        msg.setType(UserEventMsg.Type.LOGIN);
        EventBus.getDefault().post(msg);
    }

    /**
     * The stored token JSON is parsed with Gson. Without a session cookie, or with a token missing
     * its access or refresh token, the authorise page is shown instead. Otherwise the token
     * refresh and checkVipStatus run side by side, and MSG_SYNC_CHECK joins their results.
     */
    public final void restoreAuth() {
        String token = SharedKdoctils.getAccessToken(this);
        if (!TextUtils.isEmpty(token)) {
            accessToken = new Gson().fromJson(token, AccessTokenBean.class);
        }
        if (TextUtils.isEmpty(cookieSid)
                || accessToken == null
                || TextUtils.isEmpty(accessToken.getAccess_token())
                || TextUtils.isEmpty(accessToken.getRefresh_token())) {
            resetWeb();
            return;
        }
        showLoadingPopup("授权检测中...");
        refreshAccessToken();
        checkVipStatus();
    }

    /**
     * isActive turns false, so no save or export runs while the authorise page is up. Visibility 0
     * shows the title bar over the page.
     */
    public final void resetWeb() {
        isActive = Boolean.FALSE;
        webView.loadUrl(SharedKdoctils.getAuthorizeUrl(this));
        setTitleVisibility(0);
    }

    /**
     * Runs on its own thread and reads the reply as JSON. A "result" of ok in any case, or a true
     * "is_plus", passes. Anything else, including a network or JSON error, resets the session from
     * this thread through clearSessionAndReload, which hops to the UI thread.
     */
    public final void checkVipStatus() {
        isPlus = Boolean.FALSE;
        cookieSid = SharedKdoctils.getWpsSid(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestHeaders = new HashMap<>();
                requestHeaders.put("cookie", "wps_sid=" + cookieSid);
                try {
                    String vipResult = KdocHttp.get(
                            SharedKdoctils.getVipInfoUrl(BaseKdocActivity.this),
                            requestHeaders);
                    if (!TextUtils.isEmpty(vipResult)) {
                        JSONObject jsonObject = new JSONObject(vipResult);
                        if (jsonObject.has("result")
                                && jsonObject.getString("result").toLowerCase().equals("ok")
                                || jsonObject.has("is_plus") && jsonObject.getBoolean("is_plus")) {
                            isPlus = Boolean.TRUE;
                            handler.sendEmptyMessageDelayed(MSG_SYNC_CHECK, 100L);
                        }
                    }
                } catch (YunException | JSONException e) {
                }
                if (!isPlus) {
                    clearSessionAndReload();
                }
            }
        }).start();
    }

    /**
     * The flag is cleared first so the handler's refresh case can tell whether this particular
     * response succeeded.
     */
    public final void refreshAccessToken() {
        tokenRefreshed = Boolean.FALSE;
        if (accessToken != null && !TextUtils.isEmpty(accessToken.getRefresh_token())) {
            enqueueApi(apiService.refreshToken(
                    SharedKdoctils.getAppId(this), accessToken.getRefresh_token()
            ), TAG_REFRESH_TOKEN);
        }
    }

    /**
     * No check runs without a logged-in userId or without an owning user id above 0, so an unowned
     * document can be edited before login.
     */
    public final void checkUserPermission() {
        if (localDoc != null
                && !TextUtils.isEmpty(userId)
                && localDoc.getUserId() != null
                && localDoc.getUserId() > 0L) {
            // The owning user is looked up by localDoc.getUserId(). The screen closes if no
            // such user exists or its union id differs from userId.
            currentUser = DaoManager.getInstance(this)
                    .getUserById(localDoc.getUserId());
            if (currentUser == null || !currentUser.getUnionID().equals(userId)) {
                showToast("无权操作！");
                finish();
            }
        }
    }

    /**
     * Folders here are named after the document name, whereas onExportFileReady files finished
     * exports under the new record's key.
     */
    private void initDirectories() {
        filesDirPath = getFilesDir().getPath();
        // One folder per document name and format, e.g. <filesDir>/assets/norsavio/doc/pdf/<name>/.
        pptxDirPath = filesDirPath + "/assets/norsavio/doc/pptx/" + localDoc.getName() + "/";
        pdfDirPath = filesDirPath + "/assets/norsavio/doc/pdf/" + localDoc.getName() + "/";
        picDirPath = filesDirPath + "/assets/norsavio/doc/pic/" + localDoc.getName() + "/";
        docxDirPath = filesDirPath + "/assets/norsavio/doc/docx/" + localDoc.getName() + "/";
        xlsxDirPath = filesDirPath + "/assets/norsavio/doc/xlsx/" + localDoc.getName() + "/";

        if (!FileUtils.isDirectory(pptxDirPath)) {
            FileUtils.ensureParentDir(pptxDirPath);
        }
        if (!FileUtils.isDirectory(pdfDirPath)) {
            FileUtils.ensureParentDir(pdfDirPath);
        }
        if (!FileUtils.isDirectory(picDirPath)) {
            FileUtils.ensureParentDir(picDirPath);
        }
        if (!FileUtils.isDirectory(docxDirPath)) {
            FileUtils.ensureParentDir(docxDirPath);
        }
        if (!FileUtils.isDirectory(xlsxDirPath)) {
            FileUtils.ensureParentDir(xlsxDirPath);
        }
    }

    /**
     * getMemo is read as a bare extension, since a dot is put in front of it, while
     * DocUtils.getDocSuffix is used exactly as returned.
     */
    public final void prepareDocFile() {
        String suffix = "";
        if (!TextUtils.isEmpty(localDocInfo.getMemo())) {
            suffix = "." + localDocInfo.getMemo();
        } else {
            suffix = DocUtils.getDocSuffix(localDoc.getType());
        }
        // E.g. docPath + key + "/Report.PPTX". This working copy is what gets uploaded and what a
        // downloaded copy replaces.
        sourceFilePath = DocUtils.getDocPath(this, localDoc.getType())
                + localDoc.getKey() + "/" + localDoc.getName() + suffix;
        // Only type 3 gets a blank file seeded from the assets. Other types without a working copy
        // are created remotely in loadDocumentView, except type 5, which fails there.
        if (localDoc.getType() != 3) {
            return;
        }
        // An empty presentation is copied from the assets when none exists yet
        if (!FileUtils.isFile(sourceFilePath)) {
            try {
                // A failed copy is ignored. loadDocumentView then finds no working copy and
                // creates the file remotely instead of uploading.
                FileUtils.writeStream(
                        new File(sourceFilePath),
                        getAssets().open("pptx_empty.pptx"), false);
            } catch (IOException e) {
            }
        }
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "拍照");
        item1.put("tag", CAMERA_SOURCE);
        menuItems.add(item1);
        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "从相册选择");
        item2.put("tag", ALBUM_SOURCE);
        menuItems.add(item2);
    }

    /**
     * Back is routed through onExportPdfUrl(null). That closes a synced document at once, and
     * otherwise starts a BACK save that closes the screen after the download.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExportPdfUrl(null);
            }
        });
    }

    /**
     * The crop options are set again on every call, so the camera and gallery paths both crop with
     * the same settings.
     */
    private void selectPicture(int source) {
        imageCropEngine.setCropOptions(cropOptions);
        if (source == CAMERA_SOURCE) {
            permissionView.setContent(CAMERA_PERMISSION_TITLE, CAMERA_PERMISSION_DESC);
            cameraGranted = Boolean.TRUE;
            // A non-zero result means the camera permission is not granted. The explanation popup
            // appears 280 ms later only if the denial listener has not fired in the meantime, and
            // the camera request itself starts at once.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraGranted) {
                            popupView = new XPopup.Builder(BaseKdocActivity.this).isDestroyOnDismiss(true)
                                    .popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(permissionView).show();
                        }
                    }
                }, 280L);
            }
            // The camera path uses crop, compress and sandbox copy but no image engine or UI
            // style. Its result and any denial go to the shared listeners.
            PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).setCropEngine(imageCropEngine).setCompressEngine(compressEngine)
                    .setSandboxFileEngine(uriTransformEngine).setPermissionDeniedListener(permissionDeniedListener).forResult(resultCallbackListener);
            return;
        }
        // The gallery path uses single selection (mode 1) that returns at once and shows a camera
        // entry in the grid. GIF and WEBP skip cropping.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(pictureSelectorStyle).setCropEngine(imageCropEngine)
                .setImageEngine(imageEngine).setCompressEngine(compressEngine).setSandboxFileEngine(uriTransformEngine).isPageSyncAlbumCount(true).setSelectionMode(1).isDisplayCamera(true).isPageStrategy(true)
                .isDirectReturnSingle(true).setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP()).isEnableVideoSize(true).isPreviewFullScreenMode(true).isPreviewZoomEffect(true).isPreviewImage(true)
                .isCameraRotateImage(true).isFilterSizeDuration(false)
                .forResult(resultCallbackListener);
    }

    @Override
    public void setExportPicMaxPage(int max) {
        webView.setExportPicMaxPage(max);
    }

    /**
     * Dismissing the list without a choice answers the web chooser with null. The flag is reset on
     * every dismiss so the next opening starts clean.
     */
    private void showBottomHandleList() {
        bottomHandleView.setHandleList(menuItems);
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView view) {
                super.onDismiss(view);
                if (!handleSelected) {
                    deliverFileChooserResult(null);
                }
                handleSelected = Boolean.FALSE;
            }
        }).asCustom(bottomHandleView).show();
    }

    /**
     * Shows the popup only if it is dismissed, after 10 ms, so repeated calls do not stack.
     */
    private void showLoading() {
        BasePopupView view = loadingPopup;
        if (view != null && view.isDismiss()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.show();
                }
            }, 10L);
        }
    }

    private void showLoadingPopup(String message) {
        if (loadingPopup != null) {
            loadingPopup.setTitle(TextUtils.isEmpty(message) ? "" : message);
        }
        showLoading();
    }

    /**
     * Hides the popup only if it is showing, after 100 ms. Callers that send MSG_HIDE_LOADING add
     * their own delay on top.
     */
    private void dismissLoading() {
        BasePopupView view = loadingPopup;
        if (view != null && view.isShow()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPopup.dismiss();
                }
            }, 100L);
        }
    }

    /**
     * Posts to the UI thread, so background threads such as uploadContent and fetchDownloadUrl can
     * call it. Empty text shows nothing.
     */
    private void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(BaseKdocActivity.this, message);
            }
        });
    }

    /**
     * isDelete TRUE removes the local document record and sends a DEL event before the delayed
     * close. It is used when the remote file could not be created, uploaded or linked.
     */
    public final void showLoadError(Boolean isDelete) {
        showToast(getString(R.string.kdoc_load_err));
        if (isDelete) {
            deleteDoc();
        }
        finishDelayed();
    }

    public final void deleteDoc() {
        DaoManager.getInstance(this).deleteLocalDoc(docId);
        postHandleEvent(HandleEventMsg.Type.DEL);
    }

    /**
     * Used when a share-mode save fails or a request without a tag fails. It closes without
     * deleting the record.
     */
    public final void showLoadFail() {
        showToast(getString(R.string.kdoc_load_fail));
        finishDelayed();
    }

    /**
     * A reported total of exactly 6 clears the document's flag and status, so the next back press
     * or background stop saves again. Other totals change nothing.
     */
    @Override
    public void onExportPicPageCount(int total) {
        if (total == 6) {
            DaoManager.getInstance(this).updateLocalDocFlag(docId, Boolean.FALSE);
            DaoManager.getInstance(this).updateLocalDocStatus(docId, Boolean.FALSE);
        }
    }

    /**
     * Also the back handler. status and flag both true mean nothing is left to save, so the screen
     * closes at once; otherwise a BACK save runs, and pendingSave closes the screen after its
     * download.
     */
    @Override
    public void onExportPdfUrl(String url) {
        if (localDoc.getStatus() && localDoc.getFlag()) {
            finish();
        } else {
            saveDocument(KdocSaveTypeEnum.BACK);
        }
    }

    @Override
    public void onExportProgress(int page, int total, int process) {
        webView.onExportProgress(page, total, process);
    }

    @Override
    public void save() {
        webView.save();
    }

    @Override
    public void loadDocument(String url, int mode) {
        webView.loadDocument(url, mode);
    }

    @Override
    public void exportPdf() {
        webView.exportPdf();
    }

    /**
     * Called by the web page after save(). "nochange" or "ok" in any case is success, and any
     * other result, a missing key or a null object is failure, reported only for user-facing
     * saves. Success sets the flag, and user-facing saves go straight to MSG_FINISH_SAVE instead
     * of waiting for the 1.5 s fallback.
     */
    @Override
    public void onSaveResult(JSONObject object) {
        if (!isActive) {
            return;
        }
        try {
            if (object == null || !object.has("result")
                    || !object.getString("result").toLowerCase().equals("nochange")
                    && !object.getString("result").toLowerCase().equals("ok")) {
                if (saveType == KdocSaveTypeEnum.BACK
                        || saveType == KdocSaveTypeEnum.ACTIVE
                        || saveType == KdocSaveTypeEnum.SHARE) {
                    handleSaveFailed();
                }
                handler.removeMessages(MSG_FINISH_SAVE);
                saveType = KdocSaveTypeEnum.NONE;
                handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
                return;
            }
            DaoManager.getInstance(this).updateLocalDocFlag(docId, Boolean.TRUE);
            if (saveType != KdocSaveTypeEnum.BACK
                    && saveType != KdocSaveTypeEnum.ACTIVE
                    && saveType != KdocSaveTypeEnum.SHARE) {
                handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
                saveType = KdocSaveTypeEnum.NONE;
            } else {
                handler.sendEmptyMessage(MSG_FINISH_SAVE);
            }
        } catch (JSONException e) {
            handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
            saveType = KdocSaveTypeEnum.NONE;
        }
    }

    /**
     * The authorise page hands back its redirect URL. On API 29 and later the cookies, including
     * the SameSite variants, are synced again before the code is exchanged for a token.
     */
    @Override
    public void onAuthCode(String url) {
        Map map = UrlUtils.parseQueryParams(url);
        if (map != null && map.containsKey("code") && !TextUtils.isEmpty((CharSequence) map.get("code"))) {
            if (Build.VERSION.SDK_INT >= 29) {
                syncCookies();
            }
            requestAuthToken((String) map.get("code"));
        }
    }

    /**
     * The web export reports where the PDF is. A missing or empty url is an export error, and a
     * malformed object is ignored.
     */
    @Override
    public void onExportPdf(JSONObject object) {
        try {
            if (object != null && object.has("url") && !TextUtils.isEmpty(object.getString("url"))) {
                downloadPdf(object.getString("url"));
            } else {
                showExportError();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The web page reports the opened file's id. It is stored in the title slot when title or
     * creator is still empty or the id differs. fetchFileMetadata then fills title and creator
     * from the server, which fetchDownloadUrl needs later.
     */
    @Override
    public void onFileInfo(JSONObject object) {
        try {
            if (object != null && (TextUtils.isEmpty(localDocInfo.getTitle())
                    || TextUtils.isEmpty(localDocInfo.getCreator())
                    || object.has("id") && !localDocInfo.getTitle().equals(object.getString("id")))) {
                DaoManager.getInstance(this).updateLocalDocInfoFields(docId, object.getString("id"),
                        localDocInfo.getCreator(), localDocInfo.getKeyword(),
                        localDocInfo.getSubject(), localDocInfo.getAuthor());
                fetchFileMetadata();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * A non-empty array of page objects starts the batch download, and an empty or null one is an
     * export error.
     */
    @Override
    public void onExportPic(JSONArray array) {
        if (array != null && array.length() > 0) {
            startDownloadBatch(array);
            return;
        }
        showExportError();
    }

    @Override
    public void onReport(String message) {
        showToast(getString(R.string.kdoc_my_report));
    }

    /**
     * Session expiry clears the cookies and returns to the authorise page, which also makes the
     * editor inactive.
     */
    @Override
    public void onSessionExpired(String message) {
        CookieUtils.clearCookies(this);
        resetWeb();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onInternalTesting(String message) {
        showToast(getString(R.string.kdoc_internal_testing));
    }

    /**
     * ready false is ignored. true schedules MSG_EXPORT_START 100 ms later, which makes the editor
     * active.
     */
    @Override
    public void onDocReady(Boolean ready) {
        if (ready) {
            handler.sendEmptyMessageDelayed(MSG_EXPORT_START, 100L);
        }
    }

    /**
     * The flag tells the list's dismiss callback that the chooser will be answered by the picker
     * rather than with null.
     */
    @Override
    public void onHandleSelected(int tag) {
        handleSelected = Boolean.TRUE;
        selectPicture(tag);
    }

    /**
     * fileChooserCallback is kept after it is answered, and any exception the callback throws is
     * swallowed.
     */
    public void deliverFileChooserResult(Uri[] results) {
        try {
            ValueCallback callback = fileChooserCallback;
            if (callback != null) {
                callback.onReceiveValue(results);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Can be called from any thread, because the dialog is built on the UI thread. The confirm and
     * cancel lambdas pass msg on, and positiveColor is set as XPopup's global primary colour until
     * the delayed reset below.
     */
    public void showDialog(String title, String content,
                           String cancelText, String positiveText,
                           int positiveColor, boolean isChoice, int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(positiveColor);
                new XPopup.Builder(BaseKdocActivity.this)
                        .asConfirm(title, content, cancelText, positiveText,
                                () -> handleDialogAction(msg),
                                () -> onDialogCancel(msg, cancelText),
                                isChoice)
                        .show();
            }
        });
        // The value passed to XPopup.setPrimaryColor is set back to #282828 800 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800L);
    }

    /**
     * Only the back-press login prompt, whose cancel text is "放弃", abandons the document on
     * cancel. The "取消" variant from other saves just closes the dialog.
     */
    void onDialogCancel(int msg, String cancelText) {
        if (msg == MSG_LOGIN_REQUIRED && !TextUtils.isEmpty(cancelText) && cancelText.equals("放弃")) {
            cleanupDoc();
        }
    }

    /**
     * MSG_LOGIN_REQUIRED opens the host app's quick login screen, falling back to a class named
     * after the package plus .activity.QuickLoginActivity; a missing class is ignored.
     * MSG_PERMISSION_SETTINGS opens this app's system settings page in a new task. Other codes,
     * such as MSG_NETWORK_ERROR, do nothing.
     */
    void handleDialogAction(int msg) {
        if (msg == MSG_LOGIN_REQUIRED) {
            try {
                if (quickLoginClass == null) {
                    quickLoginClass = Class.forName(getPackageName() + ".activity.QuickLoginActivity");
                }
                if (quickLoginClass != null) {
                    Intent intent = new Intent(this, quickLoginClass);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        } else if (msg == MSG_PERMISSION_SETTINGS) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * pendingShare is read now, not when the runnable runs, so callers may clear it right after
     * this call, as saveDocument and moveDownloadedFile do. The popup opens 150 ms later only if
     * the working copy exists, tagged with the document type.
     */
    public final void showSharePopup() {
        if (!pendingShare) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.isFile(sourceFilePath)) {
                    shareDocView.setTag(Integer.valueOf(localDoc.getType()));
                    shareDocView.setFilePath(sourceFilePath);
                    new XPopup.Builder(BaseKdocActivity.this).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.TRUE)
                            .asCustom(shareDocView).show();
                }
            }
        }, 150L);
    }

    /**
     * popupView is the permission explanation popup opened in selectPicture. It is closed when the
     * picker returns, is cancelled or is denied.
     */
    private void dismissSharePopup() {
        BasePopupView view = popupView;
        if (view != null && view.isShow()) {
            popupView.dismiss();
        }
    }

    /**
     * The title bar's back closes without saving, unlike the system back, which goes through
     * onExportPdfUrl.
     */
    @Override
    public void onBackClick() {
        finish();
    }

    public void setDebug(boolean debug) {
        webView.setDebug(debug);
    }

    public void setQuickLoginClass(Class loginClass) {
        quickLoginClass = loginClass;
    }

    public void setWebClass(Class webClass) {
        webView.setWcls(webClass);
    }

    /**
     * Goes through the handler, so background callers reach the view on its own thread. 0 shows
     * and 8 hides, as View visibility values.
     */
    public final void setTitleVisibility(int visibility) {
        Message message = new Message();
        pendingMessage = message;
        message.what = MSG_TITLE_VISIBILITY;
        message.arg1 = visibility;
        handler.sendMessage(message);
    }

    /**
     * Returns silently before the editor is active, for types other than PDF and PIC, or while an
     * earlier export is within its 3 s lock. PDF asks the web page to export. PIC calls
     * onExportProgress(1, 1, 15) on the web view, and the pages come back through onExportPic.
     */
    public final void exportDocument(KdocExportTypeEnum type) {
        if (!isActive) {
            return;
        }
        if (type != KdocExportTypeEnum.PDF && type != KdocExportTypeEnum.PIC) {
            return;
        }
        if (exporting) {
            return;
        }
        exporting = Boolean.TRUE;
        // A non-zero exportType means the screen was opened to convert, so the wording differs
        // from a user export.
        showLoadingPopup(exportType != 0 ? "转换中..." : "导出中...");
        if (type == KdocExportTypeEnum.PDF) {
            exportPdf();
        } else {
            onExportProgress(1, 1, 15);
        }
        handler.sendEmptyMessageDelayed(MSG_RESET_EXPORT, 3000L);
    }

    /**
     * Steps: login and network checks for user-facing saves when saveLoginEnabled is true. Then a
     * synced document needs no save, and only SHARE opens the share popup. Otherwise the saving
     * lock is taken, saveType is recorded and the web page is asked to save.
     */
    public final void saveDocument(KdocSaveTypeEnum type) {
        if (!isActive) {
            return;
        }
        if (saveLoginEnabled) {
            // BACK, ACTIVE and SHARE are the user-facing types. They show progress, are checked
            // for network and login, and end with a download that replaces the local copy.
            if (type == KdocSaveTypeEnum.BACK || type == KdocSaveTypeEnum.ACTIVE || type == KdocSaveTypeEnum.SHARE) {
                if (!NetworkUtils.hasInternetConnection(this)) {
                    showDialog("网络提示", "请检查您的网络是否畅通",
                            "", "确定", Color.parseColor("#282828"), true, MSG_NETWORK_ERROR);
                    return;
                }
                // A document with no owner and no logged-in user is not saved remotely. In the
                // BACK variant the cancel button abandons the document in onDialogCancel.
                if ((localDoc.getUserId() == null || localDoc.getUserId() <= 0L)
                        && TextUtils.isEmpty(userId)) {
                    showDialog("登录提醒", "您未登录，请登录进行保存",
                            type == KdocSaveTypeEnum.BACK ? "放弃" : "取消", "去登录",
                            Color.parseColor("#282828"), false, MSG_LOGIN_REQUIRED);
                    return;
                }
            }
        }
        pendingSave = Boolean.FALSE;
        pendingShare = Boolean.FALSE;
        if (localDoc.getStatus() && localDoc.getFlag()) {
            if (type == KdocSaveTypeEnum.SHARE) {
                pendingShare = Boolean.TRUE;
                showSharePopup();
                pendingShare = Boolean.FALSE;
            }
        } else {
            if (saving) {
                return;
            }
            saving = Boolean.TRUE;
            if (type == KdocSaveTypeEnum.BACK || type == KdocSaveTypeEnum.ACTIVE || type == KdocSaveTypeEnum.SHARE) {
                showLoadingPopup("保存中...");
            }
            saveType = type;
            // status false: the web page saves, and MSG_FINISH_SAVE is scheduled at 1.5 s in case
            // onSaveResult does not arrive sooner. status true with flag false: no web save runs;
            // background saves only unlock, and user-facing ones go straight to the download.
            if (!localDoc.getStatus()) {
                save();
                handler.sendEmptyMessageDelayed(MSG_FINISH_SAVE, 1500L);
            } else if (type != KdocSaveTypeEnum.BACK && type != KdocSaveTypeEnum.ACTIVE
                    && type != KdocSaveTypeEnum.SHARE) {
                handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
                saveType = KdocSaveTypeEnum.NONE;
            } else {
                handler.sendEmptyMessage(MSG_FINISH_SAVE);
            }
            // Upper bound on the saving lock. Success and failure paths release it sooner with 50
            // ms resets.
            handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 3000L);
        }
    }

    /**
     * The 800 ms lock, not the end of the download, releases downloadingUrl. The pending flags set
     * here are acted on later in moveDownloadedFile or cleared by handleSaveFailed.
     */
    public final void startDownload() {
        if (accessToken == null) {
            return;
        }
        if (downloadingUrl) {
            return;
        }
        if (saveType == KdocSaveTypeEnum.BACK) {
            pendingSave = Boolean.TRUE;
        }
        if (saveType == KdocSaveTypeEnum.SHARE) {
            pendingShare = Boolean.TRUE;
        }
        downloadingUrl = Boolean.TRUE;
        // loadDocumentView fills an empty author with the token's openid. So documents opened
        // first under this token take the API route, and the others go through the cookie route in
        // fetchDownloadUrl.
        if (localDocInfo.getAuthor().equals(accessToken.getOpenid())) {
            requestHeaders = new HashMap<>();
            requestHeaders.put("access_token", accessToken.getAccess_token());
            requestHeaders.put("open_fileid", localDocInfo.getKeyword());
            enqueueApi(apiService.getDownloadUrl(
                    SharedKdoctils.getAppId(this), requestHeaders
            ), TAG_DOWNLOAD_URL);
        } else {
            fetchDownloadUrl();
        }
        handler.sendEmptyMessageDelayed(MSG_RESET_DOWNLOAD_LOCK, 800L);
    }

    /**
     * Listeners identify the document by its key, and Way.LOCAL marks the change as made on this
     * device.
     */
    public final void postHandleEvent(HandleEventMsg.Type type) {
        HandleEventMsg msg = new HandleEventMsg();
        msg.setType(type);
        msg.setWay(HandleEventMsg.Way.LOCAL);
        msg.setData(localDoc.getKey());
        EventBus.getDefault().post(msg);
    }

    /**
     * Clears both pending follow-ups so a failed save neither closes nor shares. In share mode the
     * screen closes, since there is nothing to share.
     */
    private void handleSaveFailed() {
        pendingSave = Boolean.FALSE;
        pendingShare = Boolean.FALSE;
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50L);
        handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
        if (!isShare) {
            showToast(getString(R.string.kdoc_save_fail));
        } else {
            showLoadFail();
        }
    }

    /**
     * The name after the last slash is the map key, e.g. ".../pic/<doc>/<prefix>-2.JPG" gives
     * "<prefix>-2.JPG". A completed task whose file is missing counts as FAIL, and a merge check
     * follows 50 ms later.
     */
    public final void onPicDownloadResult(BaseDownloadTask task, Boolean error) {
        if (task != null && !TextUtils.isEmpty(task.getPath())) {
            int slashIndex = task.getPath().lastIndexOf("/");
            if (slashIndex > -1) {
                String fileName = task.getPath().substring(slashIndex + 1);
                if (!error && FileUtils.isFile(task.getPath())) {
                    if (downloadStates != null) {
                        downloadStates.put(fileName, KdocDownTypeEnum.SUCCESS);
                    }
                } else {
                    if (downloadStates != null) {
                        downloadStates.put(fileName, KdocDownTypeEnum.FAIL);
                    }
                }
            }
            handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_CHECK, 50L);
        }
    }

    /**
     * An error or a missing file fails the save. Otherwise the temporary download replaces the
     * working copy.
     */
    public final void onDocDownloadResult(BaseDownloadTask task, Boolean error) {
        if (task != null) {
            if (error) {
                handleSaveFailed();
                return;
            }
            if (!TextUtils.isEmpty(task.getPath()) && FileUtils.isFile(task.getPath())) {
                moveDownloadedFile();
            } else {
                handleSaveFailed();
            }
        }
    }

    /**
     * An error or a missing file is an export error. Otherwise the PDF is filed as its own
     * document.
     */
    public final void onPdfDownloadResult(BaseDownloadTask task, Boolean error) {
        if (task != null) {
            if (error) {
                showExportError();
                return;
            }
            if (!TextUtils.isEmpty(task.getPath()) && FileUtils.isFile(task.getPath())) {
                onExportFileReady(task.getPath());
            } else {
                showExportError();
            }
        }
    }

    /**
     * Prefers tokenBean when it is set: that is the first-authorisation path, which also continues
     * into onAuthReady. The refresh data is used only while tokenBean is null, and that path
     * reaches onAuthReady through MSG_SYNC_CHECK. Stamptime records the save time in seconds.
     */
    public final void saveAccessToken() {
        if (tokenBean != null) {
            if (tokenBean.getData() != null) {
                accessToken = tokenBean.getData();
                accessToken.setStamptime(TimeUtils.currentTimeSeconds());
                SharedKdoctils.setAccessToken(this, new Gson().toJson(accessToken));
                showToast(getString(R.string.kdoc_auth_success));
                onAuthReady();
            }
        } else if (refreshTokenBean != null && refreshTokenBean.getData() != null) {
            accessToken = refreshTokenBean.getData();
            accessToken.setStamptime(TimeUtils.currentTimeSeconds());
            SharedKdoctils.setAccessToken(this, new Gson().toJson(accessToken));
        }
    }

    /**
     * The session id is set as a cookie on each host the editor uses. From API 29 the https
     * variants are added with SameSite=None; Secure, so the cookie is also sent on cross-site
     * requests inside the web view.
     */
    public final void syncCookies() {
        cookieSid = SharedKdoctils.getWpsSid(this);
        if (!TextUtils.isEmpty(cookieSid)) {
            CookieUtils.setCookie(this, "ksord.com", "wps_sid=" + cookieSid, true);
            CookieUtils.setCookie(this, "openapi.wps.cn", "wps_sid=" + cookieSid, false);
            CookieUtils.setCookie(this, "kdocs.cn", "wps_sid=" + cookieSid, false);
            CookieUtils.setCookie(this, "www.kdocs.cn", "wps_sid=" + cookieSid, false);
            CookieUtils.setCookie(this, "wps.cn", "wps_sid=" + cookieSid, false);
            CookieUtils.setCookie(this, "www.wps.cn", "wps_sid=" + cookieSid, false);
            CookieUtils.setCookie(this, "wpscdn.cn", "wps_sid=" + cookieSid, false);
            if (Build.VERSION.SDK_INT >= 29) {
                CookieUtils.setCookie(this, "https://ksord.com", "wps_sid=" + cookieSid + "; SameSite=None; Secure", true);
                CookieUtils.setCookie(this, "https://openapi.wps.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
                CookieUtils.setCookie(this, "https://kdocs.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
                CookieUtils.setCookie(this, "https://www.kdocs.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
                CookieUtils.setCookie(this, "https://wps.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
                CookieUtils.setCookie(this, "https://www.wps.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
                CookieUtils.setCookie(this, "https://wpscdn.cn", "wps_sid=" + cookieSid + "; SameSite=None; Secure", false);
            }
        }
    }

    /**
     * Unlocks exporting and hides the loading popup after 50 ms. In conversion mode (exportType
     * non-zero) the screen also closes.
     */
    public final void showExportError() {
        handler.sendEmptyMessageDelayed(MSG_RESET_EXPORT, 50L);
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50L);
        showToast(getString(exportType != 0 ? R.string.kdoc_convert_err : R.string.kdoc_export_err));
        if (exportType != 0) {
            finishDelayed();
        }
    }

    /**
     * The target is KeyUtils.appendTimestamp("PDF") plus ".PDF" inside pdfDirPath. The identity
     * encoding header asks the server for an uncompressed body.
     */
    public final void downloadPdf(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fileName = KeyUtils.appendTimestamp("PDF") + ".PDF";
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(pdfDirPath + fileName)
                .setListener(pdfDownloadListener).start();
    }

    /**
     * Page i (counting from 0) becomes <prefix>-(i+1).JPG, so three pages give -1, -2 and -3.
     * Entries without a url are skipped but still use up a number. A JSON error stops the loop,
     * and the pages gathered so far still download.
     */
    public final void startDownloadBatch(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<BaseDownloadTask> tasks = new ArrayList<>();
            String prefix = KeyUtils.appendTimestamp("KDOC");
            downloadStates = new HashMap<>();
            downloadFileNames = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null && jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) {
                        String fileName = prefix + "-" + (i + 1) + ".JPG";
                        downloadStates.put(fileName, KdocDownTypeEnum.DOWING);
                        downloadFileNames.add(fileName);
                        tasks.add(FileDownloader.getImpl().create(jsonObject.getString("url")).addHeader("Accept-Encoding", "identity")
                                .setPath(picDirPath + fileName));
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            if (tasks.size() == 0) {
                showExportError();
                return;
            }
            // Pages download in parallel under one listener, without progress callbacks, and each
            // is retried once on failure.
            FileDownloadQueueSet queueSet = new FileDownloadQueueSet(picDownloadListener);
            queueSet.disableCallbackProgressTimes();
            queueSet.setAutoRetryTimes(1);
            queueSet.downloadTogether(tasks);
            queueSet.start();
        }
    }

    /**
     * Any page still DOWING defers the merge, while FAIL pages count as finished. Queued checks
     * are removed once merging starts.
     */
    public final void checkDownloadsAndMerge() {
        if (downloadStates == null
                || downloadStates.size() == 0
                || downloadFileNames == null
                || downloadFileNames.size() == 0) {
            return;
        }
        boolean allDone = true;
        for (String key : downloadStates.keySet()) {
            KdocDownTypeEnum state = downloadStates.get(key);
            if (state == KdocDownTypeEnum.DOWING) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            handler.removeMessages(MSG_DOWNLOAD_CHECK);
            mergePictures();
        }
    }

    /**
     * Pages are decoded in list order, and each page file is deleted once decoded; failed or
     * undecodable pages are skipped. The output name is the part before the last dash of the first
     * good page, so "<prefix>-1.JPG" yields "<prefix>.JPG".
     */
    public final void mergePictures() {
        if (downloadStates == null
                || downloadStates.size() == 0
                || downloadFileNames == null
                || downloadFileNames.size() == 0) {
            return;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        String prefix = "";
        for (String name : downloadFileNames) {
            if (downloadStates.containsKey(name) && downloadStates.get(name) == KdocDownTypeEnum.SUCCESS) {
                String filePath = picDirPath + name;
                if (TextUtils.isEmpty(prefix)) {
                    int dashIndex = name.lastIndexOf("-");
                    if (dashIndex > -1) {
                        prefix = name.substring(0, dashIndex);
                    }
                }
                if (FileUtils.isFile(filePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                        FileUtils.deleteFile(filePath);
                    }
                }
            }
        }
        if (bitmaps.size() == 0) {
            showExportError();
            return;
        }
        String outFilePath = picDirPath + prefix + ".JPG";
        // A single page is saved as it is, without a canvas.
        if (bitmaps.size() == 1) {
            if (FileUtils.saveBitmap(outFilePath, bitmaps.get(0))) {
                onExportFileReady(outFilePath);
                return;
            }
            showExportError();
            return;
        }
        // Width is the widest page and height the sum of all heights. E.g. pages 800x1000 and
        // 600x1200 give 800x2200. The second page is drawn at y 1000, left-aligned, leaving the
        // right 200 px of its band transparent.
        int count = bitmaps.size();
        int finalWidth = 0;
        int finalHeight = 0;
        for (int i = 0; i < count; i++) {
            if (bitmaps.get(i) != null) {
                if (finalWidth < bitmaps.get(i).getWidth()) {
                    finalWidth = bitmaps.get(i).getWidth();
                }
                finalHeight += bitmaps.get(i).getHeight();
            }
        }
        // Pages are stacked vertically into one long image
        Bitmap outBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        int startHeight = 0;
        for (int i = 0; i < count; i++) {
            if (bitmaps.get(i) != null) {
                canvas.drawBitmap(bitmaps.get(i), 0.0F, startHeight, null);
                startHeight += bitmaps.get(i).getHeight();
            }
        }
        canvas.save();
        canvas.restore();
        if (FileUtils.saveBitmap(outFilePath, outBitmap)) {
            onExportFileReady(outFilePath);
            return;
        }
        showExportError();
    }

    /**
     * Splits the path into base name and suffix, e.g. ".../pdf/<doc>/<name>.PDF" gives <name> and
     * "PDF". PDF becomes a type 5 record and anything else type 6. An existing record with that
     * name and type is reused; otherwise one is added in the current folder.
     */
    public final void onExportFileReady(String tempFilePath) {
        if (!TextUtils.isEmpty(tempFilePath) && FileUtils.isFile(tempFilePath)) {
            boolean exportResult = false;
            int tempIndex = tempFilePath.lastIndexOf("/");
            int tempFileIndex = tempFilePath.lastIndexOf(".");
            if (tempIndex > -1 && tempFileIndex > tempIndex) {
                String docName = tempFilePath.substring(tempIndex + 1, tempFileIndex);
                String suffix = tempFilePath.substring(tempFileIndex + 1);
                if (!TextUtils.isEmpty(docName) && !TextUtils.isEmpty(suffix)) {
                    suffix = suffix.toUpperCase();
                    int docType = ("." + suffix).equals(".PDF") ? 5 : 6;
                    NorsavioLocalDoc tempLocalDoc = DaoManager
                            .getInstance(this)
                            .getLocalDocByNameAndType(docName, docType);
                    boolean isInsert;
                    if (tempLocalDoc == null) {
                        long id = DaoManager
                                .getInstance(this)
                                .addLocalDocId(KeyUtils.generateMd5Key(("." + suffix).equals(".PDF") ? "PDF" : "DRAW"),
                                        docName,
                                        ("." + suffix).equals(".PDF") ? 5 : 6,
                                        localDoc.getFolderId());
                        tempLocalDoc = DaoManager
                                .getInstance(this)
                                .getLocalDocById(id);
                        isInsert = true;
                    } else {
                        isInsert = false;
                    }
                    if (tempLocalDoc != null) {
                        // The file lands at <filesDir>/assets/norsavio/doc/pdf/<key>/<name>.PDF,
                        // or under pic for images, replacing any earlier copy. The record is then
                        // moved to this folder, marked synced (flag and status true), and
                        // announced with an INSERT or UPDATE event.
                        String parentDirPath = filesDirPath
                                + (("." + suffix).equals(".PDF")
                                ? "/assets/norsavio/doc/pdf/"
                                : "/assets/norsavio/doc/pic/")
                                + tempLocalDoc.getKey() + "/";
                        if (!FileUtils.isDirectory(parentDirPath)) {
                            FileUtils.ensureParentDir(parentDirPath);
                        }
                        String localFilePath = parentDirPath + tempLocalDoc.getName() + "." + suffix;
                        if (FileUtils.isFile(localFilePath)) {
                            FileUtils.deleteFile(localFilePath);
                        }
                        FileUtils.moveFile(tempFilePath, localFilePath);
                        DaoManager.getInstance(this).moveLocalDoc(tempLocalDoc.getId(), localDoc.getFolderId());
                        DaoManager.getInstance(this).updateLocalDocInfoString(tempLocalDoc.getId(), suffix);
                        exportResult = true;
                        DaoManager.getInstance(this).updateLocalDocFlag(tempLocalDoc.getId(), Boolean.TRUE);
                        DaoManager.getInstance(this).updateLocalDocStatus(tempLocalDoc.getId(), Boolean.TRUE);
                        HandleEventMsg msg = new HandleEventMsg();
                        msg.setType(isInsert ? HandleEventMsg.Type.INSERT : HandleEventMsg.Type.UPDATE);
                        msg.setWay(HandleEventMsg.Way.LOCAL);
                        msg.setData(tempLocalDoc.getKey());
                        EventBus.getDefault().post(msg);
                    }
                }
            }
            // A path without a dot after its last slash, or an insert that returns no record,
            // leaves exportResult false and reports an export error.
            if (exportResult) {
                handler.sendEmptyMessageDelayed(MSG_RESET_EXPORT, 50L);
                handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50L);
                showToast(getString(exportType != 0
                        ? R.string.kdoc_convert_success
                        : R.string.kdoc_export_success));
                if (exportType != 0) {
                    finishDelayed();
                }
            } else {
                showExportError();
            }
        }
    }

    /**
     * Runs on the UI thread because checkVipStatus calls it from its own thread. It hides the
     * loading popup, clears the cookies and shows the authorise page.
     */
    public final void clearSessionAndReload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 100L);
                CookieUtils.clearCookies(BaseKdocActivity.this);
                resetWeb();
            }
        });
    }

    /**
     * Hides the loading popup, passes the saved page limit to the web view, loads the document and
     * hides the title bar (8).
     */
    public final void onAuthReady() {
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 100L);
        webView.loadUrl(null);
        setExportPicMaxPage(SharedKdoctils.getExportPicMaxPage(this));
        loadDocumentView();
        setTitleVisibility(8);
    }

    /**
     * Chooses how to open the document. A saved link is loaded directly, and an open file id
     * without a link goes to fetchFileLink. With no remote file, an existing working copy is
     * uploaded. Otherwise a blank remote file is created, except for type 5, which is reported,
     * deleted and closed.
     */
    public final void loadDocumentView() {
        if (accessToken == null) {
            return;
        }
        // Records the current openid as author on first open. startDownload compares it later to
        // choose the download route.
        if (TextUtils.isEmpty(localDocInfo.getAuthor())) {
            DaoManager.getInstance(this).updateLocalDocInfoFields(docId, localDocInfo.getTitle(),
                    localDocInfo.getCreator(), localDocInfo.getKeyword(), localDocInfo.getSubject(),
                    accessToken.getOpenid());
        }
        if (!TextUtils.isEmpty(localDocInfo.getKeyword())) {
            if (!TextUtils.isEmpty(localDocInfo.getSubject())) {
                loadDocument(localDocInfo.getSubject(),
                        (exportType != 0 || isShare) && localDoc.getType() != 4 ? 1 : 0);
            } else {
                fetchFileLink();
            }
        } else if (!TextUtils.isEmpty(sourceFilePath) && FileUtils.isFile(sourceFilePath)) {
            requestUploadToken();
        } else if (localDoc.getType() != 5) {
            createRemoteFile();
        } else {
            showToast(getString(R.string.kdoc_create_err));
            deleteDoc();
            finishDelayed();
        }
    }

    /**
     * The suffix from DocUtils.getDocSuffix is stored uppercased with its first character dropped,
     * e.g. ".docx" gives "DOCX". The remote name is the document name plus the suffix as returned,
     * with add_name_index set to true.
     */
    public final void createRemoteFile() {
        if (accessToken == null) {
            return;
        }
        requestHeaders = new HashMap<>();
        requestHeaders.put("access_token", accessToken.getAccess_token());
        requestHeaders.put("open_parentid", SharedKdoctils.getParentId(this));
        String suffix = DocUtils.getDocSuffix(localDoc.getType());
        if (!TextUtils.isEmpty(suffix)) {
            DaoManager
                    .getInstance(this)
                    .updateLocalDocInfoString(docId, suffix.toUpperCase().substring(1));
        }
        requestHeaders.put("file_name", localDoc.getName() + suffix);
        requestHeaders.put("add_name_index", "true");
        enqueueApi(apiService.createFile(
                SharedKdoctils.getAppId(this), requestHeaders
        ), TAG_CREATE_FILE);
    }

    /**
     * Sends the size, upload name and SHA-1 of the working copy. Nothing is sent if the file does
     * not exist.
     */
    public final void requestUploadToken() {
        if (accessToken != null && !TextUtils.isEmpty(sourceFilePath)) {
            // The suffix is taken after the last dot, uppercased and stored. The upload name is
            // <name>.<SUFFIX>, which commitUpload must repeat.
            int dotIndex = sourceFilePath.lastIndexOf(".");
            String suffix;
            if (dotIndex > -1) {
                suffix = sourceFilePath.substring(dotIndex + 1);
            } else {
                suffix = "";
            }
            if (!TextUtils.isEmpty(suffix)) {
                suffix = suffix.toUpperCase();
                DaoManager.getInstance(this).updateLocalDocInfoString(docId, suffix);
            }
            uploadFile = new File(sourceFilePath);
            if (uploadFile.exists()) {
                requestHeaders = new HashMap<>();
                requestHeaders.put("access_token", accessToken.getAccess_token());
                requestHeaders.put("open_parentid", SharedKdoctils.getParentId(this));
                requestHeaders.put("size", "" + uploadFile.length());
                requestHeaders.put("name", localDoc.getName() + "." + suffix);
                requestHeaders.put("sha1", FileUtils.getSha1(sourceFilePath));
                enqueueApi(apiService.requestUpload(
                        SharedKdoctils.getAppId(this), requestHeaders
                ), TAG_REQUEST_UPLOAD);
            }
        }
    }

    /**
     * Runs on its own thread. The headers in the upload info are copied into a string map through
     * Gson and JSONObject, then the file is sent to the given upload URL.
     */
    public final void uploadContent() {
        if (uploadFile != null
                && requestUploadBean != null
                && requestUploadBean.getData() != null
                && requestUploadBean.getData().getUploadinfo() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestHeaders = new HashMap<>();
                        if (requestUploadBean.getData()
                                .getUploadinfo()
                                .getHeaders() != null) {
                            JSONObject headers = new JSONObject(
                                    new Gson().toJson(requestUploadBean.getData().getUploadinfo().getHeaders())
                            );
                            Iterator<String> iterator = headers.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                requestHeaders.put(key, headers.getString(key));
                            }
                        }
                        uploadCommitData = KdocHttp.upload(
                                requestUploadBean.getData().getUploadinfo().getPut_auth().getUpload_url(),
                                requestHeaders, uploadFile);
                        // A null result or an exception deletes the local record and closes the
                        // screen.
                        if (uploadCommitData != null) {
                            commitUpload();
                        } else {
                            showLoadError(Boolean.TRUE);
                        }
                    } catch (Exception e) {
                        showLoadError(Boolean.TRUE);
                    }
                }
            }).start();
        }
    }

    /**
     * Repeats the name and size from requestUploadToken and adds the sha1 and etag that the
     * content upload returned.
     */
    public final void commitUpload() {
        if (accessToken != null
                && uploadCommitData != null
                && uploadFile != null
                && !TextUtils.isEmpty(sourceFilePath)) {
            int dotIndex = sourceFilePath.lastIndexOf(".");
            String suffix;
            if (dotIndex > -1) {
                suffix = sourceFilePath.substring(dotIndex + 1);
            } else {
                suffix = "";
            }
            String upperSuffix = !TextUtils.isEmpty(suffix) ? suffix.toUpperCase() : suffix;
            requestHeaders = new HashMap<>();
            requestHeaders.put("access_token", accessToken.getAccess_token());
            requestHeaders.put("open_parentid", SharedKdoctils.getParentId(this));
            requestHeaders.put("size", "" + uploadFile.length());
            requestHeaders.put("name", localDoc.getName() + "." + upperSuffix);
            requestHeaders.put("sha1", uploadCommitData.sha1);
            requestHeaders.put("etag", uploadCommitData.etag);
            enqueueApi(apiService.commitUpload(
                    SharedKdoctils.getAppId(this), requestHeaders
            ), TAG_COMMIT_UPLOAD);
        }
    }

    /**
     * Asks for a write link for the open file id held in the keyword slot. Without a token or an
     * id nothing is sent.
     */
    public final void fetchFileLink() {
        if (accessToken == null
                || TextUtils.isEmpty(localDocInfo.getKeyword())) {
            return;
        }
        requestHeaders = new HashMap<>();
        requestHeaders.put("access_token", accessToken.getAccess_token());
        requestHeaders.put("open_fileid", localDocInfo.getKeyword());
        requestHeaders.put("permission", "write");
        requestHeaders.put("period", "0");
        enqueueApi(apiService.getFileLink(
                SharedKdoctils.getAppId(this), requestHeaders
        ), TAG_FILE_LINK);
    }

    /**
     * Exchanges the authorisation code for a token, and MSG_TOKEN_RESULT continues from there.
     */
    public final void requestAuthToken(String code) {
        showLoadingPopup("授权中...");
        enqueueApi(apiService.getToken(
                SharedKdoctils.getAppId(this), code
        ), TAG_TOKEN);
    }

    /**
     * Failures are routed by tag. A token failure closes the screen, a refresh failure resets the
     * session, and create, link and upload failures delete the record and close. A download link
     * failure falls back to fetchDownloadUrl.
     */
    public final void enqueueApi(Call call, String action) {
        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call failedCall, Throwable t) {
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(TAG_TOKEN)) {
                        showToast(getString(R.string.kdoc_auth_fail));
                        finishDelayed();
                    } else if (action.equals(TAG_REFRESH_TOKEN)) {
                        clearSessionAndReload();
                    } else if (action.equals(TAG_CREATE_FILE)) {
                        showLoadError(Boolean.TRUE);
                    } else if (action.equals(TAG_FILE_LINK)) {
                        showLoadError(Boolean.TRUE);
                    } else if (action.equals(TAG_REQUEST_UPLOAD)) {
                        showLoadError(Boolean.TRUE);
                    } else if (action.equals(TAG_COMMIT_UPLOAD)) {
                        showLoadError(Boolean.TRUE);
                    } else if (action.equals(TAG_DOWNLOAD_URL)) {
                        fetchDownloadUrl();
                    }
                } else {
                    showLoadFail();
                }
            }

            @Override
            public void onResponse(Call responseCall, retrofit2.Response response) {
                // Successful bodies become handler messages chosen by body class. A null or
                // unknown body leaves what at 0, which the handler's default case ignores.
                // Responses outside 200 to 299 go through onFailure with a null throwable.
                if (response != null && response.isSuccessful()) {
                    pendingMessage = new Message();
                    pendingMessage.obj = response.body();
                    if (response.body() instanceof KdocTokenBean) {
                        pendingMessage.what = MSG_TOKEN_RESULT;
                    } else if (response.body() instanceof KdocRefreshTokenBean) {
                        pendingMessage.what = MSG_REFRESH_RESULT;
                    } else if (response.body() instanceof KdocCreateFileBean) {
                        pendingMessage.what = MSG_CREATE_FILE_RESULT;
                    } else if (response.body() instanceof KdocFileLinkBean) {
                        pendingMessage.what = MSG_FILE_LINK_RESULT;
                    } else if (response.body() instanceof KdocRequestUploadBean) {
                        pendingMessage.what = MSG_REQUEST_UPLOAD_RESULT;
                    } else if (response.body() instanceof KdocCommitUploadBean) {
                        pendingMessage.what = MSG_COMMIT_UPLOAD_RESULT;
                    } else if (response.body() instanceof KdocDownloadUrlBean) {
                        pendingMessage.what = MSG_DOWNLOAD_URL_RESULT;
                    }
                    handler.sendMessage(pendingMessage);
                } else {
                    onFailure(responseCall, null);
                }
            }
        });
    }

    /**
     * Runs on its own thread with the session cookie. An ok result with both fileid and groupid
     * stores them in the title and creator slots that fetchDownloadUrl reads, and errors are
     * ignored.
     */
    public final void fetchFileMetadata() {
        String url = "https://drive.kdocs.cn/api/v5/files/{fileid}/metadata".replace("{fileid}", localDocInfo.getTitle());
        cookieSid = SharedKdoctils.getWpsSid(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestHeaders = new HashMap<>();
                    requestHeaders.put("cookie", "wps_sid=" + cookieSid);
                    String result = KdocHttp.get(url, requestHeaders);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("result")
                                && jsonObject.getString("result").toLowerCase().equals("ok")) {
                            JSONObject fileInfo = jsonObject.getJSONObject("fileinfo");
                            if (fileInfo != null) {
                                if (fileInfo.has("fileid") && fileInfo.has("groupid")) {
                                    DaoManager.getInstance(BaseKdocActivity.this).updateLocalDocInfoFields(
                                            docId, fileInfo.getString("fileid"), fileInfo.getString("groupid"),
                                            localDocInfo.getKeyword(), localDocInfo.getSubject(),
                                            localDocInfo.getAuthor());
                                }
                            }
                        }
                    }
                } catch (JSONException | YunException e) {
                }
            }
        }).start();
    }

    /**
     * Cookie-authenticated route to the latest file body. It needs the group id in creator and the
     * file id in title, and a missing value, an empty reply or any error fails the save.
     */
    public final void fetchDownloadUrl() {
        if (TextUtils.isEmpty(localDocInfo.getCreator()) || TextUtils.isEmpty(localDocInfo.getTitle())) {
            handleSaveFailed();
            return;
        }
        cookieSid = SharedKdoctils.getWpsSid(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://drive.kdocs.cn/api/v5/groups/{groupid}/files/{fileid}/download"
                            .replace("{groupid}", localDocInfo.getCreator())
                            .replace("{fileid}", localDocInfo.getTitle());
                    url += "?support_checksums=md5,sha1,sha224,sha256,sha384,sha512";
                    requestHeaders = new HashMap<>();
                    requestHeaders.put("cookie", "wps_sid=" + cookieSid);
                    String result = KdocHttp.get(url, requestHeaders);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) {
                            downloadDocument(jsonObject.getString("url"));
                            return;
                        }
                    }
                    handleSaveFailed();
                } catch (Exception e) {
                    handleSaveFailed();
                }
            }
        }).start();
    }

    /**
     * An empty url fails the save.
     */
    public final void downloadDocument(String url) {
        if (TextUtils.isEmpty(url)) {
            handleSaveFailed();
            return;
        }
        // This is a temporary target, docPath + name + suffix, which sits beside the working
        // copy's folder at docPath + key + "/" + name + suffix. moveDownloadedFile builds the
        // same path, and the two must stay in agreement.
        String filePath = DocUtils.getDocPath(this, localDoc.getType())
                + localDoc.getName()
                + (!TextUtils.isEmpty(localDocInfo.getMemo())
                ? "." + localDocInfo.getMemo()
                : DocUtils.getDocSuffix(localDoc.getType()));
        // An older file at the temporary path is removed before the download writes there.
        if (FileUtils.isFile(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(filePath)
                .setListener(docDownloadListener).start();
    }

    /**
     * Swaps the fresh download in for the working copy and marks the document synced. It then
     * releases the loading popup and the saving lock, closes for a BACK save or shares for a SHARE
     * save, and tells listeners with UPDATE.
     */
    public final void moveDownloadedFile() {
        String filePath = "";
        String parentExportDirPath = DocUtils.getDocPath(this, localDoc.getType());
        filePath = parentExportDirPath
                + localDoc.getName()
                + (!TextUtils.isEmpty(localDocInfo.getMemo())
                ? ("." + localDocInfo.getMemo())
                : DocUtils.getDocSuffix(localDoc.getType()));
        if (FileUtils.isFile(sourceFilePath)) {
            FileUtils.deleteFile(sourceFilePath);
        }
        FileUtils.moveFile(filePath, sourceFilePath);
        DaoManager.getInstance(this).updateLocalDocFlag(docId, Boolean.TRUE);
        DaoManager.getInstance(this).updateLocalDocStatus(docId, Boolean.TRUE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 50L);
        handler.sendEmptyMessageDelayed(MSG_RESET_SAVING, 50L);
        if (pendingSave) {
            finishDelayed();
            pendingSave = Boolean.FALSE;
        }
        if (pendingShare) {
            showSharePopup();
            pendingShare = Boolean.FALSE;
        }
        postHandleEvent(HandleEventMsg.Type.UPDATE);
    }

    /**
     * Abandons the document: the flag is cleared, the record moves to folder 0, which
     * readIntentArgs refuses to open, an ABAN event is posted, and the screen closes at once.
     */
    public final void cleanupDoc() {
        DaoManager.getInstance(this).updateLocalDocFlag(docId, Boolean.FALSE);
        DaoManager.getInstance(this).moveLocalDoc(docId, 0L);
        postHandleEvent(HandleEventMsg.Type.ABAN);
        finish();
    }

    /**
     * Closing goes through the handler after 100 ms, so background threads can call this right
     * after posting a toast.
     */
    public final void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseKdocActivity.this.finish();
            }
        }, 100L);
    }

    public class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        @Override
        public void onResult(ArrayList<LocalMedia> medias) {
            dismissSharePopup();
            boolean hasResult = false;
            if (medias != null && medias.size() > 0) {
                for (LocalMedia media : medias) {
                    String resultPath = "";
                    if (media != null) {
                        if (!TextUtils.isEmpty(media.getCompressPath())) {
                            resultPath = media.getCompressPath();
                        } else if (!TextUtils.isEmpty(media.getSandboxPath())) {
                            resultPath = media.getSandboxPath();
                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            resultPath = media.getPath();
                        }
                    }
                    // Each media item with a path answers with its own single-element array. The
                    // gallery is set to single selection, so one answer is sent.
                    if (!TextUtils.isEmpty(resultPath)) {
                        hasResult = true;
                        Uri uri = resultPath.toLowerCase().startsWith("content://") ? Uri.parse(resultPath) : Uri.fromFile(new File(resultPath));
                        deliverFileChooserResult(new Uri[]{uri});
                    }
                }
            }
            if (!hasResult) {
                deliverFileChooserResult(null);
            }
        }

        @Override
        public void onCancel() {
            dismissSharePopup();
            deliverFileChooserResult(null);
        }
    }

    /**
     * Sets cameraGranted false so the pending explanation popup is skipped, and closes it if it is
     * already open. It then answers the chooser with null and, 50 ms later, offers to open the app
     * settings.
     */
    public class OnResultPermissionDeniedListener implements OnPermissionDeniedListener {
        @Override
        public void onDenied(
                Fragment fragment,
                String[] permissionArray,
                int requestCode,
                OnCallbackListener<Boolean> call) {
            cameraGranted = Boolean.FALSE;
            List<String> deniedPermissions = Arrays.asList(permissionArray);
            String permissionName = "相册权限";
            // The name changes when the array contains PermissionConfig.CAMERA[0] or RECORD_AUDIO.
            // Otherwise the album permission is named.
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                if (deniedPermissions.contains(PermissionConfig.CAMERA[0])) {
                    permissionName = "相机权限";
                } else if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
                    permissionName = "录音权限";
                }
            }
            dismissSharePopup();
            deliverFileChooserResult(null);
            String finalPermissionName = permissionName;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDialog("授权提醒",
                            "授权失败，请授予" + finalPermissionName,
                            "取消", "去授权",
                            Color.parseColor("#282828"),
                            false, MSG_PERMISSION_SETTINGS);
                }
            }, 50L);
        }
    }
}
