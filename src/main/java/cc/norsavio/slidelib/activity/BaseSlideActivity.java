/*
 * Hosts a slide editor web view and the native bottom toolbar around it, turning bridge callbacks
 * into view updates and toolbar taps into calls on the web view. onCreate inflates the layout,
 * finds the views, sets up fields, starts a background font scan and binds listeners, which
 * include pointing the JsCallbackReceiver singleton at this activity. Several callbacks post a
 * message to handler instead of touching views directly; handler then reads the shared fields
 * currentElement, currentAttrs, bottomPanelVisible and completeState. A global-layout listener
 * infers the soft keyboard from the visible window frame, and openBottomPanel and closeBottomPanel
 * swap layout params so the panel takes the space the keyboard used. showExpandTools,
 * showToolPanel and selectTextTab decide which of the eight toolbar views is visible.
 */
package cc.norsavio.slidelib.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.slidelib.config.JsConfig;
import cc.norsavio.slidelib.utils.SharedSlideUtils;
import cc.norsavio.slidelib.view.ColorToolbarView;
import cc.norsavio.slidelib.view.ExpandToolbarView;
import cc.norsavio.slidelib.view.FontToolbarView;
import cc.norsavio.slidelib.view.FontsSelectToolbarView;
import cc.norsavio.slidelib.view.GraphToolbarView;
import cc.norsavio.slidelib.view.ImageToolbarView;
import cc.norsavio.slidelib.view.LineHeightSetToolbarView;
import cc.norsavio.slidelib.view.ShapeSetToolbarView;
import cc.norsavio.slidelib.web.JsCallbackReceiver;
import cc.norsavio.slidelib.web.SlideWebView;
import cc.norsavio.utilslib.utils.ClipboardUtils;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.NavigationStatusUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for slide screens; many of its OnSlideListener methods only forward their
 * arguments to webView, while the rest adjust the toolbar views. Non-final public methods such as
 * findViews, initFields, loadFonts and bindListeners are called from onCreate, so an override
 * changes the start-up sequence.
 */
public abstract class BaseSlideActivity extends AppCompatActivity implements View.OnClickListener, OnSlideListener, GraphToolbarView.OnGraphToolbarListener {

    /**
     * Its view tree observer carries globalLayoutListener, and its visible display frame is what
     * the keyboard height is measured from.
     */
    public LinearLayout webContainer;
    public RelativeLayout containerLayout;
    public RelativeLayout bottomToolbar;
    /**
     * Target of almost every forwarded callback; its layout params are replaced by openBottomPanel
     * (fixed height, weight 0) and closeBottomPanel (height 0, weight 1).
     */
    public SlideWebView webView;
    public RelativeLayout handleMenuLayout;
    public ImageView handleMenuIcon;
    public RelativeLayout keyboardToolLayout;
    public ImageView keyboardToolIcon;
    public RelativeLayout toolMenuLayout;
    public ImageView toolMenuIcon;
    public LinearLayout defaultToolLayout;
    public RelativeLayout toolTextLayout;
    public ImageView toolTextIcon;
    public RelativeLayout imageToolLayout;
    public ImageView imageToolIcon;
    public RelativeLayout graphToolLayout;
    public ImageView graphToolIcon;
    public LinearLayout styleToolLayout;
    public RelativeLayout fontReduceLayout;
    public ImageView fontReduceIcon;
    public RelativeLayout fontAddLayout;
    public ImageView fontAddIcon;
    public RelativeLayout boldToolLayout;
    public ImageView boldToolIcon;
    public RelativeLayout fontColorLayout;
    public ImageView fontColorIcon;
    public View fontColorView;
    public RelativeLayout alignLeftLayout;
    public ImageView alignLeftIcon;
    public RelativeLayout alignCenterLayout;
    public ImageView alignCenterIcon;
    public RelativeLayout alignRightLayout;
    public ImageView alignRightIcon;
    public RelativeLayout unorderListLayout;
    public ImageView unorderListIcon;
    public RelativeLayout orderListLayout;
    public ImageView orderListIcon;
    public LinearLayout shapeToolLayout;
    public RelativeLayout forwardToolLayout;
    public ImageView forwardToolIcon;
    public RelativeLayout frontToolLayout;
    public ImageView frontToolIcon;
    public RelativeLayout backwardToolLayout;
    public ImageView backwardToolIcon;
    public RelativeLayout backToolLayout;
    public ImageView backToolIcon;
    /**
     * Holds the tab row and the back/down handle; shown while the bottom panel is open and hidden
     * by closeBottomPanel, updateToolbarVisibility and hideAllToolbars.
     */
    public LinearLayout bottomExpandLayout;
    public LinearLayout textToolLayout;
    public TextView fontToolText;
    public TextView shapeToolText;
    public TextView addToolText;
    public TextView extToolText;
    /**
     * Parent of the eight sub-toolbars; closeBottomPanel sets its height to 0 and openBottomPanel
     * sets it to the saved keyboard height, so its size alone decides whether the panel takes
     * space.
     */
    public RelativeLayout bottomExpandToolbarLayout;
    public ExpandToolbarView expandToolbar;
    public GraphToolbarView graphToolbar;
    public FontToolbarView fontToolbar;
    public ShapeSetToolbarView shapeSetToolbar;
    public ColorToolbarView colorToolbar;
    public LineHeightSetToolbarView lineHeightSetToolbar;
    public ImageToolbarView imageToolbar;
    public FontsSelectToolbarView fontsSelectToolbar;
    /**
     * Overlay whose background, text and child view are set by showLoadingOverlay and whose
     * visibility is driven by showLoadingLayout and hideLoadingLayout.
     */
    public LinearLayout loadingLayout;
    public TextView loadingText;

    public InputMethodManager inputMethodManager;
    /**
     * Filled by initFields with the eighteen tool icons in a fixed order.
     */
    public List<ImageView> toolIcons;

    /**
     * Colour restored on the system bars when a preview completes; replaced only through
     * setTitleBgColor with a non-empty value.
     */
    public String titleBgColor = "#ffffff";

    /**
     * Last measured gap in pixels between the root view's height and the bottom of the visible
     * frame; a value above 250 is treated as an open keyboard, and openBottomPanel compares
     * against the same threshold.
     */
    public int keyboardHeight = 0;
    /**
     * True from the first layout pass with a gap above 250 until a pass with a gap of 250 or less;
     * showExpandTools uses it to pick the font tab for shapes.
     */
    public boolean keyboardShown = false;
    /**
     * Set true when the player completes and cleared when a preview completes; while true, a back
     * press sends MSG_SWITCH_PREVIEW instead of the "back" link change.
     */
    public boolean bottomPanelVisible = false;
    /**
     * True after the editor completes and false after the player or preview completes.
     */
    public boolean completeState = false;
    /**
     * Set from onFlagChange and cleared by closeBottomPanel and by toggleHandleMenu when it
     * returns to the tabs.
     */
    public boolean imageToolSelected = false;
    /**
     * True between openBottomPanel and closeBottomPanel; showExpandTools does nothing while it is
     * false.
     */
    public boolean bottomPanelOpen = false;
    /**
     * Set when a button opens one panel directly (image, graph, font colour); while set,
     * showExpandTools and showElementToolbar return early and toggleHandleMenu closes the panel
     * rather than going back to the tabs. Only closeBottomPanel clears it.
     */
    public boolean panelLocked = false;
    /**
     * Marks a keyboard-button tap made while the keyboard was hidden; if the keyboard appears
     * before MSG_CLEAR_KEYBOARD_PENDING arrives 1500 ms later, the layout listener calls onUndo
     * once.
     */
    public boolean keyboardPending = false;
    /**
     * Set in initFields to the screen height in pixels minus 96 dp and the status bar height; for
     * example 2400 px, a 96 dp value of 288 px and a 72 px status bar give 2040. openBottomPanel
     * treats a web view at least this tall as not yet shrunk.
     */
    public int availableHeight = 0;
    /**
     * Neither flag is assigned in this class; onEventData keeps retrying while both are false, and
     * switch actions in onHandleMode need editorReady.
     */
    public boolean editorReady = false;
    public boolean playerReady = false;

    /**
     * Message codes understood by handler; each of the eleven values from 30000 to 30010 maps to
     * one case in handleMessage.
     */
    public final static int MSG_SWITCH_EDITOR = 30000;
    public final static int MSG_SWITCH_PLAYER = 30001;
    public final static int MSG_SWITCH_PREVIEW = 30002;
    public final static int MSG_REFRESH_TOOLBAR = 30003;
    public final static int MSG_CLEAR_KEYBOARD_PENDING = 30004;
    public final static int MSG_UPDATE_ATTRS = 30005;
    public final static int MSG_UPDATE_ELEMENT = 30006;
    public final static int MSG_PASTE = 30007;
    public final static int MSG_COMPLETE_EDITOR = 30008;
    public final static int MSG_COMPLETE_PLAYER = 30009;
    public final static int MSG_COMPLETE_PREVIEW = 30010;

    /**
     * Directory scanned by loadLocalFonts; initFields sets it to the
     * "/assets/norsavio/slide/fonts/" folder under the app's private files directory, so loadFonts
     * must run after initFields.
     */
    public String fontsDir;
    /**
     * Written by onElementSelect on whatever thread calls it and read on the handler's thread by
     * MSG_UPDATE_ELEMENT, showExpandTools, updateToolbarVisibility and showElementToolbar.
     */
    public ElementBean currentElement;
    /**
     * Written by onAttrsChange and read by the MSG_UPDATE_ATTRS case, updateFormatIcons and the
     * format buttons in onClick.
     */
    public ElementAttrsBean currentAttrs;

    /**
     * Bound to the looper of the thread that constructs the activity, which for an Android
     * activity is the main thread, so every case below runs where views may be touched.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_EDITOR:
                    // Forwards the event to webView first, then makes sure the expand panel
                    // container is visible.
                    onLineEvent();
                    if (bottomExpandToolbarLayout.getVisibility() != View.VISIBLE) {
                        bottomExpandToolbarLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_SWITCH_PLAYER:
                    onReset();
                    break;
                case MSG_SWITCH_PREVIEW:
                    // Also sent by the back callback while bottomPanelVisible is true.
                    onTableEvent();
                    break;
                case MSG_REFRESH_TOOLBAR:
                    updateToolbarVisibility();
                    break;
                case MSG_CLEAR_KEYBOARD_PENDING:
                    keyboardPending = false;
                    break;
                case MSG_UPDATE_ATTRS:
                    // Pushes the same attributes object to the five toolbars that show style
                    // values, then recolours the format icons to match.
                    fontToolbar.setElementAttrs(currentAttrs);
                    shapeSetToolbar.setElementAttrs(currentAttrs);
                    lineHeightSetToolbar.setElementAttrs(currentAttrs);
                    colorToolbar.setElementAttrs(currentAttrs);
                    fontsSelectToolbar.setElementAttrs(currentAttrs);
                    updateFormatIcons();
                    break;
                case MSG_UPDATE_ELEMENT:
                    // Three toolbars receive the new element; showElementToolbar then picks the
                    // text, shape or default tool row, and showExpandTools refreshes the tabs,
                    // which has an effect only while the panel is open and not locked.
                    fontToolbar.setElement(currentElement);
                    shapeSetToolbar.setElement(currentElement);
                    colorToolbar.setElement(currentElement);
                    showElementToolbar();
                    showExpandTools();
                    break;
                case MSG_PASTE:
                    pasteFromClipboard();
                    break;
                case MSG_COMPLETE_EDITOR:
                    // The bottom toolbar and the default tool row become visible only here, and
                    // setAiRemind(false) is forwarded to the web view.
                    completeState = true;
                    bottomToolbar.setVisibility(View.VISIBLE);
                    defaultToolLayout.setVisibility(View.VISIBLE);
                    setAiRemind(false);
                    break;

                case MSG_COMPLETE_PLAYER:
                    // Setting bottomPanelVisible here is what makes a later back press send
                    // MSG_SWITCH_PREVIEW instead of leaving.
                    completeState = false;
                    bottomPanelVisible = true;
                    NavigationStatusUtils.setBarsColorAndIconStyle(BaseSlideActivity.this, "#1d1d1d", false);
                    break;

                case MSG_COMPLETE_PREVIEW:
                    // Toolbars are hidden only when the preview did not follow a player
                    // completion; for example player complete then preview complete leaves them as
                    // they were, while a preview completing on its own hides all of them.
                    if (!bottomPanelVisible) {
                        hideAllToolbars();
                    }
                    bottomPanelVisible = false;
                    completeState = false;
                    // Restores the bars to titleBgColor, which is white unless setTitleBgColor
                    // replaced it.
                    NavigationStatusUtils.setBarsColorAndIconStyle(BaseSlideActivity.this, titleBgColor, true);
                    break;

                default:
                    break;
            }
        }
    };

    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                Rect rect = new Rect();
                // The visible frame excludes the soft keyboard, so the root height minus its
                // bottom edge approximates the keyboard height; for example a 2400 px root with a
                // frame ending at 1500 gives 900, above the 250 threshold.
                webContainer.getWindowVisibleDisplayFrame(rect);
                int height = webContainer.getRootView().getHeight() - rect.bottom;
                if (height > 250) {
                    // Runs the open-keyboard block only on the first pass after the gap exceeds
                    // 250; later passes while the keyboard stays up return here without updating
                    // keyboardHeight.
                    if (keyboardHeight > 250) {
                        return;
                    }
                    keyboardShown = true;
                    setKeyboardStatus(1);
                    // The stored height later sizes the bottom panel in openBottomPanel so the
                    // panel replaces the keyboard's area.
                    SharedSlideUtils.setSoftHeight(BaseSlideActivity.this, height);
                    // Collapses any open panel because the keyboard now takes its place; the web
                    // view's weight is restored after 250 ms.
                    closeBottomPanel(250L);
                    // A keyboard tap within the last 1500 ms leads to one onUndo call, which
                    // reaches webView 50 ms later.
                    if (keyboardPending) {
                        onUndo();
                    }
                    keyboardPending = false;
                    // Waits 50 ms before choosing the tool row, which also colours the keyboard
                    // icon as selected.
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_TOOLBAR, 50);
                } else {
                    // Tells the web view only on the transition from shown to hidden, not on every
                    // layout pass without a keyboard.
                    if (keyboardShown) {
                        setKeyboardStatus(0);
                    }
                    keyboardShown = false;
                    keyboardToolIcon.setColorFilter(ContextCompat.getColor(BaseSlideActivity.this, R.color.default_tool_icon_color));
                }
                keyboardHeight = height;
            } catch (Exception ignore) {
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // findViews must come first because the later steps use the views; initFields also sets
        // fontsDir, which the font scan started by loadFonts reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_slide);
        findViews();
        initFields();
        loadFonts();
        bindListeners();
    }

    /**
     * 处理返回键事件
     */
    private void registerBackCallback() {
        // The callback is always enabled and bound to this activity's lifecycle, so every back
        // press reaches it. When bottomPanelVisible is false it leaves as the page's back does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Registered with this activity as owner, so the dispatcher drops it when the activity
            // is destroyed.
            @Override
            public void handleOnBackPressed() {
                if (bottomPanelVisible) {
                    handler.sendEmptyMessage(MSG_SWITCH_PREVIEW);
                } else {
                    onLinkChange("back");
                }
            }
        });
    }

    /**
     * 切换键盘显示/隐藏
     */
    private void toggleKeyboard() {
        if (inputMethodManager != null) {
            // Asks the input method to flip between shown and hidden; whether it actually opens
            // depends on the focused view, and the layout listener reports the result.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // getCurrentFocus can be null when nothing has focus; the resulting exception is caught
        // and the keyboard stays as it is.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 重置文本 tab 颜色并显示添加 tab
     */
    public final void showTextTab() {
        // Hides the font and shape tabs and resets all three colours, but leaves the tab tags
        // alone so showExpandTools can still restore the last chosen tab.
        fontToolText.setVisibility(View.GONE);
        shapeToolText.setVisibility(View.GONE);
        addToolText.setVisibility(View.VISIBLE);
        resetTabColors();
        shapeToolText.setText(R.string.tool_text);
    }

    /**
     * 重置所有 tab 颜色为默认色
     */
    public final void resetTabColors() {
        // Only the colours are reset here; the tags that mark the selected tab are cleared
        // separately by clearTabTags.
        fontToolText.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        shapeToolText.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        addToolText.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
    }

    @Override
    public void notifyFontList(List<FontBean> fonts) {
        webView.notifyFontList(fonts);
    }

    @Override
    public void onCreate2() {
        webView.onCreate();
    }

    @Override
    public void onClearAll() {
        // The clipboard read is queued on handler rather than run on the caller's thread.
        handler.sendEmptyMessage(MSG_PASTE);
    }

    /**
     * 根据属性类型打开颜色工具栏
     */
    @Override
    public void onCopyText(String text) {
        // The text chooses which colour the colour toolbar edits; for example "fill" gives the tag
        // "bg-color:" and the shape background title, while "border" and "line" share
        // "border-color:" with different titles. Nothing happens without a selected element that
        // has a type.
        if (!TextUtils.isEmpty(text) && currentElement != null && !TextUtils.isEmpty(currentElement.getType())) {
            String tag = "";
            String titleText = "";
            if (text.equals("fontsize")) {
                tag = "font-color:";
                titleText = getString(R.string.font_color);
            } else if (text.equals("fill")) {
                tag = "bg-color:";
                titleText = getString(R.string.shape_bgcolor);
            } else if (text.equals("border")) {
                tag = "border-color:";
                titleText = getString(R.string.shape_border_color);
            } else if (text.equals("line")) {
                tag = "border-color:";
                titleText = getString(R.string.shape_line_color);
            }
            // An unknown text leaves both tag and title empty, and showToolPanel then keeps
            // whatever caption extToolText already had.
            final String displayText = titleText;
            // The tag is applied on the calling thread, before the panel is shown on the UI
            // thread.
            colorToolbar.setTAG(tag);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    colorToolbar.scrollToTop();
                    showToolPanel(colorToolbar, displayText);
                }
            });
        }
    }

    @Override
    public void onAttributeChange(String style, String value) {
        webView.onAttributeChange(style, value);
    }

    @Override
    public void onVideoSource(String s) {
        webView.onVideoSource(s);
    }

    @Override
    public void onMessage(String key, String value) {
        webView.onMessage(key, value);
    }

    /**
     * 在后台线程中扫描 fontsDir 目录, 找到尚未加入列表的本地字体文件, 并通知字体列表更新.
     */
    public void loadLocalFonts() {
        // The directory is read on a new thread, and every exception inside it is swallowed, so a
        // missing or unreadable folder leads to no notification at all.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FontBean> newFonts = new ArrayList<>();
                    File fontDir = new File(fontsDir);
                    if (fontDir.exists() && fontDir.isDirectory()) {
                        List<FontBean> existingFonts;
                        if (fontsSelectToolbar != null) {
                            // Fonts already listed in the select toolbar are the only ones
                            // compared against; without that toolbar every matching file counts as
                            // new.
                            existingFonts = fontsSelectToolbar.getListFonts();
                        } else {
                            existingFonts = new ArrayList<>();
                        }
                        int existingSize = existingFonts.size();
                        // listFiles returns null when the directory cannot be read; the resulting
                        // exception ends the scan through the catch below.
                        for (File file : fontDir.listFiles()) {
                            String fileName = file.getName();
                            if (!TextUtils.isEmpty(fileName)) {
                                // Using the last dot splits "My.Font.TTF" into family "My.Font"
                                // and extension "TTF"; names with no dot or starting with a dot
                                // (index 0) are skipped.
                                int dotIndex = fileName.lastIndexOf(".");
                                if (dotIndex > 0) {
                                    String ext = fileName.substring(dotIndex + 1);
                                    String family = fileName.substring(0, dotIndex);
                                    // The extension is lowercased before the JsConfig.FONT_FORMATS
                                    // check, so "TTF" and "ttf" are treated the same.
                                    if (!TextUtils.isEmpty(family) && !TextUtils.isEmpty(ext) && JsConfig.FONT_FORMATS.contains(ext.toLowerCase())) {
                                        boolean exists = false;
                                        // Duplicates are matched by family name only; two files of
                                        // the same family with different extensions are not
                                        // compared with each other, because newFonts is not
                                        // searched.
                                        for (int i = 0; i < existingSize; i++) {
                                            if (existingFonts.get(i) != null && existingFonts.get(i).getFamily().equals(family)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) {
                                            FontBean font = new FontBean();
                                            font.setFamily(family);
                                            // The font's url is the file's absolute path on the
                                            // device.
                                            font.setUrl(file.getAbsolutePath());
                                            newFonts.add(font);
                                        }
                                    }
                                }
                            }
                        }
                        // Only a non-empty batch is forwarded to the web view.
                        if (newFonts.size() > 0) {
                            notifyFontList(newFonts);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * 展开底部面板
     */
    public final void openBottomPanel() {
        bottomPanelOpen = true;
        // The panel takes the keyboard height saved by the layout listener, so it fills the same
        // area the keyboard did.
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SharedSlideUtils.getSoftHeight(this));
        bottomExpandToolbarLayout.setLayoutParams(panelParams);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        // If no keyboard is up and the web view still has its full height, it is shrunk by the
        // panel height; for example 2000 px with an 800 px panel and availableHeight 1900 gives
        // 1200. Otherwise the keyboard has already shrunk it and the current height is kept.
        if (keyboardHeight < 250 && webView.getHeight() >= availableHeight) {
            webParams.height = webView.getHeight() - SharedSlideUtils.getSoftHeight(this);
        } else {
            webParams.height = webView.getHeight();
        }
        // Weight 0 pins the web view to the fixed height above instead of letting it fill the
        // remaining space.
        webParams.weight = 0;
        webView.setLayoutParams(webParams);
        // The keyboard is closed after resizing; the layout listener then sees the keyboard gone
        // and only resets the keyboard icon.
        hideKeyboard();
    }

    @Override
    public void notifyLineStyles(List<FontBean> fonts) {
        // A null or empty list is ignored; otherwise both font toolbars receive the same list on
        // the UI thread.
        if (fonts != null && fonts.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fontsSelectToolbar.addFonts(fonts);
                    fontToolbar.addFonts(fonts);
                }
            });
        }
    }

    /**
     * 从剪贴板读取内容并粘贴到幻灯片
     */
    public final void pasteFromClipboard() {
        String clipboardText = ClipboardUtils.getClipboardText(this);
        // An empty clipboard shows the "no content" toast instead of forwarding anything.
        if (TextUtils.isEmpty(clipboardText)) {
            ToastUtils.showResourceText(this, R.string.paste_no_content);
        } else {
            setPasteSlide(clipboardText);
        }
    }

    @Override
    public void onHandleAction(String s) {
        webView.onHandleAction(s);
    }

    /**
     * 重置所有工具栏到默认状态
     */
    public final void resetAllToolbars() {
        // Scrolls each of the eight sub-toolbars back to its top; closeBottomPanel calls this so
        // the next opening starts fresh.
        expandToolbar.scrollToTop();
        graphToolbar.scrollToTop();
        lineHeightSetToolbar.scrollToTop();
        fontToolbar.scrollToTop();
        shapeSetToolbar.scrollToTop();
        colorToolbar.scrollToTop();
        imageToolbar.scrollToTop();
        fontsSelectToolbar.scrollToTop();
    }

    /**
     * 显示可展开的工具表
     */
    public final void showExpandTools() {
        // Nothing happens unless the panel is open and no single panel has locked it.
        if (!bottomPanelOpen || panelLocked) {
            return;
        }
        handleMenuLayout.setVisibility(View.VISIBLE);
        handleMenuIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);
        defaultToolLayout.setVisibility(View.GONE);
        styleToolLayout.setVisibility(View.GONE);
        shapeToolLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.VISIBLE);
        textToolLayout.setVisibility(View.VISIBLE);
        extToolText.setVisibility(View.GONE);
        // Resets the tabs to the add-only state before the element type decides which tabs
        // reappear.
        showTextTab();
        // Elements without a type and "mark" elements fall through to the add tab only.
        if (currentElement != null && !TextUtils.isEmpty(currentElement.getType()) && !currentElement.getType().equals("mark")) {
            if (currentElement.getType().equals("text") || currentElement.getType().equals("shape")) {
                fontToolText.setVisibility(View.VISIBLE);
                shapeToolText.setVisibility(View.VISIBLE);
                boolean activeTab = false;
                // A tab still tagged from an earlier selection wins, in the order add, font,
                // shape; clearTabTags before opening forces the default choice below.
                if (addToolText.getTag() != null) {
                    selectTextTab(addToolText);
                    activeTab = true;
                } else if (fontToolText.getTag() != null) {
                    selectTextTab(fontToolText);
                    activeTab = true;
                } else if (shapeToolText.getTag() != null) {
                    selectTextTab(shapeToolText);
                    activeTab = true;
                }
                // With no remembered tab, text defaults to the font tab; a shape defaults to the
                // font tab while the keyboard is shown and to the shape tab otherwise.
                if (currentElement.getType().equals("text")) {
                    shapeToolText.setText(R.string.tool_text);
                    if (!activeTab) {
                        selectTextTab(fontToolText);
                    }
                } else {
                    shapeToolText.setText(R.string.tool_shape);
                    if (keyboardShown) {
                        if (!activeTab) {
                            selectTextTab(fontToolText);
                        }
                    } else if (!activeTab) {
                        selectTextTab(shapeToolText);
                    }
                }

            } else {
                // Image, line and other element types get only the add tab and one relabelled
                // shape tab, which is selected unless the add tab was remembered.
                shapeToolText.setVisibility(View.VISIBLE);
                if (currentElement.getType().equals("image")) {
                    shapeToolText.setText(R.string.tool_image);
                } else if (currentElement.getType().equals("line")) {
                    shapeToolText.setText(R.string.tool_line);
                } else {
                    shapeToolText.setText(R.string.tool_level);
                }
                if (addToolText.getTag() != null) {
                    selectTextTab(addToolText);
                } else {
                    selectTextTab(shapeToolText);
                }
            }
        } else {
            selectTextTab(addToolText);
        }
    }

    /**
     * 更新格式图标
     */
    public final void updateFormatIcons() {
        // The swatch is updated only when normalizeColor returns a non-empty string; otherwise it
        // keeps its previous colour.
        if (currentAttrs != null && !TextUtils.isEmpty(currentAttrs.getColor())) {
            String color = ColorUtils.normalizeColor(currentAttrs.getColor());
            if (!TextUtils.isEmpty(color)) {
                fontColorView.setBackgroundColor(Color.parseColor(color));
            }
        }
        // All six format icons are reset to the default colour first so that only the attributes
        // below light any of them.
        boldToolIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        unorderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        orderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        if (currentAttrs != null) {
            if (currentAttrs.isBold()) {
                boldToolIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
            }
            if (!TextUtils.isEmpty(currentAttrs.getAlign())) {
                // Alignment is compared case-insensitively and lights at most one of the three
                // align icons.
                if (currentAttrs.getAlign().toLowerCase().equals("left")) {
                    alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (currentAttrs.getAlign().toLowerCase().equals("center")) {
                    alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (currentAttrs.getAlign().toLowerCase().equals("right")) {
                    alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            // A bullet list lights its icon only with the "disc" style; an ordered list needs
            // "decimal" in the same way.
            if (currentAttrs.isBulletList() && !TextUtils.isEmpty(currentAttrs.getListStyleType())) {
                if (currentAttrs.getListStyleType().toLowerCase().equals("disc")) {
                    unorderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            if (currentAttrs.isOrderedList() && !TextUtils.isEmpty(currentAttrs.getListStyleType())) {
                if (currentAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                    orderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
        }
    }

    /**
     * 设置调试模式
     */
    public void setDebugMode(boolean b) {
        webView.setDebug(b);
    }

    @Override
    public void onLoadComplete() {
        webView.onLoadComplete();
    }

    /**
     * 设置加载遮罩层的背景、文字并添加内容视图
     */
    public void showLoadingOverlay(final View view, final int bgResId, final String text, final int textColorResId) {
        // Each call adds the view again, so calling this twice puts two children into the overlay.
        loadingLayout.setBackgroundResource(bgResId);
        loadingText.setText(text);
        loadingText.setTextColor(ContextCompat.getColor(this, textColorResId));
        loadingLayout.addView(view);
    }

    public void showLoadingLayout() {
        // Posted to the UI thread so it may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onIndexChange(int n) {
        webView.onIndexChange(n);
    }

    @Override
    public void onEventData(String s, Object o) {
        // Until either ready flag is true the call reschedules itself every 50 ms with the same
        // arguments, with no limit on the number of retries.
        if (!editorReady && !playerReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEventData(s, o);
                }
            }, 50);
            return;
        }
        webView.onEventData(s, o);
    }

    /**
     * 显示指定的工具面板
     */
    public final void showToolPanel(View view, String text) {
        // Hides all eight sub-toolbars before showing the requested one, so only one panel is
        // visible at a time.
        hideAllPanels();
        view.setVisibility(View.VISIBLE);
        // Swaps the tab row for the single caption, and the handle shows a back arrow that
        // toggleHandleMenu uses to return to the tabs.
        textToolLayout.setVisibility(View.GONE);
        extToolText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            extToolText.setText(text);
        }
        handleMenuLayout.setVisibility(View.VISIBLE);
        handleMenuIcon.setImageResource(R.mipmap.icon_slide_toolbar_back_arrow);
    }

    @Override
    public void onElementSelect(ElementBean element) {
        // The view update is queued on handler because this callback may arrive off the main
        // thread.
        currentElement = element;
        handler.sendEmptyMessage(MSG_UPDATE_ELEMENT);
    }

    @Override
    public void onOpenPlayer() {
        webView.onOpenPlayer();
    }

    @Override
    public void toggleBold() {
        webView.onStart();
    }

    @Override
    public void onBack() {
        webView.onBack();
    }

    @Override
    public void onCancel2() {
        webView.onCancel();
    }

    @Override
    public void onAlignChange(String value) {
    }

    @Override
    public void onUndo() {
        // webView.onUndo runs 50 ms after this call rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.onUndo();
            }
        }, 50);

    }

    @Override
    public void onDone() {
        webView.onDone();
    }

    @Override
    public void onFlagChange(Boolean flag) {
        // The flag and the image panel are both set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageToolSelected = flag;
                imageToolbar.scrollToTop();
                showToolPanel(imageToolbar, getString(R.string.tool_image));
            }
        });
    }

    @Override
    public void onExit() {
        webView.onExit();
    }

    @Override
    public void onPlayStart() {
        // Shows the graph toolbar panel captioned with the shape title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                graphToolbar.scrollToTop();
                showToolPanel(graphToolbar, getString(R.string.tool_shape));
            }
        });
    }

    @Override
    public void onPlayStop() {
        // Shows the line height toolbar panel captioned with the line height title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lineHeightSetToolbar.scrollToTop();
                showToolPanel(lineHeightSetToolbar, getString(R.string.line_height));
            }
        });
    }

    /**
     * 关闭底部面板
     */
    public final void closeBottomPanel(long delay) {
        // Clears all three panel flags so showExpandTools and showElementToolbar work again on the
        // next opening.
        bottomPanelOpen = false;
        panelLocked = false;
        imageToolSelected = false;
        toolMenuLayout.setVisibility(View.VISIBLE);
        handleMenuLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        // Height 0 collapses the panel container without changing its visibility.
        bottomExpandToolbarLayout.setLayoutParams(params);
        resetAllToolbars();
        // Until the delay passes, the web view keeps the fixed height openBottomPanel gave it;
        // weight 1 then lets it fill the space again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0);
                webParams.weight = 1;
                webView.setLayoutParams(webParams);
            }
        }, delay);
    }

    /**
     * 选择文本选项卡
     */
    public final void selectTextTab(TextView tab) {
        // Exactly one tab ends up tagged and coloured; the tag lets showExpandTools reselect it
        // later.
        clearTabTags();
        resetTabColors();
        tab.setTextColor(ContextCompat.getColor(this, R.color.select_tool_icon_color));
        tab.setTag(true);
        // Only the shape, font and add tabs open a panel; any other TextView, such as the caption
        // tab, leaves all panels hidden.
        hideAllPanels();
        if (tab.getId() == R.id.tvToolShape) {
            shapeSetToolbar.setVisibility(View.VISIBLE);
        } else if (tab.getId() == R.id.tvToolFont) {
            fontToolbar.setVisibility(View.VISIBLE);
        } else if (tab.getId() == R.id.tvToolAdd) {
            expandToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除所有选项卡的标记
     */
    public final void clearTabTags() {
        // Clearing the tags makes the next showExpandTools pick the default tab for the element
        // type.
        fontToolText.setTag(null);
        shapeToolText.setTag(null);
        addToolText.setTag(null);
    }

    @Override
    public void getImageBase64s() {
        webView.getImageBase64s();
    }

    @Override
    public void onStart2(String cmd, Map<String, String> params, Object type) {
        // Forwards command, params and type unchanged to webView.onCommandWithArgs.
        webView.onCommandWithArgs(cmd, params, type);
    }

    @Override
    public void onEnd() {
        webView.onEnd();
    }

    @Override
    public void onPairEvent(String s, String value) {
        webView.onPairEvent(s, value);
    }

    @Override
    public void setAiRemind(Boolean aiRemind) {
        webView.setAiRemind(aiRemind);
    }

    @Override
    public void setAlign(String align) {
        webView.setAlign(align);
    }

    @Override
    public void setBorderColor(String borderColor) {
        webView.setBorderColor(borderColor);
    }

    @Override
    public void setBorderStyle(String borderStyle) {
        webView.setBorderStyle(borderStyle);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        webView.setBorderWidth(borderWidth);
    }

    @Override
    public void setBulletList(String str) {
        webView.setBulletList(str);
    }

    @Override
    public void setFill(String color) {
        webView.setFill(color);
    }

    @Override
    public void setFontColor(String fontColor) {
        webView.setFontColor(fontColor);
    }

    @Override
    public void setFontName(String fontName) {
        webView.setFontName(fontName);
    }

    @Override
    public void setFontSize(int fontSize) {
        webView.setFontSize(fontSize);
    }

    @Override
    public void setHistoryRestore(Boolean z) {
        webView.setHistoryRestore(z);
    }

    @Override
    public void setKeyboardStatus(int n) {
        webView.setKeyboardStatus(n);
    }

    @Override
    public void setLineColor(String lineColor) {
        webView.setLineColor(lineColor);
    }

    @Override
    public void setLineHeight(float lineHeight) {
        webView.setLineHeight(lineHeight);
    }

    @Override
    public void setLineStyle(String lineStyle) {
        webView.setLineStyle(lineStyle);
    }

    @Override
    public void setLineWidth(int lineWidth) {
        webView.setLineWidth(lineWidth);
    }

    @Override
    public void setOpacity(int opacity) {
        webView.setOpacity(opacity);
    }

    @Override
    public void setOrderList(String str) {
        webView.setOrderList(str);
    }

    @Override
    public void setParagraphSpace(int paragraphSpace) {
        webView.setParagraphSpace(paragraphSpace);
    }

    @Override
    public void setPasteSlide(String str) {
        // An empty string is not forwarded.
        if (!TextUtils.isEmpty(str)) {
            webView.setPasteSlide(str);
        }
    }

    @Override
    public void setPreview(Boolean preview) {
            webView.setPreview(preview);
    }

    @Override
    public void setPreviewMore(Boolean previewMore) {
        webView.setPreviewMore(previewMore);
    }

    @Override
    public void setTitleBgColor(String titleBgColor) {
        // An empty colour is ignored, so titleBgColor keeps its previous value.
        if (TextUtils.isEmpty(titleBgColor)) {
            return;
        }
        this.titleBgColor = titleBgColor;
        webView.setTitleBgColor(titleBgColor);
    }

    @Override
    public void setTitleIconHighlight(Boolean z) {
        webView.setTitleIconHighlight(z);
    }

    @Override
    public void setWordSpace(int wordSpace) {
        webView.setWordSpace(wordSpace);
    }

    @Override
    public void onGraphSelected(String item) {
        // Items listed in JsConfig.LINE_STYLES go to onReplace and any other non-empty item to
        // onHandleAction; an empty item does nothing.
        if (!TextUtils.isEmpty(item)) {
            if (JsConfig.LINE_STYLES.contains(item)) {
                onReplace(item);
            } else {
                onHandleAction(item);
            }

        }
    }

    @Override
    public void onValueUpdate(String key, Object value) {
        webView.onValueUpdate(key, value);
    }

    @Override
    public void onAttrsChange(ElementAttrsBean attrs) {
        // The attribute object is stored before the message is queued, so the handler reads the
        // newest value.
        currentAttrs = attrs;
        handler.sendEmptyMessage(MSG_UPDATE_ATTRS);
    }

    @Override
    public void onHandleMode(HandleModeBean handleModeBean) {
        // Requests without a type or action are ignored, as are unknown types and actions.
        if (handleModeBean != null && !TextUtils.isEmpty(handleModeBean.getType())) {
            if (!TextUtils.isEmpty(handleModeBean.getAction())) {
                if (handleModeBean.getAction().equals("switch")) {
                    // Switch requests need editorReady; complete requests below are acted on
                    // regardless of the ready flags.
                    if (editorReady) {
                        if (handleModeBean.getType().equals("editor")) {
                            handler.sendEmptyMessage(MSG_SWITCH_EDITOR);
                        } else if (handleModeBean.getType().equals("player")) {
                            handler.sendEmptyMessage(MSG_SWITCH_PLAYER);
                        } else if (handleModeBean.getType().equals("preview")) {
                            handler.sendEmptyMessage(MSG_SWITCH_PREVIEW);
                        }
                    }
                } else if (handleModeBean.getAction().equals("complete")) {
                    if (handleModeBean.getType().equals("editor")) {
                        handler.sendEmptyMessage(MSG_COMPLETE_EDITOR);
                    } else if (handleModeBean.getType().equals("player")) {
                        handler.sendEmptyMessage(MSG_COMPLETE_PLAYER);
                    } else if (handleModeBean.getType().equals("preview")) {
                        handler.sendEmptyMessage(MSG_COMPLETE_PREVIEW);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveRequest() {
        // Shows the font selection toolbar panel, scrolled to its top, captioned with the font
        // face title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontsSelectToolbar.scrollToTop();
                showToolPanel(fontsSelectToolbar, getString(R.string.font_face));
            }
        });
    }

    @Override
    public void onReset() {
        webView.onReset();
    }

    @Override
    public void onReplace(String replace) {
        webView.onReplace(replace);
    }

    /**
     * 隐藏所有工具栏和面板
     */
    public final void hideAllToolbars() {
        // Collapses the panel first, restoring the web view's weight 10 ms later, then hides every
        // row, the keyboard button and the bottom toolbar.
        closeBottomPanel(10);
        hideAllPanels();
        keyboardToolLayout.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        defaultToolLayout.setVisibility(View.GONE);
        styleToolLayout.setVisibility(View.GONE);
        shapeToolLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTableEvent() {
        webView.onTableEvent();
    }

    @Override
    public void onLineEvent() {
        webView.onLineEvent();
    }

    @Override
    public void onRefresh() {
        // Forwards to webView.onDelete.
        webView.onDelete();
    }

    /**
     * 隐藏加载遮罩层
     * 延迟 150ms 后隐藏 loading
     */
    public void hideLoadingLayout() {
        // The overlay disappears 150 ms after this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 150);
    }

    /**
     * 加载字体
     */
    public void loadFonts() {
        // Starts the background scan of fontsDir for font files.
        loadLocalFonts();
    }

    /**
     * 绑定监听器
     */
    public void bindListeners() {

        // 注册布局监听器检测键盘状态
        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The receiver singleton now calls back into this activity.
        JsCallbackReceiver.getInstance().setOnSlideListener(this);

        // 绑定事件监听
        handleMenuLayout.setOnClickListener(this);
        // Every button and tab shares this activity as click listener and is dispatched by view id
        // in onClick.
        keyboardToolLayout.setOnClickListener(this);
        toolMenuLayout.setOnClickListener(this);
        toolTextLayout.setOnClickListener(this);
        imageToolLayout.setOnClickListener(this);
        graphToolLayout.setOnClickListener(this);
        fontReduceLayout.setOnClickListener(this);
        fontAddLayout.setOnClickListener(this);
        boldToolLayout.setOnClickListener(this);
        fontColorLayout.setOnClickListener(this);
        alignLeftLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        alignRightLayout.setOnClickListener(this);
        unorderListLayout.setOnClickListener(this);
        orderListLayout.setOnClickListener(this);
        forwardToolLayout.setOnClickListener(this);
        frontToolLayout.setOnClickListener(this);
        backwardToolLayout.setOnClickListener(this);
        backToolLayout.setOnClickListener(this);
        fontToolText.setOnClickListener(this);
        shapeToolText.setOnClickListener(this);
        addToolText.setOnClickListener(this);
        extToolText.setOnClickListener(this);

        // 设置工具栏回调
        expandToolbar.setOnSlideListener(this);
        // The graph toolbar uses its own listener type, whose selection ends in onGraphSelected.
        graphToolbar.setOnGraphToolbarListener(this);
        fontToolbar.setOnSlideListener(this);
        shapeSetToolbar.setOnSlideListener(this);
        lineHeightSetToolbar.setOnSlideListener(this);
        colorToolbar.setOnSlideListener(this);
        imageToolbar.setOnSlideListener(this);
        fontsSelectToolbar.setOnSlideListener(this);
        // Registered last, once the handler and views it uses are set up.
        registerBackCallback();
    }

    /**
     * 根据当前元素类型更新工具栏可见性
     */
    public final void updateToolbarVisibility() {
        // Run 50 ms after the keyboard appears; the keyboard icon is coloured as selected to show
        // the keyboard is up.
        handleMenuLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
        keyboardToolIcon.setColorFilter(ContextCompat.getColor(BaseSlideActivity.this, R.color.select_tool_icon_color));
        // Unlike showElementToolbar, any typed element other than "mark" gets the text style row
        // here, including shapes and images.
        if (currentElement == null || TextUtils.isEmpty(currentElement.getType()) || currentElement.getType().equals("mark")) {
            styleToolLayout.setVisibility(View.GONE);
            defaultToolLayout.setVisibility(View.VISIBLE);
            shapeToolLayout.setVisibility(View.GONE);
            keyboardToolLayout.setVisibility(View.GONE);
        } else {
            styleToolLayout.setVisibility(View.VISIBLE);
            defaultToolLayout.setVisibility(View.GONE);
            shapeToolLayout.setVisibility(View.GONE);
            keyboardToolLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示元素工具栏
     */
    public final void showElementToolbar() {
        // A locked panel keeps the tool rows as they are.
        if (panelLocked) {
            return;
        }
        if (currentElement != null && !TextUtils.isEmpty(currentElement.getType()) && !currentElement.getType().equals("mark")) {
            // Only "text" elements, compared case-insensitively, get the style row and keyboard
            // button; other typed elements get the ordering row.
            if (currentElement.getType().toLowerCase().equals("text")) {
                defaultToolLayout.setVisibility(View.GONE);
                styleToolLayout.setVisibility(View.VISIBLE);
                shapeToolLayout.setVisibility(View.GONE);
                keyboardToolLayout.setVisibility(View.VISIBLE);
            } else {
                defaultToolLayout.setVisibility(View.GONE);
                styleToolLayout.setVisibility(View.GONE);
                shapeToolLayout.setVisibility(View.VISIBLE);
                keyboardToolLayout.setVisibility(View.GONE);
            }
        } else {
            defaultToolLayout.setVisibility(View.VISIBLE);
            styleToolLayout.setVisibility(View.GONE);
            shapeToolLayout.setVisibility(View.GONE);
            keyboardToolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有工具栏面板
     */
    public final void hideAllPanels() {
        // Only the visibility changes; scroll positions stay until resetAllToolbars runs.
        expandToolbar.setVisibility(View.GONE);
        graphToolbar.setVisibility(View.GONE);
        lineHeightSetToolbar.setVisibility(View.GONE);
        fontToolbar.setVisibility(View.GONE);
        shapeSetToolbar.setVisibility(View.GONE);
        colorToolbar.setVisibility(View.GONE);
        imageToolbar.setVisibility(View.GONE);
        fontsSelectToolbar.setVisibility(View.GONE);
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlToolHandleMune) {
            toggleHandleMenu();
        } else if (v.getId() == R.id.rlToolKeyboard) {
            // A tap while the keyboard is hidden opens a 1500 ms window in which the layout
            // listener will call onUndo.
            if (!keyboardShown) {
                keyboardPending = true;
                handler.sendEmptyMessageDelayed(MSG_CLEAR_KEYBOARD_PENDING, 1500);
            }
            toggleKeyboard();

        } else if (v.getId() == R.id.rlToolMune) {
            // Hides the menu button, clears remembered tabs, opens the panel and lets
            // showExpandTools pick the default tab.
            toolMenuLayout.setVisibility(View.GONE);
            clearTabTags();
            openBottomPanel();
            showExpandTools();

        } else if (v.getId() == R.id.rlToolText) {
            onIndexChange(0);

        } else if (v.getId() == R.id.rlToolImage) {
            // showExpandTools runs before panelLocked is set so the tabs are drawn, then the lock
            // makes the image panel stick; the icon is reset to the down arrow after showToolPanel
            // set the back arrow.
            toolMenuLayout.setVisibility(View.GONE);
            openBottomPanel();
            showExpandTools();
            panelLocked = true;
            showToolPanel(imageToolbar, getString(R.string.tool_image));
            handleMenuIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);

        } else if (v.getId() == R.id.rlToolGraph) {
            toolMenuLayout.setVisibility(View.GONE);
            openBottomPanel();
            showExpandTools();
            panelLocked = true;
            showToolPanel(graphToolbar, getString(R.string.tool_shape));
            handleMenuIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);

        } else {
            if (v.getId() == R.id.rlToolFontReduce) {
                if (currentAttrs != null && !TextUtils.isEmpty(currentAttrs.getFontsize())) {
                    // All non-digits are dropped, so "16px" becomes 16, which is above 12 and
                    // calls onExit, while "12px" does nothing. Without attributes or a font size
                    // onExit is called anyway; a digit string beyond int range makes
                    // Integer.valueOf throw.
                    String numFontSize = currentAttrs.getFontsize().replaceAll("\\D+", "");
                    if (!TextUtils.isEmpty(numFontSize) && Integer.valueOf(numFontSize).intValue() > 12) {
                        onExit();
                    }
                } else {
                    onExit();
                }

            } else if (v.getId() == R.id.rlToolFontAdd) {
                // Forwards to webView.onOpenPlayer.
                onOpenPlayer();

            } else if (v.getId() == R.id.rlToolBold) {
                if (currentAttrs != null) {
                    // The icon is flipped at once from the current attribute; the stored
                    // attributes change only when onAttrsChange reports back.
                    if (currentAttrs.isBold()) {
                        boldToolIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                    } else {
                        boldToolIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    }
                }
                // Forwards to webView.onStart.
                toggleBold();

            } else if (v.getId() == R.id.rlToolFontColor) {
                toolMenuLayout.setVisibility(View.GONE);
                openBottomPanel();
                showExpandTools();
                panelLocked = true;
                showToolPanel(colorToolbar, getString(R.string.font_color));
                handleMenuIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);

            } else if (v.getId() == R.id.rlToolAlignLeft) {
                // The alignment is sent only when it differs from the current one; the other align
                // icons keep their colour until the next attribute update.
                if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("left")) {
                    alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    setAlign("left");
                }

            } else if (v.getId() == R.id.rlToolAlignCenter) {
                if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("center")) {
                    alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    setAlign("center");
                }

            } else if (v.getId() == R.id.rlToolAlignRight) {
                if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("right")) {
                    alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    setAlign("right");
                }

            } else if (v.getId() == R.id.rlToolListUnorder) {
                // Toggles the bullet list: an active "disc" list is cleared with an empty style,
                // anything else sets "disc". The ordered list below works the same with "decimal".
                if (currentAttrs != null && currentAttrs.isBulletList() && !TextUtils.isEmpty(currentAttrs.getListStyleType()) && currentAttrs.getListStyleType().toLowerCase().equals("disc")) {
                    unorderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                    setBulletList("");
                } else {
                    unorderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    setBulletList("disc");
                }

            } else if (v.getId() == R.id.rlToolListNumber) {
                if (currentAttrs != null && currentAttrs.isOrderedList() && !TextUtils.isEmpty(currentAttrs.getListStyleType()) && currentAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                    orderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                    setOrderList("");
                } else {
                    orderListIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                    setOrderList("decimal");
                }

            } else if (v.getId() == R.id.rlToolForward) {
                // The four ordering buttons send "up", "top", "down" and "bottom" through
                // onVideoSource.
                onVideoSource("up");

            } else if (v.getId() == R.id.rlToolFront) {
                onVideoSource("top");

            } else if (v.getId() == R.id.rlToolBackward) {
                onVideoSource("down");

            } else if (v.getId() == R.id.rlToolBack) {
                onVideoSource("bottom");

            }else if (v.getId() == R.id.tvToolFont) {
                // The tab clicks reselect the tab and its panel without touching the panel size.
                selectTextTab(fontToolText);

            } else if (v.getId() == R.id.tvToolShape) {
                selectTextTab(shapeToolText);

            } else if (v.getId() == R.id.tvToolAdd) {
                selectTextTab(addToolText);

            } else {
                v.getId();
            }
        }
    }

    /**
     * 切换手柄菜单显示状态
     */
    public final void toggleHandleMenu() {
        // When one of the five single panels (graph, colour, line height, image, font select) is
        // showing and not locked, the handle returns to the tabs; the expand, font and shape
        // panels are not in this check.
        if (graphToolbar.getVisibility() == View.VISIBLE || colorToolbar.getVisibility() == View.VISIBLE || lineHeightSetToolbar.getVisibility() == View.VISIBLE || imageToolbar.getVisibility() == View.VISIBLE || fontsSelectToolbar.getVisibility() == View.VISIBLE) {
            if (!panelLocked) {
                imageToolSelected = false;
                showExpandTools();
                return;
            }
        }

        // Otherwise the panel closes, with the web view's weight restored 10 ms later, and the
        // tool row for the current element comes back.
        closeBottomPanel(10);
        showElementToolbar();
    }

    /**
     * 初始化字段
     */
    public void initFields() {

        // 工具图标列表
        toolIcons = new ArrayList<>();
        // Eighteen icons are collected in the order of the toolbar sections.
        toolIcons.add(keyboardToolIcon);
        toolIcons.add(toolMenuIcon);
        toolIcons.add(toolTextIcon);
        toolIcons.add(imageToolIcon);
        toolIcons.add(graphToolIcon);
        toolIcons.add(fontReduceIcon);
        toolIcons.add(fontAddIcon);
        toolIcons.add(boldToolIcon);
        toolIcons.add(fontColorIcon);
        toolIcons.add(alignLeftIcon);
        toolIcons.add(alignCenterIcon);
        toolIcons.add(alignRightIcon);
        toolIcons.add(unorderListIcon);
        toolIcons.add(orderListIcon);
        toolIcons.add(forwardToolIcon);
        toolIcons.add(frontToolIcon);
        toolIcons.add(backwardToolIcon);
        toolIcons.add(backToolIcon);

        // 输入法管理器
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 计算可用高度
        availableHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - DisplayUtils.dp2px(this, 96.0f)) - DisplayUtils.getStatusBarHeight();

        // 本地字体目录
        fontsDir = getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";

    }

    /**
     * 初始化视图
     */
    public void findViews() {
        // Each field is bound by layout id; every later step in onCreate assumes these lookups
        // found their views.
        containerLayout = findViewById(R.id.rlContainer);
        webContainer = findViewById(R.id.llWebContainer);
        bottomToolbar = findViewById(R.id.rlBottomToolbar);
        // The web view sits inside webContainer, whose layout passes drive keyboard detection.
        webView = findViewById(R.id.slideWebview);

        // 顶部工具菜单
        handleMenuLayout = findViewById(R.id.rlToolHandleMune);
        // The handle layout's click goes to toggleHandleMenu; its icon switches between the down
        // arrow and the back arrow.
        handleMenuIcon = findViewById(R.id.ivToolHandleMune);
        keyboardToolLayout = findViewById(R.id.rlToolKeyboard);
        keyboardToolIcon = findViewById(R.id.ivToolKeyboard);
        toolMenuLayout = findViewById(R.id.rlToolMune);
        toolMenuIcon = findViewById(R.id.ivToolMune);

        // 主工具栏布局
        defaultToolLayout = findViewById(R.id.llToolDefault);
        // 默认工具按钮
        toolTextLayout = findViewById(R.id.rlToolText);
        toolTextIcon = findViewById(R.id.ivToolText);
        imageToolLayout = findViewById(R.id.rlToolImage);
        imageToolIcon = findViewById(R.id.ivToolImage);
        graphToolLayout = findViewById(R.id.rlToolGraph);
        graphToolIcon = findViewById(R.id.ivToolGraph);

        // 文本编辑工具布局
        styleToolLayout = findViewById(R.id.llToolStyle);
        fontReduceLayout = findViewById(R.id.rlToolFontReduce);
        fontReduceIcon = findViewById(R.id.ivToolFontReduce);
        fontAddLayout = findViewById(R.id.rlToolFontAdd);
        fontAddIcon = findViewById(R.id.ivToolFontAdd);
        boldToolLayout = findViewById(R.id.rlToolBold);
        boldToolIcon = findViewById(R.id.ivToolBold);
        fontColorLayout = findViewById(R.id.rlToolFontColor);
        fontColorIcon = findViewById(R.id.ivToolFontColor);
        fontColorView = findViewById(R.id.viewToolFontColor);
        alignLeftLayout = findViewById(R.id.rlToolAlignLeft);
        alignLeftIcon = findViewById(R.id.ivToolAlignLeft);
        alignCenterLayout = findViewById(R.id.rlToolAlignCenter);
        alignCenterIcon = findViewById(R.id.ivToolAlignCenter);
        alignRightLayout = findViewById(R.id.rlToolAlignRight);
        alignRightIcon = findViewById(R.id.ivToolAlignRight);
        unorderListLayout = findViewById(R.id.rlToolListUnorder);
        unorderListIcon = findViewById(R.id.ivToolListUnorder);
        orderListLayout = findViewById(R.id.rlToolListNumber);
        orderListIcon = findViewById(R.id.ivToolListNumber);

        // 形状工具布局
        shapeToolLayout = findViewById(R.id.llToolShape);
        forwardToolLayout = findViewById(R.id.rlToolForward);
        forwardToolIcon = findViewById(R.id.ivToolForward);
        frontToolLayout = findViewById(R.id.rlToolFront);
        frontToolIcon = findViewById(R.id.ivToolFront);
        backwardToolLayout = findViewById(R.id.rlToolBackward);
        backwardToolIcon = findViewById(R.id.ivToolBackward);
        backToolLayout = findViewById(R.id.rlToolBack);
        backToolIcon = findViewById(R.id.ivToolBack);

        // 选项卡布局
        bottomExpandLayout = findViewById(R.id.llToolBottomExpand);
        textToolLayout = findViewById(R.id.llToolText);
        fontToolText = findViewById(R.id.tvToolFont);
        shapeToolText = findViewById(R.id.tvToolShape);
        addToolText = findViewById(R.id.tvToolAdd);
        extToolText = findViewById(R.id.tvToolExt);

        // 扩展工具栏布局
        bottomExpandToolbarLayout = findViewById(R.id.rlBottomExpandToolbar);
        // Eight sub-toolbars share the expand container, and at most one is made visible at a time
        // by showToolPanel or selectTextTab.
        expandToolbar = findViewById(R.id.expandToolbarView);
        graphToolbar = findViewById(R.id.graphToolbarView);
        fontToolbar = findViewById(R.id.fontToolbarView);
        shapeSetToolbar = findViewById(R.id.shapeSetToolbarView);
        colorToolbar = findViewById(R.id.colorToolbarView);
        lineHeightSetToolbar = findViewById(R.id.lineHeightSetToolbarView);
        imageToolbar = findViewById(R.id.imageToolbarView);
        fontsSelectToolbar = findViewById(R.id.fontsSelectToolbarView);

        loadingLayout = findViewById(R.id.llLoading);
        loadingText = findViewById(R.id.tvLoading);
        // Starts with every sub-toolbar hidden so none shows until a tab or button picks one.
        hideAllPanels();

    }

}
