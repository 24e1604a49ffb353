/*
 * A bottom text-format toolbar that inflates its layout and shows the selected slide element's
 * text attributes as icon tints, labels and a selected color swatch, then forwards each tap to an
 * OnSlideListener. The constructor binds views, sets defaults, builds the color swatches and wires
 * click handlers once. After that the host pushes state in through setElement, which decides which
 * rows are visible, and setElementAttrs, which decides what is highlighted; it can also extend the
 * font list with addFonts. Every tap goes through onClick, which tints the touched icon ahead of
 * time and then calls the listener. The attributes bean is only read here, never written, so the
 * true state returns only when the host calls setElementAttrs again and refreshToolbarState
 * recomputes every tint.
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
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

//字体工具条
public class FontToolbarView extends LinearLayout implements View.OnClickListener {

    /**
     * Tag prefix put on each color swatch cell. The final branch of onClick recognizes swatch taps
     * by this prefix and strips it to get the color string.
     */
    public static final String FONT_COLOR_PREFIX = "font-color:";
    /**
     * Root of the inflated layout, and every findViewById runs against it. refreshToolbarState and
     * updateTextVisibility do nothing while it is null.
     */
    public View contentView;
    /**
     * Receiver of all toolbar actions. While it is null, onClick returns at once and no icon is
     * retinted.
     */
    public OnSlideListener slideListener;

    //滚动控件
    public ScrollView toolbarScrollView;

    //字体相关
    public RelativeLayout boldLayout, italicLayout, underlineLayout, strikeLayout;
    public ImageView boldIcon;
    public ImageView italicIcon;
    public ImageView underlineIcon;
    public ImageView strikeIcon;

    //对齐相关
    public RelativeLayout alignLeftLayout, alignCenterLayout, alignRightLayout;
    public ImageView alignLeftIcon;
    public ImageView alignCenterIcon;
    public ImageView alignRightIcon;

    //缩进相关
    public RelativeLayout indentLayout, outdentLayout;
    public RelativeLayout unorderCancelLayout, unorderLayout, unorderNoneLayout, unorderSquareLayout;
    public ImageView unorderCancelIcon;
    public ImageView unorderIcon;
    public ImageView unorderNoneIcon;
    public ImageView unorderSquareIcon;
    public RelativeLayout orderCancelLayout, listNumberLayout, listLetterLayout, listRomanLayout;
    public ImageView orderCancelIcon;
    public ImageView listNumberIcon;
    public ImageView listLetterIcon;
    public ImageView listRomanIcon;

    //字号字体相关
    public RelativeLayout fontReduceLayout, fontAddLayout, fontFaceLayout;
    public RelativeLayout fontSpaceLayout, fontSpaceReduceLayout, fontSpaceAddLayout, fontColorMoreLayout;
    /**
     * Holds one weighted cell per entry in colorValues, filled by initFontColors.
     */
    public LinearLayout fontColorsContainer;
    public RelativeLayout lineHeightLayout, paragraphSpaceLayout, paragraphSpaceReduceLayout, paragraphSpaceAddLayout;
    public ImageView fontReduceIcon;
    public TextView fontSizeText;
    public TextView fontFaceText;
    public ImageView fontSpaceReduceIcon;
    public TextView fontSpaceText;
    public TextView lineHeightText;
    public ImageView paragraphSpaceReduceIcon;
    public TextView paragraphSpaceText;


    //组件
    public List<CircleShapView> colorViews;
    /**
     * Side length in pixels of each color circle: 23dp converted for the screen density in
     * initDefaults.
     */
    public int colorViewSize;
    /**
     * Hex color strings for the swatches. Index i here matches index i in colorViews, because
     * initFontColors builds one circle per value, in order.
     */
    public List<String> colorValues;
    /**
     * Known font families. It starts with the single placeholder family from initDefaults and
     * grows only through addFonts; refreshToolbarState matches the element's font name against it.
     */
    public List<FontBean> fontList;

    //当前选中组件，base数据
    public ElementBean element;
    //当前选中组件文本属性
    public ElementAttrsBean elementAttrs;

    /**
     * Code-only constructor; it delegates with a null attribute set.
     */
    public FontToolbarView(Context context) {
        this(context, null);
    }

    public FontToolbarView(Context context, @Nullable AttributeSet attrs) {
        // The order of the steps below matters. bindViews must fill the view fields before
        // bindClickListeners and initFontColors use them, and initDefaults must fill colorValues
        // before initFontColors loops over it.
        super(context, attrs);
        // Inflated without a parent, so the XML root's layout params are not applied; the explicit
        // MATCH_PARENT params set next take their place before the view is added.
        contentView = LayoutInflater.from(context).inflate(R.layout.slide_font_toolbar_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);

        //组件初始化
        bindViews();
        //默认数据
        initDefaults();

        //颜色选项初始化
        initFontColors();
        //初始化点击事件
        bindClickListeners();

        // Added last, after every child is bound and has its listener.
        addView(contentView);
    }

    /**
     * Looks up every control once, by id, inside contentView. A missing id would leave its field
     * null, and the later setOnClickListener or setColorFilter call on that field would throw.
     */
    public final void bindViews() {
        toolbarScrollView = (ScrollView) contentView.findViewById(R.id.svBottomExpandToolbar);
        //字体相关
        boldLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolBold);
        boldIcon = (ImageView) contentView.findViewById(R.id.ivToolBold);
        italicLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolItalic);
        italicIcon = (ImageView) contentView.findViewById(R.id.ivToolItalic);
        underlineLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolUnderline);
        underlineIcon = (ImageView) contentView.findViewById(R.id.ivToolUnderline);
        strikeLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolStrike);
        strikeIcon = (ImageView) contentView.findViewById(R.id.ivToolStrike);
        //对齐相关
        alignLeftLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolAlignLeft);
        alignLeftIcon = (ImageView) contentView.findViewById(R.id.ivToolAlignLeft);
        alignCenterLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolAlignCenter);
        alignCenterIcon = (ImageView) contentView.findViewById(R.id.ivToolAlignCenter);
        alignRightLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolAlignRight);
        alignRightIcon = (ImageView) contentView.findViewById(R.id.ivToolAlignRight);
        //缩进相关
        indentLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolIndent);
        outdentLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolOutdent);
        unorderCancelLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolUnorderCancel);
        unorderCancelIcon = (ImageView) contentView.findViewById(R.id.ivToolUnorderCancel);
        unorderLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolUnorder);
        unorderIcon = (ImageView) contentView.findViewById(R.id.ivToolUnorder);
        unorderNoneLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolUnorderNone);
        unorderNoneIcon = (ImageView) contentView.findViewById(R.id.ivToolUnorderNone);
        unorderSquareLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolUnorderSquare);
        unorderSquareIcon = (ImageView) contentView.findViewById(R.id.ivToolUnorderSquare);
        orderCancelLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolOrderCancel);
        orderCancelIcon = (ImageView) contentView.findViewById(R.id.ivToolOrderCancel);
        listNumberLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolListNumber);
        listNumberIcon = (ImageView) contentView.findViewById(R.id.ivToolListNumber);
        listLetterLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolListLetter);
        listLetterIcon = (ImageView) contentView.findViewById(R.id.ivToolListLetter);
        // The roman-numeral row uses the ids ending in ListI, and onClick matches rlToolListI for
        // it.
        listRomanLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolListI);
        listRomanIcon = (ImageView) contentView.findViewById(R.id.ivToolListI);
        //字号字体相关
        fontReduceLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontReduce);
        fontReduceIcon = (ImageView) contentView.findViewById(R.id.ivFontReduce);
        fontSizeText = (TextView) contentView.findViewById(R.id.tvFontSize);
        fontAddLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontAdd);
        fontFaceLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontFace);
        fontFaceText = (TextView) contentView.findViewById(R.id.tvFontFace);
        fontSpaceLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontSpace);
        fontSpaceReduceLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontSpaceReduce);
        fontSpaceReduceIcon = (ImageView) contentView.findViewById(R.id.ivFontSpaceReduce);
        fontSpaceText = (TextView) contentView.findViewById(R.id.tvFontSpace);
        fontSpaceAddLayout = (RelativeLayout) contentView.findViewById(R.id.rlFontSpaceAdd);
        fontColorsContainer = (LinearLayout) contentView.findViewById(R.id.llFontColors);
        fontColorMoreLayout = (RelativeLayout) contentView.findViewById(R.id.rlToolFontColorMore);
        lineHeightLayout = (RelativeLayout) contentView.findViewById(R.id.rlLineHeight);
        lineHeightText = (TextView) contentView.findViewById(R.id.tvLineHeight);
        paragraphSpaceLayout = (RelativeLayout) contentView.findViewById(R.id.rlParagraphSpace);
        paragraphSpaceReduceLayout = (RelativeLayout) contentView.findViewById(R.id.rlParagraphSpaceReduce);
        paragraphSpaceReduceIcon = (ImageView) contentView.findViewById(R.id.ivParagraphSpaceReduce);
        // The paragraph spacing value label is bound to the id tvParagraphSpaceReduce.
        paragraphSpaceText = (TextView) contentView.findViewById(R.id.tvParagraphSpaceReduce);
        paragraphSpaceAddLayout = (RelativeLayout) contentView.findViewById(R.id.rlParagraphSpaceAdd);
    }

    /**
     * Appends each incoming font whose family is not yet in fontList, comparing families with
     * exact, case-sensitive equals. length is re-read for each incoming font, so duplicates inside
     * one call are caught too: adding [Arial, Arial] to [placeholder] adds a single Arial. A null
     * font, or one with an empty family, never matches, so the inner loop runs to the end and it
     * is appended. A null list adds nothing but still triggers the refresh.
     */
    public void addFonts(List<FontBean> fonts) {
        if (fonts != null) {
            for (int i = 0, len = fonts.size(); i < len; i++) {
                int j = 0, length = fontList.size();
                for (; j < length; j++) {
                    if (fonts.get(i) != null && fontList.get(j) != null && !TextUtils.isEmpty(fonts.get(i).getFamily()) &&
                            !TextUtils.isEmpty(fontList.get(j).getFamily()) && fonts.get(i).getFamily().equals(fontList.get(j).getFamily())) {
                        break;
                    }
                }
                // j only reaches length when no existing entry matched.
                if (j == length) {
                    fontList.add(fonts.get(i));
                }
            }
        }
        // Refreshes so the font face label can switch from the placeholder to a family that is now
        // known.
        refreshToolbarState();
    }

    /**
     * Sets the starting font list, the swatch size and the swatch colors; it must run before
     * initFontColors.
     */
    public final void initDefaults() {
        fontList = new ArrayList<>();
        FontBean fb = new FontBean();
        // Placeholder entry. refreshToolbarState shows this same text whenever the element's font
        // name is empty or not found in fontList.
        fb.setFamily("默认字体");
        fontList.add(fb);

        //颜色圆点尺寸
        colorViewSize = (int) DisplayUtils.dp2px(getContext(), 23);
        // Six swatch colors. The first one is shown as selected before any attributes arrive.
        colorValues = new ArrayList<>();
        colorValues.add("#000000");
        colorValues.add("#FF3300");
        colorValues.add("#FF7800");
        colorValues.add("#FFD900");
        colorValues.add("#00AF50");
        colorValues.add("#37D9F0");
    }

    /**
     * Registers this view as the listener on each tappable row. Color swatch cells get their
     * listener in initFontColors instead, and onClick tells them apart by tag rather than by id.
     */
    public final void bindClickListeners() {
        //字体相关
        boldLayout.setOnClickListener(this);
        italicLayout.setOnClickListener(this);
        underlineLayout.setOnClickListener(this);
        strikeLayout.setOnClickListener(this);
        //对齐相关
        alignLeftLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        alignRightLayout.setOnClickListener(this);
        //缩进相关
        indentLayout.setOnClickListener(this);
        outdentLayout.setOnClickListener(this);
        unorderCancelLayout.setOnClickListener(this);
        unorderLayout.setOnClickListener(this);
        unorderNoneLayout.setOnClickListener(this);
        unorderSquareLayout.setOnClickListener(this);
        orderCancelLayout.setOnClickListener(this);
        listNumberLayout.setOnClickListener(this);
        listLetterLayout.setOnClickListener(this);
        listRomanLayout.setOnClickListener(this);
        //字号字体行间距
        fontReduceLayout.setOnClickListener(this);
        fontAddLayout.setOnClickListener(this);
        fontFaceLayout.setOnClickListener(this);
        fontSpaceReduceLayout.setOnClickListener(this);
        fontSpaceAddLayout.setOnClickListener(this);
        fontColorMoreLayout.setOnClickListener(this);
        lineHeightLayout.setOnClickListener(this);
        paragraphSpaceReduceLayout.setOnClickListener(this);
        paragraphSpaceAddLayout.setOnClickListener(this);
    }

    /**
     * Builds one tappable cell per color. Each cell is a RelativeLayout with width 0 and weight 1,
     * so all cells share the container width equally, and it holds a centered circle of
     * colorViewSize.
     */
    public final void initFontColors() {
        int len = colorValues.size();
        colorViews = new ArrayList<>();
        // One params object is shared by every cell. That works because every cell needs the same
        // width 0 and weight 1.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        for (int i = 0; i < len; i++) {
            RelativeLayout rl = new RelativeLayout(getContext());
            rl.setBackgroundResource(R.drawable.btn_touch_selector);
            rl.setLayoutParams(layoutParams);
            //添加值
            rl.setTag(FONT_COLOR_PREFIX + colorValues.get(i));

            CircleShapView cirleView = new CircleShapView(getContext());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(colorViewSize, colorViewSize);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            //设置大小固定值
            cirleView.setLayoutParams(layoutParams1);
            cirleView.setPaintColor(Color.parseColor(colorValues.get(i)));
            // Only index 0 starts selected; setFontColor later reselects by color value.
            cirleView.setSelected((i == 0));
            colorViews.add(cirleView);
            rl.addView(cirleView);

            //添加点击事件
            rl.setOnClickListener(this);
            fontColorsContainer.addView(rl);
        }
        // During construction element and elementAttrs are still null, so both calls return
        // without changing anything.
        updateTextVisibility();
        refreshToolbarState();
    }

    //根据组件类型判断展示文本属性相关控件
    public final void updateTextVisibility() {
        // Acts only when an element with a non-empty type is set; otherwise the three rows keep
        // their current visibility. It hides the letter spacing, line height and paragraph spacing
        // rows first, then shows them again only for type "text", compared in lower case, so
        // "TEXT" also shows them.
        if (contentView != null && element != null && !TextUtils.isEmpty(element.getType())) {
            fontSpaceLayout.setVisibility(View.GONE);
            lineHeightLayout.setVisibility(View.GONE);
            paragraphSpaceLayout.setVisibility(View.GONE);
            if (element.getType().toLowerCase().equals("text")) {
                fontSpaceLayout.setVisibility(View.VISIBLE);
                lineHeightLayout.setVisibility(View.VISIBLE);
                paragraphSpaceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //刷新工具条状态
    public final void refreshToolbarState() {
        // There is nothing to show until setElementAttrs has supplied attributes.
        if (elementAttrs == null || contentView == null) {
            return;
        }

        // Every tint is first reset to the normal color, and then the active ones are recolored.
        // Without this reset, highlights from the previous element would stay.
        boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        tintAlignIcons();
        tintListIcons();


        //部分状态
        if (elementAttrs.isBold()) {
            boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isEm()) {
            italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isUnderline()) {
            underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isStrikethrough()) {
            strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        // Alignment is compared in lower case against left, center and right; any other value
        // leaves all three icons plain.
        if (!TextUtils.isEmpty(elementAttrs.getAlign())) {
            if (elementAttrs.getAlign().toLowerCase().equals("left")) {
                alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getAlign().toLowerCase().equals("center")) {
                alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getAlign().toLowerCase().equals("right")) {
                alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }
        // A bullet style is highlighted only when the bullet flag is set and the style is disc,
        // circle or square. A bullet flag with any other style highlights nothing.
        if (elementAttrs.isBulletList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if (elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("circle")) {
                unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("square")) {
                unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }
        // Ordered lists follow the same rule with decimal, lower-alpha and lower-roman.
        if (elementAttrs.isOrderedList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if (elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {
                listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {
                listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }
        // Both cancel icons light up only when neither list flag is set and no style type is
        // present. A leftover style type with both flags false lights neither cancel icon nor any
        // style icon.
        if (!elementAttrs.isOrderedList() && !elementAttrs.isBulletList() && TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        // Selects the swatch whose color equals the element's color, or clears them all.
        setFontColor(elementAttrs.getColor());

        // Any exception in this block is swallowed, for example from Integer.valueOf on a digit
        // run too long for an int. When that happens, the labels and tints after the failing step
        // keep their earlier values.
        try {
            fontReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            // When the font size is empty, fontSizeText keeps whatever it showed before.
            if (!TextUtils.isEmpty(elementAttrs.getFontsize())) {
                // Keeps only the digits, so "16px" becomes "16". A size with no digits leaves the
                // label unchanged.
                String fontSize = elementAttrs.getFontsize().replaceAll("\\D+", "");
                if (!TextUtils.isEmpty(fontSize)) {
                    fontSizeText.setText(fontSize);
                    // At 12 or below, the reduce button gets the banned tint. This matches
                    // onClick, which only sends a reduce for sizes above 12: "12px" is shown
                    // banned, "13px" normal.
                    if (Integer.valueOf(fontSize) <= 12) {
                        fontReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }
                }
            }

            fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            // Letter spacing at 0 or below cannot be reduced further, so its reduce icon gets the
            // banned tint.
            if (elementAttrs.getWordSpace() <= 0) {
                fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }
            fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace()));

            lineHeightText.setText(String.valueOf(elementAttrs.getLineHeight()));

            paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace()));
            // paragraphSpaceReduceIcon was already reset to normal at the top, so here it only
            // needs the banned tint at 0 or below.
            if (elementAttrs.getParagraphSpace() <= 0) {
                paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }

            // The font name is shown only if some fontList family equals it, ignoring case, and
            // the label keeps the element's own spelling. Otherwise the placeholder family text is
            // shown.
            if (!TextUtils.isEmpty(elementAttrs.getFontname())) {
                boolean canSet = false;
                if (fontList != null && fontList.size() > 0) {
                    for (int i = 0, len = fontList.size(); i < len; i++) {
                        if (fontList.get(i) != null && !TextUtils.isEmpty(fontList.get(i).getFamily()) &&
                                fontList.get(i).getFamily().toLowerCase().equals(elementAttrs.getFontname().toLowerCase())) {
                            fontFaceText.setText(elementAttrs.getFontname());
                            canSet = true;
                            break;
                        }
                    }
                }
                if (!canSet) {
                    fontFaceText.setText("默认字体");
                }
            } else {
                fontFaceText.setText("默认字体");
            }
        } catch (Exception e) {

        }
    }

    //重置对齐图标颜色
    public final void tintAlignIcons() {
        // Resets all three alignment icons before one is highlighted; both refreshToolbarState and
        // the alignment taps use this.
        alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Resets all eight list icons, across both the bullet and ordered groups, so that at most one
     * list style is highlighted after a choice.
     */
    public final void tintListIcons() {
        orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    //设置选中字体颜色分类
    private void setFontColor(String color) {
        // Every swatch is cleared first, so an empty color, or one not among the six, leaves none
        // selected. A non-empty color goes through ColorUtils.normalizeColor before
        // Color.parseColor turns it into an int, which is compared with each circle's
        // getPaintSelectColor.
        if (colorViews == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            color = ColorUtils.normalizeColor(color);
        }
        int len = colorViews.size();
        for (int i = 0; i < len; i++) {
            colorViews.get(i).setSelected(false);
            //如果当前值，等于前面的颜色样本，则选中
            if (colorViews.get(i) != null && !TextUtils.isEmpty(color) && colorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                colorViews.get(i).setSelected(true);
            }
        }
    }

    /**
     * Only updates row visibility. Highlights come from setElementAttrs, so a host switching
     * elements should call both.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        updateTextVisibility();
    }

    /**
     * Stores the attributes and redraws every tint and label from them.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        refreshToolbarState();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    /**
     * Dispatches taps by view id, with swatch cells handled by tag in the last branch. Choice
     * branches tint the icon as it should look after the action and then call the listener;
     * refreshToolbarState later replaces those tints with whatever state the host sends back.
     */
    @Override
    public void onClick(View v) {
        if (slideListener == null) {
            return;
        }

        // For bold, the tint flips against the current flag: bold true gives the plain tint.
        // toggleBold is called whether or not attributes are known.
        if (v.getId() == R.id.rlToolBold) {
            if (elementAttrs != null) {
                if (elementAttrs.isBold()) {
                    boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            slideListener.toggleBold();
        } else if (v.getId() == R.id.rlToolItalic) {
            // Italic, underline and strikethrough follow the same pattern as bold, but call
            // onBack, onCancel2 and onLoadComplete respectively.
            if (elementAttrs != null) {
                if (elementAttrs.isEm()) {
                    italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            slideListener.onBack();
        } else if (v.getId() == R.id.rlToolUnderline) {
            if (elementAttrs != null) {
                if (elementAttrs.isUnderline()) {
                    underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            slideListener.onCancel2();
        } else if (v.getId() == R.id.rlToolStrike) {
            if (elementAttrs != null) {
                if (elementAttrs.isStrikethrough()) {
                    strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            slideListener.onLoadComplete();
        } else if (v.getId() == R.id.rlToolAlignLeft) {
            // An alignment is sent only when it differs from the current one, or when the current
            // alignment is unknown; tapping the active alignment sends nothing.
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("left")) {
                tintAlignIcons();
                alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setAlign("left");
            }
        } else if (v.getId() == R.id.rlToolAlignCenter) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("center")) {
                tintAlignIcons();
                alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setAlign("center");
            }
        } else if (v.getId() == R.id.rlToolAlignRight) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("right")) {
                tintAlignIcons();
                alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setAlign("right");
            }
        } else if (v.getId() == R.id.rlToolIndent) {
            // Indent and outdent call onEnd and onDone, with no local tint change.
            slideListener.onEnd();
        } else if (v.getId() == R.id.rlToolOutdent) {
            slideListener.onDone();
        } else if (v.getId() == R.id.rlToolUnorderCancel) {
            // Clears whichever list kind is active: setBulletList("") for bullets,
            // setOrderList("") for ordered lists. If attributes are present but no list is active,
            // nothing is sent. If there are no attributes, this button sends setBulletList("").
            if (elementAttrs != null) {
                if (elementAttrs.isBulletList()) {
                    tintListIcons();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBulletList("");
                } else if (elementAttrs.isOrderedList()) {
                    tintListIcons();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setOrderList("");
                }
            } else {
                tintListIcons();
                unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBulletList("");
            }
        } else if (v.getId() == R.id.rlToolUnorder) {
            // A bullet style is sent only when it differs from the current style type. The
            // comparison does not check whether the current list is bullet or ordered.
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                tintListIcons();
                unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBulletList("disc");
            }
        } else if (v.getId() == R.id.rlToolUnorderNone) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("circle")) {
                tintListIcons();
                unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBulletList("circle");
            }
        } else if (v.getId() == R.id.rlToolUnorderSquare) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("square")) {
                tintListIcons();
                unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBulletList("square");
            }
        } else if (v.getId() == R.id.rlToolOrderCancel) {
            // Same as the bullet cancel button, except that with no attributes it sends
            // setOrderList("").
            if (elementAttrs != null) {
                if (elementAttrs.isBulletList()) {
                    tintListIcons();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBulletList("");
                } else if (elementAttrs.isOrderedList()) {
                    tintListIcons();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setOrderList("");
                }
            } else {
                tintListIcons();
                unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setOrderList("");
            }
        } else if (v.getId() == R.id.rlToolListNumber) {
            // Ordered styles follow the bullet pattern with decimal, lower-alpha and lower-roman,
            // sent through setOrderList.
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                tintListIcons();
                listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setOrderList("decimal");
            }
        } else if (v.getId() == R.id.rlToolListLetter) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {
                tintListIcons();
                listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setOrderList("lower-alpha");
            }
        } else if (v.getId() == R.id.rlToolListI) {
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {
                tintListIcons();
                listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setOrderList("lower-roman");
            }
        } else if (v.getId() == R.id.rlFontReduce) {
            // Reduce is sent only when the digit-stripped size is above 12: "13px" sends onExit
            // and "12px" sends nothing. With no attributes, or no size, it is always sent.
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getFontsize())) {
                String fontSize = elementAttrs.getFontsize().replaceAll("\\D+", "");
                if (!TextUtils.isEmpty(fontSize) && Integer.valueOf(fontSize) > 12) {
                    slideListener.onExit();
                }
            } else {
                slideListener.onExit();
            }
        } else if (v.getId() == R.id.rlFontAdd) {
            // Increasing the font size calls onOpenPlayer and the font face row calls
            // onSaveRequest; neither is limited here.
            slideListener.onOpenPlayer();
        } else if (v.getId() == R.id.rlFontFace) {
            slideListener.onSaveRequest();
        } else if (v.getId() == R.id.rlFontSpaceReduce) {
            // Only positive letter spacing can be reduced. From 1, the label shows 0, the reduce
            // icon gets the banned tint, and setWordSpace(0) is sent.
            if (elementAttrs != null && elementAttrs.getWordSpace() > 0) {
                fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace() - 1));
                if (elementAttrs.getWordSpace() - 1 == 0) {
                    fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                slideListener.setWordSpace((elementAttrs.getWordSpace() - 1));
            }
        } else if (v.getId() == R.id.rlFontSpaceAdd) {
            // Increase has no upper bound. From 0, it turns the reduce icon back to normal before
            // sending 1.
            if (elementAttrs != null) {
                fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace() + 1));
                if (elementAttrs.getWordSpace() == 0) {
                    fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                slideListener.setWordSpace((elementAttrs.getWordSpace() + 1));
            }
        } else if (v.getId() == R.id.rlToolFontColorMore) {
            // The more-colors row and the line height row call onCopyText("fontsize") and
            // onPlayStop, with no local change.
            slideListener.onCopyText("fontsize");
        } else if (v.getId() == R.id.rlLineHeight) {
            slideListener.onPlayStop();
        } else if (v.getId() == R.id.rlParagraphSpaceReduce) {
            // Paragraph spacing follows the letter spacing rules: from 1 the reduce icon gets the
            // banned tint and 0 is sent.
            if (elementAttrs != null && elementAttrs.getParagraphSpace() > 0) {
                if (elementAttrs.getParagraphSpace() == 1) {
                    paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace() - 1));
                slideListener.setParagraphSpace((elementAttrs.getParagraphSpace() - 1));
            }
        } else if (v.getId() == R.id.rlParagraphSpaceAdd) {
            if (elementAttrs != null) {
                // From 0, the reduce icon turns back to normal before 1 is sent.
                if (elementAttrs.getParagraphSpace() == 0) {
                    paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace() + 1));
                slideListener.setParagraphSpace((elementAttrs.getParagraphSpace() + 1));
            }
        } else {
            // Any other clicked view counts as a color swatch only if its tag starts with
            // FONT_COLOR_PREFIX.
            if (v.getTag() != null) {
                String tag = v.getTag().toString();
                if (!TextUtils.isEmpty(tag) && tag.startsWith(FONT_COLOR_PREFIX)) {
                    //去掉前缀得到颜色值
                    tag = tag.replace(FONT_COLOR_PREFIX, "");
                    if (!TextUtils.isEmpty(tag)) {
                        // The swatch selection updates locally before the listener is told.
                        setFontColor(tag);
                        slideListener.setFontColor(tag);
                    }
                }
            }
        }
    }

    /**
     * Returns the scroll view to its top, and does nothing if it was not bound.
     */
    public void scrollToTop() {
        if (toolbarScrollView != null) {
            toolbarScrollView.scrollTo(0, 0);
        }
    }
}
