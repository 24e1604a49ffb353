/*
 * Border editing panel whose three groups of controls, plus a colour palette built at runtime from
 * SheetConfig.COLOR_PALETTE, all route through one onClick. setStyles records the selection's
 * borderType, borderStyle and borderColor, highlights the matching line-style label, and shows the
 * check mark on the matching palette item. onClick reads the same stored styles to skip taps that
 * would not change anything and to fill defaults for values left unset. colorItemViews is shared:
 * setBorderColors fills it, and setStyles walks it by child position.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.config.SheetConfig;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Border panel with type buttons, line style buttons and a color palette. Each click sends
 * setRangeBorder, filling type, style and color from the current styles where the click leaves them
 * unchanged.
 */
public class SheetDefaultCellStyleView extends SheetBaseView {
    /**
     * Last object passed to setStyles, possibly null; onClick reads borderType, borderStyle and
     * borderColor from it.
     */
    public JSONObject styles;

    public ImageButton borderAllButton;
    public ImageButton borderOutsideButton;
    public ImageButton borderInsideButton;
    public ImageButton borderNoneButton;

    public ImageButton borderLeftButton;
    public ImageButton borderRightButton;
    public ImageButton borderTopButton;
    public ImageButton borderBottomButton;

    public TextView thinLineView;
    public TextView thickLineView;
    public TextView dottedLineView;

    public LinearLayout borderColorContainer;
    public List<String> borderColors;

    /**
     * Holds one RelativeLayout per palette colour in list order, with the swatch at child 0 and
     * the check icon at child 1; setStyles depends on that child order.
     */
    public List<View> colorItemViews;

    public SheetDefaultCellStyleView(Context context) {
        this(context, null);
    }

    public SheetDefaultCellStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_cell_style_view, this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        borderAllButton = findViewById(R.id.ibtnBorderAll);
        borderOutsideButton = findViewById(R.id.ibtnBorderOutline);
        borderInsideButton = findViewById(R.id.ibtnBorderInside);
        borderNoneButton = findViewById(R.id.ibtnBorderNone);

        borderLeftButton = findViewById(R.id.ibtnBorderLeft);
        borderRightButton = findViewById(R.id.ibtnBorderRight);
        borderTopButton = findViewById(R.id.ibtnBorderTop);
        borderBottomButton = findViewById(R.id.ibtnBorderBottom);

        thinLineView = findViewById(R.id.tvThinLine);
        thickLineView = findViewById(R.id.tvThickLine);
        dottedLineView = findViewById(R.id.tvDottedLine);

        borderColorContainer = findViewById(R.id.llCellBorderColors);
        // The palette items register their own click listeners here, so bindListeners does not
        // need to cover them.
        setBorderColors(SheetConfig.COLOR_PALETTE);
    }

    private void bindListeners() {
        borderAllButton.setOnClickListener(this);
        borderOutsideButton.setOnClickListener(this);
        borderInsideButton.setOnClickListener(this);
        borderNoneButton.setOnClickListener(this);

        borderLeftButton.setOnClickListener(this);
        borderRightButton.setOnClickListener(this);
        borderTopButton.setOnClickListener(this);
        borderBottomButton.setOnClickListener(this);

        thinLineView.setOnClickListener(this);
        thickLineView.setOnClickListener(this);
        dottedLineView.setOnClickListener(this);
    }

    public void setBorderColors(List<String> borderColors) {
        // A null or empty list returns early and leaves the existing palette and fields unchanged.
        if (null == borderColors || borderColors.size() == 0) return;
        this.borderColors = borderColors;
        // Clearing the container and creating a new list makes a repeat call replace the palette
        // rather than append to it.
        borderColorContainer.removeAllViews();

        colorItemViews = new ArrayList<>();
        final int colorSize = borderColors.size();
        // Uses rows of eight, rounding up; for example, 20 colours give 2 + 1 = 3 rows, and the
        // last row holds 4 items.
        final int lineView = (colorSize / 8) + ((colorSize % 8) > 0 ? 1 : 0);
        LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , (int) DisplayUtils.dp2px(getContext(), 40));
        lineViewParams.setMargins(0, (int) DisplayUtils.dp2px(getContext(), 14), 0, 0);

        // Zero width with weight 1 makes the items in a row share its width equally.
        LinearLayout.LayoutParams colorItemParams = new LinearLayout.LayoutParams(0
                , ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams horizontalLineParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 0.7f)
                , ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams colorViewParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 15)
                , (int) DisplayUtils.dp2px(getContext(), 15));
        colorViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams checkIconParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 11)
                , (int) DisplayUtils.dp2px(getContext(), 11));
        checkIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        for (int i = 0; i < lineView; i++) {
            LinearLayout lineContainer = new LinearLayout(getContext());
            lineContainer.setLayoutParams(lineViewParams);
            lineContainer.setOrientation(LinearLayout.HORIZONTAL);
            lineContainer.setBackgroundResource(R.drawable.sheet_border);

            for (int j = 0; j < 8; j++) {
                final int colorIndex = i * 8 + j;
                // Slots past the end of the list are skipped, so only the last row can be short.
                if (colorIndex >= colorSize) continue;
                RelativeLayout colorContainer = new RelativeLayout(getContext());
                colorContainer.setLayoutParams(colorItemParams);
                colorContainer.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
                View colorView = new View(getContext());
                // Each entry must be a string that Color.parseColor accepts, such as "#RRGGBB";
                // parseColor throws on anything else, and that exception is not caught here.
                colorView.setBackgroundColor(Color.parseColor(borderColors.get(colorIndex)));
                colorView.setLayoutParams(colorViewParams);
                colorContainer.addView(colorView);

                ImageView checkIcon = new ImageView(getContext());
                checkIcon.setLayoutParams(checkIconParams);
                checkIcon.setImageResource(R.mipmap.icon_sheet_tool_selected);
                checkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The check icon starts hidden; setStyles shows it when the colour matches the
                // selection's borderColor.
                checkIcon.setVisibility(GONE);

                colorContainer.addView(checkIcon);

                // This "borderColor:<value>" tag is how onClick and setStyles recognise a palette
                // item and recover its colour. Both split it on ':' and require exactly two parts,
                // so a colour value containing ':' is ignored.
                colorContainer.setTag("borderColor:" + borderColors.get(colorIndex));
                colorContainer.setOnClickListener(this);

                lineContainer.addView(colorContainer);

                // Dividers go after the items at positions 0 through 6, so no divider follows the
                // eighth item in a full row.
                if (j < 7) {
                    View horizontalLine = new View(getContext());
                    horizontalLine.setLayoutParams(horizontalLineParams);
                    horizontalLine.setBackgroundColor(ContextCompat.getColor(getContext()
                            , R.color.color_transparent_0B));
                    lineContainer.addView(horizontalLine);
                }
                colorItemViews.add(colorContainer);
            }
            borderColorContainer.addView(lineContainer);
        }
    }

    @Override
    public void onClick(View view) {
        if (sheetListener == null) return;

        // Defaults used when styles is null or a key is missing: type "border-none", style 0 and
        // an empty colour.
        String borderTypeTag = "border-none", borderColorTag = "";
        int borderStyleTag = 0;
        // A JSONException stops the reading at that key, and the remaining values keep their
        // defaults.
        try {
            if (null != styles) {
                if (styles.has("borderType") && !TextUtils.isEmpty(styles.getString("borderType"))) {
                    // Lowercasing and trimming let the value match the lowercase constants below;
                    // for example, "Border-All " becomes "border-all".
                    borderTypeTag = styles.getString("borderType").toLowerCase().trim();
                }
                if (styles.has("borderStyle")) {
                    borderStyleTag = styles.getInt("borderStyle");
                }
                if (styles.has("borderColor") && !TextUtils.isEmpty(styles.getString("borderColor"))) {
                    borderColorTag = styles.getString("borderColor").toLowerCase().trim();
                }
            }
        } catch (JSONException ignored) {

        }
        // Each type button sends only when its type differs from the current one, replacing style
        // 0 with 1 and an empty colour with "#41464b". For example, with no styles, tapping this
        // button sends ("border-all", 1, "#41464b").
        if (view.getId() == R.id.ibtnBorderAll) {
            //全边框
            if (!borderTypeTag.equals("border-all")) {
                sheetListener.setRangeBorder("border-all", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderOutline) {
            //外边框
            if (!borderTypeTag.equals("border-outside")) {
                sheetListener.setRangeBorder("border-outside", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderInside) {
            //内边框
            if (!borderTypeTag.equals("border-inside")) {
                sheetListener.setRangeBorder("border-inside", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderNone) {
            //无边框
            if (!borderTypeTag.equals("border-none")) {
                // Choosing no borders still passes a style and a colour, using the same
                // substitution rules.
                sheetListener.setRangeBorder("border-none", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderLeft) {
            //左边框
            if (!borderTypeTag.equals("border-left")) {
                sheetListener.setRangeBorder("border-left", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderRight) {
            //右边框
            if (!borderTypeTag.equals("border-right")) {
                sheetListener.setRangeBorder("border-right", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderTop) {
            //上边框
            if (!borderTypeTag.equals("border-top")) {
                sheetListener.setRangeBorder("border-top", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.ibtnBorderBottom) {
            //下边框
            if (!borderTypeTag.equals("border-bottom")) {
                sheetListener.setRangeBorder("border-bottom", borderStyleTag == 0 ? 1 : borderStyleTag
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.tvThinLine) {
            // The style buttons send fixed values: 1 for thin, 13 for thick and 4 for dotted. A
            // selection whose type is "border-none" is sent "border-all" together with the chosen
            // style.
            if (borderStyleTag != 1) {
                sheetListener.setRangeBorder(borderTypeTag.equals("border-none") ? "border-all" : borderTypeTag, 1
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.tvThickLine) {
            if (borderStyleTag != 13) {
                sheetListener.setRangeBorder(borderTypeTag.equals("border-none") ? "border-all" : borderTypeTag, 13
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else if (view.getId() == R.id.tvDottedLine) {
            if (borderStyleTag != 4) {
                sheetListener.setRangeBorder(borderTypeTag.equals("border-none") ? "border-all" : borderTypeTag, 4
                        , TextUtils.isEmpty(borderColorTag) ? "#41464b" : borderColorTag);
            }
        } else {
            // Any other view is treated as a possible palette item and identified only by its tag.
            String colorTag = view.getTag() == null ? "" : view.getTag().toString();
            if (!TextUtils.isEmpty(colorTag)) {
                String[] colorTagArr = colorTag.split(":");
                // A call is made only for a well-formed "borderColor:" tag whose colour differs,
                // ignoring case, from the current colour. For example, a current "#ff0000" with
                // the tag "borderColor:#FF0000" sends nothing. The palette's own spelling of the
                // colour is what gets sent.
                if (colorTagArr != null && colorTagArr.length == 2
                        && !TextUtils.isEmpty(colorTagArr[0]) && !TextUtils.isEmpty(colorTagArr[1])
                        && colorTagArr[0].equals("borderColor")
                        && (TextUtils.isEmpty(borderColorTag) || !borderColorTag.equals(colorTagArr[1].toLowerCase().trim()))) {
                    sheetListener.setRangeBorder(borderTypeTag.equals("border-none") ? "border-all" : borderTypeTag
                            , borderStyleTag == 0 ? 1 : borderStyleTag, colorTagArr[1]);
                }
            }
        }
    }

    @Override
    public void setStyles(JSONObject styles) {
        this.styles = styles;
        try {
            // All three labels are reset to default_tool_color first; then only a borderStyle of
            // 1, 4 or 13 highlights one label with the base view's defaultColor, and any other
            // value highlights none.
            thinLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));
            thickLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));
            dottedLineView.setTextColor(ContextCompat.getColor(getContext(),R.color.default_tool_color));
            if (styles != null && styles.has("borderStyle")) {
                // A borderStyle that getInt cannot read throws before the palette loop runs, so
                // the previous check marks stay as they were.
                int borderStyle = styles.getInt("borderStyle");
                if (borderStyle == 1) {
                    //细线
                    thinLineView.setTextColor(defaultColor);
                } else if (borderStyle == 4) {
                    //点线
                    dottedLineView.setTextColor(defaultColor);
                } else if (borderStyle == 13) {
                    //粗线
                    thickLineView.setTextColor(defaultColor);
                }
            }
            // Stays empty when the key is absent; since tags with an empty colour part are
            // rejected below, no check mark is then shown.
            String borderColorValue = "";
            if (styles != null && styles.has("borderColor")) {
                borderColorValue = styles.getString("borderColor");
            }
            if (null != colorItemViews && colorItemViews.size() > 0) {
                for (View colorItemView : colorItemViews) {
                    if (colorItemView == null) continue;
                    RelativeLayout colorItemLayout = (RelativeLayout) colorItemView;
                    if (colorItemLayout.getChildCount() < 2) continue;
                    // Every check icon is hidden first, so only items matching the current colour
                    // end up visible.
                    colorItemLayout.getChildAt(1).setVisibility(GONE);

                    String colorTag = colorItemLayout.getTag() == null ? "" : colorItemLayout.getTag().toString();
                    if (!TextUtils.isEmpty(colorTag)) {
                        String[] colorTagArr = colorTag.split(":");
                        if (colorTagArr != null && colorTagArr.length == 2
                                && !TextUtils.isEmpty(colorTagArr[0]) && !TextUtils.isEmpty(colorTagArr[1])
                                && colorTagArr[1].toUpperCase().trim().equals(borderColorValue.toUpperCase().trim())) {
                            colorItemLayout.getChildAt(1).setVisibility(VISIBLE);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {

        }
    }
}
