/*
 * Builds the editor's formatting panel: bold, italic, underline, strike and background buttons,
 * heading levels h1 to h6 plus body, and generated rows of font-size and color cells. Taps become
 * markListener calls. A call is skipped when the tapped level, size or color already equals the
 * cached headLevel, fontSize or fontColor. setStyles takes the style list of the current
 * selection, resets every control, then tints the matching ones with the inherited defaultColor
 * and records the new state; default_tool_icon_color marks inactive items. Construction order
 * matters: findViews applies the default styles before buildToolbarItems creates the size and
 * color cells, so the first pass skips selecting them.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;
import cc.norsavio.marklib.config.JsConfig;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.view.ColorCircleShapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkDefaultTypefaceView extends MarkBaseView {
    public RelativeLayout boldLayout;//加粗布局
    public ImageView boldIcon;//加粗图标
    public RelativeLayout italicLayout;//斜体布局
    public ImageView italicIcon;//斜体图标
    public RelativeLayout underlineLayout;//下划线布局
    public ImageView underlineIcon;//下划线图标
    public RelativeLayout strikeLayout;//删除线布局
    public ImageView strikeIcon;//删除线图标
    public RelativeLayout backgroundLayout;//背景颜色布局

    public TextView titleOneView;//h1
    public TextView titleTwoView;//h2
    public TextView titleThreeView;//h3
    public TextView titleFourView;//h4
    public TextView titleFiveView;//h5
    public TextView titleSixView;//h6
    public TextView titleBodyView;//body

    public LinearLayout fontSizeContainer;//字体大小容器
    public LinearLayout colorContainer;//字体颜色容器

    /**
     * 0 stands for body text and 1 to 6 for heading levels; onClick compares it to skip repeated
     * setHeadSize calls, and setStyles rebuilds it.
     */
    public int headLevel = 0;//head size
    /**
     * Last size read from the selection's styles; onClick compares a tapped size cell against it.
     */
    public float fontSize = 15;//字体大小 px
    /**
     * Normalized color of the selection; onClick compares the tapped palette entry against it.
     */
    public String fontColor = "#181818";//字体颜色
    /**
     * Sent unchanged by the background button; setStyles resets it to this rgba value before
     * reading the styles.
     */
    public String backgroundColor = "rgba(255, 245, 121, .5)";//背景颜色

    /**
     * Their order sets the left-to-right order of the cells, and each string is both a cell's
     * label and the number in its "font-size:" tag.
     */
    public List<String> fontSizeValues;//可选字体大小
    public List<String> colorValues;//可选字体颜色
    public List<View> fontSizeViews;//字体大小布局容器数组
    public List<View> colorViews;//字体颜色布局容器数组
    /**
     * True once a size has been applied in the current setStyles pass, so a heading's fallback
     * size does not replace a size the styles gave explicitly.
     */
    public boolean fontSizeSet = false;//是否已经设置字体大小

    public MarkDefaultTypefaceView(Context context) {
        this(context, null);
    }

    public MarkDefaultTypefaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_typeface_view, this);

        findViews();

        initValues();

        buildToolbarItems();

        bindClickListeners();
    }

    /**
     * Must run before buildToolbarItems, which reads both lists; each color string is later passed
     * to Color.parseColor when its cell is drawn.
     */
    private void initValues() {
        fontSizeValues = new ArrayList<>();
        fontSizeValues.add("26");
        fontSizeValues.add("24");
        fontSizeValues.add("22");
        fontSizeValues.add("20");
        fontSizeValues.add("18");
        fontSizeValues.add("16");
        fontSizeValues.add("15");
        fontSizeValues.add("14");
        fontSizeValues.add("13");
        fontSizeValues.add("12");
        fontSizeValues.add("11");

        colorValues = new ArrayList<>();
        colorValues.add("#181818");
        colorValues.add("#808080");
        colorValues.add("#FF3300");
        colorValues.add("#FF7800");
        colorValues.add("#FFD900");
        colorValues.add("#3FF330");
        colorValues.add("#37D9F0");
        colorValues.add("#0D94FC");
        colorValues.add("#7031F8");
        colorValues.add("#FFFFFF");
    }

    /**
     * Tints every toggle and heading label inactive and the body label active, then selects the
     * body size (index 0 of HEADING_FONT_SIZES) and the current fontColor. If that size ends in
     * "px", setStyleFontSize sets fontSizeSet, which is why setStyles clears the flag after
     * calling this.
     */
    private void applyDefaultStyles() {
        boldIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        italicIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        underlineIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        strikeIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        titleBodyView.setTextColor(defaultColor);
        titleOneView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleTwoView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleThreeView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleFourView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleFiveView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleSixView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));

        setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(0));
        setStyleFontColor(fontColor);
    }

    private void findViews() {
        boldLayout = findViewById(R.id.rlToolBold);
        boldIcon = findViewById(R.id.ivToolBold);

        italicLayout = findViewById(R.id.rlToolItalic);
        italicIcon = findViewById(R.id.ivToolItalic);

        underlineLayout = findViewById(R.id.rlToolUnderline);
        underlineIcon = findViewById(R.id.ivToolUnderline);

        strikeLayout = findViewById(R.id.rlToolStrike);
        strikeIcon = findViewById(R.id.ivToolStrike);

        backgroundLayout = findViewById(R.id.rlToolBackground);

        titleOneView = findViewById(R.id.tvTitleOne);
        titleTwoView = findViewById(R.id.tvTitleTwo);
        titleThreeView = findViewById(R.id.tvTitleThree);
        titleFourView = findViewById(R.id.tvTitleFour);
        titleFiveView = findViewById(R.id.tvTitleFive);
        titleSixView = findViewById(R.id.tvTitleSix);
        titleBodyView = findViewById(R.id.tvTitleBody);

        fontSizeContainer = findViewById(R.id.llFontSizes);
        colorContainer = findViewById(R.id.llColorLists);

        // Runs before initValues and buildToolbarItems, so at construction the size and color
        // lists are still null and only the icons and heading labels are reset.
        applyDefaultStyles();
    }

    private void bindClickListeners() {
        boldLayout.setOnClickListener(this);
        italicLayout.setOnClickListener(this);
        underlineLayout.setOnClickListener(this);
        strikeLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);

        titleOneView.setOnClickListener(this);
        titleTwoView.setOnClickListener(this);
        titleThreeView.setOnClickListener(this);
        titleFourView.setOnClickListener(this);
        titleFiveView.setOnClickListener(this);
        titleSixView.setOnClickListener(this);
        titleBodyView.setOnClickListener(this);
    }

    /**
     * Clears every color ring, normalizes the CSS color, and selects the first cell whose tag
     * equals "color:" plus the result, ignoring case. fontColor takes the normalized value even
     * when no cell matches, for example for a color outside the palette.
     */
    private void setStyleFontColor(String color) {
        if (colorViews == null)
            return;

        // 清除之前的选择
        clearColorSelection();

        String s = ColorUtils.normalizeColor(color.trim().toLowerCase());

        if (!TextUtils.isEmpty(s)) {
            // Only the colour digits take part in matching. normalizeColor puts the alpha first, so
            // for example "#ff3300cc" becomes "#ccff3300" and is cut to "#ff3300", which then
            // matches tag "color:#FF3300" ignoring case.
            if (s.length() > 7) {
                s = "#" + s.substring(3);
            }

            int count = colorViews.size();

            for (int i = 0; i < count; i++) {
                RelativeLayout relativeLayout = (RelativeLayout) colorViews.get(i);

                if (relativeLayout == null)
                    continue;

                if (i == 0) {
                    ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(false);
                }

                if (relativeLayout.getTag() == null)
                    continue;

                String tag = relativeLayout.getTag().toString();

                if (TextUtils.isEmpty(tag))
                    continue;

                // Comparing upper-cased strings lets a normalized "#ff3300" select the palette
                // entry "#FF3300".
                if (tag.trim().toUpperCase().equals(("color:" + s).toUpperCase())) {
                    ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(true);
                    break;
                }
            }
        }

        fontColor = s;
    }

    // 设置了字体样式,更新选择
    private void setStyleFontSize(String size) {
        if (fontSizeViews == null)
            return;

        if (!size.trim().toLowerCase().endsWith("px"))
            return;

        // 清除之前的选择
        clearFontSizeSelection();

        // The flag is set before the number is parsed, so a malformed value throws out of here
        // with the flag already true.
        fontSizeSet = true;

        float f = Float.valueOf(size.trim().toLowerCase().replace("px", ""));

        // Checks for a whole number: 15.0 gives 150 % 10 = 0, but 15.5 gives 155 % 10 = 5, so a
        // fractional size highlights no cell although fontSize still records it.
        if (f * 10 % 10 == 0) {
            int count = fontSizeViews.size();

            for (int i = 0; i < count; i++) {
                RelativeLayout relativeLayout = (RelativeLayout) fontSizeViews.get(i);

                if (relativeLayout == null)
                    continue;

                if (relativeLayout.getTag() == null)
                    continue;

                String tag = relativeLayout.getTag().toString();

                if (TextUtils.isEmpty(tag))
                    continue;

                // The (int) cast turns 16.0 into 16, so it matches the tag built from the string
                // "16".
                if (tag.trim().toUpperCase().equals(("font-size:" + (int)f).toUpperCase())) {
                    ((TextView) relativeLayout.getChildAt(0)).setTextColor(defaultColor);
                    break;
                }
            }
        }

        fontSize = f;
    }

    /**
     * Parses inline CSS such as "font-size: 16px; color: #FF3300": splits on ";", then each
     * declaration on ":". A declaration needs exactly two parts and a non-blank name, so one with
     * another colon inside its value is skipped.
     */
    private void setStyleValue(String value) {
        if (TextUtils.isEmpty(value))
            return;

        String[] values = value.split(";");

        if (values == null || values.length <= 0)
            return;

        int count = values.length;

        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(values[i]))
                continue;

            String[] valueItem = values[i].split(":");

            if (valueItem == null || valueItem.length != 2 || TextUtils.isEmpty(valueItem[0]) || TextUtils.isEmpty(valueItem[0].trim()))
                continue;

            // This check runs before the blank-value test, so any background-color declaration,
            // even an empty one, sets backgroundColor to the fixed "#ffffff"; its value is not
            // read.
            if (valueItem[0].trim().toLowerCase().equals("background-color")) {
                backgroundColor = "#ffffff";
            } else if (TextUtils.isEmpty(valueItem[1]) || TextUtils.isEmpty(valueItem[1].trim())) {
                continue;
            } else if (valueItem[0].trim().toLowerCase().equals("font-size")) {
                setStyleFontSize(valueItem[1]);
            } else if (valueItem[0].trim().toLowerCase().equals("color")) {
                setStyleFontColor(valueItem[1]);
            }
        }
    }

    /**
     * Deselects every color ring; any exception, such as a child that is not a
     * ColorCircleShapView, is printed and ends the loop.
     */
    public final void clearColorSelection() {
        if (colorViews != null) {
            try {
                int count = colorViews.size();

                for (int i = 0; i < count; i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) colorViews.get(i);

                    if (relativeLayout != null) {
                        ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every size label the inactive color; exceptions are printed and end the loop in the
     * same way.
     */
    public final void clearFontSizeSelection() {
        if (fontSizeViews != null) {
            try {
                int count = fontSizeViews.size();

                for (int i = 0; i < count; i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) fontSizeViews.get(i);

                    if (relativeLayout != null) {
                        ((TextView) relativeLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one clickable cell per value and puts it in its container; each cell's tag carries
     * its value for onClick and the selection methods.
     */
    public final void buildToolbarItems() {
        fontSizeViews = new ArrayList<>();

        // Usable width is the screen width less 37dp. On a 1080px screen at density 3, if dp2px
        // scales by density, that is 1080 − 111 = 969px, so a size cell is 969/7 = 138px wide, a
        // color cell 969/8 = 121px, and itemSpace is 67px.
        int space = (int) (Resources.getSystem().getDisplayMetrics().widthPixels - DisplayUtils.dp2px(getContext(), 37f));
        int itemSpace = (int) DisplayUtils.dp2px(getContext(), 22.5f);
        // All the size cells share this one LayoutParams object; the color cells share a second
        // one made below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(space / 7, LinearLayout.LayoutParams.MATCH_PARENT);

        int count = fontSizeValues.size();

        for (int i = 0; i < count; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(layoutParams);
            // For example "font-size:26"; onClick and setStyleFontSize parse this tag.
            relativeLayout.setTag("font-size:" + fontSizeValues.get(i));

            RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(itemSpace, itemSpace);
            itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView textView = new TextView(getContext());
            textView.setText(fontSizeValues.get(i));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
            textView.setTextSize(13.5f);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(itemLayoutParams);

            fontSizeViews.add(relativeLayout);

            relativeLayout.addView(textView);
            // Generated cells have no id, so onClick reaches them through its tag branch.
            relativeLayout.setOnClickListener(this);

            fontSizeContainer.addView(relativeLayout);
        }

        layoutParams = new LinearLayout.LayoutParams(space / 8, LinearLayout.LayoutParams.MATCH_PARENT);

        colorViews = new ArrayList<>();

        count = colorValues.size();

        for (int i = 0; i < count; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(layoutParams);
            // For example "color:#FF3300", matched by setStyleFontColor and parsed by onClick.
            relativeLayout.setTag("color:" + colorValues.get(i));

            ColorCircleShapView colorCircleShapView = new ColorCircleShapView(getContext());

            RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(itemSpace, itemSpace);
            itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorCircleShapView.setLayoutParams(itemLayoutParams);

            colorCircleShapView.setPaintColor(Color.parseColor(colorValues.get(i)));
            colorCircleShapView.setSelected(false);

            relativeLayout.addView(colorCircleShapView);
            colorViews.add(relativeLayout);

            relativeLayout.setOnClickListener(this);

            colorContainer.addView(relativeLayout);
        }
    }

    /**
     * Fixed buttons are matched by id; the generated cells fall through to the last branch and are
     * matched by their tag.
     */
    @Override
    public void onClick(View v) {
        if (markListener == null)
            return;

        if (v.getId() == R.id.rlToolBold) {
            markListener.onBold();
        } else if (v.getId() == R.id.rlToolItalic) {
            markListener.onItalic();
        } else if (v.getId() == R.id.rlToolUnderline) {
            markListener.onUnderline();
        } else if (v.getId() == R.id.rlToolStrike) {
            markListener.onStrike();
        } else if (v.getId() == R.id.rlToolBackground) {
            // Sends backgroundColor as stored: the rgba default, or "#ffffff" after setStyles has
            // read a background-color declaration.
            markListener.setBackgroundColor(backgroundColor);
        } else if (v.getId() == R.id.tvTitleOne) {
            // When this level is already active, the tap makes no call, and the same holds for
            // each heading and for body below.
            if (headLevel != 1) {
                markListener.setHeadSize(1);
            }
        } else if (v.getId() == R.id.tvTitleTwo) {
            if (headLevel != 2) {
                markListener.setHeadSize(2);
            }
        } else if (v.getId() == R.id.tvTitleThree) {
            if (headLevel != 3) {
                markListener.setHeadSize(3);
            }
        } else if (v.getId() == R.id.tvTitleFour) {
            if (headLevel != 4) {
                markListener.setHeadSize(4);
            }
        } else if (v.getId() == R.id.tvTitleFive) {
            if (headLevel != 5) {
                markListener.setHeadSize(5);
            }
        } else if (v.getId() == R.id.tvTitleSix) {
            if (headLevel != 6) {
                markListener.setHeadSize(6);
            }
        } else if (v.getId() == R.id.tvTitleBody) {
            if (headLevel != 0) {
                markListener.setHeadSize(0);
            }
        } else if (v.getTag() != null) {
            // "color:#FF3300" splits into "color" and "#FF3300", and "font-size:26" into
            // "font-size" and "26"; the cast relies on the tag being a String, as
            // buildToolbarItems sets it.
            String oldTag = (String) v.getTag();

            if (TextUtils.isEmpty(oldTag))
                return;

            String[] tagItem = oldTag.split(":");

            if (tagItem == null || tagItem.length != 2 || TextUtils.isEmpty(tagItem[0]) || TextUtils.isEmpty(tagItem[1]))
                return;

            if (tagItem[0].trim().toLowerCase().equals("color")) {
                // The trimmed palette string is compared as is against the stored fontColor.
                if (!tagItem[1].trim().equals(fontColor)) {
                    markListener.setFontColor(tagItem[1].trim());
                }
            } else if (tagItem[0].trim().toLowerCase().equals("font-size")) {
                // The tag "26" against a fontSize of 26.0 makes no call; against 15.0 it calls
                // setFontSize(26.0).
                if (Float.valueOf(tagItem[1].trim()) != fontSize) {
                    markListener.setFontSize(Float.valueOf(tagItem[1].trim()));
                }
            }
        }
    }

    @Override
    public void setStyles(JSONArray styles) {
        if (styles == null)
            return;

        int arrayCount = styles.length();
        headLevel = 0;
        backgroundColor = "rgba(255, 245, 121, .5)";
        fontColor = "#181818";
        // 设置选择器
        applyDefaultStyles();
        // not setted
        fontSizeSet = false;

        // Entry order matters. A "font" entry with font-size placed before a heading keeps its
        // size, because the flag is already set. If the heading comes first, its size is applied
        // and the later font-size replaces it.
        for (int i = 0; i < arrayCount; i++) {

            try {
                JSONObject jsonObject = styles.getJSONObject(i);

                if (jsonObject == null || !jsonObject.has("name"))
                    continue;

                String name = jsonObject.getString("name");
                String value = "";

                if (jsonObject.has("value")) {
                    value = jsonObject.getString("value");
                }

                if (!TextUtils.isEmpty(name)) {
                    if (name.toLowerCase().equals("strong")) {
                        boldIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                    } else if (name.toLowerCase().equals("emph")) {
                        italicIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                    } else if (name.toLowerCase().equals("u")) {
                        underlineIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                    } else if (name.toLowerCase().equals("strike")) {
                        strikeIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
                    } else if (name.toLowerCase().equals("heading")) {
                        if (!TextUtils.isEmpty(value)) {
                            // A non-numeric value throws here, and the catch below ends the loop,
                            // so later entries are ignored.
                            int val = Integer.valueOf(value);

                            if (val == 1) {
                                titleOneView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(1));
                                }
                            } else if (val == 2) {
                                titleTwoView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(2));
                                }
                            } else if (val == 3) {
                                titleThreeView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(3));
                                }
                            } else if (val == 4) {
                                titleFourView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(4));
                                }
                            } else if (val == 5) {
                                titleFiveView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(5));
                                }
                            } else if (val == 6) {
                                titleSixView.setTextColor(defaultColor);

                                if (!fontSizeSet) {
                                    setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(6));
                                }
                            } else if (!fontSizeSet) {
                                setStyleFontSize(JsConfig.HEADING_FONT_SIZES.get(0));
                            }

                            if (val > 0 && val < 7) {
                                titleBodyView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
                            }

                            if (val < 0 || val >= 7) {
                                val = 0;
                            }

                            headLevel = val;
                        }
                    } else if (name.toLowerCase().equals("label") || name.toLowerCase().equals("span") || name.toLowerCase().equals("font")) {
                        setStyleValue(value);
                    }
                }
            } catch (Exception e) {
                // Any failure stops the remaining entries; entries already handled stay applied.
                break;
            }
        }
    }
}
