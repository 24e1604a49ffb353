/*
 * Shows a scrollable, single-choice list of font families, one row per FontBean, and marks the row
 * matching the current element's font with bold coloured text and a tick. The list starts with one
 * default entry from resetFonts, and addFonts appends families not yet present. Both paths end in
 * rebuildFontViews, which recreates every row and then reapplies the selection from elementAttrs.
 * Each row carries a tag map with keys "tv" and "iv", which setSelectFont and onClick use to find
 * its label and tick. A tap highlights the row and passes its family name to the OnSlideListener.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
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
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字体选择工具栏
 */
public class FontsSelectToolbarView extends LinearLayout implements View.OnClickListener {
    public View rootView;
    public OnSlideListener slideListener;
    public ScrollView scrollView;
    /**
     * Current element's attributes; its font name decides which row is highlighted, and while it
     * is null refreshSelection leaves the rows untouched.
     */
    public ElementAttrsBean elementAttrs;
    public LinearLayout fontsContainer;

    /**
     * Source for the rows; it may hold null or nameless entries, which get no row.
     */
    public List<FontBean> fonts;
    public List<View> fontViews;

    public FontsSelectToolbarView(Context context) {
        this(context, null);
    }

    public FontsSelectToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the match-parent params set next are the ones addView
        // uses.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_fonts_select_toolbar_view,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        // Views must be bound before resetFonts, because rebuilding the rows adds children to
        // fontsContainer.
        bindViews();
        // Seeds the default entry and builds its row; no highlight is applied yet because
        // elementAttrs is still null.
        resetFonts();
        onSetup();
        addView(rootView);
    }

    /**
     * Empty hook, called once during construction after the rows exist and before the root is
     * attached.
     */
    public final void onSetup() {

    }

    /**
     * 重置字体数据
     */
    public final void resetFonts() {
        // Assigns a new list rather than clearing the old one, so a list obtained earlier from
        // getListFonts is no longer the one shown.
        fonts = new ArrayList<>();
        FontBean defualt = new FontBean();
        defualt.setFamily("默认字体");
        fonts.add(defualt);
        rebuildFontViews();
    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        fontsContainer = rootView.findViewById(R.id.llFonts);
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0,0);
        }
    }

    /**
     * 刷新选中效果
     */
    public final void refreshSelection() {
        if (elementAttrs != null && rootView != null) {
            setSelectFont(elementAttrs.getFontname());
        }
    }

    /**
     * 重构字体滤镜
     */
    public final void rebuildFontViews() {
        if (null == rootView) return;

        // Old rows are dropped and the container is emptied first, so repeated rebuilds never
        // stack duplicate rows.
        fontViews = new ArrayList<>();
        fontsContainer.removeAllViews();
        int size = fonts.size();

        // All sizes scale from 15dp: at a density of 2, radius is 30 px, the tick is 23*30/15 = 46
        // px square, and the row padding is 40 px sideways and 26 px vertically; integer division
        // rounds down.
        int radius = (int) DisplayUtils.dp2px(getContext(), 15f);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(23*radius/15, 23*radius/15);
        tickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tickParams.addRule(RelativeLayout.CENTER_VERTICAL);

        for (int i = 0; i < size; i++) {
            // Null entries and entries with an empty family get no row, so fontViews indices need
            // not match fonts indices.
            if (fonts.get(i) == null || TextUtils.isEmpty(fonts.get(i).getFamily())) continue;
            RelativeLayout tmp = new RelativeLayout(getContext());
            tmp.setLayoutParams(layoutParams);

            TextView show = new TextView(getContext());
            show.setText(fonts.get(i).getFamily());
            show.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            show.setTextSize(14f);

            ImageView tick = new ImageView(getContext());
            tick.setImageResource(R.mipmap.icon_slide_toolbar_select);
            tick.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            tick.setLayoutParams(tickParams);
            tick.setVisibility(GONE);
            
            tmp.setPadding(20*radius/15,13*radius/15,20*radius/15,13*radius/15);
            tmp.setBackgroundResource(R.drawable.btn_touch_selector);

            // The tag map lets setSelectFont and onClick reach the label and tick without
            // searching the row's children.
            Map<String, Object> tags = new HashMap<>();
            tags.put("tv", show);
            tags.put("iv", tick);
            tmp.setTag(tags);

            tmp.addView(show);
            tmp.addView(tick);
            tmp.setOnClickListener(this);
            fontsContainer.addView(tmp);
            fontViews.add(tmp);
        }

        // Reapplies the highlight so the fresh rows reflect elementAttrs after every rebuild.
        refreshSelection();
    }

    /**
     * 添加外部导入的字体滤镜
     * 过滤重复字体
     * @param fonts 字体滤镜
     */
    public void addFonts(List<FontBean> fonts) {
        if (fonts != null) {
            int size = fonts.size();
            for (int i = 0; i < size; i++) {
                // len is read again for each incoming entry, so entries appended earlier in this
                // call count as existing: adding [A, A] to [default] appends A once. Null or
                // nameless entries never match and are appended, but rebuildFontViews gives them
                // no row.
                int len = this.fonts.size();
                int j = 0;
                while (j < len && (fonts.get(i) == null || 
                        this.fonts.get(j) == null ||
                        TextUtils.isEmpty(fonts.get(i).getFamily()) || 
                        TextUtils.isEmpty(this.fonts.get(j).getFamily()) || 
                        !fonts.get(i).getFamily().equals(this.fonts.get(j).getFamily())
                )) {
                    j++;
                }
                // The scan ran off the end only if no existing entry has an equal non-empty
                // family.
                if (j == len) {
                    this.fonts.add(fonts.get(i));
                }
            }
        }
        // Runs even when the argument is null, redrawing the unchanged list.
        rebuildFontViews();
    }

    /**
     * 获取字体滤镜
     * @return 可用的字体滤镜
     */
    public List<FontBean> getListFonts() {
        // Returns the live list; edits to it show only after the next rebuildFontViews.
        return fonts;
    }

    /**
     * 设置选中状态的字体
     * @param family 字体名
     */
    private void setSelectFont(String family) {
        // Clears every row to plain colour and a hidden tick, then highlights each row whose label
        // equals family; j becomes 1 once any row matches.
        int size = fontViews.size();
        int j = 0;
        for (int i = 0; i < size; i++) {
            if (fontViews.get(i) == null || fontViews.get(i).getTag() == null) continue;
            Map<String, Object> tags = (Map<String, Object>) fontViews.get(i).getTag();
            if (tags != null) {
                // Stays empty when a row has no label, so its tick stays hidden unless family is
                // itself empty.
                String text = "";
                if (tags.containsKey("tv")) {
                    TextView tv = (TextView) tags.get("tv");
                    if (tv != null) {
                        tv.getPaint().setFakeBoldText(false);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                        if (!TextUtils.isEmpty(tv.getText())) {
                            text = tv.getText().toString();
                            if (text.equals(family)) {
                                j = 1;
                                tv.getPaint().setFakeBoldText(true);
                                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                            }
                        }
                    }
                }

                if (tags.containsKey("iv")) {
                    ImageView iv = (ImageView) tags.get("iv");
                    if (iv != null) {
                        iv.setVisibility(GONE);
                        if (text.equals(family)) {
                            iv.setVisibility(VISIBLE);
                        }
                    }
                }

            }
        }
        // With no match the first row is highlighted instead; this includes a null family, since
        // equals(null) is false. Entries are only ever appended after the default one, so that
        // first row is the default entry.
        if (j == 0 && size > 0) {
            Map<String, Object> tags = (Map<String, Object>) this.fontViews.get(0).getTag();
            if (tags != null) {
                if (tags.containsKey("tv")) {
                    TextView tv = (TextView) tags.get("tv");
                    if (tv != null) {
                        tv.getPaint().setFakeBoldText(true);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    }
                }
                if (tags.containsKey("iv")) {
                    ImageView iv = (ImageView) tags.get("iv");
                    if (iv != null) {
                        iv.setVisibility(VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored entirely, and the highlight does not move either.
        if (null == slideListener) return;
        if (null != v.getTag() && v.getTag() instanceof Map) {
            Map<String, Object> tags = (Map<String, Object>) v.getTag();
            if (tags.containsKey("tv")) {
                TextView tv = (TextView) tags.get("tv");
                if (tv != null && !TextUtils.isEmpty(tv.getText())) {
                    String fontName = tv.getText().toString();
                    // The highlight is updated here before notifying, so it shows even if the
                    // listener never calls setElementAttrs back.
                    setSelectFont(fontName);
                    slideListener.setFontName(fontName);
                }
            }
        }
    }

    /**
     * 设置页面属性
     * @param elementAttrs 页面属性
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        refreshSelection();
    }

    /**
     * 设置操作监听
     * @param listener 操作监听
     */
    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

}
