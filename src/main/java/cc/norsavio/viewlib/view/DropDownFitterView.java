/*
 * Builds a drop-down filter popup that lists options either as full-width rows with a check icon
 * (LIST) or as rounded tags wrapped in a FlowLayout (FLOW). Each option is a map whose "key" entry
 * is its label. Each row or tag stores its data index as its view tag and is kept in itemViews, so
 * onClick can restyle the old and new selection in place instead of rebuilding. Both setData and
 * onCreate call buildItems, which needs the bound container and non-empty data. A click updates
 * selectedIndex, notifies the listener, then dismisses the popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DropDownFitterView extends PartShadowPopupView implements View.OnClickListener {

    /**
     * Only LIST is tested for, so any other value, including null, is built and handled as FLOW.
     */
    public enum Type {
        LIST,
        FLOW
    }

    public LinearLayout container;
    public List<Map<String, String>> data;
    /**
     * Holds the clickable row or tag views in build order; onClick looks up both the previous
     * selectedIndex and the clicked position here.
     */
    public List<View> itemViews;
    public OnDropDownFitterListener listener;
    public int themeColor = ContextCompat.getColor(getContext(), R.color.themeBlue);
    public float textSize = 13.5f;

    /**
     * -1 means no option is highlighted; buildItems and onClick compare this against each
     * position.
     */
    public int selectedIndex = -1;

    public Type type;

    public DropDownFitterView(@NonNull Context context) {
        super(context);
    }

    /**
     * Converts dp to pixels with the current display density, e.g. 10 dp at density 3.0 gives 30
     * px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        container = findViewById(R.id.llDropDownFitter);
        buildItems();
    }

    /**
     * Items are rebuilt right away only once the layout is bound. Until then buildItems returns
     * early and onCreate() builds them later.
     */
    public void setData(List<Map<String, String>> data, int selectedIndex, Type type) {
        this.data = data;
        this.selectedIndex = selectedIndex;
        this.type = type;
        buildItems();
    }

    public final void buildItems() {
        // Because of this guard, calling setData before onCreate() and onCreate() before setData both end in
        // exactly one full build.
        if (container == null || data == null || data.size() == 0) {
            return;
        }
        // Clearing the container and itemViews keeps a repeated setData from adding duplicate rows
        // or stale entries.
        container.removeAllViews();
        if (itemViews == null) {
            itemViews = new ArrayList<>();
        } else {
            itemViews.clear();
        }
        // All spacing comes from 10 dp in pixels, using integer maths. At density 3.0, base is 30,
        // space 45, the divider 30/20 = 1 px high, the icon 60 px square, tag_space 15 and
        // bottom_space 18.
        int baseFontSize = (int)dpToPx(10);
        int space = 15 * baseFontSize / 10;
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams line_LayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, baseFontSize / 20);
        RelativeLayout.LayoutParams item_layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams selectedIcon_layoutParams= new RelativeLayout.LayoutParams(baseFontSize * 20 / 10, baseFontSize * 20 / 10);
        selectedIcon_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        selectedIcon_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectedIcon_layoutParams.setMargins(0, 0, space, 0);
        line_LayoutParams.setMargins(space, 0, 0, 0);
        // The FlowLayout is created lazily on the first FLOW item, so one FlowLayout holds every
        // tag.
        FlowLayout flowLayout = null;

        ViewGroup.MarginLayoutParams flowLayout_params = null;
        // One margin object is shared by every tag; its values are set once, before the loop.
        ViewGroup.MarginLayoutParams flowLayout_margin =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int tag_space = 5 * baseFontSize / 10;
        int bottom_space = 6 * baseFontSize / 10;
        flowLayout_margin.setMargins(tag_space, bottom_space, tag_space, bottom_space);
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            Map<String, String> item = data.get(i);
            // Null entries produce no view.
            if (item == null) {
                continue;
            }
            if(type == Type.LIST) {
                RelativeLayout listItem = new RelativeLayout(getContext());
                listItem.setLayoutParams(params);
                listItem.setBackgroundResource(R.drawable.btn_touch_selector);
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                int itemTextPadding = 16 * baseFontSize / 10;
                textView.setPadding(space, itemTextPadding, space, itemTextPadding);
                textView.setLayoutParams(item_layoutParams);
                textView.setLetterSpacing(0.03f);
                // The label is set only when "key" holds non-empty text; otherwise the row stays
                // blank.
                if (item.containsKey("key") && !TextUtils.isEmpty(item.get("key"))) {
                    textView.setText(item.get("key"));
                }
                listItem.addView(textView);
                ImageView selectedIcon = new ImageView(getContext());
                selectedIcon.setImageResource(R.mipmap.icon_fitter_selected);
                selectedIcon.setImageTintList(ColorStateList.valueOf(themeColor));
                selectedIcon.setLayoutParams(selectedIcon_layoutParams);
                selectedIcon.setVisibility(View.GONE);
                // The preselected row starts with its check icon visible and its text in the theme
                // colour; the others keep the icon GONE.
                if (selectedIndex == i) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    textView.setTextColor(themeColor);
                }
                listItem.addView(selectedIcon);
                // The position stored here is the value onClick reads back as the clicked index.
                listItem.setTag(i);
                listItem.setOnClickListener(this);
                itemViews.add(listItem);
                container.addView(listItem);
                // A thin divider follows each row, inset on the left by space.
                View v = new View(getContext());
                v.setLayoutParams(line_LayoutParams);
                v.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.color_transparent_0B));
                container.addView(v);
            } else {
                if (flowLayout == null) {
                    flowLayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // This reassignment changes only the FlowLayout's own margin, because the tag
                    // margins were already set. At density 3.0 the FlowLayout gets 30 px side and
                    // 36 px vertical margins.
                    bottom_space = 12 * baseFontSize / 10;
                    flowLayout_params.setMargins(baseFontSize, bottom_space, baseFontSize, bottom_space);
                    flowLayout = new FlowLayout(getContext());
                    flowLayout.setLayoutParams(flowLayout_params);
                    container.addView(flowLayout);
                }
                TextView tag = new TextView(getContext());
                if (item.containsKey("key") && !TextUtils.isEmpty(item.get("key"))) {
                    tag.setText(item.get("key"));
                }
                tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tag.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                tag.setPadding(space, tag_space, space, tag_space);
                tag.setGravity(Gravity.CENTER);
                tag.setBackgroundResource(R.drawable.btn_tag_selector);
                tag.setLayoutParams(flowLayout_margin);
                // The selected tag gets white text on a theme-colour fill with radius 25*base/10,
                // e.g. 75 px at density 3.0, matching dpToPx(25) in onClick.
                if (selectedIndex == i) {
                    tag.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(themeColor);
                    gradientDrawable.setCornerRadius(25 * baseFontSize / 10);
                    tag.setBackground(gradientDrawable);
                }
                tag.setTag(i);
                tag.setOnClickListener(this);
                itemViews.add(tag);
                flowLayout.addView(tag);
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.drop_down_fitter_view;
    }

    public void setOnDropDownFitterListener(OnDropDownFitterListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the label size in sp; it takes effect on the next buildItems.
     */
    public void setDefalutSize(float size) {
        this.textSize = size;
    }

    /**
     * Already built views keep their colour; the new one is used by the next build and by later
     * click highlighting.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getMaxHeight() {
        // Caps the popup at half the screen height, e.g. 800 px on a 1600 px screen.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .5f);
    }

    /**
     * In LIST mode, tapping the selected row changes nothing but still notifies and calls dismiss(). In
     * FLOW mode, tapping the selected tag clears the selection to -1. Any exception stops before
     * the listener and dismiss().
     */
    @Override
    public void onClick(View v) {
        // Views with no position tag, such as the dividers, are ignored.
        if (v.getTag() == null) {
            return;
        }
        try {
            int position = (int) v.getTag();
            if (type == Type.LIST) {
                if (position != selectedIndex) {
                    // The bounds check skips restyling when nothing was selected (-1).
                    if (selectedIndex >= 0 && selectedIndex < itemViews.size()) {
                        RelativeLayout old = (RelativeLayout) itemViews.get(selectedIndex);
                        // Child order comes from buildItems: the label is added first and the
                        // check icon second.
                        TextView oldText = (TextView) old.getChildAt(0);
                        ImageView oldIcon = (ImageView) old.getChildAt(1);
                        if (oldText != null) {
                            oldText.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                        }
                        if (oldIcon != null) {
                            oldIcon.setVisibility(View.GONE);
                        }
                    }

                    RelativeLayout v1 = (RelativeLayout) itemViews.get(position);
                    TextView newText = (TextView) v1.getChildAt(0);
                    ImageView newIcon = (ImageView) v1.getChildAt(1);
                    if (newText != null) {
                        newText.setTextColor(themeColor);
                    }
                    if (newIcon != null) {
                        newIcon.setVisibility(View.VISIBLE);
                    }
                    selectedIndex = position;
                }
            }else {
                // The old tag is reset even when it is the one tapped again, which is how a second
                // tap shows as deselected.
                if(selectedIndex >= 0 && selectedIndex < itemViews.size()){
                    TextView old = (TextView) itemViews.get(selectedIndex);
                    if (old !=null){
                        old.setBackgroundResource(R.drawable.btn_tag_selector);
                        old.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                    }
                }
                if(selectedIndex != position){
                    TextView selected = (TextView) itemViews.get(position);
                    if (selected !=null){
                        selected.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(themeColor);
                        gradientDrawable.setCornerRadius(dpToPx(25));
                        selected.setBackground(gradientDrawable);
                    }
                }

                // 再次点击已选中的标签则取消选中
                selectedIndex = selectedIndex == position ? -1 : position;
            }

            // The listener gets the updated selectedIndex before dismiss() runs.
            if (listener != null) {
                listener.onItemSelected(selectedIndex);
            }
            dismiss();
        }catch (Exception ignored){}
    }

    /**
     * Receives the index after the click, which is -1 when a FLOW selection was cleared.
     */
    public interface OnDropDownFitterListener {
        void onItemSelected(int index);
    }
}
