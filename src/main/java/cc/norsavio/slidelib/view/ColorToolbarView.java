/*
 * Builds a palette panel of color swatches and reports the tapped color to an OnSlideListener. The
 * constructor inflates the layout and fills two hard-coded color lists. It turns each list into
 * rows of seven tappable cells, each holding a CircleShapView and tagged "color:" plus its hex
 * string. colorTag picks the attribute being edited (font, fill, or border/line), and the current
 * element attributes decide which swatches show as selected. setElementAttrs and setTAG re-run
 * that selection, and onClick marks the tapped swatch and then calls the listener only when the
 * color differs from the stored one.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorToolbarView extends LinearLayout implements View.OnClickListener {
    /**
     * Prefix of each cell's tag; onClick ignores any clicked view whose tag does not start with
     * it.
     */
    public static final String TAG_PREFIX = "color:";
    /**
     * Chooses the attribute shown and edited: "font-color:", "bg-color:" or "border-color:".
     * applyElementColor matches it exactly, while onClick matches it by prefix.
     */
    public String colorTag = "font-color:";
    public View rootView;
    public ScrollView scrollView;
    public LinearLayout commonContainer, standardContainer;
    public ElementBean element;
    public ElementAttrsBean elementAttrs;
    public int circleSize;
    public int rowHeight;
    public OnSlideListener listener;
    public List<String> commonColors, standardColors;
    /**
     * Swatch views in creation order, which setColor walks to move the selection; they are filled
     * in buildColorViews.
     */
    public List<CircleShapView> commonViews, standardViews;
    /**
     * The row-count formulas in buildColorViews use a literal 7, so they must change together with
     * this value.
     */
    public static final int COLORS_PER_ROW = 7;

    public ColorToolbarView(Context context) {
        this(context, null);
    }

    public ColorToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so its layout params are set by hand before addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_color_toolbar_view, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        // Order matters: buildColorViews needs the containers from findViews and the lists from
        // initColors.
        findViews();
        initColors();
        buildColorViews();

        addView(rootView);
    }

    public final void initColors() {
        // Both sizes are converted from dp: rowHeight is each row's height and circleSize is each
        // swatch's width and height.
        rowHeight = (int) DisplayUtils.dp2px(getContext(), 45);
        circleSize = (int) DisplayUtils.dp2px(getContext(), 23);

        //标准色
        standardColors = new ArrayList<>();
        // The 14 standard colors fill exactly two rows of seven; index 7 (#FF3300) starts the
        // second row.
        standardColors.add("#C21401");
        standardColors.add("#FF7800");
        standardColors.add("#90CF5B");
        standardColors.add("#37D9F0");
        standardColors.add("#7031F8");

        standardColors.add("#800000");
        standardColors.add("#FFFFFF");
        standardColors.add("#FF3300");
        standardColors.add("#FFD900");
        standardColors.add("#00AF50");
        standardColors.add("#0D94FC");
        standardColors.add("#021F61");

        standardColors.add("#808080");
        standardColors.add("#000000");

        //推荐色
        commonColors = new ArrayList<>();
        // The 35 recommended colors fill exactly five rows of seven.
        commonColors.add("#FFC5FC");
        commonColors.add("#FFFFCC");
        commonColors.add("#E7F4DB");
        commonColors.add("#C1F9FF");
        commonColors.add("#E5D6EB");
        commonColors.add("#F4DEE7");
        commonColors.add("#FEFEFE");
        commonColors.add("#FF66CC");
        commonColors.add("#FFFF9B");
        commonColors.add("#8FF6CA");
        commonColors.add("#93E8F9");
        commonColors.add("#B185C4");
        commonColors.add("#D66666");
        commonColors.add("#CCCCCC");
        commonColors.add("#FF3399");
        commonColors.add("#FFEF25");
        commonColors.add("#8FD788");
        commonColors.add("#38E8F9");
        commonColors.add("#A878BE");
        commonColors.add("#9A4747");
        commonColors.add("#8A8A8A");
        commonColors.add("#FF4417");
        commonColors.add("#FFAD34");
        commonColors.add("#01C05E");
        commonColors.add("#0EAAF8");
        commonColors.add("#7046F2");
        commonColors.add("#9A3A03");
        commonColors.add("#484848");
        commonColors.add("#C3020A");
        commonColors.add("#FF5D0A");
        commonColors.add("#006640");
        commonColors.add("#0C3ACC");
        commonColors.add("#032C71");
        commonColors.add("#801212");
        commonColors.add("#181818");
    }

    public final void findViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        commonContainer = rootView.findViewById(R.id.llCommonColors);
        standardContainer = rootView.findViewById(R.id.llStandardColors);
    }

    /**
     * 恢复滚动起点
     */
    public void scrollToTop() {
        // findViews leaves this null if the inflated layout has no view with that id.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Clears every swatch and then selects each one, in both lists, whose int color equals the
     * parsed color. Example: "#FF3300" parses to the same value as the standard swatch at index 7,
     * so that one is selected. A null or empty color leaves all swatches cleared. A non-empty
     * string that Color.parseColor cannot read after normalizing makes it throw
     * IllegalArgumentException.
     */
    private void setColor(String color) {
        // True only before buildColorViews has run.
        if (commonViews == null && standardViews == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            color = ColorUtils.normalizeColor(color);
        }

        if (commonViews != null) {
            int size = commonViews.size();
            for (int i = 0; i < size; i++) {
                commonViews.get(i).setSelected(false);
                if (commonViews.get(i) == null || TextUtils.isEmpty(color)) {
                    continue;
                }

                if (commonViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    commonViews.get(i).setSelected(true);
                }
            }
        }
        if (standardViews != null) {
            int size = standardViews.size();
            for (int i = 0; i < size; i++) {
                standardViews.get(i).setSelected(false);
                if (standardViews.get(i) == null || TextUtils.isEmpty(color)) {
                    continue;
                }

                if (standardViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    standardViews.get(i).setSelected(true);
                }
            }
        }
    }

    /**
     * 设置当前元素颜色
     */
    public final void applyElementColor() {
        // For "border-color:", a "line" element shows its lineColor and any other element shows
        // its borderColor. Nothing happens while elementAttrs is null.
        if (elementAttrs != null) {
            // The font color is the starting value, so any colorTag not matched below shows the
            // font color.
            String selectedColor = elementAttrs.getColor();
            if (colorTag.equals("bg-color:")) {
                selectedColor = elementAttrs.getFill();
            } else if (colorTag.equals("border-color:")) {
                if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                    selectedColor = elementAttrs.getLineColor();
                } else {
                    selectedColor = elementAttrs.getBorderColor();
                }
            } else if (colorTag.equals("font-color:")) {
                selectedColor = elementAttrs.getColor();
            }
            // Runs even when the chosen attribute is empty, which deselects all swatches.
            setColor(selectedColor);
        }
    }

    public final void buildColorViews() {
        standardViews = new ArrayList<>();
        commonViews = new ArrayList<>();

        int standardColorSize = standardColors.size();
        // Ceiling division: 14 colors give 14/7 + 0 = 2 rows, and 15 would give 2 + 1 = 3.
        int standardRowCount = standardColorSize / 7 + (standardColorSize % 7 > 0 ? 1 : 0);

        // These two params objects are shared by every row and cell. rlchild's zero width with
        // weight 1 splits each row into seven equal cells.
        LayoutParams llrow = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        LayoutParams rlchild = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        rlchild.weight = 1;
        for (int i = 0; i < standardRowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(llrow);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int ii = 0; ii < COLORS_PER_ROW; ii++) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(rlchild);
                int standardPosition = i * COLORS_PER_ROW + ii;
                // Cells past the end of the list stay empty, untagged and unclickable, so the last
                // row keeps seven equal columns.
                if (standardPosition < standardColors.size()) {
                    relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    // The color is carried by the cell's tag rather than the swatch's, because the
                    // cell is the view that receives the click.
                    relativeLayout.setTag(TAG_PREFIX + standardColors.get(standardPosition));

                    CircleShapView circleShapView = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams circleLayout = new RelativeLayout.LayoutParams(circleSize, circleSize);
                    circleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    circleShapView.setLayoutParams(circleLayout);
                    circleShapView.setPaintColor(Color.parseColor(standardColors.get(standardPosition)));
                    standardViews.add(circleShapView);
                    relativeLayout.addView(circleShapView);
                    relativeLayout.setOnClickListener(this);
                }
                linearLayout.addView(relativeLayout);
            }
            standardContainer.addView(linearLayout);
        }

        int commonColorSize = commonColors.size();
        int commonRowCount = commonColorSize / 7 + (commonColorSize % 7 > 0 ? 1 : 0);
        for (int i = 0; i < commonRowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(llrow);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int ii = 0; ii < COLORS_PER_ROW; ii++) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(rlchild);
                int commonPosition = i * COLORS_PER_ROW + ii;
                if (commonPosition < commonColors.size()) {
                    relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    relativeLayout.setTag(TAG_PREFIX + commonColors.get(commonPosition));

                    CircleShapView circleShapView = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams circleLayout = new RelativeLayout.LayoutParams(circleSize, circleSize);
                    circleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    circleShapView.setLayoutParams(circleLayout);
                    circleShapView.setPaintColor(Color.parseColor(commonColors.get(commonPosition)));
                    commonViews.add(circleShapView);
                    relativeLayout.addView(circleShapView);
                    relativeLayout.setOnClickListener(this);
                }
                linearLayout.addView(relativeLayout);
            }
            commonContainer.addView(linearLayout);
        }

        // During construction elementAttrs is still null, so this call does nothing then.
        applyElementColor();
    }

    @Override
    public void onClick(View view) {
        // With no listener the click is ignored entirely, including the swatch selection.
        if (listener == null) return;

        if (view.getTag() != null) {
            String tag = view.getTag().toString();
            if (TextUtils.isEmpty(tag) || !tag.startsWith(TAG_PREFIX)) {
                return;
            }

            // Strips the prefix, so "color:#FFD900" becomes "#FFD900".
            String color = tag.replace(TAG_PREFIX, "");
            // The selection is updated before the listener is called, whether or not the color
            // actually changed.
            setColor(color);

            if (TextUtils.isEmpty(color)) {
                return;
            }

            if (colorTag.startsWith("font-color:")) {//字体文本颜色
                // The listener is called when there are no attributes, when the stored value is
                // empty, or when it differs from the tapped color ignoring case, so tapping the
                // already-applied color sends nothing. The same rule applies to fill, line and
                // border below.
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getColor())
                        || (!TextUtils.isEmpty(color) && !color.toLowerCase().equals(elementAttrs.getColor().toLowerCase()))) {
                    listener.setFontColor(color);
                }
            } else if (colorTag.startsWith("bg-color:")) {//背景颜色
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getFill())
                        || (!TextUtils.isEmpty(color) && !color.toLowerCase().equals(elementAttrs.getFill().toLowerCase()))) {
                    listener.setFill(color);
                }
            } else if (colorTag.startsWith("border-color:")) {//线条、边框颜色
                // Same element-type split as applyElementColor: a "line" element gets setLineColor
                // and any other element gets setBorderColor.
                if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                    if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineColor())
                            || (!TextUtils.isEmpty(color) && !color.toLowerCase().equals(elementAttrs.getLineColor().toLowerCase()))) {
                        listener.setLineColor(color);
                    }
                } else {
                    if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderColor())
                            || (!TextUtils.isEmpty(color) && !color.toLowerCase().equals(elementAttrs.getBorderColor().toLowerCase()))) {
                        listener.setBorderColor(color);
                    }
                }
            }
        }
    }

    /**
     * 颜色当前选中元素
     */
    public void setElement(ElementBean element) {
        // Does not refresh the selection, so set the element before setElementAttrs or setTAG for
        // the line/border choice to use it.
        this.element = element;
    }

    /**
     * 颜色当前选中元素的属性
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        // Re-runs applyElementColor so the selected swatch follows the new attributes; passing
        // null leaves the current selection as it is.
        this.elementAttrs = elementAttrs;
        applyElementColor();
    }

    /**
     * 颜色点击监听
     */
    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前使用tag
     */
    public void setTAG(String tag) {
        // Switching the tag also switches which attribute the selection reflects; for example,
        // "bg-color:" shows the fill.
        this.colorTag = tag;
        applyElementColor();
    }
}
