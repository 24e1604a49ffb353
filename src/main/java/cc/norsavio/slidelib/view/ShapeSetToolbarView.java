/*
 * Builds an Android toolbar that edits one slide element's fill, border or line color, border
 * style, width, opacity and stacking order, and turns taps into OnSlideListener calls. The
 * constructor inflates a layout, caches its views, builds two rows of preset color swatches and
 * registers this view as the single click handler. setElement decides which sections are visible
 * from the element type, and setElementAttrs refreshes selections and values from the attributes.
 * onClick first updates the toolbar locally where it can, then reports the change to the listener;
 * it never writes to elementAttrs itself.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeSetToolbarView extends LinearLayout implements View.OnClickListener {
    /**
     * Prefix of the tag on each fill swatch container, followed by the preset color string, e.g.
     * "bg-color:#FF3300"; onClick uses it to tell fill swatches from border swatches.
     */
    public static final String BG_COLOR_TAG = "bg-color:";
    public static final String BORDER_COLOR_TAG = "border-color:";
    public View rootView;
    public ScrollView bottomScrollView;
    public RelativeLayout replaceImageContainer, replaceImage;
    public LinearLayout bgColorContainer, bgColors;
    public RelativeLayout bgColorMore;
    public TextView colorNameView;
    public LinearLayout shapeContainer, borderColors;
    public RelativeLayout borderColorMore, borderCancelLayout, borderSolidLayout, borderDashedLayout;
    public TextView styleNameView;
    public ImageView borderCancelIcon, borderSolidIcon, borderDashedIcon;
    public TextView widthNameView, borderWidthView;
    public RelativeLayout borderReduceLayout, borderAddLayout;
    public RelativeLayout opacityContainer, opacityReduceLayout, opacityAddLayout;
    public TextView opacityView;
    public ImageView opacityReduceIcon, opacityAddIcon;
    public ImageView borderReduceIcon;
    public RelativeLayout forwardLayout, frontLayout, backwardLayout, backLayout;
    public ImageView forwardIcon, frontIcon, backwardIcon;
    /**
     * Swatch views in the same order as presetColors, so index i in either list is the circle for
     * presetColors.get(i).
     */
    public List<CircleShapView> bgColorViews;
    public List<CircleShapView> borderColorViews;
    /**
     * Hex strings parsed with Color.parseColor; the first one has an 8-digit ARGB form with zero
     * alpha, i.e. a fully transparent color.
     */
    public List<String> presetColors;
    /**
     * Swatch circle diameter in pixels, converted from 23dp so circles keep the same physical size
     * across screen densities.
     */
    public int circleSize;
    /**
     * Selected element; its type chooses which sections show and whether style, color and width
     * edits use border or line attributes.
     */
    public ElementBean element;
    /**
     * Current attribute values that the toolbar shows and reads when computing the next width or
     * opacity; onClick reads it but never updates it.
     */
    public ElementAttrsBean elementAttrs;
    /**
     * Receives every edit; while null, onClick ignores all taps, including the local UI updates.
     */
    public OnSlideListener slideListener;

    public ShapeSetToolbarView(Context context) {
        this(context, null);
    }

    /**
     * The call order matters: views must be found before swatches are added to bgColors and
     * borderColors, presetColors and circleSize must exist before buildColorViews, and listeners
     * bind only after every view reference is set.
     */
    public ShapeSetToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null parent, so the layout root's own layout params are dropped; the
        // MATCH_PARENT params set next replace them before rootView is added to this LinearLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_shape_set_toolbar_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        findViews();
        initColors();
        buildColorViews();
        bindClickListeners();
        addView(rootView);
    }

    /**
     * Sizes and palette used only by buildColorViews; both swatch rows share this one list, so
     * adding a color here adds a circle to each row.
     */
    public final void initColors() {
        circleSize = (int) DisplayUtils.dp2px(getContext(), 23.0F);
        presetColors = new ArrayList<>();
        presetColors.add("#00000000");
        presetColors.add("#000000");
        presetColors.add("#FF3300");
        presetColors.add("#FF7800");
        presetColors.add("#FFD900");
        presetColors.add("#00AF50");
    }

    /**
     * Caches every toolbar child from rootView; all other methods use these fields without null
     * checks, so each id must exist in the inflated layout.
     */
    public final void findViews() {
        bottomScrollView = (ScrollView) rootView.findViewById(R.id.svBottomExpandToolbar);
        replaceImageContainer = (RelativeLayout) rootView.findViewById(R.id.rlReplaceImageContainer);
        replaceImage = (RelativeLayout) rootView.findViewById(R.id.rlReplaceImage);
        bgColorContainer = (LinearLayout) rootView.findViewById(R.id.llBgColorContainer);
        bgColors = (LinearLayout) rootView.findViewById(R.id.llBgColors);
        bgColorMore = (RelativeLayout) rootView.findViewById(R.id.rlToolBgColorMore);
        colorNameView = (TextView) rootView.findViewById(R.id.tvToolColorName);
        shapeContainer = (LinearLayout) rootView.findViewById(R.id.llToolShapeContainer);
        borderColors = (LinearLayout) rootView.findViewById(R.id.llBorderColors);
        borderColorMore = (RelativeLayout) rootView.findViewById(R.id.rlToolBorderColorMore);
        styleNameView = (TextView) rootView.findViewById(R.id.tvToolStyleName);
        borderCancelLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolBorderCancel);
        borderCancelIcon = (ImageView) rootView.findViewById(R.id.ivToolBorderCancel);
        borderSolidLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolBorderSolid);
        borderSolidIcon = (ImageView) rootView.findViewById(R.id.ivToolBorderSolid);
        borderDashedLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolBorderDashed);
        borderDashedIcon = (ImageView) rootView.findViewById(R.id.ivToolBorderDashed);
        widthNameView = (TextView) rootView.findViewById(R.id.tvToolWidthName);
        borderReduceLayout = (RelativeLayout) rootView.findViewById(R.id.rlBorderReduce);
        borderReduceIcon = (ImageView) rootView.findViewById(R.id.ivBorderReduce);
        borderWidthView = (TextView) rootView.findViewById(R.id.tvBorderWidth);
        borderAddLayout = (RelativeLayout) rootView.findViewById(R.id.rlBorderAdd);
        opacityContainer = (RelativeLayout) rootView.findViewById(R.id.rlOpacityContainer);
        opacityReduceLayout = (RelativeLayout) rootView.findViewById(R.id.rlOpacityReduce);
        opacityReduceIcon = (ImageView) rootView.findViewById(R.id.ivOpacityReduce);
        opacityView = (TextView) rootView.findViewById(R.id.tvOpacity);
        opacityAddLayout = (RelativeLayout) rootView.findViewById(R.id.rlOpacityAdd);
        opacityAddIcon = (ImageView) rootView.findViewById(R.id.ivOpacityAdd);
        forwardLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolForward);
        forwardIcon = (ImageView) rootView.findViewById(R.id.ivToolForward);
        frontLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolFront);
        frontIcon = (ImageView) rootView.findViewById(R.id.ivToolFront);
        backwardLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolBackward);
        backwardIcon = (ImageView) rootView.findViewById(R.id.ivToolBackward);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rlToolBack);
    }

    /**
     * Paints all three style icons in the normal color; callers do this first and then highlight
     * one icon, so at most one style appears selected.
     */
    public final void resetBorderIconColors() {
        borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Clears the disabled tint on both opacity buttons; setOpacity only ever sets that tint, so
     * without this reset a button stays grey after leaving the 0 or 100 limit.
     */
    public final void resetOpacityIconColors() {
        opacityReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        opacityAddIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Each call first returns to a base state (border labels, cancel option shown, every optional
     * section hidden) and only then shows what the type needs. So switching from an image to a
     * line leaves no image section behind, and a null or empty type ends with only the border
     * controls visible.
     */
    public final void updateBorderControls() {
        if (rootView == null) {
            return;
        }
        replaceImageContainer.setVisibility(GONE);
        bgColorContainer.setVisibility(GONE);
        shapeContainer.setVisibility(GONE);
        opacityContainer.setVisibility(GONE);
        colorNameView.setText(R.string.shape_border_color);
        styleNameView.setText(R.string.shape_border_style);
        widthNameView.setText(R.string.shape_border_width);
        borderCancelLayout.setVisibility(VISIBLE);
        if (element == null || TextUtils.isEmpty(element.getType())) {
            return;
        }
        // "text" and "shape" are matched case-sensitively, while "image" and "line" are lowercased
        // first, so "Line" reaches the line branch here.
        if (element.getType().equals("text") || element.getType().equals("shape")) {
            bgColorContainer.setVisibility(VISIBLE);
            shapeContainer.setVisibility(VISIBLE);
            opacityContainer.setVisibility(VISIBLE);
        } else if (element.getType().toLowerCase().equals("image")) {
            replaceImageContainer.setVisibility(VISIBLE);
        } else if (element.getType().toLowerCase().equals("line")) {
            colorNameView.setText(R.string.shape_line_color);
            styleNameView.setText(R.string.shape_line_style);
            widthNameView.setText(R.string.shape_line_width);
            borderCancelLayout.setVisibility(GONE);
            shapeContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Only fixed controls are registered here; each color swatch container gets this listener as
     * buildColorViews creates it.
     */
    public final void bindClickListeners() {
        replaceImage.setOnClickListener(this);
        bgColorMore.setOnClickListener(this);
        borderColorMore.setOnClickListener(this);
        borderCancelLayout.setOnClickListener(this);
        borderSolidLayout.setOnClickListener(this);
        borderDashedLayout.setOnClickListener(this);
        borderReduceLayout.setOnClickListener(this);
        borderAddLayout.setOnClickListener(this);
        opacityReduceLayout.setOnClickListener(this);
        opacityAddLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backwardLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Resets the scroll position of the toolbar body.
     */
    public void scrollToTop() {
        if (bottomScrollView != null) {
            bottomScrollView.scrollTo(0, 0);
        }
    }

    /**
     * 填充颜色
     */
    private void setBgColor(String color) {
        // Marks the swatch whose color equals the given one; with an empty color every swatch ends
        // deselected.
        if (bgColorViews == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            // Normalization runs before parseColor; Color.parseColor throws
            // IllegalArgumentException for a string it does not accept, so the result must be a
            // form it parses.
            color = ColorUtils.normalizeColor(color);
        }
        for (int i = 0, length = bgColorViews.size(); i < length; i++) {
            bgColorViews.get(i).setSelected(false);
            // Matching compares parsed int colors, not strings, so two spellings of one color
            // select the same swatch; a color outside the palette leaves nothing selected.
            if (bgColorViews.get(i) != null && !TextUtils.isEmpty(color)
                    && bgColorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                bgColorViews.get(i).setSelected(true);
            }
        }
    }

    /**
     * Same selection logic as setBgColor, applied to the border row, which serves both border
     * color and line color.
     */
    private void setBorderColor(String color) {
        if (borderColorViews == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            color = ColorUtils.normalizeColor(color);
        }
        for (int i = 0, length = borderColorViews.size(); i < length; i++) {
            borderColorViews.get(i).setSelected(false);
            if (borderColorViews.get(i) != null && !TextUtils.isEmpty(color)
                    && borderColorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                borderColorViews.get(i).setSelected(true);
            }
        }
    }

    /**
     * Redraws the current values from elementAttrs and does nothing until both the attributes and
     * the layout exist. It reads element's type when it runs, so setElement should come before
     * setElementAttrs, or the wrong attribute set is shown.
     */
    public final void updateFromAttrs() {
        if (elementAttrs == null || rootView == null) {
            return;
        }
        setBgColor(elementAttrs.getFill());
        // Restored first because the check below only ever greys this button and never un-greys
        // it.
        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        resetOpacityIconColors();
        resetBorderIconColors();
        String borderColor = elementAttrs.getLineColor();
        String borderStyle = elementAttrs.getLineStyle();
        int width = elementAttrs.getLineWidth();
        // Line elements keep the line* values read above; every other element, including one with
        // no type, switches to the border* values.
        if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
            borderColor = elementAttrs.getBorderColor();
            borderStyle = elementAttrs.getBorderStyle();
            width = elementAttrs.getBorderWidth();
        }
        setBorderColor(borderColor);
        // Style is lowercased here, so "SOLID" highlights the solid icon; an empty style
        // highlights cancel, and an unknown style leaves all three unhighlighted.
        if (!TextUtils.isEmpty(borderStyle)) {
            if (borderStyle.toLowerCase().equals("solid")) {
                borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (borderStyle.toLowerCase().equals("dashed")) {
                borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        } else {
            borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        borderWidthView.setText(String.valueOf(width));
        // A width of zero or less greys the reduce button, matching the lower bound that onClick
        // enforces.
        if (width <= 0) {
            borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
        }
        // Opacity is held as a 0–1 float and shown in whole percent; e.g. 0.456 becomes 45.6,
        // rounded to 46.
        int opacity = Math.round(elementAttrs.getOpacity() * 100);
        setOpacity(opacity);
    }

    /**
     * Turns a 0–100 percent into a decimal label and greys the button that can't go further.
     * Traces: 46 gives "0.46", 30 gives "0.3" (the trailing zero is dropped by dividing by 10), 5
     * gives "0.05", 100 gives "1.0" and 0 gives "0". Callers reset both buttons first.
     */
    private void setOpacity(int opacity) {
        if (opacity <= 0) {
            opacityView.setText("0");
            opacityReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
        } else if (opacity == 100) {
            opacityAddIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            opacityView.setText("1.0");
        } else {
            if (opacity >= 10) {
                if (opacity % 10 > 0) {
                    opacityView.setText("0." + opacity);
                } else {
                    opacityView.setText("0." + opacity / 10);
                }
            } else {
                opacityView.setText("0.0" + opacity);
            }
        }
    }

    /**
     * Creates one fill swatch and one border swatch per preset color, each a circle centered in a
     * weighted container that is tagged with its prefix and color for onClick. It ends by applying
     * the current element and attributes; during construction both are null, so those calls only
     * set the base visibility and labels.
     */
    public final void buildColorViews() {
        int size = presetColors.size();
        bgColorViews = new ArrayList<>();
        borderColorViews = new ArrayList<>();
        // Width 0 with weight 1 shares the row width equally among the swatch containers; one
        // params object serves every container.
        LayoutParams params = new LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        params.weight = 1F;
        for (int i = 0; i < size; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(params);
            relativeLayout.setTag(BG_COLOR_TAG + presetColors.get(i));
            CircleShapView colorView = new CircleShapView(getContext());
            RelativeLayout.LayoutParams colorViewParams = new RelativeLayout.LayoutParams(
                    circleSize, circleSize);
            colorViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorView.setLayoutParams(colorViewParams);
            colorView.setPaintColor(Color.parseColor(presetColors.get(i)));
            // Only the first swatch, the transparent color, gets true as the second argument.
            colorView.setState(false, i == 0);
            bgColorViews.add(colorView);
            relativeLayout.addView(colorView);
            relativeLayout.setOnClickListener(this);
            bgColors.addView(relativeLayout);

            // The border swatch reuses the centered circle params, since both rows use the same
            // size and placement.
            relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(params);
            relativeLayout.setTag(BORDER_COLOR_TAG + presetColors.get(i));
            colorView = new CircleShapView(getContext());
            colorView.setLayoutParams(colorViewParams);
            colorView.setPaintColor(Color.parseColor(presetColors.get(i)));
            colorView.setState(false, i == 0);
            borderColorViews.add(colorView);
            relativeLayout.addView(colorView);
            relativeLayout.setOnClickListener(this);
            borderColors.addView(relativeLayout);
        }
        updateBorderControls();
        updateFromAttrs();
    }

    /**
     * Fixed controls are matched by id; color swatches have no id and fall through to the tag
     * check in the last branch.
     */
    @Override
    public void onClick(View v) {
        if (slideListener == null) {
            return;
        }
        if (v.getId() == R.id.rlReplaceImage) {
            // The replace-image and color-more buttons report only that they were tapped, through
            // onFlagChange and onCopyText, and change nothing locally.
            slideListener.onFlagChange(Boolean.TRUE);
        } else if (v.getId() == R.id.rlToolBgColorMore) {
            slideListener.onCopyText("fill");
        } else if (v.getId() == R.id.rlToolBorderColorMore) {
            // Passes "line" for line elements and "border" for all others, so the listener knows
            // which color is being edited.
            if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                slideListener.onCopyText("border");
            } else {
                slideListener.onCopyText("line");
            }
        } else if (v.getId() == R.id.rlToolBorderCancel) {
            // Tapping cancel when the border style is already empty does nothing; with no
            // attributes at all it still highlights and reports.
            if (elementAttrs != null && TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                return;
            }
            resetBorderIconColors();
            borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            slideListener.setBorderStyle("");
        } else if (v.getId() == R.id.rlToolBorderSolid) {
            // Each style tap has three outcomes: no current style selects and reports the new one,
            // the same style does nothing, and a different style switches. Non-line elements
            // report through setBorderStyle and lines through setLineStyle.
            if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    resetBorderIconColors();
                    borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBorderStyle("solid");
                    return;
                }
                if (elementAttrs.getBorderStyle().equals("solid")) {
                    return;
                }
                resetBorderIconColors();
                borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBorderStyle("solid");
            } else {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    resetBorderIconColors();
                    borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setLineStyle("solid");
                    return;
                }
                if (elementAttrs.getLineStyle().equals("solid")) {
                    return;
                }
                resetBorderIconColors();
                borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setLineStyle("solid");
            }

        } else if (v.getId() == R.id.rlToolBorderDashed) {
            // Same three-way rule as the solid branch, applied to "dashed".
            if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    resetBorderIconColors();
                    borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBorderStyle("dashed");
                    return;
                }
                if (elementAttrs.getBorderStyle().equals("dashed")) {
                    return;
                }
                resetBorderIconColors();
                borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBorderStyle("dashed");
            } else {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    resetBorderIconColors();
                    borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setLineStyle("dashed");
                    return;
                }
                if (elementAttrs.getLineStyle().equals("dashed")) {
                    return;
                }
                resetBorderIconColors();
                borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setLineStyle("dashed");
            }
        } else if (v.getId() == R.id.rlBorderReduce) {
            // Width can't go below zero. Stepping from 1 to 0 greys the button at once; e.g.
            // border width 1 shows "0" and calls setBorderWidth(0). Line widths also go through
            // setBorderWidth.
            if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                if (elementAttrs == null || elementAttrs.getBorderWidth() <= 0) {
                    return;
                }
                if (elementAttrs.getBorderWidth() - 1 == 0) {
                    borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                borderWidthView.setText(String.valueOf(elementAttrs.getBorderWidth() - 1));
                slideListener.setBorderWidth(elementAttrs.getBorderWidth() - 1);
            } else {
                if (elementAttrs == null || elementAttrs.getLineWidth() <= 0) {
                    return;
                }
                if (elementAttrs.getLineWidth() - 1 == 0) {
                    borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                borderWidthView.setText(String.valueOf(elementAttrs.getLineWidth() - 1));
                slideListener.setBorderWidth(elementAttrs.getLineWidth() - 1);
            }
        } else if (v.getId() == R.id.rlBorderAdd) {
            // There is no upper limit. Stepping up from 0 restores the normal reduce icon that the
            // zero case had greyed; e.g. 0 shows "1" and reports 1.
            if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                if (elementAttrs == null) {
                    return;
                }
                borderWidthView.setText(String.valueOf(elementAttrs.getBorderWidth() + 1));
                if (elementAttrs.getBorderWidth() == 0) {
                    borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                slideListener.setBorderWidth(elementAttrs.getBorderWidth() + 1);
            } else {
                if (elementAttrs == null) {
                    return;
                }
                borderWidthView.setText(String.valueOf(elementAttrs.getLineWidth() + 1));
                if (elementAttrs.getLineWidth() == 0) {
                    borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                slideListener.setBorderWidth(elementAttrs.getLineWidth() + 1);
            }
        } else if (v.getId() == R.id.rlOpacityReduce) {
            if (elementAttrs == null) {
                return;
            }
            // The next value is computed from elementAttrs, not from the label, so a second tap
            // before new attributes arrive yields the same value again; e.g. 0.30 becomes 30, then
            // 29, shown as "0.29".
            int opacity = Math.round(elementAttrs.getOpacity() * 100);
            if (opacity <= 0) {
                return;
            }
            resetOpacityIconColors();
            opacity--;
            setOpacity(opacity);
            slideListener.setOpacity(opacity);
        } else if (v.getId() == R.id.rlOpacityAdd) {
            if (elementAttrs == null) {
                return;
            }
            // Stops at 100; e.g. 99 steps to 100, which setOpacity shows as "1.0" with the add
            // button greyed.
            int opacity = Math.round(elementAttrs.getOpacity() * 100);
            if (opacity >= 100) {
                return;
            }
            resetOpacityIconColors();
            opacity++;
            setOpacity(opacity);
            slideListener.setOpacity(opacity);
        } else if (v.getId() == R.id.rlToolForward) {
            // The four stacking buttons send "up", "top", "down" or "bottom" through onVideoSource
            // and update nothing locally.
            slideListener.onVideoSource("up");
        } else if (v.getId() == R.id.rlToolFront) {
            slideListener.onVideoSource("top");
        } else if (v.getId() == R.id.rlToolBackward) {
            slideListener.onVideoSource("down");
        } else if (v.getId() == R.id.rlToolBack) {
            slideListener.onVideoSource("bottom");
        } else {
            if (v.getTag() == null) {
                return;
            }
            String tag = v.getTag().toString();
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            if (tag.startsWith(BG_COLOR_TAG)) {
                // Removing the prefix leaves the preset color, e.g. "bg-color:#00AF50" becomes
                // "#00AF50", which is selected locally and passed to setFill.
                tag = tag.replace(BG_COLOR_TAG, "");
                if (!TextUtils.isEmpty(tag)) {
                    setBgColor(tag);
                    slideListener.setFill(tag);
                }
            } else if (tag.startsWith(BORDER_COLOR_TAG)) {
                tag = tag.replace(BORDER_COLOR_TAG, "");
                if (!TextUtils.isEmpty(tag)) {
                    setBorderColor(tag);
                    // Swatch taps in the border row go to setLineColor for lines and to
                    // setBorderColor for any other or untyped element.
                    if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                        slideListener.setBorderColor(tag);
                    } else {
                        slideListener.setLineColor(tag);
                    }
                }
            }
        }
    }

    /**
     * Updates only which sections show; attribute values are redrawn only by setElementAttrs, so
     * call that afterwards if the type changed.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        updateBorderControls();
    }

    /**
     * A null value leaves the current display unchanged, because updateFromAttrs returns early.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        updateFromAttrs();
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
