/*
 * Hosts a spreadsheet drawn inside a SheetWebView and links it to native toolbars, style panels
 * and popups. Subclasses supply the optional panel views in setupWebView and add their own setup
 * in initExtra and initAdditional. onCreate then attaches whichever panels are non-null, prepares
 * and loads the sheet script, and registers the listeners. Native clicks arrive through
 * OnSheetListener and become calls on sheetWebView. Page callbacks come back through the same
 * interface and update sheetNames and the panels on the UI thread. The jsLoaded and ready flags
 * gate several operations, and some methods re-post themselves on handler until the flag they need
 * is set.
 */
package cc.norsavio.sheetlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.config.SheetConfig;
import cc.norsavio.sheetlib.utils.SharedSheetUtils;
import cc.norsavio.sheetlib.view.OnSheetListener;
import cc.norsavio.sheetlib.view.SheetBaseFormulaView;
import cc.norsavio.sheetlib.view.SheetBaseView;
import cc.norsavio.sheetlib.view.SheetBaseView.Type;
import cc.norsavio.sheetlib.view.SheetFormulaView;
import cc.norsavio.sheetlib.web.JsCallbackReceiver;
import cc.norsavio.sheetlib.web.SheetWebView;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.BottomHandleListView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so the panels, the bottom handle list and the page
 * callback receiver all report to this one instance.
 */
public abstract class BaseSheetActivity extends AppCompatActivity implements OnSheetListener, BottomHandleListView.OnBottomHandleListener {

    public LinearLayout webContainer;
    public RelativeLayout rootContainer, webViewContainer, bottomToolbar, bottomToolbarContainer;
    public SheetWebView sheetWebView;
    public TextView zoomScaleText;
    public SheetBaseFormulaView formulaView;
    /**
     * Optional panels that stay null unless a subclass assigns them in setupWebView; initViews
     * attaches only the ones that are non-null.
     */
    public SheetBaseView toolbarMainView, cellValueView, sheetListView, styleView, cellStyleView, cellSettingView, fontStyleView, addImageView;
    public BasePopupView inputPopup;
    public BottomHandleListView bottomHandleListView;
    public InputMethodManager inputMethodManager;
    /**
     * Boolean wrappers. jsLoaded turns true once the page reports that the script at jsFilePath
     * loaded, or once downloadJsFile gives up. ready turns true on onSheetLoaded(true).
     * creatingSheet blocks repeated add-sheet taps until the handler clears it.
     */
    public Boolean jsLoaded = false, ready = false, creatingSheet = false;
    public Handler handler;
    /**
     * keyboardHeight is the last measured gap below the visible frame in pixels, and 250 px is
     * used throughout as the keyboard-open threshold. bottomHandleHeightDp feeds webMaxHeight.
     * lastSheetIndex is the sheet the page last reported as selected, and selectedSheetIndex is
     * the one picked in the sheet list.
     */
    public int keyboardHeight = 0, bottomHandleHeightDp = 178, webMaxHeight = 0, maxSheetCount = 9,
            lastSheetIndex = -1, selectedSheetIndex = -1;
    public String filesPath, jsDirPath, jsFilePath;
    public List<String> sheetNames;
    /**
     * sheetFlagArray is stored by onActiveSheetsChanged; loadSheetNames reads it together with
     * sheetsArray to build sheetNames.
     */
    public JSONArray sheetFlagArray, sheetsArray;
    public JSONObject sheetInfo;
    public ActivityResultLauncher activityResultLauncher;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * REQUEST_RENAME_SHEET is both a bottom-handle request code and the handler message that
     * clears creatingSheet. REQUEST_DELETE_SHEET routes the delete confirmation back to
     * onSheetPopupConfirmed.
     */
    public static final int REQUEST_RENAME_SHEET = 10001, REQUEST_DELETE_SHEET = 10004;

    public BaseSheetActivity() {
        super();
        // Built on the constructing thread's looper, which is the main thread for an activity. The
        // only message it handles, REQUEST_RENAME_SHEET, releases the creatingSheet guard set by
        // onAddSheetClick.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == REQUEST_RENAME_SHEET) {
                    creatingSheet = false;
                }
            }
        };
        keyboardHeight = 0;
        // Detects the soft keyboard by comparing the visible frame with the root view height
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    webContainer.getWindowVisibleDisplayFrame(r);
                    // Root view height minus the bottom of the visible frame. For example, 2340 -
                    // 1540 gives 800 px while a keyboard is up, and a value near 0 without one.
                    int softHeight = webContainer.getRootView().getHeight() - r.bottom;
                    if (softHeight > 250) {
                        // Only the first layout pass after the keyboard opens acts. While
                        // keyboardHeight is already above 250, the method returns before updating
                        // it.
                        if (keyboardHeight > 250)
                            return;
                        // Stores the keyboard height so resizeWebContainer can later give the
                        // native bottom panel exactly that height.
                        SharedSheetUtils.setSoftHeight(BaseSheetActivity.this, softHeight);
                        onScrollToCell();
                        showKeyboardPanel(250);
                    } else {
                        // A gap of at most 250 px counts as closed, and the keyboard entry of the
                        // main toolbar is marked hidden.
                        showSheetView(SheetBaseView.Type.KEYBOARD, false);
                    }
                    keyboardHeight = softHeight;
                } catch (Exception ignored) {
                }
            }
        };
    }

    /**
     * Runs after initSettings, so paths, webMaxHeight and inputMethodManager are already set.
     */
    public abstract void initExtra();

    /**
     * Called from initViews after the base views are looked up and before the optional panels are
     * attached, so panel fields must be assigned here to be shown.
     */
    public abstract void setupWebView();

    /**
     * Runs after initExtra and before bindListeners.
     */
    public abstract void initAdditional();

    /**
     * The order matters. initViews calls setupWebView before attaching panels. initSettings builds
     * jsFilePath before downloadJsFile uses it. bindListeners comes last, so the layout listener
     * only ever sees an assigned webContainer.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base_sheet);
        initViews();
        initSettings();
        initExtra();
        initAdditional();
        bindListeners();
    }

    private void initViews() {
        rootContainer = findViewById(R.id.rlContainer);
        webContainer = findViewById(R.id.llWebContainer);
        webViewContainer = findViewById(R.id.rlWebView);
        sheetWebView = findViewById(R.id.sheetWebview);
        zoomScaleText = findViewById(R.id.tvZoomScale);
        bottomToolbar = findViewById(R.id.rlBottomToolbar);
        bottomToolbarContainer = findViewById(R.id.rlBottomToolbarContainer);
        setupWebView();
        sheetWebView.setFocusable(false);
        // Each addView at index 1 or 0 pushes earlier children down. With all four views present
        // the order becomes styleView, sheetListView, the layout's own first child, cellValueView,
        // toolbarMainView.
        if (null != toolbarMainView) {
            webContainer.addView(toolbarMainView, 1);
            toolbarMainView.setOnSheetListener(this);
        }
        if (null != cellValueView) {
            webContainer.addView(cellValueView, 1);
            cellValueView.setOnSheetListener(this);
        }
        if (null != sheetListView) {
            webContainer.addView(sheetListView, 0);
            sheetListView.setOnSheetListener(this);
        }
        if (null != styleView) {
            webContainer.addView(styleView, 0);
            styleView.setOnSheetListener(this);
        }

        // One LayoutParams object is shared by the four bottom panels. They stack in
        // bottomToolbarContainer, and hideSheetPanels plus switchSheetView leave at most one of
        // them visible.
        RelativeLayout.LayoutParams suWlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (null != fontStyleView) {
            fontStyleView.setLayoutParams(suWlp);
            bottomToolbarContainer.addView(fontStyleView);
            fontStyleView.setOnSheetListener(this);
        }
        if (null != cellStyleView) {
            cellStyleView.setLayoutParams(suWlp);
            bottomToolbarContainer.addView(cellStyleView);
            cellStyleView.setOnSheetListener(this);
        }
        if (null != cellSettingView) {
            cellSettingView.setLayoutParams(suWlp);
            bottomToolbarContainer.addView(cellSettingView);
            cellSettingView.setOnSheetListener(this);
        }
        if (null != addImageView) {
            addImageView.setLayoutParams(suWlp);
            bottomToolbarContainer.addView(addImageView);
            addImageView.setOnSheetListener(this);
        }

        // Unlike the other panels, formulaView and bottomHandleListView fall back to default
        // instances, so both are non-null after this method; the default list takes
        // SheetConfig.MENU_ITEMS.
        if (null == formulaView)
            formulaView = new SheetFormulaView(this);
        formulaView.setOnSheetListener(this);

        if (null == bottomHandleListView) {
            bottomHandleListView = new BottomHandleListView(this);
            bottomHandleListView.setHandleList(SheetConfig.MENU_ITEMS);
        }
        bottomHandleListView.setOnBottomHandleListener(this);
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // getCurrentFocus returns null when no view has focus; the resulting exception is
                // caught and the keyboard is left as it is.
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }
    }

    private void initSettings() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Screen height minus the bottom handle area and the status bar. For example, 2400 - 534
        // (178 dp at density 3) - 72 gives 1794 px. resizeWebContainer compares the web area
        // against this value.
        webMaxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - DisplayUtils.dp2px(BaseSheetActivity.this, bottomHandleHeightDp)) - DisplayUtils.getStatusBarHeight();
        initJsFilePaths();
        downloadJsFile();
        registerResultLauncher();
    }

    private void initJsFilePaths() {
        filesPath = this.getFilesDir().getPath();
        jsDirPath = filesPath + "/assets/norsavio/sheet/js/";
        // The script file is named after the MD5 of the stored sheet script code. A different code
        // value therefore yields a new path and a fresh download, and no earlier file is removed
        // here.
        jsFilePath = jsDirPath + MD5Utils.md5(SharedSheetUtils.getSheetJsCode(BaseSheetActivity.this)) + ".js";
        if (!FileUtils.isDirectory(jsDirPath))
            FileUtils.createParentDir(jsDirPath);
    }

    private void registerResultLauncher() {
        // Registered during onCreate, as AndroidX requires a result launcher to be registered
        // before the activity is started.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                handleFormulaResult(result);
            }
        });
    }

    public void handleFormulaResult(ActivityResult result) {
        if (null == result || null == result.getData()) return;
        Intent data = result.getData();
        // Only result code 10001 with a non-empty tag extra opens the formula popup. Any other
        // code, including a plain cancel, is ignored.
        if (result.getResultCode() == 10001) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag))
                showFormulaPopup(tag);
        }
    }

    private void bindListeners() {
        // Points the page callback receiver at this activity, so events from the sheet page reach
        // the OnSheetListener methods below.
        JsCallbackReceiver.getInstance().setOnSheetListener(this);
        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        registerBackPressed();
    }

    /**
     * Swaps the keyboard for a native panel of the same height. bottomToolbar takes the stored
     * keyboard height, and webViewContainer gets a fixed height with weight 0 so it does not
     * stretch when the keyboard closes.
     */
    private void resizeWebContainer() {
        LinearLayout.LayoutParams llWlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SharedSheetUtils.getSoftHeight(BaseSheetActivity.this));
        bottomToolbar.setLayoutParams(llWlp);

        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // If the keyboard is up, its space is already gone from the web area. The same holds if
        // the area is already shorter than webMaxHeight. In either case the current height is
        // kept. Otherwise the stored keyboard height is subtracted, for example 1900 - 800 = 1100
        // px.
        if (keyboardHeight >= 250 || webViewContainer.getHeight() < webMaxHeight)
            flp.height = webViewContainer.getHeight();
        else
            flp.height = webViewContainer.getHeight() - SharedSheetUtils.getSoftHeight(BaseSheetActivity.this);
        flp.weight = 0.0f;
        webViewContainer.setLayoutParams(flp);
        // The keyboard is hidden only after the web area has a fixed height, so closing it does
        // not let the web view grow back over the panel.
        hideKeyboard();
    }

    /**
     * The reverse of resizeWebContainer. bottomToolbar collapses to 0 at once. After 50 ms the
     * native panels are hidden and the keyboard entry is marked visible. After delay ms (250 from
     * the layout listener) webViewContainer returns to weight 1 and fills the remaining space.
     */
    private void showKeyboardPanel(long delay) {
        LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        bottomToolbar.setLayoutParams(toolbarLp);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSheetPanels();
                showSheetView(SheetBaseView.Type.KEYBOARD, true);
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                webLp.weight = 1.0f;
                webViewContainer.setLayoutParams(webLp);
            }
        }, delay);
    }

    private void registerBackPressed() {
        // This callback is always enabled, so Back never reaches the default handling and is
        // routed to onCloseClick instead.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseClick();
            }
        });
    }

    @Override
    public void onSheetLoaded(Boolean lock) {
        // Only true sets ready, and false leaves it unchanged; a null lock throws when unboxed.
        if (lock)
            ready = true;
    }

    /**
     * This and the other one-line handlers below forward toolbar actions straight to the web view
     * without checking jsLoaded or ready.
     */
    @Override
    public void onClearCell() {
        sheetWebView.clearCell();
    }

    @Override
    public void onDeleteRow() {
        sheetWebView.deleteRow();
    }

    @Override
    public void onDeletePhotoClick() {
        sheetWebView.deleteCellImage();
    }

    @Override
    public void onVerticalTopClick() {
        sheetWebView.setVerticalTop();
    }

    @Override
    public void onRedo() {
        sheetWebView.redo();
    }

    @Override
    public void onVerticalBottomClick() {
        sheetWebView.setVerticalBottom();
    }

    @Override
    public void onCancelMergeClick() {
        sheetWebView.cancelRangeMerge();
    }

    @Override
    public void onEnterClick() {
        sheetWebView.setEnter();
    }

    @Override
    public void onJustifyLeftClick() {
        sheetWebView.setJustifyLeft();
    }

    @Override
    public void onUndo() {
        sheetWebView.undo();
    }

    @Override
    public void onNextCell() {
        sheetWebView.setNextCell();
    }

    @Override
    public void onSheetClosed() {
        sheetWebView.destroySheet();
    }

    @Override
    public void getSheetData() {
        sheetWebView.getSheetData();
    }

    @Override
    public void setThemeColor(String target, String value) {
        // Re-posts itself every 20 ms until jsLoaded is true, so a theme value sent before the
        // script is ready is applied later instead of being dropped.
        if (jsLoaded)
            sheetWebView.setThemeColor(target, value);
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setThemeColor(target, value);
                }
            }, 20);
    }

    @Override
    public void onFormulaSubmit(String tag) {
    }

    @Override
    public void onVerticalCenterClick() {
        sheetWebView.setVerticalCenter();
    }

    @Override
    public void onJustifyCenterClick() {
        sheetWebView.setJustifyCenter();
    }

    @Override
    public void onDeleteColumn() {
        sheetWebView.deleteColumn();
    }

    @Override
    public void onLoadScript(String tag) {
        sheetWebView.loadScript(tag);
    }

    @Override
    public void onSaveSheet(String text) {
        sheetWebView.save(text);
    }

    @Override
    public void onLoadJs(String cellTag, String value) {
        sheetWebView.loadJs(cellTag, value);
    }

    @Override
    public void onCellSettingClick(SheetBaseView.Type type) {
        // type is the panel currently shown. When it already equals CELLSETTING, switchSheetView
        // toggles the keyboard instead of opening the panel again. The same applies to the other
        // panel click handlers.
        switchSheetView(type, SheetBaseView.Type.CELLSETTING);
    }

    @Override
    public void onAddImageClick(SheetBaseView.Type type) {
        switchSheetView(type, SheetBaseView.Type.ADDIMAGE);
    }

    @Override
    public void setRangeBorder(String cellTag, int cellType, String cellValue) {
        sheetWebView.setRangeBorder(cellTag, cellType, cellValue);
    }

    @Override
    public void onCellStyleClick(SheetBaseView.Type type) {
        switchSheetView(type, SheetBaseView.Type.CELLSTYLE);
    }

    @Override
    public void onMergeClick() {
        sheetWebView.setRangeMerge();
    }

    @Override
    public void onFormulaClick() {
        // Ignored until ready. The picked formula comes back through activityResultLauncher into
        // handleFormulaResult.
        if (ready) {
            Intent intent = new Intent(this, SheetFormulaActivity.class);
            activityResultLauncher.launch(intent);
        }
    }

    @Override
    public void setCellValue(String cellValue) {
        sheetWebView.setCellValue(cellValue);
    }

    @Override
    public void onReplaceCellImage(String target, String value) {
        // Unlike setThemeColor, this waits for ready (the sheet is loaded) rather than jsLoaded,
        // polling every 50 ms.
        if (ready)
            sheetWebView.replaceCellImage(target, value);
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReplaceCellImage(target, value);
                }
            }, 50);
    }

    @Override
    public void onImportData(String cellTag, String value) {
        // While waiting for jsLoaded, each 50 ms attempt also sets value as the handle list title
        // before the import is retried.
        if (jsLoaded)
            sheetWebView.importData(cellTag, value);
        else {
            if (null != bottomHandleListView)
                bottomHandleListView.setHandleTitle(value);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onImportData(cellTag, value);
                }
            }, 50);
        }
    }

    @Override
    public void onUnderlineClick() {
        sheetWebView.setUnderline();
    }

    @Override
    public void onCellDeleted(Boolean show) {
    }

    //样式改变
    @Override
    public void onStylesChanged(JSONObject styles) {
        // View updates are posted to the UI thread, and the same style object is pushed to all
        // five style-related panels.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontStyleView.setStyles(styles);
                cellStyleView.setStyles(styles);
                cellSettingView.setStyles(styles);
                addImageView.setStyles(styles);
                styleView.setStyles(styles);
            }
        });
    }

    @Override
    public void onDeleteCell(String cellTag) {
        sheetWebView.deleteCell(cellTag);
    }

    @Override
    public void onSelectedChanged(Boolean isBold) {
        // Only a true flag acts. It resets the cell value view and passes null styles to
        // cellStyleView.
        if (isBold)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cellValueView.resetState();
                    cellStyleView.setStyles(null);
                }
            });
    }

    @Override
    public void onBoldClick() {
        sheetWebView.setBold();
    }

    @Override
    public void onScaleChanged(float scale) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percentage is rounded up, and results from 98 to 101 are shown as 100. For
                // example, 0.975 gives ceil(97.5) = 98 and is shown as 100%, while 1.015 gives 102
                // and is shown as 102%.
                int scaleNum = (int) Math.ceil(scale * 100);
                zoomScaleText.setText((scaleNum > 97 && scaleNum < 102 ? 100 : scaleNum) + "%");
                sheetWebView.setScale(scale);
            }
        });
    }

    @Override
    public void onItalicClick() {
        sheetWebView.setItalic();
    }

    @Override
    public void onSheetItemClick(int textSize) {
        // The argument is stored as selectedSheetIndex for the rename and delete popups, and that
        // sheet is activated.
        selectedSheetIndex = textSize;
        setSheetIndex(textSize);
        if (null != bottomHandleListView) {
            if (keyboardHeight > 250)
                hideKeyboard();
            // The handle list popup opens 100 ms later, after hideKeyboard has been asked to close
            // an open keyboard.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new XPopup.Builder(BaseSheetActivity.this)
                            .asCustom(bottomHandleListView)
                            .show();
                }
            }, 100);
        }
    }

    @Override
    public void onHandleSelected(int requestCode) {
        if (requestCode == REQUEST_RENAME_SHEET)
            showRenamePopup();
        else if (requestCode == REQUEST_DELETE_SHEET) {
            // Deleting needs at least two sheets and a selectedSheetIndex inside sheetNames. The
            // dialog carries REQUEST_DELETE_SHEET, so confirming it reaches onSheetPopupConfirmed.
            if (sheetNames.size() <= 1)
                showToast("Sheet表仅一张无法删除！");
            else if (selectedSheetIndex < sheetNames.size())
                showConfirmDialog("删除提醒", "确定删除当前Sheet表吗？", "取消", "删除", Color.parseColor("#fd3456"), false, REQUEST_DELETE_SHEET);
        }
    }

    //展示重命名Sheet表弹框
    public final void showRenamePopup() {
        // Prefills the current sheet name. autoDismiss(false) keeps the popup open after confirm,
        // so the listener closes it through inputPopup only when the name is accepted.
        inputPopup = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .autoOpenSoftInput(true)
                .asInputConfirm("Sheet名称", "", sheetNames.get(selectedSheetIndex), "Sheet名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        // The duplicate check compares the untrimmed text, while the same-name
                        // check trims it. So " Sheet1" typed for sheet "Sheet1" passes, closes the
                        // popup and renames nothing. Typing "Sheet2" for sheet 0 of [Sheet1,
                        // Sheet2] shows the already-exists toast instead.
                        if (TextUtils.isEmpty(text))
                            showToast("请输入Sheet名称");
                        else if (sheetNames.contains(text) && !text.trim().equals(sheetNames.get(selectedSheetIndex)))
                            showToast("Sheet名称已存在");
                        else {
                            if (null != inputPopup)
                                inputPopup.dismiss();
                            if (text.trim().equals(sheetNames.get(selectedSheetIndex)))
                                return;
                            // Sends the untrimmed text to the page. sheetNames is not changed
                            // here; onSheetNameChanged updates it.
                            setSheetName(selectedSheetIndex, text);
                        }
                    }
                }, null, 0, 15)
                .show();
    }

    //显示公式弹框
    public final void showFormulaPopup(String tag) {
        // The tag is set on the shared formulaView before it is shown. Touching outside and
        // pressing Back do not dismiss this popup, so the view has to close it itself.
        formulaView.setFormulaTag(tag);
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .autoOpenSoftInput(true)
                .autoFocusEditText(true)
                .moveUpToKeyboard(true)
                .asCustom(formulaView)
                .show();
    }

    //弹框确认
    public void onSheetPopupConfirmed(int requestCode) {
        if (requestCode == REQUEST_DELETE_SHEET)
            setSheetDelete(selectedSheetIndex);
    }

    //弹框取消
    public void onSheetPopupCancelled(int requestCode, String tag) {
    }

    @Override
    public void onSelectedCellValueChanged(String fontFamily) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellValueView.setSelectedCellValue(fontFamily);
            }
        });
    }

    @Override
    public void onSelectCellTagChanged(String cellTag) {
        if (!TextUtils.isEmpty(cellTag))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cellValueView.setSelectCellTag(cellTag);
                }
            });
    }

    @Override
    public void onFontStyleClick(SheetBaseView.Type type) {
        switchSheetView(type, SheetBaseView.Type.FONTSTYLE);
    }

    @Override
    public void onAddSheetClick() {
        // Requires ready, a built name list and non-empty sheet data. The new sheet's index equals
        // the current count, for example 3 sheets leads to setSheetIndex(3).
        if (ready && !creatingSheet && null != sheetNames && null != sheetsArray && sheetsArray.length() > 0) {
            // The guard is set before the limit check and cleared by the handler message 1.5 s
            // later even on the toast path, so taps within that window do nothing.
            creatingSheet = true;
            if (sheetNames.size() < maxSheetCount)
                setSheetIndex(sheetNames.size());
            else
                showToast("Sheet表最多创建" + maxSheetCount + "张");
            handler.sendEmptyMessageDelayed(REQUEST_RENAME_SHEET, 1500);
        }
    }

    @Override
    public void onSheetSelected(int index) {
        // Set at once, so a later setSheetIndex for the same index is skipped.
        lastSheetIndex = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == sheetNames || null == sheetsArray || sheetsArray.length() <= index)
                    return;
                // An index past the end of sheetNames but inside sheetsArray appends that entry's
                // name to the list; this is how a newly created sheet enters the list.
                if (sheetNames.size() > index)
                    sheetListView.setSelectPos(index);
                else {
                    try {
                        if (sheetsArray.getJSONObject(index).has("name")) {
                            sheetNames.add(sheetsArray.getJSONObject(index).getString("name"));
                            sheetListView.setSelectPos(index);
                        }
                    } catch (JSONException ignored) {
                    }
                }
                // Clears creatingSheet after 100 ms, sooner than the 1.5 s fallback posted by
                // onAddSheetClick.
                handler.sendEmptyMessageDelayed(REQUEST_RENAME_SHEET, 100);
            }
        });
    }

    @Override
    public void onMaxSheetCountChanged(int count) {
        // Replaces the default limit of 9 used by onAddSheetClick.
        maxSheetCount = count;
    }

    @Override
    public void onSheetDelete(int index) {
        // Bounds are checked before posting. On the UI thread the name is removed and the
        // selection moves to the previous sheet, or stays at 0 when the first sheet was deleted.
        if (index >= 0 && index < sheetNames.size())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sheetNames.remove(index);
                    sheetListView.setSelectPos(index > 0 ? index - 1 : index);
                }
            });
    }

    @Override
    public void onCreateSheet(int index, String name, String id) {
        // Same 50 ms retry as onImportData: until jsLoaded, the handle title is set to the name
        // and the call is re-posted.
        if (jsLoaded)
            sheetWebView.createSheet(index, name, id);
        else {
            if (null != bottomHandleListView)
                bottomHandleListView.setHandleTitle(name);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCreateSheet(index, name, id);
                }
            }, 50);
        }
    }

    @Override
    public void onKeyboardClick() {
        toggleSoftInput();
    }

    private void toggleSoftInput() {
        // Toggles the keyboard rather than showing it, so callers that only want to open it check
        // keyboardHeight first, as onCellDoubleClick does.
        if (null != inputMethodManager)
            inputMethodManager.toggleSoftInput(0, 0);
    }

    @Override
    public void onZoomStateChanged(String color) {
        if (!ready || TextUtils.isEmpty(color))
            return;
        // The argument carries a zoom state. "BEGINSCALE" shows the percentage label, and any
        // other value hides it 500 ms later.
        if (color.equals("BEGINSCALE")) {
            if (zoomScaleText.getVisibility() == View.GONE)
                zoomScaleText.setVisibility(View.VISIBLE);
        } else {
            if (zoomScaleText.getVisibility() == View.VISIBLE)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoomScaleText.setVisibility(View.GONE);
                    }
                }, 500);
        }
    }

    @Override
    public void onRangeBorderChanged(JSONObject styles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellStyleView.setStyles(styles);
            }
        });
    }

    @Override
    public void onInsertColumn(int row_num, int op) {
        sheetWebView.insertColumn(row_num, op);
    }

    @Override
    public void onPinchZoom(float ratio, int index) {
        sheetWebView.setSheetZoom(ratio, index);
    }

    @Override
    public void onJustifyRightClick() {
        sheetWebView.setJustifyRight();
    }

    @Override
    public void onRangeMerged(Boolean isShow) {
    }

    @Override
    public void onInsertRow(int row_num, int op) {
        sheetWebView.insertRow(row_num, op);
    }

    @Override
    public void setFontSize(int fontSize) {
        sheetWebView.setFontSize(fontSize);
    }

    @Override
    public void onRowDeleted(Boolean isBold) {
    }

    @Override
    public void onColumnDeleted(Boolean isItalic) {
    }

    @Override
    public void onRangeMergeCancelled(Boolean isFull) {
    }

    @Override
    public void setFontColor(String fontColor) {
        sheetWebView.setFontColor(fontColor);
    }

    @Override
    public void setFontFamily(int fontFamily) {
        sheetWebView.setFontFamily(fontFamily);
    }

    @Override
    public void setBackgroundColor(String bgColor) {
        sheetWebView.setBackgroundColor(bgColor);
    }

    @Override
    public void onColumnInserted(JSONObject styles) {
    }

    @Override
    public void onRowInserted(JSONObject styles) {
    }

    @Override
    public void onSheetNameChanged(JSONObject cellInfo) {
        // Renames only an index already present in sheetNames and selects it. Missing keys, an
        // empty name or an out-of-range index are ignored.
        if (null == cellInfo) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cellInfo.has("index") && cellInfo.has("name") && !TextUtils.isEmpty(cellInfo.getString("name"))) {
                        int index = cellInfo.getInt("index");
                        if (null != sheetNames && index >= 0 && index < sheetNames.size()) {
                            sheetNames.set(index, cellInfo.getString("name"));
                            sheetListView.setSelectPos(index);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    @Override
    public void onJsLoaded(JSONObject result) {
        try {
            if (null != result && result.has("target") && result.has("loaded")) {
                String target = result.getString("target");
                // Accepted only when the reported target equals jsFilePath ignoring case, so
                // events for other scripts leave jsLoaded alone. A loaded value of false sets it
                // back to false.
                if (!TextUtils.isEmpty(target) && target.toLowerCase().equals(jsFilePath.toLowerCase()))
                    jsLoaded = result.getBoolean("loaded");
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFormulaChanged(String status, String tag) {
        // Status is lower-cased and tag upper-cased, and they are passed in that order as the two
        // arguments of onApplyFormula.
        if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(tag))
            this.onApplyFormula(status.toLowerCase(), tag.toUpperCase());
    }

    @Override
    public void onCellDoubleClick(String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the keyboard only if it is not already up, since toggleSoftInput would
                // otherwise close it.
                if (keyboardHeight < 250)
                    toggleSoftInput();
            }
        });
    }

    @Override
    public void onSelectedSizeChanged(JSONObject sheetInfo) {
        this.sheetInfo = sheetInfo;
    }

    @Override
    public void setCellImage(String oldName, String newName) {
        sheetWebView.setCellImage(oldName, newName);
    }

    public void setDebugMode(boolean debugMode) {
        sheetWebView.setDebug(debugMode);
    }

    @Override
    public void onCancelEnter() {
        sheetWebView.cancelEnter();
    }

    @Override
    public void onScrollToCell() {
        sheetWebView.scrollToCell();
    }

    @Override
    public void onApplyFormula(String oldSheetName, String newSheetName) {
        sheetWebView.applyFormula(oldSheetName, newSheetName);
    }

    @Override
    public void setSheetDelete(int index) {
        sheetWebView.setSheetDelete(index);
    }

    @Override
    public void setSheetIndex(int index) {
        // Skips the page call when index equals lastSheetIndex.
        if (index != lastSheetIndex)
            sheetWebView.setSheetIndex(index);
    }

    @Override
    public void setSheetName(int index, String name) {
        sheetWebView.setSheetName(index, name);
    }

    @Override
    public void onStrikeThroughClick() {
        sheetWebView.setStrikeThrough();
    }

    @Override
    public void onActiveSheetsChanged(JSONArray flagArray) {
        sheetFlagArray = flagArray;
    }

    /**
     * Polls every 10 ms until both arrays are present and non-empty, then builds sheetNames once.
     * Later calls stop at the null check, so this method never rebuilds the list.
     */
    public void loadSheetNames() {
        if (null == sheetsArray || null == sheetFlagArray || sheetsArray.length() == 0 || sheetFlagArray.length() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSheetNames();
                }
            }, 10);
            return;
        }
        if (null != sheetNames)
            return;
        sheetNames = new ArrayList<>();
        try {
            // Stops at the first zero flag. For example, flags [1,1,0,1] with four sheets give
            // names for sheets 0 and 1 only. Entries without a name are skipped, and a JSON error
            // keeps the names gathered so far.
            for (int i = 0, len = sheetFlagArray.length(); i < len && sheetFlagArray.getInt(i) != 0; i++) {
                if (sheetsArray.length() > i && null != sheetsArray.getJSONObject(i) && sheetsArray.getJSONObject(i).has("name"))
                    sheetNames.add(sheetsArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException ignored) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sheetListView.setListDatas(sheetNames);
            }
        });
    }

    /**
     * A cached file is loaded at once on the calling thread. Otherwise the work runs on a new
     * thread, so onLoadScript and the jsLoaded writes below happen off the main thread.
     */
    public final void downloadJsFile() {
        File jsFile = new File(jsFilePath);
        if (jsFile.exists()) {
            onLoadScript(jsFilePath);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The OSS module is looked up reflectively
                    Class<?> moduleClass = Class.forName("cc.norsavio.obslib.utils.AliOssUtils");
                    // getToken(Context, String, Boolean) is tried first. If it returns null,
                    // TokenUtils.getToken is invoked, and when that yields a value the first
                    // lookup is repeated once.
                    Method getTokenMethod = moduleClass.getDeclaredMethod("getToken", Context.class, String.class, Boolean.class);
                    Object aliOssStsTokenBean = getTokenMethod.invoke(null, BaseSheetActivity.this, "assets", Boolean.TRUE);
                    if (null == aliOssStsTokenBean) {
                        Method tokenMethod = TokenUtils.class.getDeclaredMethod("getToken", Context.class, String.class, String.class, int.class, int.class);
                        Object assetsToken = tokenMethod.invoke(null, BaseSheetActivity.this, "aliyun", "assets", 0, 0);
                        if (null != assetsToken)
                            aliOssStsTokenBean = getTokenMethod.invoke(null, BaseSheetActivity.this, "assets", Boolean.TRUE);
                    }
                    if (null != aliOssStsTokenBean) {
                        Method downFileMethod = moduleClass.getDeclaredMethod("down", Context.class, String.class, AliOssStsTokenBean.class, String.class);
                        InputStream downFileInputStream = (InputStream) downFileMethod.invoke(null, BaseSheetActivity.this, "assets", aliOssStsTokenBean, SharedSheetUtils.getSheetJsCode(BaseSheetActivity.this));
                        if (null != downFileInputStream) {
                            // Copies the stream in 1 KB chunks. On any error the partial file is
                            // deleted before rethrowing, so a half-written file is not taken as
                            // cached on the next start.
                            try (InputStream input = downFileInputStream;
                                 FileOutputStream fos = new FileOutputStream(jsFilePath)) { // 文件输出流
                                byte[] buff = new byte[1024];
                                int len;
                                while ((len = input.read(buff)) != -1) {
                                    fos.write(buff, 0, len);
                                }
                            } catch (Exception e) {
                                jsFile.delete();
                                throw e;
                            }
                        }
                    }

                    // The file not existing here means the download did not happen. jsLoaded is
                    // then set without loading a script, so the retry loops in setThemeColor,
                    // onImportData and onCreateSheet end.
                    if (jsFile.exists())
                        onLoadScript(jsFilePath);
                    else
                        jsLoaded = true;
                } catch (Exception e) {
                    // Any failure, including a module class that cannot be found, also releases
                    // the methods waiting on jsLoaded.
                    jsLoaded = true;
                }
            }
        }).start();
    }

    /**
     * Only tells toolbarMainView which entry is visible, and does nothing when no main toolbar was
     * supplied.
     */
    public final void showSheetView(Type type, Boolean isShow) {
        if (null != toolbarMainView)
            toolbarMainView.updateVisibility(type, isShow);
    }

    /**
     * Tapping the entry of the panel already shown hides all panels and toggles the keyboard.
     * Otherwise the target panel replaces the keyboard at its height through resizeWebContainer.
     * Types other than the four panel types just hide the panels and mark the entry.
     */
    public final void switchSheetView(Type currentType, Type targetType) {
        hideSheetPanels();
        if (currentType == targetType) {
            toggleSoftInput();
        } else {
            showSheetView(targetType, true);
            resizeWebContainer();

            if (targetType == Type.FONTSTYLE) {
                if (null != fontStyleView)
                    fontStyleView.setVisibility(View.VISIBLE);
            } else if (targetType == Type.CELLSTYLE) {
                if (null != cellStyleView) {
                    cellStyleView.setVisibility(View.VISIBLE);
                }
            } else if (targetType == Type.CELLSETTING) {
                if (null != cellSettingView) {
                    cellSettingView.setVisibility(View.VISIBLE);
                }
            } else if (targetType == Type.ADDIMAGE) {
                if (null != addImageView) {
                    addImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each panel is null-checked, since subclasses may leave any of them unassigned.
     */
    public final void hideSheetPanels() {
        if (null != fontStyleView)
            fontStyleView.setVisibility(View.GONE);
        if (null != cellStyleView)
            cellStyleView.setVisibility(View.GONE);
        if (null != cellSettingView)
            cellSettingView.setVisibility(View.GONE);
        if (null != addImageView)
            addImageView.setVisibility(View.GONE);
    }


    public void showToast(String s) {
        // Null or empty messages are dropped. The toast is posted to the UI thread, so it can be
        // called from the download thread or from page callbacks.
        if (TextUtils.isEmpty(s))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(BaseSheetActivity.this, s);
            }
        });
    }

    /**
     * requestCode is handed to onSheetPopupConfirmed or onSheetPopupCancelled, and the cancel path
     * also passes cancelName as its tag.
     */
    public void showConfirmDialog(String title, String content, String cancelName, String confirmName, int textColor, boolean hideCancel, int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static XPopup.setPrimaryColor value is set to textColor for this dialog. It is restored to
                // #282828 by the popup callback and again by an 800 ms fallback.
                XPopup.setPrimaryColor(textColor);
                new XPopup.Builder(BaseSheetActivity.this)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                super.onDismiss(popupView);
                                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                            }
                        })
                        .asConfirm(title, content, cancelName, confirmName, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onSheetPopupConfirmed(requestCode);
                            }

                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                onSheetPopupCancelled(requestCode, cancelName);
                            }
                        }, hideCancel)
                        .show();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

}
