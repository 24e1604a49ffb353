/*
 * Inflates the default editing header into itself, looks up its save/back, undo, redo, close,
 * history and more buttons, its title and its extension-nav row, and sends each button click to
 * the inherited sheetListener. The styles JSON passed to setStyles serves two paths: it tints the
 * undo and redo icons, and it decides whether undo and redo clicks reach the listener. setHide and
 * setShow switch button groups on and off by Type, and setExtNav replaces the children of the
 * extension row.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认编辑头部操作布局
 */
public class SheetDefaultTopView extends SheetBaseView {
    public RelativeLayout saveOrBackContainer, undoContainer, redoContainer, closeContainer, historyContainer, moreContainer;
    public TextView historyText, titleText;
    public ImageView undoIcon, redoIcon, saveOrBackIcon;
    public LinearLayout extNavContainer;
    /**
     * Holds the flags read under the keys "undo" and "redo". It stays null until setStyles is
     * called, and while it is null undo and redo clicks are dropped.
     */
    public JSONObject styles;

    public SheetDefaultTopView(Context context) {
        this(context, null);
    }

    public SheetDefaultTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because initViews looks up children that exist only after
        // this layout is attached to this view, and bindListeners needs the views that initViews
        // found.
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_top_view, this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        saveOrBackContainer = findViewById(R.id.rlTopSaveOrBack);
        saveOrBackIcon = findViewById(R.id.ivTopSaveOrBack);
        undoContainer = findViewById(R.id.rlTopUndo);
        undoIcon = findViewById(R.id.ivTopUndo);
        redoContainer = findViewById(R.id.rlTopRedo);
        redoIcon = findViewById(R.id.ivTopRedo);
        closeContainer = findViewById(R.id.rlTopClose);
        historyContainer = findViewById(R.id.rlTopHistory);
        historyText = findViewById(R.id.tvTopHistory);
        extNavContainer = findViewById(R.id.llExtNav);
        moreContainer = findViewById(R.id.rlTopMore);
        titleText = findViewById(R.id.tvTopTitle);

        // Fake bold thickens the glyphs through the paint instead of switching to a bold typeface.
        historyText.getPaint().setFakeBoldText(true);
        titleText.getPaint().setFakeBoldText(true);
    }

    private void bindListeners() {
        saveOrBackContainer.setOnClickListener(this);
        undoContainer.setOnClickListener(this);
        redoContainer.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        historyContainer.setOnClickListener(this);
        moreContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener attached, every click is ignored, save/back included.
        if (sheetListener == null) return;
        if (v.getId() == R.id.rlTopSaveOrBack) {
            sheetListener.onSave();
        } else if (v.getId() == R.id.rlTopUndo) {
            // Undo is forwarded only when styles holds "undo" as true. A null styles, a missing
            // key, or a value that getBoolean cannot read as a boolean all end without a callback;
            // the last case ends through the swallowed JSONException.
            try {
                if (styles != null) {
                    if (styles.has("undo")) {
                        if (styles.getBoolean("undo")) {
                            sheetListener.onUndo();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        } else if (v.getId() == R.id.rlTopRedo) {
            // Uses the same gate as undo, keyed on "redo".
            try {
                if (styles != null) {
                    if (styles.has("redo")) {
                        if (styles.getBoolean("redo")) {
                            sheetListener.onRedo();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        } else if (v.getId() == R.id.rlTopClose) {
            sheetListener.onCloseClick();
        } else if (v.getId() == R.id.rlTopHistory) {
            sheetListener.onHistoryClick();
        } else if (v.getId() == R.id.rlTopMore) {
            sheetListener.onMoreClick();
        }
    }

    @Override
    public void setTopSaveOrBack(int resId) {
        if (saveOrBackIcon != null) {
            saveOrBackIcon.setImageResource(resId);
        }
    }

    @Override
    public void setExtNav(List<View> views) {
        // A null or empty list returns early and keeps whatever views the row already holds.
        // Otherwise the old children are removed and the new ones are added in list order.
        if (views == null || views.size() == 0) return;
        if (extNavContainer != null) {
            int size = views.size();
            extNavContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                extNavContainer.addView(views.get(i));
            }
        }
    }

    @Override
    public void setHide(Type type) {
        // ALL covers the six containers named here. This method never hides the save/back button
        // or the title, and a Type that matches no branch changes nothing.
        if (type == Type.ALL) {
            undoContainer.setVisibility(GONE);
            redoContainer.setVisibility(GONE);
            closeContainer.setVisibility(GONE);
            moreContainer.setVisibility(GONE);
            extNavContainer.setVisibility(GONE);
            historyContainer.setVisibility(GONE);
        } else {
            if (type == Type.UNDO) {
                undoContainer.setVisibility(GONE);
            } else if (type == Type.REDO) {
                redoContainer.setVisibility(GONE);
            } else if (type == Type.CLOSE) {
                closeContainer.setVisibility(GONE);
            } else if (type == Type.HISTORY) {
                historyContainer.setVisibility(GONE);
            } else if (type == Type.MORE) {
                moreContainer.setVisibility(GONE);
            } else if (type == Type.NAV) {
                extNavContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setShow(Type type) {
        // Mirrors setHide: ALL makes the same six containers visible and leaves save/back and the
        // title as they are.
        if (type == Type.ALL) {
            undoContainer.setVisibility(VISIBLE);
            redoContainer.setVisibility(VISIBLE);
            closeContainer.setVisibility(VISIBLE);
            moreContainer.setVisibility(VISIBLE);
            extNavContainer.setVisibility(VISIBLE);
            historyContainer.setVisibility(VISIBLE);
        } else {
            if (type == Type.UNDO) {
                undoContainer.setVisibility(VISIBLE);
            } else if (type == Type.REDO) {
                redoContainer.setVisibility(VISIBLE);
            } else if (type == Type.CLOSE) {
                closeContainer.setVisibility(VISIBLE);
            } else if (type == Type.HISTORY) {
                historyContainer.setVisibility(VISIBLE);
            } else if (type == Type.MORE) {
                moreContainer.setVisibility(VISIBLE);
            } else if (type == Type.NAV) {
                extNavContainer.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setStyles(JSONObject styles) {
        this.styles = styles;
        // Both icons are reset to the theme color first, so a key that is missing or true keeps
        // them looking active, and only an explicit false switches to the disabled color. For
        // example, {"undo":false} greys undo and leaves redo in the theme color.
        try {
            undoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_theme_color)));
            redoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_theme_color)));
            if (styles != null) {
                if (styles.has("undo")) {
                    if (!styles.getBoolean("undo")) {
                        undoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_un_color)));
                    }
                }
            }
            // This check shares the try with the undo check, so a non-boolean "undo" value throws
            // before reaching here and redo keeps the theme tint.
            if (styles != null) {
                if (styles.has("redo")) {
                    if (!styles.getBoolean("redo")) {
                        redoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_un_color)));
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
