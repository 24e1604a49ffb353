/*
 * Paragraph panel: ten entries for alignment, indent, outdent, ordered, unordered and task lists,
 * block quote and a horizontal line, each forwarded to markListener on tap. Highlighting is
 * separate from taps: onClick changes no local state, and icons are recolored only when setStyles
 * receives the style list for the current position. Tinting first paints a group in the neutral
 * tool color and then paints the active member in defaultColor; alignment and listStyle record
 * which members are active.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;
import cc.norsavio.marklib.config.JsConfig;
import cc.norsavio.marklib.config.MarkConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkDefaultParagraphView extends MarkBaseView {
    public RelativeLayout leftLayout;
    public ImageView leftIcon;
    public RelativeLayout centerLayout;
    public ImageView centerIcon;
    public RelativeLayout rightLayout;
    public ImageView rightIcon;
    public RelativeLayout indentLayout;
    public ImageView indentIcon;
    public RelativeLayout outdentLayout;
    public ImageView outdentIcon;
    public RelativeLayout orderedListLayout;
    public ImageView orderedListIcon;
    public RelativeLayout unorderedListLayout;
    public ImageView unorderedListIcon;
    public RelativeLayout blockQuoteLayout;
    public ImageView blockQuoteIcon;
    public RelativeLayout taskListLayout;
    public ImageView taskListIcon;
    public RelativeLayout lineLayout;
    public ImageView lineIcon;
    /**
     * Starts at left, so the tint done during construction already highlights the left icon.
     */
    public String alignment = MarkConfig.ALIGN_LEFT;
    /**
     * Null until setStyles runs; updateListTint treats null like empty and highlights no list
     * icon.
     */
    public String listStyle;

    public MarkDefaultParagraphView(Context context) {
        this(context, null);
    }

    public MarkDefaultParagraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_paragraph_view, this);
        // bindViews ends with tintIcons, which needs every icon bound and defaultColor already set
        // by the base class field initialiser; setListeners then attaches this as the click
        // handler.
        bindViews();
        setupExtras();
        setListeners();
    }

    private void bindViews() {
        leftLayout = findViewById(R.id.rlToolLeft);
        leftIcon = findViewById(R.id.ivToolLeft);
        centerLayout = findViewById(R.id.rlToolCenter);
        centerIcon = findViewById(R.id.ivToolCenter);
        rightLayout = findViewById(R.id.rlToolRight);
        rightIcon = findViewById(R.id.ivToolRight);
        indentLayout = findViewById(R.id.rlToolIndent);
        indentIcon = findViewById(R.id.ivToolIndent);
        outdentLayout = findViewById(R.id.rlToolOutdent);
        outdentIcon = findViewById(R.id.ivToolOutdent);
        orderedListLayout = findViewById(R.id.rlToolOrderedList);
        orderedListIcon = findViewById(R.id.ivToolOrderedList);
        unorderedListLayout = findViewById(R.id.rlToolUnorderedList);
        unorderedListIcon = findViewById(R.id.ivToolUnorderedList);
        blockQuoteLayout = findViewById(R.id.rlToolBlockQuote);
        blockQuoteIcon = findViewById(R.id.ivToolBlockQuote);
        taskListLayout = findViewById(R.id.rlToolTaskList);
        taskListIcon = findViewById(R.id.ivToolTaskList);
        lineLayout = findViewById(R.id.rlToolLine);
        lineIcon = findViewById(R.id.ivToolLine);

        tintIcons();
    }

    private void setListeners() {
        leftLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        indentLayout.setOnClickListener(this);
        outdentLayout.setOnClickListener(this);
        orderedListLayout.setOnClickListener(this);
        unorderedListLayout.setOnClickListener(this);
        blockQuoteLayout.setOnClickListener(this);
        taskListLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
    }

    public final void setupExtras() {
    }

    /**
     * Resets indent and quote to the neutral color and redoes both grouped tints; indent and quote
     * have no stored state, so only setStyles can light them again.
     */
    public final void tintIcons() {
        indentIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        outdentIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        blockQuoteIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        updateAlignmentTint();
        updateListTint();
    }

    public final void updateAlignmentTint() {
        leftIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        centerIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        rightIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        // Compares the lower-cased value, so CENTER matches center; a value outside left, center
        // and right, such as justify, leaves all three neutral.
        if (!TextUtils.isEmpty(alignment)) {
            if (alignment.toLowerCase().equals(MarkConfig.ALIGN_LEFT)) {
                leftIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (alignment.toLowerCase().equals(MarkConfig.ALIGN_CENTER)) {
                centerIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (alignment.toLowerCase().equals(MarkConfig.ALIGN_RIGHT)) {
                rightIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            }
        }
    }

    public final void updateListTint() {
        orderedListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        unorderedListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        taskListIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        // Unlike alignment, listStyle is only trimmed, not lower-cased, so " task " matches but
        // "Task" does not; setStyles lower-cases before storing.
        if (!TextUtils.isEmpty(listStyle)) {
            if (listStyle.trim().equals(JsConfig.ORDERED_LIST)) {
                orderedListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (listStyle.trim().equals(JsConfig.BULLET_LIST)) {
                unorderedListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            } else if (listStyle.trim().equals(JsConfig.TASK)) {
                taskListIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (markListener == null) {
            return;
        }

        // Sends the command only; no field changes here, so the highlight moves when the caller
        // later pushes new styles through setStyles.
        if (v.getId() == R.id.rlToolLeft) {//左对齐
            markListener.setJustify(MarkConfig.ALIGN_LEFT);
        } else if (v.getId() == R.id.rlToolCenter) {//中间对齐
            markListener.setJustify(MarkConfig.ALIGN_CENTER);
        } else if (v.getId() == R.id.rlToolRight) {//右对齐
            markListener.setJustify(MarkConfig.ALIGN_RIGHT);
        } else if (v.getId() == R.id.rlToolIndent) {//缩进
            markListener.onIndent();
        } else if (v.getId() == R.id.rlToolOutdent) {//取消缩进
            markListener.onOutdent();
        } else if (v.getId() == R.id.rlToolOrderedList) {//有序列表
            markListener.onOrderedList();
        } else if (v.getId() == R.id.rlToolUnorderedList) {//无序列表
            markListener.onUnorderedList();
        } else if (v.getId() == R.id.rlToolBlockQuote) {//引用
            markListener.onBlockQuote();
        } else if (v.getId() == R.id.rlToolTaskList) {//待办
            markListener.onTaskList();
        } else if (v.getId() == R.id.rlToolLine) {//横线
            markListener.onInsertLine();
        }
    }

    @Override
    public void setStyles(JSONArray styles) {
        // A null array returns before the reset below, so the previous highlights stay.
        if (styles == null) {
            return;
        }

        int length = styles.length();
        // Every call starts over from left alignment and no list, and tintIcons clears
        // indent and quote. So a style missing from the array loses its highlight.
        alignment = MarkConfig.ALIGN_LEFT;
        listStyle = "";
        tintIcons();
        // Each entry is an object with a name and an optional value that defaults to empty;
        // entries without a name are skipped. Later entries overwrite earlier ones, so with two
        // align entries the last one wins.
        JSONObject object;
        // The try wraps the whole loop, so the first element that is not a JSON object throws and
        // ends the loop early; entries before it keep their tints.
        try {
            for (int i = 0; i < length; i++) {
                object = styles.getJSONObject(i);
                if (object != null) {
                    if (object.has("name")) {
                        String name = object.getString("name");
                        String value = object.has("value") ? object.getString("value") : "";
                        if (!TextUtils.isEmpty(name)) {
                            // Example: {"name":"align","value":"CENTER"} sets alignment to CENTER
                            // and highlights the center icon, since updateAlignmentTint
                            // lower-cases it; an empty value keeps left.
                            if (name.toLowerCase().equals(JsConfig.ALIGN)) {//对齐方式
                                if (!TextUtils.isEmpty(value)) {
                                    alignment = value;
                                    updateAlignmentTint();
                                }
                            } else if (name.toLowerCase().equals(JsConfig.ORDERED_LIST) || name.toLowerCase().equals(JsConfig.BULLET_LIST)) {
                                // For ordered and bullet lists the name itself is the style,
                                // stored lower-cased so updateListTint can match it.
                                listStyle = name.toLowerCase();
                                updateListTint();
                            } else if (name.toLowerCase().equals(JsConfig.INDENT)) {//缩进
                                indentIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                            } else if (name.toLowerCase().equals(JsConfig.BLOCK_QUOTE)) {//引用
                                blockQuoteIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                            } else if (name.toLowerCase().equals(JsConfig.LIST_ITEM)) {//列表项，值为task时表示待办
                                // A listitem entry names the task list only through its value:
                                // {"name":"listItem","value":"task"} sets listStyle to task and
                                // lights the task icon, while any other value is ignored.
                                if (!TextUtils.isEmpty(value)) {
                                    if (value.toLowerCase().equals(JsConfig.TASK)) {
                                        listStyle = value.toLowerCase();
                                        updateListTint();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
