/*
 * Hosts a rich text editor inside a MarkWebView and connects it, through OnMarkListener, to the
 * toolbar panels that subclasses create and to the script callback receiver. onCreate builds the
 * views and works out the content height. It names a cached script file after the MD5 of the mark
 * script code, then either loads that file or downloads it on a worker thread using reflection.
 * Two flags gate calls into the editor: ready (the editor reported a wrapped load) and loaded (the
 * script reported loading, or the download gave up); early calls re-post every 50 ms. A global
 * layout listener infers the keyboard height and switches between the keyboard and the style
 * panels, resizing the toolbar and the web view.
 */
package cc.norsavio.marklib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.marklib.R;
import cc.norsavio.marklib.utils.SharedMarkUtils;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.marklib.view.MarkBaseView.Type;
import cc.norsavio.marklib.view.OnMarkListener;
import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebView;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base mark edit activity - provides common rich text editing functionality.
 */
public abstract class BaseMarkActivity extends AppCompatActivity implements OnMarkListener {
    public RelativeLayout rlBottomToolbarContainer;
    public LinearLayout llWebContainer;
    public MarkWebView markWebView;
    public RelativeLayout rlBottomToolbar;
    public RelativeLayout rlContainer;
    public String filesPath;
    public String jsDirPath;
    public String jsFilePath;
    /**
     * Set true only by onMarkLoaded for a wrapped load; until then onReplaceImage re-posts,
     * onUploadImageProgress drops its update and onHeightRequested does nothing.
     */
    public Boolean ready = false;
    /**
     * Set by onJsLoaded when its target matches jsFilePath, or forced true when the download ends
     * without a file or throws; onCreateMark and onAddImageBase64 wait on it.
     */
    public Boolean loaded = false;
    /**
     * Screen height minus the toolbar height and the status bar, computed in initState;
     * adjustWebLayout compares the web view against it to tell whether the editor fills the
     * screen.
     */
    public int contentHeight = 0;
    /**
     * Passed to getRangeTEXT by onHeightRequested; setMarkHeight replaces it.
     */
    public int markHeight = 500;
    public JSONArray styles;
    /**
     * Created with the activity, so it is bound to that thread's looper and every postDelayed
     * runnable here runs there.
     */
    public Handler handler = new Handler();
    public InputMethodManager inputMethodManager;
    /**
     * Last gap, in pixels, between the root view height and the bottom of the visible frame; any
     * value above 250 is treated as an open keyboard.
     */
    public int keyboardHeight = 0;
    /**
     * Subtracted, after conversion to pixels, from the screen height when contentHeight is
     * computed.
     */
    public int toolbarHeightDp = 108;

    // Toolbar views (will be initialized by subclasses)
    public MarkBaseView wordsNumView;
    /**
     * Each panel stays null unless createToolbars assigns it; most uses check for null, but
     * showSoftKeyboardView dereferences softKeyboardView directly.
     */
    public MarkBaseView softKeyboardView;
    public MarkBaseView typefaceView;
    public MarkBaseView paragraphView;
    public MarkBaseView addImageView;

    // Abstract methods to be implemented by subclasses
    public abstract void createToolbars();
    /**
     * Runs after initSubclassData, when the script paths and the computed heights are already set.
     */
    public abstract void setupSubclassViews();
    /**
     * Runs after initState, so filesPath, jsDirPath and jsFilePath can be read here.
     */
    public abstract void initSubclassData();

    /**
     * Order matters: views exist before initState, since a cached script file calls onLoadScript
     * and reaches markWebView at once; paths are set before initSubclassData; listeners come last,
     * so no callback arrives before the views and state are ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, since every findViewById there looks up ids from this
        // layout.
        setContentView(R.layout.activity_base_mark);

        // Initialize common views
        initViews();

        // Initialize common state
        initState();

        // Let subclasses do their initialization
        initSubclassData();

        // Create and setup subclass-specific views
        setupSubclassViews();

        // Setup listeners
        setupListeners();
    }

    /**
     * Binds the layout containers, lets the subclass build its panels, then attaches each non-null
     * panel and registers this activity as its listener.
     */
    private void initViews() {
        rlContainer = findViewById(R.id.rlContainer);
        llWebContainer = findViewById(R.id.llWebContainer);
        markWebView = findViewById(R.id.markWebview);
        rlBottomToolbar = findViewById(R.id.rlBottomToolbar);
        rlBottomToolbarContainer = findViewById(R.id.rlBottomToolbarContainer);

        createToolbars();

        if (softKeyboardView != null) {
            // Inserting at index 1 requires llWebContainer to hold at least one child already; the
            // insertion of wordsNumView at 0 below then shifts this view back by one.
            llWebContainer.addView(softKeyboardView, 1);
            softKeyboardView.setOnMarkListener(this);
        }

        if (wordsNumView != null) {
            llWebContainer.addView(wordsNumView, 0);
            wordsNumView.setOnMarkListener(this);
        }

        // One params object is shared by all three panels, so they overlap at full width inside
        // the RelativeLayout; switchToolbar hides them all and then shows at most one.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (typefaceView != null) {
            typefaceView.setLayoutParams(layoutParams);
            rlBottomToolbarContainer.addView(typefaceView);
            typefaceView.setOnMarkListener(this);
        }

        if (paragraphView != null) {
            paragraphView.setLayoutParams(layoutParams);
            rlBottomToolbarContainer.addView(paragraphView);
            paragraphView.setOnMarkListener(this);
        }

        if (addImageView != null) {
            addImageView.setLayoutParams(layoutParams);
            rlBottomToolbarContainer.addView(addImageView);
            addImageView.setOnMarkListener(this);
        }
    }

    private void initState() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Example: on a 2000 px screen, if dp2px returns 324 for 108 dp and the status bar is 72
        // px, contentHeight is 2000 - 324 - 72 = 1604.
        contentHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels -
                DisplayUtils.dp2px(this, toolbarHeightDp)) - DisplayUtils.getStatusBarHeight();
        // initPaths must run first, because ensureJsFile reads jsFilePath.
        initPaths();
        ensureJsFile();
    }

    private void setupListeners() {
        // Routes callbacks from the script bridge to this activity, so onJsLoaded, onMarkLoaded
        // and the data callbacks arrive here.
        JsCallbackReceiver.getInstance().setOnMarkListener(this);

        llWebContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The callback is enabled from the start, so every back press goes to onBack instead of
        // the default handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
    }

    private void initPaths() {
        filesPath = getFilesDir().getPath();
        jsDirPath = filesPath + "/assets/norsavio/mark/js/";
        // Because the file name is the MD5 of the script code, a different code value gives a
        // different file, and ensureJsFile downloads it afresh.
        jsFilePath = jsDirPath + MD5Utils.md5(SharedMarkUtils.getMarkJsCode(this)) + ".js";
        if (!FileUtils.isDirectory(jsDirPath)) {
            FileUtils.createParentDir(jsDirPath);
        }
    }

    /**
     * With a cached file the script is loaded at once on the calling thread; otherwise a worker
     * thread fetches it and then loads it, or sets loaded so waiting calls stop re-posting.
     */
    public final void ensureJsFile() {
        File file = new File(jsFilePath);
        if (file.exists()) {
            onLoadScript(jsFilePath);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The storage helper is looked up by name, so if the class or any method
                        // is missing, the thrown exception lands in the catch below and only sets
                        // loaded.
                        Class<?> aliOssUtilsClass = Class.forName("cc.norsavio.obslib.utils.AliOssUtils");
                        Method getTokenMethod = aliOssUtilsClass.getDeclaredMethod("getToken",
                                Context.class, String.class, Boolean.class);
                        // A null receiver means a static call; a null result means no token was
                        // available for the "assets" bucket.
                        Object authToken = getTokenMethod.invoke(null, BaseMarkActivity.this, "assets", true);

                        if (authToken == null) {
                            // Falls back to asking TokenUtils for a token; only a non-null result
                            // leads to a second try of the first lookup.
                            Class<?> tokenUtilsClass = TokenUtils.class;
                            Method getTokenWithTypeMethod = tokenUtilsClass.getDeclaredMethod("getToken",
                                    Context.class, String.class, String.class, int.class, int.class);
                            Object token = getTokenWithTypeMethod.invoke(null, BaseMarkActivity.this,
                                    "aliyun", "assets", 0, 0);
                            if (token != null) {
                                authToken = getTokenMethod.invoke(null, BaseMarkActivity.this, "assets", true);
                            }
                        }

                        if (authToken != null) {
                            Method downMethod = aliOssUtilsClass.getDeclaredMethod("down",
                                    Context.class, String.class, AliOssStsTokenBean.class, String.class);
                            // down returns a stream of the script for the code from
                            // SharedMarkUtils, or null, in which case nothing is written.
                            InputStream inputStream = (InputStream) downMethod.invoke(null,
                                    BaseMarkActivity.this, "assets", authToken,
                                    SharedMarkUtils.getMarkJsCode(BaseMarkActivity.this));

                            if (inputStream != null) {
                                FileOutputStream outputStream = null;
                                boolean completed = false;
                                try {
                                    outputStream = new FileOutputStream(jsFilePath);
                                    // Copies the stream in 1 KB chunks until read returns -1.
                                    byte[] buffer = new byte[1024];
                                    int readBytes;
                                    while ((readBytes = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, readBytes);
                                    }
                                    // Closed inside the try, before completed is set, so a failing
                                    // close also counts as a failure and removes the file.
                                    outputStream.close();
                                    completed = true;
                                } finally {
                                    // On any failure the partial file is deleted, so the exists
                                    // check below cannot load a truncated script; the input stream
                                    // is closed either way.
                                    if (!completed) {
                                        if (outputStream != null) {
                                            try {
                                                outputStream.close();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        file.delete();
                                    }
                                    inputStream.close();
                                }
                            }
                        }

                        // If the file exists the script is loaded from this worker thread; if not,
                        // loaded is set true so queued onCreateMark and onAddImageBase64 calls run
                        // instead of re-posting.
                        if (file.exists()) {
                            onLoadScript(jsFilePath);
                        } else {
                            loaded = true;
                        }
                    } catch (Exception e) {
                        loaded = true;
                    }
                }
            }).start();
        }
    }

    /**
     * Measures the keyboard on every layout pass and reacts only when its state changes. Example:
     * root height 2400 and visible bottom 1600 give 800, so the keyboard counts as open.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                Rect visibleRect = new Rect();
                llWebContainer.getWindowVisibleDisplayFrame(visibleRect);
                int keyboardHeightValue = llWebContainer.getRootView().getHeight() - visibleRect.bottom;
                if (keyboardHeightValue > 250) {
                    // Keyboard already open: return early so the height is not stored again and
                    // the layout is not redone on each pass; keyboardHeight keeps its old value.
                    if (keyboardHeight > 250) {
                        return;
                    }
                    // Stored height is later used by adjustWebLayout to size the style panel to
                    // the keyboard's space.
                    SharedMarkUtils.setSoftHeight(BaseMarkActivity.this, keyboardHeightValue);
                    layoutWithDelay(250);
                    if (wordsNumView != null) {
                        wordsNumView.setShow(Type.WORDSNUM);
                    }
                } else {
                    // Keyboard closed: the keyboard entry is deselected without forcing it shown,
                    // and the word count is hidden.
                    showSoftKeyboardView(Type.SOFTKEYBOARD, false);
                    if (wordsNumView != null) {
                        wordsNumView.setHide(Type.WORDSNUM);
                    }
                }
                // Any exception from the views is swallowed; keyboardHeight is only updated when
                // the pass completes.
                keyboardHeight = keyboardHeightValue;
            } catch (Exception e) {
            }
        }
    };

    /**
     * Collapses the bottom toolbar to zero height at once. After 50 ms it hides the style panels
     * and marks the keyboard entry; after the delay it lets the web view fill the rest by weight.
     * Callers pass 250 or 150, so the weight change always comes last.
     */
    private void layoutWithDelay(long delay) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        rlBottomToolbar.setLayoutParams(layoutParams);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideStyleViews();
                showSoftKeyboardView(Type.SOFTKEYBOARD, true);
            }
        }, 50L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                markParams.weight = 1.0F;
                markWebView.setLayoutParams(markParams);
            }
        }, delay);
    }

    /**
     * Gives the bottom toolbar the stored keyboard height, so a style panel takes the keyboard's
     * place, and fixes the web view to an explicit height with no weight before hiding the
     * keyboard.
     */
    private void adjustWebLayout() {
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                SharedMarkUtils.getSoftHeight(this));
        rlBottomToolbar.setLayoutParams(toolbarParams);

        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Keyboard closed and web view at full height: it shrinks to make room. Example: web 1604,
        // contentHeight 1604, stored soft height 800 gives 804. Otherwise the current height is
        // kept.
        if (keyboardHeight < 250 && markWebView.getHeight() >= contentHeight) {
            webParams.height = markWebView.getHeight() - SharedMarkUtils.getSoftHeight(this);
        } else {
            webParams.height = markWebView.getHeight();
        }
        webParams.weight = 0.0F;
        markWebView.setLayoutParams(webParams);
        hideKeyboard();
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // If no view has focus, getCurrentFocus returns null; the exception is swallowed
                // and the keyboard stays as it is.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    private void toggleKeyboard() {
        if (inputMethodManager != null) {
            // Flips the keyboard: it shows if hidden and hides if shown.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    private void hideStyleViews() {
        if (typefaceView != null) {
            typefaceView.setVisibility(View.GONE);
        }
        if (paragraphView != null) {
            paragraphView.setVisibility(View.GONE);
        }
        if (addImageView != null) {
            addImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires softKeyboardView to be set, since it is called without a null check.
     */
    public final void showSoftKeyboardView(Type type, Boolean forceShow) {
        softKeyboardView.updateMenuSelection(type, forceShow);
    }

    /**
     * Choosing the panel that is already current closes the panels, toggles the keyboard back and
     * refocuses the editor. Any other choice selects that entry, frees the keyboard's space and
     * shows the panel. Example: onTypefaceClicked(PARAGRAPH) shows the typeface panel;
     * onTypefaceClicked(TYPEFACE) returns to the keyboard.
     */
    public final void switchToolbar(Type currentType, Type targetType) {
        hideStyleViews();
        if (currentType == targetType) {
            toggleKeyboard();
            markWebView.requestFocus();
            delayWebCall();
        } else {
            showSoftKeyboardView(targetType, true);
            adjustWebLayout();
            if (targetType == Type.TYPEFACE && typefaceView != null) {
                typefaceView.setVisibility(View.VISIBLE);
            } else if (targetType == Type.PARAGRAPH && paragraphView != null) {
                paragraphView.setVisibility(View.VISIBLE);
            } else if (targetType == Type.ADDIMAGE && addImageView != null) {
                addImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    // OnMarkListener implementation
    @Override
    public void onLoadScript(String path) {
        // Also reached from ensureJsFile once the script file is present, either at once or from
        // the worker thread.
        markWebView.loadScript(path);
    }

    @Override
    public void onMarkLoaded(boolean isWrapped) {
        // Only a wrapped load marks the editor ready, fetches the markdown and focuses it;
        // otherwise nothing changes.
        if (isWrapped) {
            ready = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMarkdown();
                }
            });
            showWebViewFocus();
        }
    }

    @Override
    public void onReplaceImage(String text, String objName) {
        // Before the editor is ready the call re-posts itself every 50 ms with no limit, keeping
        // its arguments.
        if (ready) {
            markWebView.replaceImage(text, objName);
            delayWebCall();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReplaceImage(text, objName);
                }
            }, 50L);
        }
    }

    public void onCreateMark(final String paragraph, final String base64, final int index) {
        // Waits on loaded, which is set by the script download or by onJsLoaded, and re-posts
        // every 50 ms until then.
        if (loaded) {
            markWebView.createMark(paragraph, base64, index);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCreateMark(paragraph, base64, index);
                }
            }, 50L);
        }
    }

    public void onLoadJs(String className, String color) {
        markWebView.loadJs(className, color);
    }

    public void onInsertMarkdown(String color) {
        markWebView.insertMarkdown(color);
    }

    @Override
    public void onWordsCountChanged(long totalNum) {
        // The update is posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wordsNumView != null) {
                    wordsNumView.setWordsNum(totalNum);
                }
            }
        });
    }

    @Override
    public void onUploadImageProgress(String text, int type) {
        // Updates that arrive before ready are dropped, not queued; type 0 also refocuses the
        // editor afterwards.
        if (ready) {
            markWebView.uploadImageProgress(text, type);
            if (type == 0) {
                delayWebCall();
            }
        }
    }

    /**
     * Focuses the editor after 50 ms rather than at once, which gives the preceding layout or
     * content change time to apply first.
     */
    public final void delayWebCall() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFocusEditor();
            }
        }, 50L);
    }

    @Override
    public void getWordsNumber() {
        markWebView.getWordsNumber();
    }

    @Override
    public void onAddImageClicked(Type type) {
        switchToolbar(type, Type.ADDIMAGE);
    }

    @Override
    public void onTypefaceClicked(Type type) {
        switchToolbar(type, Type.TYPEFACE);
    }

    @Override
    public void onParagraphClicked(Type type) {
        switchToolbar(type, Type.PARAGRAPH);
    }

    @Override
    public void onBlockQuote() {
        // Blockquote is skipped while any current style is named "heading", in any letter case.
        // Example: [{"name":"Heading"}] returns early. A malformed entry stops the scan and the
        // blockquote is applied.
        if (styles != null && styles.length() > 0) {
            int length = styles.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject object = styles.getJSONObject(i);
                    if (object != null && object.has("name")) {
                        String name = object.getString("name");
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().equals("heading")) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        markWebView.onBlockQuote();
    }

    @Override
    public void onBold() {
        markWebView.setBold();
    }

    @Override
    public void onOutdent() {
        markWebView.onOutdent();
    }

    @Override
    public void onIndent() {
        markWebView.onIndent();
    }

    @Override
    public void onStrike() {
        markWebView.setStrike();
    }

    @Override
    public void onItalic() {
        markWebView.setItalic();
    }

    @Override
    public void onUnderline() {
        markWebView.setUnderline();
    }

    @Override
    public void onKeyboardHidden() {
        markWebView.blur();
    }

    @Override
    public void onSoftKeyboardClicked() {
        toggleKeyboard();
    }

    @Override
    public void setWysiwygMarkdown() {
        markWebView.setWysiwygMarkdown();
    }

    @Override
    public void onTaskList() {
        markWebView.setTaskList();
    }

    /**
     * onUndo calls this, while onUndoRequested calls the web view directly; both end in the same
     * undo.
     */
    public void undo() {
        markWebView.undo();
    }

    @Override
    public void redo() {
        markWebView.redo();
    }

    @Override
    public void onRedo() {
        // Goes through redo, so a subclass override of redo also applies here.
        redo();
    }

    @Override
    public void onUndoRequested() {
        markWebView.undo();
    }

    @Override
    public void onUndo() {
        undo();
    }

    @Override
    public void onCameraClicked() {
        markWebView.reload();
    }

    public void onSelectAll() {
        markWebView.selectAll();
    }

    @Override
    public void onInsertText(String language) {
        markWebView.insertText(language);
    }

    @Override
    public void onMarkFocus(boolean enabled) {
    }

    @Override
    public void onMarkBlur(boolean enabled) {
    }

    @Override
    public void onJsLoaded(JSONObject json) {
        try {
            if (json != null) {
                if (json.has("target") && json.has("loaded")) {
                    String fontPath = json.getString("target");
                    // Only a report for this activity's own script path, compared
                    // case-insensitively, updates loaded, and its value may also be false;
                    // malformed JSON is ignored.
                    if (!TextUtils.isEmpty(fontPath) && fontPath.toLowerCase().equals(jsFilePath.toLowerCase())) {
                        loaded = json.getBoolean("loaded");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTextDataChanged(String url) {
    }

    @Override
    public void onLinkInserted(String url, String text) {
        markWebView.onLinkInserted(url, text);
    }

    @Override
    public void onExec(String url, String text) {
        markWebView.exec(url, text);
    }

    @Override
    public void onInsertImage(String id, String content) {
        markWebView.insertImage(id, content);
        delayWebCall();
    }

    @Override
    public void onUnorderedList() {
        markWebView.onBulletList();
    }

    @Override
    public void onOrderedList() {
        markWebView.onOrderedList();
    }

    @Override
    public void onInsertLine() {
        markWebView.onLineInsert();
    }

    @Override
    public void onHtmlDataChanged(JSONObject json) {
    }

    @Override
    public void onJsonDataChanged(JSONObject json) {
    }

    @Override
    public void onDeleteImage(String warning) {
        markWebView.deleteImage(warning);
    }

    @Override
    public void onEditStatusChanged(final boolean success) {
        // Posted to the UI thread; a failed edit status re-runs the keyboard layout with a 150 ms
        // delay, and success does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    layoutWithDelay(150L);
                }
            }
        });
    }

    @Override
    public void onStylesChanged(JSONArray styles) {
        // Stored at once so onBlockQuote and setHeadSize see the new list; the panels are updated on
        // the UI thread.
        this.styles = styles;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typefaceView != null) {
                    typefaceView.setStyles(styles);
                }
                if (paragraphView != null) {
                    paragraphView.setStyles(styles);
                }
            }
        });
    }

    @Override
    public void onDestroyMark() {
        markWebView.destroyMark();
    }

    @Override
    public void setHTML(String style, int value) {
        markWebView.setHTML(style, value);
    }

    @Override
    public void onCode() {
        markWebView.setCode();
    }

    @Override
    public void getMarkTitle(int value) {
        markWebView.getMarkTitle(value);
    }

    @Override
    public void getRangeTEXT(int height) {
        markWebView.getRangeTEXT(height);
    }

    /**
     * Does nothing until the editor is ready; it then requests the range text with markHeight.
     */
    public void onHeightRequested() {
        if (ready) {
            getRangeTEXT(markHeight);
        }
    }

    @Override
    public void setMarkdown(String text, int bold) {
        markWebView.setMarkdown(text, bold);
    }

    @Override
    public void onInsertTable(int start, int end) {
        markWebView.insertTable(start, end);
    }

    @Override
    public void onAddImageBase64(String name, String path) {
        // Waits on loaded like onCreateMark, re-posting every 50 ms with the same name and path.
        if (loaded) {
            markWebView.addImageBase64(name, path);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAddImageBase64(name, path);
                }
            }, 50L);
        }
    }

    @Override
    public void getTEXT() {
        markWebView.getTEXT();
    }

    @Override
    public void getJSON() {
        markWebView.getJSON();
    }

    @Override
    public void getHTML() {
        markWebView.getHTML();
    }

    @Override
    public void getMarkdown() {
        markWebView.getMarkdown();
    }

    @Override
    public void getIMGS() {
        markWebView.getIMGS();
    }

    @Override
    public void getImageBase64s() {
        markWebView.getImageBase64s();
    }

    @Override
    public void onFocusEditor() {
        markWebView.focus();
    }

    @Override
    public void setHeight(int height) {
        markWebView.setHeight(height);
    }

    @Override
    public void setFontColor(String color) {
        markWebView.setFontColor(color);
    }

    @Override
    public void setBackgroundColor(String color) {
        markWebView.setBackgroundColor(color);
    }

    @Override
    public void setFontSize(float size) {
        markWebView.setFontSize(size);
    }

    @Override
    public void setContenteditable(int value) {
        markWebView.setContenteditable(value);
    }

    @Override
    public void setPlaceholder(String text) {
        markWebView.setPlaceholder(text);
    }

    @Override
    public void setJustify(String justifyMode) {
        markWebView.setJustify(justifyMode);
    }

    @Override
    public void setHeadSize(int headSize) {
        // Mirror of onBlockQuote: heading size is not applied while any style is named
        // "blockquote" in any case; a parse error ends the scan and the size is applied.
        if (styles != null && styles.length() > 0) {
            int length = styles.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject object = styles.getJSONObject(i);
                    if (object != null && object.has("name")) {
                        String name = object.getString("name");
                        if (!TextUtils.isEmpty(name) && name.toLowerCase().equals("blockquote")) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        markWebView.setHeadSize(headSize);
    }

    @Override
    public void onSaveMark(String value, Map<String, String> params, String url, String type) {
        markWebView.onSave(value, params, url, type);
    }

    public void showWebViewFocus() {
        // Focus is requested on the UI thread, and the editor gets focus again after
        // delayWebCall's 50 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markWebView.requestFocus();
                delayWebCall();
            }
        });
    }

    /**
     * Sets the height passed to the web view when it is requested once the editor is ready.
     * @param height The height to pass to the web view.
     */
    public void setMarkHeight(int height) {
        // Affects only later onHeightRequested calls; no request is sent here.
        markHeight = height;
    }

    /**
     * Sets whether debug mode is enabled.
     * @param debug true to enable debug mode, false to disable.
     */
    public void setDebugMode(boolean debug) {
        markWebView.setDebug(debug);
    }
}
