/*
 * Runs a spreadsheet editor whose grid lives in a web page inside XlsxWebView. Toolbar, footer and
 * popup actions are forwarded into the page, and the page answers through the JS callbacks below:
 * selection, styles, sheet list, zoom and the saved workbook as base64. A document is opened from
 * a downloaded template, an imported local file or JSON stored by DaoManager, and page snapshots
 * are posted on EventBus. One Handler orders the timed state changes, above all isSheetHandle,
 * which blocks adding sheets and saving until the page confirms a sheet exists. Saving needs a
 * logged-in user and a titled document, and saveType decides what follows it.
 */
package com.telririx.doclib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.style.AlbumWindowStyle;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.R;
import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.adapter.SheetAdapter;
import com.telririx.doclib.bean.FormulaBean;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnItemSheetListener;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.listener.OnSheetListener;
import com.telririx.doclib.utils.ColorUtils;
import com.telririx.doclib.utils.CommonUtils;
import cc.norsavio.kdoclib.engine.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import com.telririx.doclib.utils.ImgUtils;
import com.telririx.doclib.utils.PictureSelectorEngineImp;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.view.PermissionView;
import com.telririx.doclib.view.SheetMoreView;
import com.telririx.doclib.view.XlsxSheetMoreView;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.callback.OnJsXlsxCallbackListener;
import com.telririx.doclib.web.xlsx.callback.OnXlsxListener;
import com.telririx.doclib.web.xlsx.data.BorderData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.RangeWHData;
import com.telririx.doclib.web.xlsx.data.StylesData;
import com.telririx.doclib.web.xlsx.view.XlsxFooterView;
import com.telririx.doclib.web.xlsx.view.XlsxFormulaView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import com.yalantis.ucrop.UCrop;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * xlsx编辑器
 * **/
public class XlsxEditorActivity extends BaseSecureActivity implements OnRecyclerViewItemClickListener, OnXlsxListener, OnJsXlsxCallbackListener, OnItemSheetListener, OnSheetListener, XlsxFormulaView.OnFormulaListener,IApp{

    /**
     * Container whose global layout changes are watched to tell when the soft keyboard opens or
     * closes.
     */
    private LinearLayout layoutWeb;
    /**
     * Formatting footer; onDestroy sets it to null, so the page callbacks that update it check for
     * null first.
     */
    private XlsxFooterView xlsxFooter;
    private XlsxWebView webXlsx;
    private RecyclerView recyclerSheets;
    /**
     * Tab labels backing sheetAdapter, one per sheet; its size also serves as the index of a new
     * sheet and is compared with sheetMaxNum.
     */
    private List<String> listSheets;
    /**
     * Sheet names taken from the page snapshot; cleared before a rename or delete so the next
     * snapshot refills them with the changed names.
     */
    private List<String> listSheetNames;
    /**
     * Flags sent by setSheetActive; tabs are built from the leading entries up to the first 0.
     */
    private List<Integer> listActives;
    /**
     * Document types 1 and 2, passed to getDocByTitle when checking that a new document title is
     * not already used.
     */
    private List<Integer> listXlsxTypes;
    private SheetAdapter sheetAdapter;
    //获取当前页面可操作的高度
    private int bottomHeight = 0;
    //设置最多创建多少张sheet表
    private int sheetMaxNum = 15;
    //当前选中的sheet下标
    private int sheetSelectPos = 0;
    //是否为虚拟键盘状态
    private boolean isSoftStatus = false;
    //边框样式
    private String borderType = "border-all";
    //边框粗细
    private int borderStyle = 1;
    //边框颜色
    private String borderColor = "#41464b";
    //主题色
    private float themeA;
    private int themeR, themeG, themeB;
    //sheet表管理菜单
    private XlsxSheetMoreView xlsxSheetMoreView;
    private StylesData stylesData;
    private BorderData borderData;
    private RelativeLayout rlSave;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rlAddSheet;
    private SheetDataBean sheetDataBean;
    /**
     * Message field reused for delayed toasts and network results; a new Message is built before
     * each send, because a Message handed to the queue must not be reused.
     */
    private Message msg;
    private RelativeLayout rlClose;
    private RelativeLayout rlRedo;
    private RelativeLayout rlUndo;
    private ImageView ivRedo;
    private ImageView ivUndo;
    private SheetMoreView sheetMoreView;
    /**
     * Size of the selected range as reported by the page, used as the crop aspect ratio for cell
     * images.
     */
    private RangeWHData rangeWHData;
    /**
     * Latest parsed page snapshot; it is also serialised into the error record when a save fails.
     */
    private DocData docData;
    private DaoManager daoManager;
    //是否可以操作sheet
    private boolean isSheetHandle = false;
    private long docId;
    private Docs doc;
    private File file;
    /**
     * Above 0, the document is built from a server template instead of a file or stored JSON.
     */
    private int templateId;
    /**
     * Path of a local xlsx to import, taken from the intent; loadXlsxFile later reuses the field
     * for its temporary copy.
     */
    private String filePath;
    /**
     * Throttle for setXlsxData: false while a snapshot is being parsed, set back 100 ms later by
     * UPDATESHEET.
     */
    private boolean isUpdateSheet = true;
    /**
     * Sheet index last reported by the page; a tapped tab is compared with it to tell a repeat
     * tap, which opens the menu, from a switch.
     */
    private int selectTabSheetIndex = 0;
    //是否保存失败
    private boolean isSaveFail = true;
    /**
     * Target xlsx path built in save() and written by setSheetXlsxSave.
     */
    private String outPath;
    private PermissionView permissionView;
    private String themeColor = "#0188fb";
    //是否开始加载数据
    private boolean isLoaing = false;
    //退出方式 0.退出app 1. 保存 2.自动保存
    private int saveType = -1;
    //缩放文本
    private TextView tvScale;
    private XlsxFormulaView xlsxFormulaView;
    private PictureSelectorStyle uiStyle;
    private List<LocalMedia>selectList = new ArrayList<>();
    private FormulaBean formula;
    //恢复自动布局的延迟
    private int delay = 300;
    //是否保存xlsx
    private boolean isSaveXlsx = false;
    private TemplateDetailsBean templateDetailsBean;
    //是否创建失败
    private boolean isCreateErr = false;

    private DocEventMsg docEventMsg;

    /**
     * Handler message codes for sheet tabs, load timeouts and saving; handleMessage also uses 1,
     * 2, 1001 and 1002 directly.
     */
    private static final int CREATESHEET = 10001;
    private static final int SELECTSHEET = 10002;
    private static final int SHEETZOOM = 10003;
    private static final int UPDATESHEET = 10004;
    private static final int CREATESHEETTIME = 10005;
    private static final int SAVETYPEMSG = 10006;
    private static final int SAVEDAOMSG = 10007;
    private static final int SAVEFAIL = 10008;
    //刷新sheet表数据
    private static final int UPDATESHEETTAB = 10009;
    private static final int CREATEERR = 10010;
    private static final int FORMULA = 10011;

    /**
     * Status strings the page returns to onFormula(String); every status except success maps to an
     * error prompt.
     */
    private static final String FFORMULASUCCESS = "formula success";
    private static final String FFORMULAERR = "formula err";
    private static final String FPARAMERR = "params err";
    private static final String FRANGEERR = "range err";
    private static final String FRANGEROWERR = "range row over";
    private static final String FRANGECOLERR = "range col over";
    private static final String FRANGEREPEAT = "range repeat";

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * Main-thread Handler for network results, toasts and delayed state changes; the save and
     * parse threads post here to get back onto the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Template details from onSuccess; a missing bean, a non-zero state code or empty
                // data ends loading through loadFail.
                case 1:
                    templateDetailsBean = (TemplateDetailsBean) msg.obj;
                    if (templateDetailsBean == null || templateDetailsBean.getStateCode()!=0 || templateDetailsBean.getData()==null) {
                        loadFail();
                    } else {
                        getTempData();
                    }
                    break;
                // Sheet JSON fetched for a template; the grid is built from it, or from an empty
                // string when the bean holds none.
                case 2:
                    sheetDataBean = (SheetDataBean) msg.obj;
                    if (sheetDataBean != null) {
                        create(1,doc.getTitle(),!StringUtils.isEmpty(sheetDataBean.getSheetData())?sheetDataBean.getSheetData():"");
                    }else {
                        ToastUtils.show(XlsxEditorActivity.this,"模板数据错误");
                        finish();
                    }
                    isLoaing = false;
                    titleDisMiss();
                    break;
                // The page selected an index past the last tab, so a tab is appended. It is named
                // from listSheetNames when that list has the index, else "Sheet" plus index+1, so
                // index 3 gives Sheet4.
                case CREATESHEET:
                    listSheets.add( (listSheetNames.size() > selectTabSheetIndex) ? listSheetNames.get(selectTabSheetIndex) : "Sheet" + (selectTabSheetIndex + 1));
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    recyclerSheets.scrollToPosition(selectTabSheetIndex);
                    // Sheet handling is enabled again 300 ms after the tab change.
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 300);
                    break;
                case SELECTSHEET:
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 300);
                    break;
                case SHEETZOOM:
                    tvScale.setVisibility(View.GONE);
                    break;
                case UPDATESHEET:
                    isUpdateSheet = true;
                    break;
                // Marks the grid usable and cancels the 5 s CREATEERR timeout that create() set.
                case CREATESHEETTIME:
                    isSheetHandle = true;
                    //表格创建成功
                    handler.removeMessages(CREATEERR);
                    isCreateErr = false;
                    break;
                case UPDATESHEETTAB:
                    sheetAdapter.notifyDataSetChanged();
                    break;
                // Fires 5 s after create(); if no sheet has been confirmed by then, saving is
                // turned off and closing just finishes.
                case CREATEERR:
                    if (!isSheetHandle) {
                        isCreateErr = true;
                    }
                    break;
                case SAVETYPEMSG:
                    saveType = -1;
                    break;
                // Sets the document status back to 0, which makes the next save() write the file
                // again even if it already exists.
                case SAVEDAOMSG:
                    daoManager.updateDocStatus(docId, 0);
                    break;
                // Timeout 10 s after a save request; it acts only if the page has not answered,
                // recording the failure with the last snapshot and the document's file.
                case SAVEFAIL:
                    if (isSaveXlsx) {
                        titleDisMiss();
                        isSaveFail = false;
                        addErrSaveTxt(3, 0, 2, docData != null ? new Gson().toJson(docData) : "", doc != null ? doc.getFile() : null, null, 0);
                        ToastUtils.show(XlsxEditorActivity.this, "保存失败");
                        handler.sendEmptyMessage(SAVEDAOMSG);
                    }
                    isSaveXlsx = false;
                    break;
                // Delayed toast whose text travels in msg.obj, so it can still appear after
                // finish() has been called.
                case 1001:
                    String desc = msg.obj.toString();
                    if (!StringUtils.isEmpty(desc)) {
                        ToastUtils.show(XlsxEditorActivity.this, desc);
                    }
                    break;
                // End of a load or a save: hides the loading title, posts event 8002 when a save
                // was running, closes the activity for an exit save, then queues the saveType
                // reset.
                case 1002:
                    titleDisMiss();
                    if (saveType >= 0) {
                        //保存成功
                        sendXlsxMsg(8002, null);
                    }

                    if (saveType == 0) {
                        //上一步返回
                        finish();
                    }
                    handler.sendEmptyMessage(SAVETYPEMSG);
                    break;
            }
        }
    };

    /**
     * Prefers the template's JSON fileUrl, split at its last '/': a/b/c.json gives base a/b and
     * name c.json, and the current time goes along with the name. Otherwise the tempFileUrl xlsx
     * is downloaded into Config.docTempPath and loaded from there; with neither URL loading fails.
     */
    private void getTempData() {
        if (!StringUtils.isEmpty(templateDetailsBean.getData().getFileUrl())) {
            String pathUrl = templateDetailsBean.getData().getFileUrl();
            int lastIndexOf = pathUrl.lastIndexOf("/");
            String basePath = templateDetailsBean.getData().getFileUrl().substring(0, lastIndexOf);
            String fileName = templateDetailsBean.getData().getFileUrl().substring(lastIndexOf + 1, templateDetailsBean.getData().getFileUrl().length());
            initOtherApi(basePath);
            // The reply comes back through onSuccess as a SheetDataBean and is handled by message
            // 2.
            sendParams(otherApiService.getFileJson(fileName, System.currentTimeMillis()), 0);
        } else if (!StringUtils.isEmpty(templateDetailsBean.getData().getTempFileUrl())) {
            String pathUrl = templateDetailsBean.getData().getTempFileUrl();
            int lastIndexOf = pathUrl.lastIndexOf("/");
            String fileName = templateDetailsBean.getData().getTempFileUrl().substring(lastIndexOf + 1, templateDetailsBean.getData().getTempFileUrl().length());
            String downXlsxPath = Config.docTempPath + fileName;
            // A file already in the temp folder is reused without downloading it again.
            if (!FileUtils.isFileExist(downXlsxPath)) {
                FileDownloader.getImpl()
                        .create(templateDetailsBean.getData().getTempFileUrl())
                        .addHeader("Accept-Encoding", "identity")
                        .setPath(downXlsxPath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // The file is checked for existence again before loading, even
                                // after the download reports completion.
                                if (FileUtils.isFileExist(downXlsxPath)) {
                                    loadXlsxFile(downXlsxPath);
                                } else {
                                    loadFail();
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // Deletes the partial file so a later attempt does not mistake it
                                // for a finished download.
                                FileUtils.deleteFile(downXlsxPath);
                                loadFail();
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }
                        })
                        .start();
            } else {
                loadXlsxFile(downXlsxPath);
            }
        } else {
            loadFail();
        }
    }

    /**
     * Copies the template to the root base path as <doc title>.xlsx, replacing any file there,
     * reads the copy fully, hands it to the page as unwrapped base64 under the document title,
     * then deletes the copy. Any exception goes to loadFail.
     */
    private void loadXlsxFile(String filePath) {
        // Overwrites the filePath field, so the intent path is no longer held after this.
        String xlsxPath = this.filePath = file.getRootFile().getBasePath() + "/" + doc.getTitle() + ".xlsx";
        try {
            if (FileUtils.isFileExist(xlsxPath)) {
                FileUtils.deleteFile(this.filePath);
            }
            FileUtils.copyFile(filePath, this.filePath);
            if (FileUtils.isFileExist(this.filePath)) {
                java.io.File file = new java.io.File(this.filePath);
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] b;
                int len;
                try {
                    // The buffer is sized from available() and filled by a single read; len limits
                    // the base64 encoding to the bytes actually read.
                    b = new byte[fileInputStream.available()];
                    len = fileInputStream.read(b);
                } finally {
                    fileInputStream.close();
                }
                String base64 = Base64.encodeToString(b, 0, len, Base64.NO_WRAP);
                importData(base64, doc.getTitle());
                FileUtils.deleteFile(this.filePath);
                isLoaing = false;
                // Message 1002 hides the loading title one second later.
                handler.sendEmptyMessageDelayed(1002, 1000);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            loadFail();
        }
    }

    /**
     * Add Sheet acts only while isSheetHandle is true and then blocks it until CREATESHEETTIME
     * fires 2 s later, so quick repeat taps add at most one sheet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlAddSheet) {
            if (isSheetHandle) {
                if (listSheets != null ) {
                    isSheetHandle = false;
                    if (listSheets.size() < sheetMaxNum) {
                        // Asks the page for the index one past the last tab; when the page reports
                        // that index through setSelectSheet, CREATESHEET appends the tab. With 15
                        // tabs and the default limit of 15 a toast appears instead.
                        setSheetIndex(listSheets.size());
                    } else {
                        ToastUtils.show(this, "Sheet表最多创建"+sheetMaxNum+"张");
                    }
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 2000);
                }
            }
        } else if (v.getId() == R.id.rlSave) {
            // Save is ignored once the grid has failed to load.
            if (!isCreateErr) {
                saveType = 1;
                save();
            }
        } else if (v.getId() == R.id.rlUndo) {
            undo();
        } else if (v.getId() == R.id.rlRedo) {
            redo();
        } else if (v.getId() == R.id.rlClose) {
            // Close saves with saveType 0, which finishes the activity once the save ends; after a
            // load failure it finishes at once.
            if (isCreateErr) {
                finish();
            } else {
                saveType = 0;
                save();
            }
        }
    }

    @Override
    public void setContentView() {
        // Registered before the content view; on API 29 and later every stop of this activity
        // triggers an auto-save.
        initBackgroundCallBack();
        setContentView(R.layout.activity_xlsx_editor);
    }

    @Override
    public void initViews() {
        recyclerSheets = findViewById(R.id.recyclerSheets);
        layoutWeb = findViewById(R.id.layoutWeb);
        xlsxFooter = findViewById(R.id.xlsxFooter);
        webXlsx = findViewById(R.id.webXlsx);
        rlSave = findViewById(R.id.rlSave);
        rlAddSheet = findViewById(R.id.rlAddSheet);
        rlClose = findViewById(R.id.rlClose);
        tvScale = findViewById(R.id.tvScale);
        rlRedo = findViewById(R.id.rlRedo);
        rlUndo = findViewById(R.id.rlUndo);
        ivRedo = findViewById(R.id.ivRedo);
        ivUndo = findViewById(R.id.ivUndo);

        // The popups are built once here and reused each time they are shown.
        xlsxSheetMoreView = new XlsxSheetMoreView(this);
        sheetMoreView = new SheetMoreView(this);
        xlsxFormulaView = new XlsxFormulaView(this);
        permissionView = new PermissionView(this);
    }

    @Override
    public void initDatas() {
        // With no extras the theme is RGB 1, 136, 251 at alpha 0.15, so the page receives rgba(1,
        // 136, 251, 0.15) as its activated color.
        themeA = getIntent().getFloatExtra("themeA", 0.15F);
        themeR = getIntent().getIntExtra("themeR", 1);
        themeG = getIntent().getIntExtra("themeG", 136);
        themeB = getIntent().getIntExtra("themeB", 251);
        docId = getIntent().getLongExtra("docId", 0);
        templateId = getIntent().getIntExtra("templateId", 0);
        filePath = getIntent().getStringExtra("filePath");
        // Each channel is turned into a two-digit part through ColorUtils.toHex, giving the
        // #rrggbb color used by the tabs, the footer and the picture selector.
        themeColor = "#" + ColorUtils.toHex(themeR, 2) + ColorUtils.toHex(themeG, 2) + ColorUtils.toHex(themeB, 2);
        // Empties the static snapshot so sendXlsxMsg stores the first snapshot of this document.
        DaoManager.docData = "";
        if (!FileUtils.isFolderExist(Config.docTempPath)) {
            FileUtils.makeFolders(Config.docTempPath);
        }
        // Keeps the web view from taking focus on its own.
        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        listSheetNames = new ArrayList<>();
        sheetAdapter = new SheetAdapter(listSheets, this, themeColor,this);
        recyclerSheets.setAdapter(sheetAdapter);
        // Both buttons start disabled until the page sends styles that allow undo or redo.
        setUndoAndRedo();
        xlsxFooter.setThemeColor(themeColor);
        setThemeColor(themeColor, "rgba(" + themeR + ", " + themeG + ", " + themeB + ", " + themeA + ")");
    }

    /**
     * Needs both the Docs row and its File row, else it finishes with a toast. Sources are tried
     * in order: a template id above 0, then an import path, then the JSON stored for the file.
     */
    private void setXlsx() {
        if (docId > 0) {
            doc = daoManager.getDoc(docId);
        }
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        if ((file = daoManager.getFile(doc.getFileId())) == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        if (templateId > 0) {
            // Only this branch sets isLoaing, so only template loading closes the editor when it
            // fails.
            isLoaing = true;
            showLoadingTitle("加载中...");
            getTemplate();
        } else if (!StringUtils.isEmpty(filePath)) {
            showLoadingTitle("加载中...");
            try {
                java.io.File file = new java.io.File(filePath);
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] b;
                int len;
                try {
                    // The imported file is encoded like a template and deleted once it has been
                    // handed to the page.
                    b = new byte[fileInputStream.available()];
                    len = fileInputStream.read(b);
                } finally {
                    fileInputStream.close();
                }
                String base64 = Base64.encodeToString(b, 0, len, Base64.NO_WRAP);
                importData(base64, doc.getTitle());
                FileUtils.deleteFile(filePath);
                handler.sendEmptyMessageDelayed(1002, 1000);
            } catch (Exception e) {
                // finish() comes first; the handler shows the toast 300 ms later.
                finish();
                msg = new Message();
                msg.what = 1001;
                msg.obj = "数据导入失败！";
                handler.sendMessageDelayed(msg, 300);
            }
        } else {
            String docData = daoManager.readFileJson(this.file);
            // create also sets the 5 s CREATEERR timeout.
            create(1, doc.getTitle(), docData);
        }

    }

    /*
     * 获取模板
     * **/
    private void getTemplate() {
        // The reply arrives in onSuccess as a TemplateDetailsBean.
        sendParams(apiAskService.templatedetails(templateId), 0);
    }

    @Override
    public void setDatas() {
        listXlsxTypes = new ArrayList<>();
        listXlsxTypes.add(1);
        listXlsxTypes.add(2);
        // The picture style is built before setXlsx starts loading the document.
        intPicture();
        setXlsx();
    }

    private void intPicture() {
        // Registers this activity as the selector's app and builds the gallery style from
        // themeColor; the blue checkbox drawable is used only when the theme is the default
        // #0188fb.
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
        if (themeColor.toLowerCase().equals("#0188fb")) {
            selectMainStyle.setSelectBackground(R.drawable.picture_checkbox_blue_selector);
        }
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNormalTextColor(Color.parseColor("#9b9b9b"));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.parseColor(themeColor));
        selectMainStyle.setSelectNormalTextColor(Color.parseColor("#9b9b9b"));
        selectMainStyle.setSelectTextColor(Color.parseColor(themeColor));
        uiStyle.setSelectMainStyle(selectMainStyle);
        uiStyle.setBottomBarStyle(bottomNavBarStyle);
    }

    @Override
    public void setListener() {
        // The JsXlsxCallbackReceiver listener set at the end is how the page's callbacks reach the
        // methods below.
        rlSave.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        xlsxFooter.setOnXlsxListener(this);
        rlAddSheet.setOnClickListener(this);
        rlRedo.setOnClickListener(this);
        rlUndo.setOnClickListener(this);
        xlsxSheetMoreView.setOnItemSheetListener(this);
        sheetMoreView.setOnSheetListener(this);
        xlsxFormulaView.setOnFormulaListener(this);
        // Keyboard detection; see onGlobalLayoutListener.
        layoutWeb.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        JsXlsxCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    @Override
    public void OnItemClick(View view, int pos) {
        sheetSelectPos = pos;
        if (pos == selectTabSheetIndex) {
            new XPopup.Builder(this).asCustom(sheetMoreView).show();
            if (doc != null) {
                sheetMoreView.setXlsxName(doc.getTitle());
            }
        } else {
            if (pos >= 0 && pos < listSheets.size()) {
                setSheetIndex(pos);
            }

        }
    }

    @Override
    public void OnItemLongClick(View view, int pos) {
        sheetSelectPos = pos;
        new XPopup.Builder(this).asCustom(sheetMoreView).show();
        if (doc != null) {
            sheetMoreView.setXlsxName(doc.getTitle());
        }
        if (pos != selectTabSheetIndex) {
            setSheetIndex(pos);
        }
    }


    /**
     * Runs once each time the keyboard opens: resets the footer tabs and sizes the footer menu to
     * the saved keyboard height so the menu can take the keyboard's place.
     */
    private void setSoftHeight() {
        scrollCell();
        xlsxFooter.initSet();
        xlsxFooter.setTabLine(0);
        xlsxFooter.setMenuHeight(SharedUtils.getSoftHeight(this));
        unLockHeight();
    }

    /*
     * 设置webXlsx为自动布局
     * **/
    public void unLockHeight() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = 1;
            }
        }, delay);
    }

    /*
     * 固定webXlsx高度
     * **/
    public void lockHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webXlsx.getLayoutParams();
        // heightDif is the gap measured at the last layout pass; below 250 the keyboard is taken
        // as closed.
        if (heightDif < 250) {
            //未隐藏转台栏时的高度
            int height = webXlsx.getHeight() - SharedUtils.getSoftHeight(this);
            // Example: screen 2400, keyboard 800, view 1500 gives height 700; 2400 - 1600 = 800 is
            // at least 700, so the current 1500 is kept.
            if (BaseApplication.height - SharedUtils.getSoftHeight(this) * 2 >= height) {
                //无转态栏设置获取当前webXlsx的高度
                layoutParams.height = webXlsx.getHeight();
            } else {
                //当存在状态栏时设置webXlsx的高度
                layoutParams.height = height;
            }
        } else {
            //当存在状态栏时设置webXlsx的高度
            layoutParams.height = webXlsx.getHeight();
        }
        layoutParams.weight = 0;
    }

    /**
     * Gap measured at the previous layout pass; stops setSoftHeight from running again while the
     * keyboard stays open.
     */
    private int heightDif = 0;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //获取当前可视窗口的大小
            Rect r = new Rect();
            layoutWeb.getWindowVisibleDisplayFrame(r);
            // Distance from the visible frame's bottom to the root view's bottom; with the
            // keyboard closed this is kept as bottomHeight, for example a navigation bar.
            int heightDifference = layoutWeb.getRootView().getHeight() - r.bottom;
            if (heightDifference > 250) {
                //当高度大于250时为键盘状态
                isSoftStatus = true;
                // The keyboard was already open at the last pass, so only the first pass of each
                // opening stores the height.
                if (heightDif > 250) return;
                // Example: root 2400 and visible bottom 1500 give 900; with bottomHeight 120 the
                // stored keyboard height is 780.
                SharedUtils.setSoftHeight(XlsxEditorActivity.this, heightDifference - bottomHeight);
                setSoftHeight();
            } else {
                try {
                    isSoftStatus = false;
                    xlsxFooter.setTabLine(-1);
                    bottomHeight = heightDifference;
                } catch (Exception e) {
                }
            }
            heightDif = heightDifference;
        }
    };

    @Override
    public void setKeyBoard(int height) {
        scrollCell();
        if (height == 1) {
            lockHeight();
            hideInput();
        } else {
            toggleInput();
            unLockHeight();
        }
    }

    @Override
    public void setSheetIndex(int sheetIndex) {
        webXlsx.setSheetIndex(sheetIndex);
    }

    @Override
    public void setSheetName(int sheetIndex, String sheetName) {
        webXlsx.setSheetName(sheetIndex, sheetName);
    }

    @Override
    public void setSheetDelete(int sheetIndex) {
        webXlsx.setSheetDelete(sheetIndex);
    }

    @Override
    public void setBold() {
        webXlsx.setBold();
    }

    @Override
    public void setItalic() {
        webXlsx.setItalic();
    }

    @Override
    public void setUnderline() {
        webXlsx.setUnderline();
    }

    @Override
    public void setStrikeThrough() {
        webXlsx.setStrikeThrough();
    }

    @Override
    public void setJustifyLeft() {
        webXlsx.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() {
        webXlsx.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() {
        webXlsx.setJustifyRight();
    }

    @Override
    public void setVerticalTop() {
        webXlsx.setVerticalTop();
    }

    @Override
    public void setVerticalCenter() {
        webXlsx.setVerticalCenter();
    }

    @Override
    public void setVerticalBottom() {
        webXlsx.setVerticalBottom();
    }

    @Override
    public void setFontSize(int fontSize) {
        webXlsx.setFontSize(fontSize);
    }

    @Override
    public void setFontColor(String fontColor) {
        webXlsx.setFontColor(fontColor);
    }

    @Override
    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBorderType(String borderType) {
        this.borderType = borderType;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
        webXlsx.setRangeBorder(borderType, borderStyle, borderColor);
    }

    @Override
    public void setBackgroundColor() {
        if (stylesData != null) {
            String backgroundColor = stylesData.getBackgroundColor();
            if (StringUtils.isEmpty(backgroundColor) || backgroundColor.trim().toUpperCase().equals("#FFFFFF")) {
                backgroundColor = "#fcf1b4";
            } else {
                backgroundColor = "";
            }
            webXlsx.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void scrollCell() {
        webXlsx.scrollCell();
    }

    @Override
    public void setCellValue(String value) {
        webXlsx.setCellValue(value);
    }

    @Override
    public void clearCell() {
        webXlsx.clearCell();
    }

    @Override
    public void create(int ctype, String title, String sheetJson) {
        webXlsx.create(ctype, title, sheetJson);
        handler.sendEmptyMessageDelayed(CREATEERR, 5000);
    }

    @Override
    public void save(String type) {
        webXlsx.save(type);
    }

    @Override
    public void importData(String base64, String name) {
        webXlsx.importData(base64, name);
    }

    @Override
    public void insertRow(int direction) {
        webXlsx.insertRow(direction);
    }

    @Override
    public void deleteRow() {
        webXlsx.deleteRow();
    }

    @Override
    public void insertColumn(int direction) {
        webXlsx.insertColumn(direction);
    }

    @Override
    public void deleteColumn() {
        webXlsx.deleteColumn();
    }

    @Override
    public void setRangeMerge() {
        webXlsx.setRangeMerge();
    }

    @Override
    public void cancelRangeMerge() {
        webXlsx.cancelRangeMerge();
    }

    @Override
    public void setNextCell() {
        webXlsx.setNextCell();
    }

    @Override
    public void setEnter() {
        webXlsx.setEnter();
    }

    @Override
    public void undo() {
        webXlsx.undo();
    }

    @Override
    public void redo() {
        webXlsx.redo();
    }

    @Override
    public void sheetDestroy() {
        webXlsx.sheetDestroy();
    }

    @Override
    public void setThemeColor(String focus, String activated) {
        webXlsx.setThemeColor(focus, activated);
    }

    @Override
    public void setCellImage(String base64) {
        webXlsx.setCellImage(base64);
    }

    @Override
    public void delCellImage() {
        webXlsx.delCellImage();
    }

    /*
    * 打开相册**/
    @Override
    public void onSelectPhoto(int type) {
        //1表示相册，2表示相机
        showPermission(type == 1 ? 1 : 2, type == 1 ? "在选择相册时需要用到存储空间" : "在选择拍照时需要用到相机功能");
    }

    /**
     * Opens the picker at once when the user already agreed to the prompt for that source, a flag
     * kept in SharedUtils. Otherwise it shows the explanation popup, and only on agreement stores
     * the flag and opens the picker; declining does nothing.
     */
    private void showPermission(int type, String text) {
        if (type == 2) {
            if (SharedUtils.getPermission(this, "camera")) {
                // The crop ratio follows the selected range's width and height rounded to whole
                // numbers, or 0 by 0 when the page has sent none.
                goPictureSelector(true, rangeWHData != null ? Math.round(rangeWHData.getWidth()) : 0, rangeWHData != null ? Math.round(rangeWHData.getHeight()) : 0);
                return;
            }
        } else {
            if (SharedUtils.getPermission(this, "file")) {
                goPictureSelector(false, rangeWHData != null ? Math.round(rangeWHData.getWidth()) : 0, rangeWHData != null ? Math.round(rangeWHData.getHeight()) : 0);
                return;
            }
        }
        permissionView.setData("获取权限提醒", (type == 2) ? R.mipmap.icon_permission_camera : R.mipmap.icon_permission_file, (type == 2) ? "相机权限" : "存储权限", text);
        permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
            @Override
            public void onAgreeYes() {
                if (type == 2) {
                    SharedUtils.setPermission(XlsxEditorActivity.this, "camera", true);
                    goPictureSelector(true, rangeWHData != null ? Math.round(rangeWHData.getWidth()) : 0, rangeWHData != null ? Math.round(rangeWHData.getHeight()) : 0);
                } else {
                    SharedUtils.setPermission(XlsxEditorActivity.this, "file", true);
                    goPictureSelector(false, rangeWHData != null ? Math.round(rangeWHData.getWidth()) : 0, rangeWHData != null ? Math.round(rangeWHData.getHeight()) : 0);
                }
            }

            @Override
            public void onAgressNo() {

            }
        });
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(permissionView).show();
    }

    /**
     * 选择图片
     * camera=true 拍照，false 相册
     */
    private void goPictureSelector(boolean camera, int widthScale, int heightScale){
        // 1.打开相机或相册
        PictureSelector selector = PictureSelector.create(this);
        UCrop.Options cropOptions = new UCrop.Options();
        // Example: a range of 120.4 by 30.6 gives a 120:31 ratio.
        cropOptions.withAspectRatio(widthScale, heightScale);
        cropOptions.setHideBottomControls(true);
        // Free-style cropping lets the user move away from the range's shape.
        cropOptions.setFreeStyleCropEnabled(true);
        cropOptions.setCircleDimmedLayer(false);
        cropOptions.setShowCropFrame(true);
        cropOptions.setShowCropGrid(true);
        cropOptions.setCompressionQuality(90);
        ImageCropEngine cropEngine = new ImageCropEngine();
        cropEngine.setCropOptions(cropOptions);
        // Images under 60 KB are kept as they are.
        CompressFileEngine compressEngine = new CompressFileEngine() {
            @Override
            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                Luban.with(context).load(source).ignoreBy(60)
                        .setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, java.io.File compressFile) {
                                // Each source gets back the path of its compressed file; on error
                                // the callback receives null for that source.
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                call.onCallback(source, null);
                            }
                        }).launch();
            }
        };
        if (camera) {
            selector.openCamera(SelectMimeType.ofImage())
                    .setCropEngine(cropEngine)
                    .setCompressEngine(compressEngine)
                    .setSandboxFileEngine(new MeSandboxFileEngine())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalControl(false)
                    .forResultActivity(188);
            return;
        }

        PictureSelectionModel selection = selector.openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.getInstance())
                .setSelectorUIStyle(uiStyle)
                .isPageStrategy(true)
                .setRecyclerAnimationMode(-1)
                .setMaxSelectNum(1)
                .setMinSelectNum(1)
                .setMaxVideoSelectNum(1)
                .setImageSpanCount(3)
                .isEmptyResultReturn(false)
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalControl(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isDisplayCamera(camera)
                .isSelectZoomAnim(true)
                .setCropEngine(cropEngine)
                .setCompressEngine(compressEngine)
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .isOpenClickSound(false);

        // Request code 188 is matched in onActivityResult.
        selection.forResult(188);
    }

    @Override
    public void onDelPhoto() {
        delCellImage();
    }

    @Override
    public void onFormula() {
        // Opens the formula list; the choice comes back under FORMULA to goSelectCalculate.
        intent = new Intent(this, XlsxFormulaActivity.class);
        Jump(intent,FORMULA);
    }

    @Override
    public void setSelectCell(boolean select) {
        if (select) {
            handler.sendEmptyMessageDelayed(CREATESHEETTIME, 500);
        }
        borderType = "border-all";
        borderStyle = 1;
        borderColor = "#41464b";
        if (xlsxFooter != null) {
            borderData = new BorderData();
            borderData.setBorderColor(borderColor);
            borderData.setBorderStyle(borderStyle);
            borderData.setBorderType(borderType);
            // Footer changes are made on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setSelecteCell(select);
                    xlsxFooter.setBorderData(borderData);
                }
            });
        }
    }

    @Override
    public void setRangeWH(String json) {
        // Empty JSON keeps the previous range size.
        if (!StringUtils.isEmpty(json)) {
            rangeWHData = new Gson().fromJson(json, RangeWHData.class);
        }
    }

    @Override
    public void setSelectSheet(String sheetIndex) {
        if (!StringUtils.isEmpty(sheetIndex)) {
            selectTabSheetIndex = Integer.valueOf(sheetIndex);
            if (listSheets.size() > selectTabSheetIndex) {
                handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
            } else {
                handler.sendEmptyMessageDelayed(CREATESHEET, 100);
            }
        }
    }

    @Override
    public void setStyles(String json) {
        if (!StringUtils.isEmpty(json)) {
            stylesData = new Gson().fromJson(json, StylesData.class);
            if (xlsxFooter != null && stylesData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUndoAndRedo();
                        xlsxFooter.setStyles(stylesData);
                    }
                });
            }
        }
    }

    /**
     * Starts from both buttons disabled with grey icons and enables each one the latest styles
     * allow; with no styles yet both stay off.
     */
    private void setUndoAndRedo() {
        ivRedo.setImageResource(R.mipmap.icon_excel_redo_gery);
        ivUndo.setImageResource(R.mipmap.icon_excel_undo_gery);
        rlRedo.setEnabled(false);
        rlUndo.setEnabled(false);
        if (stylesData == null) return;
        if (stylesData.isUndo()) {
            ivUndo.setImageResource(R.mipmap.icon_excel_undo_dark);
            rlUndo.setEnabled(true);
        }
        if (stylesData.isRedo()) {
            ivRedo.setImageResource(R.mipmap.icon_excel_redo_dark);
            rlRedo.setEnabled(true);
        }
    }

    @Override
    public void setCellTag( String cellTag) {
        if (!StringUtils.isEmpty(cellTag)) {
            if (xlsxFooter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlsxFooter.setCellTag(cellTag);
                    }
                });
            }
        }
    }

    @Override
    public void setCellVal( String val) {
        if (xlsxFooter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xlsxFooter.setValue(val);
                }
            });
        }
    }

    @Override
    public void setSheetXlsxSave(String base64) {
        // Cleared first so the SAVEFAIL timeout does nothing once the page has answered.
        isSaveXlsx = false;
        if (StringUtils.isEmpty(base64) || base64.length() < 5) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            handler.sendEmptyMessageDelayed(SAVEDAOMSG, 1000);
            handler.sendEmptyMessageDelayed(1002, 500);
            isSaveFail = false;
            // Each failure path passes a different third argument to addErrSaveTxt, together with
            // the last snapshot and the document's file.
            addErrSaveTxt(3, 0, 1, docData != null ? new Gson().toJson(docData) : "", doc != null ? doc.getFile() : null, base64, 0);
            msg = new Message();
            msg.what = 1001;
            msg.obj = "保存失败";
            handler.sendMessageDelayed(msg, 500);
            return;
        }
        if (!StringUtils.isEmpty(base64)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(new java.io.File(outPath));
                        try {
                            fileOutputStream.write(bytes);
                        } finally {
                            fileOutputStream.close();
                        }
                        // After a recorded failure, the first successful write adds one entry with
                        // last argument 1 and sets the flag back.
                        if (!isSaveFail) {
                            isSaveFail = true;
                            addErrSaveTxt(3, 0, 0, docData != null ? new Gson().toJson(docData) : "", doc != null ? doc.getFile() : null, null, 1);
                        }
                    } catch (Exception e) {
                        // Write errors reset saveType and, after 100 ms, the document status, so
                        // the next save writes again.
                        handler.sendEmptyMessage(SAVETYPEMSG);
                        handler.sendEmptyMessageDelayed(SAVEDAOMSG, 100);
                        isSaveFail = false;
                        addErrSaveTxt(3, 0, 3, docData != null ? new Gson().toJson(docData) : "", doc != null ? doc.getFile() : null, e.getMessage(), 0);
                        msg = new Message();
                        msg.what = 1001;
                        msg.obj = "保存失败";
                        handler.sendMessageDelayed(msg, 300);
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, ending the save through message 1002.
                    handler.sendEmptyMessageDelayed(1002, 300);
                }
            }).start();
        }
    }

    /**
     * 双击单元格
     */
    @Override
    public void onDbclickCell() {
        //只能在非虚拟键盘状态下操作
        if (!isSoftStatus) {
            // Opens the keyboard for typing and releases the pinned height.
            toggleInput();
            unLockHeight();
        }
    }

    @Override
    public void setBorderCall(String json) {
        if (!StringUtils.isEmpty(json)) {
            borderData = new Gson().fromJson(json, BorderData.class);
            if (xlsxFooter != null && borderData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xlsxFooter.setBorderData(borderData);
                    }
                });
            }
        }
    }

    @Override
    public void setXlsxData(String json) {
        if (!isUpdateSheet) {
            return;
        }
        if (!StringUtils.isEmpty(json)) {
            isUpdateSheet = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    docData = new Gson().fromJson(json, DocData.class);
                    sendXlsxMsg(8001, docData);
                }
            }).start();
            handler.sendEmptyMessageDelayed(UPDATESHEET, 100);
        }
    }

    private void sendXlsxMsg(int what, DocData docData) {

        if (docData != null) {
            // Only the first snapshot is kept, since initDatas emptied the field.
            if (StringUtils.isEmpty(DaoManager.docData)) DaoManager.docData = new Gson().toJson(docData);
            // Tabs are rebuilt only when the list is empty, and setSheetActive empties it before
            // each new active list. The names and tabs are rebuilt and the adapter is notified on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            if (listSheetNames.size() == 0) {
                int count = docData.getData() != null ? docData.getData().size() : 0;
                for (int i = 0; i < count; i++) {
                    listSheetNames.add(docData.getData().get(i).getName());
                }
            }
            if (listSheets.size() == 0) {
                // Active flags are read in order up to the first 0, so [1,1,0,1] gives two tabs;
                // names missing from the snapshot fall back to "Sheet" plus the position.
                if (listActives != null && listActives.size() > 0) {
                    for (int i = 0; i < listActives.size(); i++) {
                        if (listActives.get(i) == 0) {
                            break;
                        }
                        listSheets.add(listSheetNames.size() > i ? listSheetNames.get(i) : "Sheet" + (i + 1));
                    }
                }
                // A rebuild leaves at least one tab.
                if (listSheets.size() == 0) {
                    listSheets.add(listSheetNames.size() > 0 ? listSheetNames.get(0) : "Sheet1");
                }
                sheetAdapter.notifyDataSetChanged();
            }
                }
            });
        }
        DocEventMsg docEventMsg = new DocEventMsg();
        docEventMsg.setType(what);
        docEventMsg.setDocId(docId);
        // saveType above -1 marks the event as part of a save.
        docEventMsg.setSave(saveType > -1);
        docEventMsg.setDocData(docData);
        EventBus.getDefault().post(docEventMsg);
    }

    @Override
    public void setSheetZoom(String sheetZoom) {
        if (!StringUtils.isEmpty(sheetZoom)) {
            float zoom = Float.valueOf(sheetZoom) * 100;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int sz = (int) Math.ceil(zoom);
                    if (sz > 97 && sz < 103) {
                        sz = 100;
                    }
                    tvScale.setText(sz + "%");
                    webXlsx.initScale(zoom / 100);
                }
            });
        }
    }

    @Override
    public void setSheetScale(String sheetScale) {
        if (!StringUtils.isEmpty(sheetScale)) {
            if (sheetScale.equals("ScaleBegin")) {
                if (tvScale.getVisibility() == View.GONE) {
                    tvScale.setVisibility(View.VISIBLE);
                }
            } else {
                //ScaleEnd
                if (tvScale.getVisibility() == View.VISIBLE) {
                    handler.sendEmptyMessageDelayed(SHEETZOOM, 500);
                }
            }
        }
    }

    @Override
    public void setSheetActive(String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listSheets.clear();
            }
        });
        if (!StringUtils.isEmpty(json)) {
            listActives = new Gson().fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
        }
    }

    @Override
    public void setSheetMaxNum(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                sheetMaxNum = Integer.valueOf(data);
            } catch (Exception e) {
                sheetMaxNum = 15;
            }
        }
    }

    @Override
    public void setSheetName(String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("index")) {
                    int index = jsonObject.getInt("index");
                    String name = jsonObject.has("name") ? jsonObject.getString("name") : "Sheet" + (index + 1);
                    // A negative index changes no tab.
                    if (index >= 0) listSheets.set(index, name);
                    handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSheetDeleteIndex(String sheetIndex) {
        try {
            // intValue() makes this the positional remove(int), not remove(Object), which would
            // search the names for an Integer.
            listSheets.remove(Integer.valueOf(sheetIndex).intValue());
            handler.sendEmptyMessageDelayed(UPDATESHEETTAB, 100);
        } catch (Exception e) {

        }

    }

    @Override
    public void onSuccess(Response response, int position) {
        super.onSuccess(response, position);
        msg = new Message();
        if (response.body() instanceof TemplateDetailsBean) {
            msg.what = 1;
        }else if (response.body() instanceof SheetDataBean){
            msg.what = 2;
        }
        if (response.body()==null){
            loadFail();
        }else {
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(String response, int position) {
        super.onFailure(response, position);
        loadFail();
    }

    private void loadFail() {

        // Does nothing unless a template is loading; otherwise it closes the editor and shows a
        // toast 300 ms later.
        if (isLoaing) {
            finish();
            msg = new Message();
            msg.what = 1001;
            msg.obj = "数据加载失败！";
            handler.sendMessageDelayed(msg, 300);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        xlsxFooter = null;
        saveType = -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on the first key event of a press: it saves with saveType 0 and
        // finishes once the save ends, or finishes at once after a load failure, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isCreateErr) {
                saveType = 0;
                save();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no logged-in user the save is dropped and, except for auto-save, a login prompt opens.
     * With a doc and a usable grid, an untitled doc first asks for a title (not for auto-save). A
     * titled doc is written when its status is 0 or its file is missing; otherwise an exit save
     * just finishes.
     */
    private void save() {
        setLoginUser();
        if (UserContants.userBean == null) {
            handler.sendEmptyMessage(SAVETYPEMSG);
            if (saveType != 2) login();
            return;
        }
        // Reloaded on each call so a title stored through addEditDialog is seen.
        doc = daoManager.getDoc(docId);
        if (doc != null && isSheetHandle) {
            if (doc.getIsTitle() == 0) {
                if (saveType != 2) {
                    addEditDialog(doc.getTitle());
                } else {
                    handler.sendEmptyMessage(SAVETYPEMSG);
                }
            } else {
                //是否已经保存到本地
                outPath = file.getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
                if (!FileUtils.isFolderExist(outPath)) {
                    FileUtils.makeFolders(outPath);
                }
                outPath += doc.getDocTitle() + ".xlsx";
                if (doc.getStatus() == 0 || !FileUtils.isFileExist(outPath)) {
                    // delay goes back to 300 ms after 500 ms.
                    delay = 0;
                    isSaveXlsx = true;
                    if (saveType != 2) showLoadingTitle("保存中...");
                    save("application/octet-stream");
                    // Sets the 10 s timeout that reports a failure if the page never answers.
                    handler.sendEmptyMessageDelayed(SAVEFAIL, 10000);
                    //500毫秒后恢复默认延迟
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delay = 300;
                        }
                    }, 500);
                } else {
                    if (saveType == 0) {
                        finish();
                    } else {
                        handler.sendEmptyMessage(SAVETYPEMSG);
                    }
                }
            }
        } else {
            // Without a doc or a usable grid nothing is written and the save state is reset.
            handler.sendEmptyMessage(SAVETYPEMSG);
        }
    }

    /**
     * 离开页面时自动保存
     */
    @Override
    protected void onUserLeaveHint() {
        // Runs when the user sends the activity to the background, and on API 29 and later on
        // every stop: a silent save with saveType 2, with no login or title prompt and no loading
        // title.
        super.onUserLeaveHint();
        saveType = 2;
        save();

    }

    /**
     * 登录
     */
    private void login() {
        // For an exit save the cancel button gives up the document, which recycles it; otherwise
        // cancel only closes the prompt.
        String cancel = saveType == 0 ? "放弃" : "取消";
        new XPopup.Builder(this).asConfirm("登录提醒", "您未登录，请先进行登录", cancel, "去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(CommonUtils.lcls);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                //放弃
                if (cancel.equals("放弃")) {
                    giveUp();
                }
            }
        }, false).show();
    }

    /**
     * 放弃
     */
    private void giveUp() {
        // Resets saveType, recycles the document through DaoManager, posts event 8003 and closes.
        handler.sendEmptyMessage(SAVETYPEMSG);
        //回收文档
        daoManager.recycleDoc(docId);
        sendXlsxMsg(8003, null);
        finish();
    }

    public BasePopupView inputPopupView;

    public void addEditDialog(String doctitle) {
        // Asks for a document title, filled in with the current one. Empty input or a title used
        // by another doc of types 1 or 2 keeps the dialog open; otherwise the title is stored and
        // save() runs again. Cancel gives up the doc only during an exit save.
        inputPopupView = new XPopup.Builder(this).hasStatusBarShadow(false).dismissOnBackPressed(false).autoDismiss(false).isDestroyOnDismiss(true).autoOpenSoftInput(true)
                .asInputConfirm("工作表名称", null, doctitle, "工作表名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        if (!StringUtils.isEmpty(text)) {
                            Docs titleDoc = daoManager.getDocByTitle(text, listXlsxTypes);
                            // Keeping the document's own title is allowed.
                            if (titleDoc == null || titleDoc.getID() == docId) {
                                if (inputPopupView != null) {
                                    inputPopupView.dismiss();
                                }
                                daoManager.saveDocTitle(docId, text);
                                save();
                            } else {
                                ToastUtils.show(XlsxEditorActivity.this, "工作表名称已存在");
                            }
                        } else {
                            ToastUtils.show(XlsxEditorActivity.this, "请输入工作表名称");
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        if (saveType == 0) giveUp();
                    }
                }, 0, 20).setConfirmText("保存").setCancelText(saveType == 0 ? "放弃" : "取消").show();
    }

    private void initBackgroundCallBack() {
        // Activity-level lifecycle callbacks exist from API 29; of these callbacks only
        // onActivityStopped does anything, running the same auto-save as onUserLeaveHint.
        if (Build.VERSION.SDK_INT >= 29){
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    onUserLeaveHint();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

        }
    }

    @Override
    public void onItemSheet(int pos) {
        // Position 0 of the menu list is Add sheet, gated the same way as the toolbar button;
        // position n selects sheet n-1 and scrolls its tab into view.
        if (pos == 0) {
            if (isSheetHandle) {
                if (listSheets != null ) {
                    isSheetHandle = false;
                    if (listSheets.size() < sheetMaxNum) {
                        setSheetIndex(listSheets.size());
                    } else {
                        ToastUtils.show(this, "Sheet表最多创建"+sheetMaxNum+"张");
                    }
                    handler.sendEmptyMessageDelayed(CREATESHEETTIME, 2000);
                }
            }
        } else {
            recyclerSheets.scrollToPosition(pos-1);
            setSheetIndex(pos-1);
        }
    }

    @Override
    public void onSheetRename() {
        addEditSheetDialog( listSheets.get(sheetSelectPos));
    }

    @Override
    public void onSheetDelete() {
        // The last sheet cannot be deleted; otherwise a confirmation opens with dialogType 1,
        // which onDialogConfirm handles.
        if (listSheets.size() > 1) {
            if (sheetSelectPos >= 0 && sheetSelectPos < listSheets.size()) {
                dialogType = 1;
                showDialog("删除提醒", "确定删除当前Sheet表", null, "删除", R.color.color_red);
            }
        } else {
            ToastUtils.show(this, "Sheet表仅一张无法删除");
        }
    }

    @Override
    protected void onDialogConfirm() {
        // Clears cached names so the next snapshot rebuilds them, then asks the page to delete;
        // the tab goes when the page calls setSheetDeleteIndex.
        if (dialogType == 1){
            listSheetNames.clear();
            setSheetDelete(sheetSelectPos);
        }
    }

    public void addEditSheetDialog(String sheetName) {
        // A name that matches another tab keeps the dialog open with a toast; the current tab's
        // own name closes it with no change. Otherwise the page renames the sheet and confirms
        // through setSheetName(String).
        inputPopupView = new XPopup.Builder(this).hasStatusBarShadow(false).dismissOnBackPressed(false).autoDismiss(false).isDestroyOnDismiss(true).autoOpenSoftInput(true)
                .asInputConfirm("Sheet名称", null,sheetName , "Sheet名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        if (!StringUtils.isEmpty(text)) {
                            int len = listSheets.size();
                            for (int i = 0; i < len; i++) {
                                if (listSheets.get(i).equals(text)) {
                                    if (sheetSelectPos != i) {
                                        ToastUtils.show(XlsxEditorActivity.this, "Sheet名称已存在");
                                        return;
                                    }
                                }
                            }
                            if (inputPopupView != null) {
                                inputPopupView.dismiss();
                            }
                            if (listSheets.get(sheetSelectPos).equals(text)) {
                                return;
                            }
                            listSheetNames.clear();
                            setSheetName(sheetSelectPos, text);
                        } else {
                            ToastUtils.show(XlsxEditorActivity.this, "请输入Sheet名称");
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, 0, 20).show();
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // 如果有特殊需求，可以外部传入自己的engine实现
        // 如果没有特殊需求，内部默认实现 PictureSelectorEngineImp
        return new PictureSelectorEngineImp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled: 188 is the image picker, FORMULA the formula list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    selectList = PictureSelector.obtainSelectorList(data);
                    transformBase64Img();
                    break;
                case FORMULA:
                    goSelectCalculate(data);
                    break;
            }
        }
    }

    private void goSelectCalculate(Intent data) {
        // Takes the chosen FormulaBean, shows its tag in the range popup and opens it above the
        // keyboard at the saved keyboard height; onCalcula receives the typed range.
        if (data == null) return;
        FormulaBean sFormula = (FormulaBean) data.getSerializableExtra("formula");
        formula = sFormula;
        if (formula != null) {
            xlsxFormulaView.setName(formula.getTag());
            new XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).autoOpenSoftInput(true).autoFocusEditText(true).upToKeyboard(true).setKeyboardHeight(SharedUtils.getSoftHeight(this)).asCustom(xlsxFormulaView).show();
        }
    }

    /*
     *
     * 图片转码
     */
    private void transformBase64Img() {
        // Uses the compressed file when there is one, else the sandbox copy on Android 10 and
        // later or the original path below that; each path is sent to the page as a base64 image.
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia lme : selectList) {
                String path = lme.getCompressPath();
                if (StringUtils.isEmpty(path)) {
                    path = SdkVersionUtils.isQ() ? lme.getSandboxPath() : lme.getPath();
                }
                if (!StringUtils.isEmpty(path)) {
                    setCellImage(ImgUtils.toBase64Image(path));
                }
            }
        }
    }

    @Override
    public void onCalcula(final String range) {
        // An empty range or no chosen formula does nothing; otherwise the page applies the formula
        // tag over the range and answers through onFormula(String).
        if (!StringUtils.isEmpty(range)) {
            if (formula != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webXlsx.setFormula(formula.getTag(), range);
                    }
                });
            }
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onFormulaCancel() {

    }

    @Override
    public void onFormula(String status) {
        // Empty and success statuses show nothing; each known error maps to a message, and an
        // unknown status shows the dialog with empty text.
        if (StringUtils.isEmpty(status)) return;
        if (status.equals(FFORMULASUCCESS)) return;
        String info = "";
        if (status.equals(FPARAMERR)) {
            info = "参数错误";
        } else if (status.equals(FFORMULAERR)) {
            info = "求值函数错误";
        } else if (status.equals(FRANGEERR)) {
            info = "取值区域输入格式错误(示例A2)";
        } else if (status.equals(FRANGEROWERR)) {
            info = "取值区域行不能超出表最大行";
        } else if (status.equals(FRANGECOLERR)) {
            info = "取值区域列不能超出表最大列";
        } else if (status.equals(FRANGEREPEAT)) {
            info = "取值区域与选中单元格不能重叠";
        }

        new XPopup.Builder(this).asConfirm("", info, new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }).setHideCancel(true).show();
    }
}
