/*
 * Builds a bottom popup, based on the library's BottomPopupView, with an optional title and a list
 * of tappable action rows. The title and list can be set before the popup is shown. Their values
 * are stored, and initPopupContent applies them through fillData once the layout's views have been
 * looked up. Each row carries its integer tag as the view tag. onClick hands that tag to the
 * listener and then closes the popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;
import java.util.Map;

public class BottomHandleListView extends BottomPopupView implements View.OnClickListener {

    public TextView titleView, cancelView;
    public LinearLayout listLayout;
    public String title;
    public List<Map<String, Object>> handleList;
    /**
     * May be null. A selection then only closes the popup.
     */
    public OnBottomHandleListener listener;

    public interface OnBottomHandleListener {
        void onHandleSelected(int handleTag);
    }

    public BottomHandleListView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initPopupContent() {
        super.initPopupContent();
        // The views must be looked up first, because fillData writes into titleView and
        // listLayout.
        findViews();
        fillData();
        // Only the cancel view is wired here. Each item row gets this listener when setHandleList
        // builds it.
        bindClickListeners();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottom_handle_list_view;
    }

    private void findViews() {
        titleView = findViewById(R.id.tvHandleTitle);
        listLayout = findViewById(R.id.llHandleList);
        cancelView = findViewById(R.id.tvHandleCancel);
    }

    private void fillData() {
        setHandleTitle(title);
        setHandleList(handleList);
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only tagged rows report a selection. dismiss() is then called for every click, tagged or not.
        if (view.getTag() != null) {
            try {
                // A tag that is not an Integer throws on this cast. The exception is caught, so no
                // selection is reported.
                int handleTag = (int) view.getTag();
                if (listener != null) {
                    listener.onHandleSelected(handleTag);
                }
            } catch (Exception e) {
            }
        }
        dismiss();
    }

    /**
     * 设置操作菜单项
     * [{name:"", tag:0, iconId:0},...]
     */
    public void setHandleList(List<Map<String, Object>> list) {
        // A null or empty list is ignored, so the rows built earlier remain.
        if (list == null || list.size() == 0) {
            return;
        }
        this.handleList = list;
        // Before the popup content exists, the list is only stored, and fillData builds the rows
        // later.
        if (listLayout == null) {
            return;
        }
        // Removing the old rows first lets repeated calls replace the list instead of adding to
        // it.
        listLayout.removeAllViews();
        // A single params instance is shared by all rows and another by all dividers. This is
        // possible because every row uses the same 50dp height.
        LinearLayout.LayoutParams listItemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(), 50));
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(), 0.5f));

        for (Map<String, Object> item : list) {
            // Items without both name and tag are skipped silently and get no divider.
            if (item == null || !item.containsKey("name") || !item.containsKey("tag")) {
                continue;
            }
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            String name = (String) item.get("name");
            // The name must be a String and the tag an Integer, or these casts throw.
            int tag = (int) item.get("tag");
            RelativeLayout listItemLayout = new RelativeLayout(getContext());
            listItemLayout.setBackgroundResource(R.drawable.btn_touch_selector);
            listItemLayout.setLayoutParams(listItemLayoutParams);
            TextView contentView = new TextView(getContext());
            contentView.setLayoutParams(contentLayoutParams);
            // Optional keys: fontSize must be a Float, and fontColor and iconId must be Integers.
            // Otherwise the defaults of 15sp and the title colour apply.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.containsKey("fontSize") ? (float) item.get("fontSize") : 15);
            contentView.setTextColor(item.containsKey("fontColor") ? (int) item.get("fontColor") : ContextCompat.getColor(getContext(), R.color.titleBlack));
            contentView.setGravity(Gravity.CENTER);
            contentView.setLetterSpacing(0.05f);
            if (!TextUtils.isEmpty(name)) {
                contentView.setText(name);
            }
            if (item.containsKey("iconId")) {
                contentView.setCompoundDrawablesWithIntrinsicBounds((int) item.get("iconId"), 0, 0, 0);
                contentView.setCompoundDrawablePadding(XPopupUtils.dp2px(getContext(), 3));
            }
            listItemLayout.addView(contentView);
            // onClick reads this tag back and passes it to onHandleSelected.
            listItemLayout.setTag(tag);
            listItemLayout.setOnClickListener(this);
            listLayout.addView(listItemLayout);
            View divider = new View(getContext());
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_08));
            divider.setLayoutParams(dividerLayoutParams);
            // A divider follows every row, including the last one.
            listLayout.addView(divider);
        }
    }

    public void setHandleTitle(String title) {
        // An empty or null title is ignored, and any earlier title remains.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public void setOnBottomHandleListener(OnBottomHandleListener listener) {
        this.listener = listener;
    }
}
