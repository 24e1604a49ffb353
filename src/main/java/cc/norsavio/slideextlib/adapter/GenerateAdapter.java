/*
 * Shows a flat list of GenerateDataBean items as an editable outline, picking each row's look from
 * the Markdown-like prefix of the item's mark: "# " is a theme row that also lists its children's
 * titles, "## " a chapter, "### " a content line, and "- " a title and description pair. Borders
 * and text colour come from themeColor. In edit mode, focus changes move one TextWatcher onto the
 * focused EditText. afterTextChanged then writes the typed text back into that row's mark, found
 * through the position stored in the view's tag, and keeps the prefix. setEditMode switches
 * editing on or off and rebinds every row.
 */
package cc.norsavio.slideextlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.InputFilterUtils;
import cc.norsavio.viewlib.R;

import java.util.List;

public class GenerateAdapter extends RecyclerView.Adapter<GenerateAdapter.GenerateViewholder> implements TextWatcher, View.OnFocusChangeListener {
    /**
     * 7.5dp in pixels, the base for stroke, corner radius and padding. At density 2 it is 15, so
     * the stroke is 15/8 = 1px, the corner radius is 75/8 = 9px, and the child icon gap is
     * (int)(135/7.5) = 18px.
     */
    public int unitPx;
    public Context context;
    public List<GenerateDataBean> dataList;
    /**
     * When false, every EditText is disabled, and onFocusChange and afterTextChanged do nothing.
     */
    public Boolean editMode = false;
    /**
     * At most one EditText carries this adapter as its TextWatcher at any time, because each
     * attach is preceded by a removal from this field's previous value.
     */
    public EditText focusedEditText;  // 当前获取焦点的EditText
    public InputMethodManager inputMethodManager;
    public String themeColor;
    /**
     * One instance shared by every child TextView added to theme rows.
     */
    public LinearLayout.LayoutParams layoutParams;

    public GenerateAdapter(Context context, List<GenerateDataBean> dataList, String themeColor) {
        this.context = context;
        this.dataList = dataList;
        this.themeColor = themeColor;
        this.inputMethodManager = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
        this.unitPx = (int) DisplayUtils.dp2px(context, 7.5f);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public GenerateViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(cc.norsavio.slideextlib.R.layout.generate_item, viewGroup, false);
        // The root's tag holds viewType, while the EditTexts inside get the row position as their
        // tag in onBindViewHolder.
        view.setTag(viewType);
        return new GenerateViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenerateViewholder generateViewholder, int i) {
        // A new drawable per bind, shared by the row's title label and contents text.
        // Color.parseColor throws on a themeColor it cannot parse, so the colour string must be a
        // valid colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(unitPx / 8, Color.parseColor(themeColor));
        shape.setCornerRadius((unitPx * 5) / 8);
        GenerateViewholder.getContentsTitle(generateViewholder).setBackground(shape);
        GenerateViewholder.getContentsText(generateViewholder).setBackground(shape);
        GenerateViewholder.getContentsTitle(generateViewholder).setTextColor(Color.parseColor(themeColor));
        GenerateViewholder.getContentsText(generateViewholder).setTextColor(Color.parseColor(themeColor));
        GenerateDataBean data = dataList.get(i);
        //-----------------隐藏所有内容---------------------
        GenerateViewholder.getContentsLayout(generateViewholder).setVisibility(View.GONE);
        GenerateViewholder.getContentLayout(generateViewholder).setVisibility(View.GONE);
        GenerateViewholder.getContentDescEdit(generateViewholder).setVisibility(View.GONE);
        GenerateViewholder.getSpaceView(generateViewholder).setVisibility(View.GONE);
        GenerateViewholder.getContentsContainer(generateViewholder).setVisibility(View.GONE);
        if (editMode) {
            GenerateViewholder.getContentTitleEdit(generateViewholder).setEnabled(true);
            GenerateViewholder.getContentsEdit(generateViewholder).setEnabled(true);
            GenerateViewholder.getContentDescEdit(generateViewholder).setEnabled(true);
        } else {
            GenerateViewholder.getContentTitleEdit(generateViewholder).setEnabled(false);
            GenerateViewholder.getContentsEdit(generateViewholder).setEnabled(false);
            GenerateViewholder.getContentDescEdit(generateViewholder).setEnabled(false);
        }
        GenerateViewholder.getContentTitleEdit(generateViewholder).setText("");
        // Holders are recycled, so filters, text and icons from the previous item are cleared.
        // Filters go before setText because setText passes the new text through any leftover
        // filter.
        GenerateViewholder.getContentsEdit(generateViewholder).setFilters(new InputFilter[0]);
        GenerateViewholder.getContentsEdit(generateViewholder).setText("");
        GenerateViewholder.getContentDescEdit(generateViewholder).setText("");
        GenerateViewholder.getContentsEdit(generateViewholder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        GenerateViewholder.getContentsEdit(generateViewholder).getPaint().setFakeBoldText(true);
        //-----------------隐藏所有内容---------------------
        if (data != null && !TextUtils.isEmpty(data.getMark())) {
            // The prefixes are exclusive. "## x" does not start with "# ", so the order of the
            // checks never routes a chapter into the theme branch.
            String markStr = data.getMark();
            if (markStr.startsWith("# ")) { //主题
                String contents = markStr.replace("# ", "").trim();
                //显示主题
                GenerateViewholder.getContentsLayout(generateViewholder).setVisibility(View.VISIBLE);
                GenerateViewholder.getContentsTitle(generateViewholder).setText("主题");
                GenerateViewholder.getContentsEdit(generateViewholder).setText(contents);
                //显示列表子目录
                if (data.getContents() != null && data.getContents().size() > 0) {
                    GenerateViewholder.getContentsContainer(generateViewholder).setVisibility(View.VISIBLE);
                    GenerateViewholder.getContentsListText(generateViewholder).getPaint().setFakeBoldText(true);
                    int size = data.getContents().size();
                    //由于Recyclerview复用机制，所以要移除以前加进去的textview
                    GenerateViewholder.getContentsListLayout(generateViewholder).removeAllViews();
                    for (int j = 0; j < size; j++) {
                        // The cast assumes getContents holds GenerateDataBean objects, and each
                        // child's mark must be non-null or the replace call throws.
                        GenerateDataBean linkData = (GenerateDataBean) data.getContents().get(j);
                        String linkStr = linkData.getMark().replace("## ", "").trim();
                        TextView linkTitle = new TextView(context);
                        linkTitle.setLayoutParams(layoutParams);
                        linkTitle.setText(linkStr);
                        linkTitle.setTextColor(ContextCompat.getColor(context, cc.norsavio.viewlib.R.color.titleBlack));
                        linkTitle.setTextSize(15.5f);
                        linkTitle.setPadding(unitPx, unitPx, unitPx, unitPx);
                        linkTitle.setLetterSpacing(0.05f);
                        linkTitle.setCompoundDrawablesWithIntrinsicBounds(cc.norsavio.slideextlib.R.drawable.icon_generate_oval, 0, 0, 0);
                        // The gap is unitPx scaled by 9/7.5, which is 9dp at any density.
                        linkTitle.setCompoundDrawablePadding((int) ((unitPx * 9) / 7.5));
                        GenerateViewholder.getContentsListLayout(generateViewholder).addView(linkTitle);
                    }
                }
            } else if (markStr.startsWith("## ")) { //章节
                String contents = markStr.replace("## ", "").trim();
                //显示章节
                GenerateViewholder.getContentsLayout(generateViewholder).setVisibility(View.VISIBLE);
                GenerateViewholder.getContentsTitle(generateViewholder).setText("章节");
                GenerateViewholder.getContentsEdit(generateViewholder).setText(contents);
                // The filter is given the length of the text up to and including the first '.'.
                // For "2. Market" the index is 1, so 2 is passed. Without a dot, no filter is set.
                int index = contents.indexOf(".");
                if (index > -1) {
                    GenerateViewholder.getContentsEdit(generateViewholder).setFilters(new InputFilter[]{InputFilterUtils.leadingCharsFilter(index + 1)});
                }
            } else if (markStr.startsWith("### ")) {
                String contents = markStr.replace("### ", "").trim();
                //显示内容
                GenerateViewholder.getContentsLayout(generateViewholder).setVisibility(View.VISIBLE);
                GenerateViewholder.getContentsTitle(generateViewholder).setText("内容");
                GenerateViewholder.getContentsEdit(generateViewholder).setText(contents);
                GenerateViewholder.getContentsEdit(generateViewholder).setCompoundDrawablesWithIntrinsicBounds(cc.norsavio.slideextlib.R.drawable.icon_generate_oval, 0, 0, 0);
            } else if (markStr.startsWith("- ")) {
                //得到名称
                String fieldStr = markStr.replace("- ", "");
                // No separator means a title only. That holds when neither "**:" nor "**：" appears
                // and no ':' or '：' sits after position 0. A colon at index 0 does not count as a
                // separator. For example, "- **Goal**" shows the title "Goal" and an empty
                // description.
                if (fieldStr.indexOf("**:") <= -1 && fieldStr.indexOf("**：") <= -1 && fieldStr.indexOf(":") <= 0 && fieldStr.indexOf("：") <= 0) {
                    fieldStr = fieldStr.replace("*", "").trim();
                    GenerateViewholder.getContentTitleEdit(generateViewholder).setText(fieldStr);
                } else {
                    String[] fieldStrArr = null;
                    if (fieldStr.indexOf("**:") > -1 || fieldStr.indexOf("**：") > -1) {
                        // The ASCII form is used unless only the full-width one is present.
                        // "**Goal**: raise sales" splits into "**Goal" and " raise sales", giving
                        // the title "Goal" and the description "raise sales". If the separator
                        // occurs twice, the split gives three parts and the description stays
                        // empty, because it needs exactly two.
                        fieldStrArr = fieldStr.split(fieldStr.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                    } else {
                        // Reached only when one plain colon sits past index 0. The ASCII ':' is
                        // preferred whenever it is past index 0, even if a full-width one comes
                        // earlier. "Goal: raise" gives "Goal" and " raise".
                        int index = fieldStr.indexOf(":") > 0 ? fieldStr.indexOf(":") : fieldStr.indexOf("：");
                        fieldStrArr = new String[]{fieldStr.substring(0, index), fieldStr.substring(index + 1)};
                        // Binding rewrites the bean into the bold "**:" form, so later binds and
                        // afterTextChanged take the split path. A full-width colon is turned into
                        // the ASCII one here.
                        data.setMark("- **" + fieldStrArr[0] + "**:" + fieldStrArr[1]);
                    }
                    if (fieldStrArr != null && fieldStrArr.length > 0) {
                        if (!TextUtils.isEmpty(fieldStrArr[0])) {
                            GenerateViewholder.getContentTitleEdit(generateViewholder).setText(fieldStrArr[0].replace("*", "").trim());
                        }
                        if (fieldStrArr.length == 2 && !TextUtils.isEmpty(fieldStrArr[1])) {
                            GenerateViewholder.getContentDescEdit(generateViewholder).setText(fieldStrArr[1].trim());
                        }
                    }
                }
                //显示内容
                GenerateViewholder.getContentDescEdit(generateViewholder).setVisibility(View.VISIBLE);
                GenerateViewholder.getContentLayout(generateViewholder).setVisibility(View.VISIBLE);
            }
        }
        //编辑状态时，最后一项显示空白区域
        if (editMode && i == dataList.size() - 1) {
            GenerateViewholder.getSpaceView(generateViewholder).setVisibility(View.VISIBLE);
        }

        //设置Edittext的tag值
        GenerateViewholder.getContentsEdit(generateViewholder).setTag(i);
        //设置焦点改变事件监听
        GenerateViewholder.getContentsEdit(generateViewholder).setOnFocusChangeListener(this);
        GenerateViewholder.getContentTitleEdit(generateViewholder).setTag(i);
        GenerateViewholder.getContentTitleEdit(generateViewholder).setOnFocusChangeListener(this);
        GenerateViewholder.getContentDescEdit(generateViewholder).setTag(i);
        GenerateViewholder.getContentDescEdit(generateViewholder).setOnFocusChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * EditText焦点变化时切换文本监听
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Outside edit mode the fields are disabled, and no watcher is attached.
        if (!editMode) {
            return;
        }
        if (v instanceof EditText) {
            if (hasFocus) {
                // 获得焦点
                if (focusedEditText == null || v.getId() != focusedEditText.getId()) {
                    if (focusedEditText!=null) {
                        focusedEditText.removeTextChangedListener(this);
                    }
                    focusedEditText = (EditText) v;
                    focusedEditText.addTextChangedListener(this);
                }
            } else {
                // 失去焦点
                if (focusedEditText!=null) {
                    // Losing focus removes the watcher from whichever field is tracked, not
                    // necessarily v, and hides the keyboard. Any exception from the keyboard call
                    // is swallowed.
                    focusedEditText.removeTextChangedListener(this);
                    focusedEditText = null;
                    //隐藏键盘
                    if (null != inputMethodManager && inputMethodManager.isActive()) {
                        try {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Exception ex) {}
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (editMode) {
            // The cast requires the adapter to be built with an Activity context. Any other
            // context throws a ClassCastException here, before the try block.
            Activity activity = (Activity) context;
            if (activity == null) {
                return;
            }
            // The Editable does not say which row it belongs to, so the row comes from the current
            // focus: its tag is the position, and its ID says which field changed.
            View focusedView = activity.getCurrentFocus();
            if (focusedView == null || focusedView.getTag() == null) {
                return;
            }
            // This ignores callbacks from a field other than the tracked one, such as text changes
            // while focus sits elsewhere.
            if (focusedEditText == null || focusedView.getId() != focusedEditText.getId()) {
                return;
            }
            try {
                // A tag that is not an Integer, or a mark that is null, throws here and is
                // silently dropped by the catch below, so that edit is not saved.
                int position = (int) focusedView.getTag();
                if (position > -1 && position < dataList.size()) {
                    String oldTxt = dataList.get(position).getMark();
                    // The prefix is kept and everything after it is replaced by the field's text.
                    // Editing a chapter to "2. Plan" stores "## 2. Plan".
                    if (oldTxt.startsWith("# ")) {
                        //是主题
                        dataList.get(position).setMark("# " + s.toString());
                    } else if (oldTxt.startsWith("## ")) {
                        //是章节
                        dataList.get(position).setMark("## " + s.toString());
                        // Only row 0 is rebound, so a theme row there rebuilds its list of child
                        // titles from getContents after a chapter edit.
                        notifyItemRangeChanged(0, 1);
                    } else if (oldTxt.startsWith("### ")) {
                        //是内容
                        dataList.get(position).setMark("### " + s.toString());
                    } else if (oldTxt.startsWith("- ")) {
                        //是二级列表-   - **标题**:内容    - 标题：内容
                        String str = oldTxt.replace("- ", "");
                        String titleStr = "",contentStr="";
                        String[] strArr = null;
                        if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1 || str.indexOf(":") > 0 || str.indexOf("：") > 0) {
                            if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1) {
                                strArr = str.split(str.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                            } else {
                                int index = str.indexOf(":") > 0 ? str.indexOf(":") : str.indexOf("：");
                                strArr = new String[]{str.substring(0, index), str.substring(index + 1)};
                            }
                            if (strArr != null && strArr.length > 0) {
                                if (!TextUtils.isEmpty(strArr[0])) {
                                    titleStr = strArr[0].replace("*", "").trim();
                                }
                                if (strArr.length == 2 && !TextUtils.isEmpty(strArr[1])) {
                                    contentStr = strArr[1].trim();
                                }
                            }
                        } else {
                            titleStr = str.replace("*", "").trim();
                        }
                        // The field's ID decides which half is replaced. For the old mark "-
                        // **Goal**:raise sales", editing the description to "cut costs" stores "-
                        // **Goal**:cut costs", and editing the title to "Aim" stores "-
                        // **Aim**:raise sales". The result always uses the ASCII "**:" form.
                        if (focusedView.getId() == cc.norsavio.slideextlib.R.id.etContentTitle) {
                            //标题
                            dataList.get(position).setMark("- **" + s.toString() + "**:" + contentStr);
                        } else if (focusedView.getId() == cc.norsavio.slideextlib.R.id.etContentDesc) {
                            //内容
                            dataList.get(position).setMark("- **" + titleStr + "**:" + s.toString());
                        }
                    }
                }
            } catch (Exception ex) {}
        }
    }

    public void setEditMode(Boolean editMode) {
        // An unchanged value skips the rebind. A change rebinds every row, so enabled states and
        // the last-row spacer follow.
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one generate_item row, found once at creation. The static getters just
     * return these fields, and onBindViewHolder reaches every view through them.
     */
    public class GenerateViewholder extends RecyclerView.ViewHolder {
        public View rootView;
        public RelativeLayout contentsLayout;
        public TextView contentsTitle;
        public EditText contentsEdit;
        public LinearLayout contentsContainer;
        public TextView contentsText;
        public TextView contentsListText;
        public LinearLayout contentsListLayout;
        public RelativeLayout contentLayout;
        public EditText contentTitleEdit;
        public EditText contentDescEdit;
        public View spaceView;

        public GenerateViewholder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            contentsLayout = itemView.findViewById(cc.norsavio.slideextlib.R.id.rlContents);
            contentsTitle = itemView.findViewById(cc.norsavio.slideextlib.R.id.tvContentsTitle);
            contentsEdit = itemView.findViewById(cc.norsavio.slideextlib.R.id.etContents);
            contentsContainer = itemView.findViewById(cc.norsavio.slideextlib.R.id.llContents);
            contentsText = itemView.findViewById(cc.norsavio.slideextlib.R.id.tvContents);
            contentsListText = itemView.findViewById(cc.norsavio.slideextlib.R.id.tvContentsList);
            contentsListLayout = itemView.findViewById(cc.norsavio.slideextlib.R.id.llContentsList);
            contentLayout = itemView.findViewById(cc.norsavio.slideextlib.R.id.rlContent);
            contentTitleEdit = itemView.findViewById(cc.norsavio.slideextlib.R.id.etContentTitle);
            contentDescEdit = itemView.findViewById(cc.norsavio.slideextlib.R.id.etContentDesc);
            spaceView = itemView.findViewById(cc.norsavio.slideextlib.R.id.viewSpace);
        }

        public static TextView getContentsText(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsText;
        }

        public static EditText getContentsEdit(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsEdit;
        }

        public static TextView getContentsListText(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsListText;
        }

        public static LinearLayout getContentsListLayout(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsListLayout;
        }

        public static RelativeLayout getContentLayout(GenerateViewholder generateViewholder) {
            return generateViewholder.contentLayout;
        }

        public static EditText getContentTitleEdit(GenerateViewholder generateViewholder) {
            return generateViewholder.contentTitleEdit;
        }

        public static EditText getContentDescEdit(GenerateViewholder generateViewholder) {
            return generateViewholder.contentDescEdit;
        }

        public static RelativeLayout getContentsLayout(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsLayout;
        }

        public static TextView getContentsTitle(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsTitle;
        }

        public static LinearLayout getContentsContainer(GenerateViewholder generateViewholder) {
            return generateViewholder.contentsContainer;
        }

        public static View getSpaceView(GenerateViewholder generateViewholder) {
            return generateViewholder.spaceView;
        }
    }
}
