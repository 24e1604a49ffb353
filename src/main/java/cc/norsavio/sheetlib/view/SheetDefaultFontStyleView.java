/*
 * Builds a formatting toolbar for the selected cell: toggle buttons for bold, italic, underline,
 * strike-through and background fill, six alignment buttons, a row of font-size labels and a grid
 * of colour swatches, all using this view as their click listener. The size and colour views are
 * generated at construction from SheetConfig lists and can be rebuilt later with setFontSizes and
 * setFontColors, which also replace fontSizeViews and fontColorViews. setStyles stores the cell's
 * style JSON in styleJson and recolours the controls to match it. onClick reads that same
 * styleJson to skip requests that would change nothing and forwards the rest to sheetListener, so
 * setStyles has to run for a cell before clicks are compared against that cell's style.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.config.SheetConfig;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultFontStyleView extends SheetBaseView {
    public ImageButton boldButton;
    public ImageButton italicButton;
    public ImageButton underlineButton;
    public ImageButton strikeButton;
    public ImageButton backgroundButton;
    /**
     * Fill colour sent by the background button when the cell currently has no visible fill; the
     * same button sends an empty string to clear a fill that is already set.
     */
    public String selectedColor = "#fcf1b4";

    public ImageButton alignLeftButton;
    public ImageButton alignCenterButton;
    public ImageButton alignRightButton;
    public ImageButton alignTopButton;
    public ImageButton alignMiddleButton;
    public ImageButton alignBottomButton;

    public LinearLayout fontSizeLayout;
    public LinearLayout fontColorLayout;

    /**
     * Generated size labels and colour cells, kept so setStyles can re-highlight them without
     * walking the layouts; each list is replaced whenever its setter rebuilds the views.
     */
    public List<View> fontSizeViews;
    public List<View> fontColorViews;

    /**
     * Last style object passed to setStyles, or null before the first call; onClick reads it as
     * the current state of the selected cell.
     */
    public JSONObject styleJson;

    public SheetDefaultFontStyleView(Context context) {
        this(context, null);
    }

    public SheetDefaultFontStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first: initViews looks up ids inside the inflated layout, and
        // bindClickListeners uses the fields initViews fills.
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_font_style_view, this);
        this.initViews();
        this.bindClickListeners();
    }

    private void initViews() {
        boldButton = findViewById(R.id.ibtnBold);
        italicButton = findViewById(R.id.ibtnItalic);
        underlineButton = findViewById(R.id.ibtnUnderline);
        strikeButton = findViewById(R.id.ibtnStrike);
        backgroundButton = findViewById(R.id.ibtnBackground);

        alignLeftButton = findViewById(R.id.ibtnLeft);
        alignCenterButton = findViewById(R.id.ibtnCenter);
        alignRightButton = findViewById(R.id.ibtnRight);

        alignTopButton = findViewById(R.id.ibtnTop);
        alignMiddleButton = findViewById(R.id.ibtnMidden);
        alignBottomButton = findViewById(R.id.ibtnBottom);

        fontSizeLayout = findViewById(R.id.llFontSizes);
        fontColorLayout = findViewById(R.id.llFontColors);

        // Populates the size row and the colour grid from the default lists, which depends on
        // fontSizeLayout and fontColorLayout having been found just above.
        this.setFontSizes(SheetConfig.FONT_SIZES);
        this.setFontColors(SheetConfig.COLOR_PALETTE);
    }

    private void bindClickListeners() {
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikeButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);

        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignTopButton.setOnClickListener(this);
        alignMiddleButton.setOnClickListener(this);
        alignBottomButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the colour grid as rows of eight swatches. A null or empty list returns early and
     * keeps the existing grid. Each entry must be a string Color.parseColor accepts, otherwise the
     * build throws partway through.
     */
    public void setFontColors(List<String> colors) {
        if (colors == null || colors.size() == 0) {
            return;
        }
        fontColorLayout.removeAllViews();
        fontColorViews = new ArrayList<>();
        int colorLength = colors.size();
        // Ceiling of colorLength / 8: for 19 colours, 19 / 8 = 2 and 19 % 8 = 3 > 0, giving 3
        // rows, the last holding 3 swatches.
        int lineNum = colorLength / 8 + (colorLength % 8 > 0 ? 1 : 0);
        LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(getContext(), 40));
        fillParams.setMargins(0, (int) DisplayUtils.dp2px(getContext(), 14), 0, 0);

        LinearLayout.LayoutParams widthFillParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 0.7f), LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 15), (int) DisplayUtils.dp2px(getContext(), 15));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 11), (int) DisplayUtils.dp2px(getContext(), 11));
        selectedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        for (int i = 0; i < lineNum; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(fillParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundResource(R.drawable.sheet_border);
            for (int j = 0; j < 8; j++) {
                final int pos = i * 8 + j;
                // Slots past the end of the list on the last row get no cell and no divider, so
                // the cells present share that row's width by their weight of 1.
                if (pos >= colorLength) {
                    continue;
                }
                RelativeLayout container = new RelativeLayout(getContext());
                container.setLayoutParams(widthFillParams);
                container.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);

                View colorSelector = new View(getContext());
                colorSelector.setBackgroundColor(Color.parseColor(colors.get(pos)));
                colorSelector.setLayoutParams(iconParams);
                container.addView(colorSelector);

                // The check mark must be the container's second child, because setStyles toggles
                // getChildAt(1) to mark the active colour.
                ImageView selectedImg = new ImageView(getContext());
                selectedImg.setLayoutParams(selectedParams);
                selectedImg.setImageResource(R.mipmap.icon_sheet_tool_selected);
                selectedImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                selectedImg.setVisibility(View.GONE);
                container.addView(selectedImg);

                // The tag format "fontColor:<colour>" is what onClick and setStyles split on ':'
                // to recover the colour; a colour string containing ':' would fail their two-part
                // check and be ignored.
                container.setTag("fontColor:" + colors.get(pos));

                container.setOnClickListener(this);

                linearLayout.addView(container);

                // A thin divider follows every cell except column index 7, the last cell of a full
                // row.
                if (j < 7) {
                    View space = new View(getContext());
                    space.setLayoutParams(spaceParams);
                    space.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_0B));

                    linearLayout.addView(space);
                }
                fontColorViews.add(container);
            }
            fontColorLayout.addView(linearLayout);
        }
    }

    /**
     * Rebuilds the size row as one 46dp label per entry, with thin dividers between labels. A null
     * or empty list leaves the current labels in place.
     */
    public void setFontSizes(List<Integer> sizes) {
        if (sizes == null || sizes.size() == 0) {
            return;
        }
        fontSizeLayout.removeAllViews();
        fontSizeViews = new ArrayList<>();
        LinearLayout.LayoutParams fontSizeParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 46), LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams dividParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(getContext(), 0.7f), LayoutParams.MATCH_PARENT);
        int num = sizes.size();
        for (int i = 0; i < num; i++) {
            TextView fontText = new TextView(getContext());
            fontText.setLayoutParams(fontSizeParams);
            fontText.setGravity(Gravity.CENTER);
            fontText.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_color));
            fontText.setTextSize(13);
            fontText.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            // The label text is the bare integer, which setStyles parses back with Integer.valueOf
            // to find the active size.
            fontText.setText(sizes.get(i) + "");
            // The "fontSize:<n>" tag sends clicks on this label through the tag branch of onClick.
            fontText.setTag("fontSize:" + String.valueOf(sizes.get(i)));

            fontText.setOnClickListener(this);

            fontSizeLayout.addView(fontText);
            fontSizeViews.add(fontText);

            if (i < num - 1) {
                View line = new View(getContext());
                line.setLayoutParams(dividParams);
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_0B));

                fontSizeLayout.addView(line);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Without a listener there is nowhere to send a change, so every click is dropped before
        // any style is read.
        if (sheetListener == null) {
            return;
        }
        String fontColor = "";
        // Defaults for a null styleJson or a missing key: size 10 matches the label setStyles
        // highlights in that case, and justifyType 1 with verticalType 0 mean a click on the left
        // or middle button then sends nothing.
        int fontSize = 10;
        String backgroudColor = "";
        int justifyType = 1;
        int verticalType = 0;
        // If a key holds a value of the wrong type, the JSONException ends the reads at that point
        // and the later variables keep their defaults.
        try {
            justifyType = styleJson != null && styleJson.has("justifyType") ? styleJson.getInt("justifyType") : 1;
            verticalType = styleJson != null && styleJson.has("verticalType") ? styleJson.getInt("verticalType") : 0;
            backgroudColor = styleJson != null && styleJson.has("backgroundColor") ? styleJson.getString("backgroundColor") : "";
            fontSize = styleJson != null && styleJson.has("fontSize") ? styleJson.getInt("fontSize") : fontSize;
            fontColor = styleJson != null && styleJson.has("fontColor") ? styleJson.getString("fontColor") : "";
        } catch (JSONException e) {

        }
        if (v.getId() == R.id.ibtnBold) {
            sheetListener.onBoldClick();
        } else if (v.getId() == R.id.ibtnItalic) {
            sheetListener.onItalicClick();
        } else if (v.getId() == R.id.ibtnUnderline) {
            sheetListener.onUnderlineClick();
        } else if (v.getId() == R.id.ibtnStrike) {
            sheetListener.onStrikeThroughClick();
        } else if (v.getId() == R.id.ibtnBackground) {
            // Toggles the fill: the stored colour is passed through ColorUtils.normalizeColor,
            // then trimmed and lower-cased. It counts as unfilled if it is empty, #ffffff,
            // #ffffffff or a nine-character #00... value (zero alpha in #AARRGGBB). Unfilled sends
            // selectedColor; anything else, for example #ff0000, sends "" to clear the fill.
            String color = backgroudColor;
            if (!TextUtils.isEmpty(color)) {
                color = ColorUtils.normalizeColor(color);
            }
            if (!TextUtils.isEmpty(color)) {
                color = color.trim().toLowerCase();
            }
            sheetListener.setBackgroundColor(TextUtils.isEmpty(color) || color.equals("#ffffff") || color.equals("#ffffffff") || (color.length() == 9 && color.startsWith("#00")) ? selectedColor : "");
        } else if (v.getId() == R.id.ibtnLeft) {
            // Each alignment button fires only when its value differs from the current one. The
            // codes are justifyType 1 left, 0 centre, 2 right and verticalType 1 top, 0 middle, 2
            // bottom, the same codes setStyles highlights.
            if (justifyType != 1) {
                sheetListener.onJustifyLeftClick();
            }
        } else if (v.getId() == R.id.ibtnCenter) {
            if (justifyType != 0) {
                sheetListener.onJustifyCenterClick();
            }
        } else if (v.getId() == R.id.ibtnRight) {
            if (justifyType != 2) {
                sheetListener.onJustifyRightClick();
            }
        } else if (v.getId() == R.id.ibtnTop) {
            if (verticalType != 1) {
                sheetListener.onVerticalTopClick();
            }
        } else if (v.getId() == R.id.ibtnMidden) {
            if (verticalType != 0) {
                sheetListener.onVerticalCenterClick();
            }
        } else if (v.getId() == R.id.ibtnBottom) {
            if (verticalType != 2) {
                sheetListener.onVerticalBottomClick();
            }
        } else {
            // Remaining clicks come from generated size and colour views, which are identified
            // only by their tag; a missing tag or one that does not split into exactly two
            // non-empty parts is ignored.
            String tag = v.getTag() != null ? v.getTag().toString() : "";
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            String fontAttr[] = tag.split(":");
            if (fontAttr == null || fontAttr.length != 2 || TextUtils.isEmpty(fontAttr[0]) || TextUtils.isEmpty(fontAttr[1])) {
                return;
            }
            if (fontAttr[0].equals("fontColor")) {
                // Colours compare case-insensitively after trimming, so clicking "#FF0000" while
                // the stored colour is "#ff0000" sends nothing.
                if (TextUtils.isEmpty(fontColor) || !fontColor.toLowerCase().trim().equals(fontAttr[1].toLowerCase().trim())) {
                    sheetListener.setFontColor(fontAttr[1]);
                }
            } else if (fontAttr[0].equals("fontSize")) {
                // The tag value was built from an Integer, so Integer.valueOf parses it. Clicking
                // the size already in styleJson, or 10 when none is stored, sends nothing.
                if (fontSize != Integer.valueOf(fontAttr[1])) {
                    sheetListener.setFontSize(Integer.valueOf(fontAttr[1]));
                }
            }
        }
    }

    /**
     * Stores the style for onClick and repaints every control. Each button or label is first reset
     * to default_tool_color and then tinted with defaultColor if its property is set in
     * jsonObject. A null jsonObject leaves everything in the reset state except the size label for
     * 10, which is still highlighted.
     */
    @Override
    public void setStyles(JSONObject jsonObject) {
        try {
            styleJson = jsonObject;
            boldButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (jsonObject != null && jsonObject.has("bold") && jsonObject.getBoolean("bold")) {
                boldButton.setImageTintList(ColorStateList.valueOf(defaultColor));
            }

            italicButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (jsonObject != null && jsonObject.has("italic") && jsonObject.getBoolean("italic")) {
                italicButton.setImageTintList(ColorStateList.valueOf(defaultColor));
            }

            underlineButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (jsonObject != null && jsonObject.has("underline") && jsonObject.getBoolean("underline")) {
                underlineButton.setImageTintList(ColorStateList.valueOf(defaultColor));
            }

            strikeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (jsonObject != null && jsonObject.has("strikeThrough") && jsonObject.getBoolean("strikeThrough")) {
                strikeButton.setImageTintList(ColorStateList.valueOf(defaultColor));
            }

            alignLeftButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignCenterButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignRightButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            // A justifyType other than 0, 1 or 2 leaves all three horizontal buttons in the reset
            // colour.
            if (jsonObject != null && jsonObject.has("justifyType")) {
                int justityType = jsonObject.getInt("justifyType");
                if (justityType == 1) { //左对齐
                    alignLeftButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (justityType == 0) { //居中对齐
                    alignCenterButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (justityType == 2) { //右对齐
                    alignRightButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            alignTopButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignMiddleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            alignBottomButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_color)));
            if (jsonObject != null && jsonObject.has("verticalType")) {
                int verticalType = jsonObject.getInt("verticalType");
                if (verticalType == 1) { //上对齐
                    alignTopButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (verticalType == 0) { //中对齐
                    alignMiddleButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                } else if (verticalType == 2) { //下对齐
                    alignBottomButton.setImageTintList(ColorStateList.valueOf(defaultColor));
                }
            }

            //字体大小
            int fontSize = jsonObject != null && jsonObject.has("fontSize") ? jsonObject.getInt("fontSize") : 10;
            // Parses each label's text back to an integer to compare with fontSize, so labels must
            // hold plain numbers, as setFontSizes writes them.
            if (fontSizeViews != null && fontSizeViews.size() > 0) {
                for (View view : fontSizeViews) {
                    if (view == null) {
                        continue;
                    }
                    ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_color));

                    if (!TextUtils.isEmpty(((TextView) view).getText()) && Integer.valueOf(((TextView) view).getText().toString()) == fontSize) {
                        ((TextView) view).setTextColor(defaultColor);
                    }
                }
            }

            String fontColor = jsonObject != null && jsonObject.has("fontColor") ? jsonObject.getString("fontColor") : "";
            // Hides every check mark first, then shows the mark on each cell whose tag colour
            // matches fontColor, ignoring case and surrounding spaces. A colour listed twice in
            // the palette shows two marks, and an empty fontColor shows none.
            if (fontColorViews != null && fontColorViews.size() > 0) {
                for (View view : fontColorViews) {
                    if (view == null) {
                        continue;
                    }
                    RelativeLayout container = (RelativeLayout) view;
                    if (container.getChildCount() >= 2) {
                        container.getChildAt(1).setVisibility(View.GONE);
                    }
                    String tag = container.getTag() != null ? container.getTag().toString() : "";
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    String fontAttr[] = tag.split(":");
                    if (fontAttr == null || fontAttr.length != 2 || TextUtils.isEmpty(fontAttr[0]) || TextUtils.isEmpty(fontAttr[1])) {
                        continue;
                    }
                    if (fontAttr[1].toLowerCase().trim().equals(fontColor.toLowerCase().trim())) {
                        if (container.getChildCount() >= 2) {
                            container.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
}
