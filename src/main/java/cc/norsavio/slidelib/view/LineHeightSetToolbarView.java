/*
 * Shows a fixed, scrollable list of line-height multipliers from 0.8 to 3.0, one row per value,
 * and marks the row equal to the current element's line height with bold coloured text and a tick.
 * initLineHeights fills the values, and rebuildLineHeightViews turns each value into a row whose
 * tag map holds its label and tick. setLineHeight reads each value back from its label text to
 * decide the highlight. Tapping a row parses its label, highlights it and sends the value to the
 * OnSlideListener, while setElementAttrs reapplies the highlight for a newly chosen element.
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
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行高设置工具栏
 */
public class LineHeightSetToolbarView extends LinearLayout implements View.OnClickListener {
    public View rootView;
    public OnSlideListener slideListener;
    /**
     * Source of the highlighted value; while it is null, refreshSelection changes nothing.
     */
    public ElementAttrsBean elementAttrs;
    public ScrollView scrollView;
    public LinearLayout lineHeightsContainer;

    /**
     * Values in display order; each row's label is String.valueOf of its entry.
     */
    public List<Float> lineHeights;
    public List<View> lineHeightViews;

    public LineHeightSetToolbarView(Context context) {
        this(context, null);
    }

    public LineHeightSetToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_lineheight_set_toolbar_view,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        // Values and bound views must both exist before rebuildLineHeightViews, which reads
        // lineHeights and adds rows into lineHeightsContainer.
        initLineHeights();
        bindViews();
        // Builds rows only; no row is highlighted yet because elementAttrs is still null.
        rebuildLineHeightViews();
        addView(rootView);
    }

    /**
     * 初始化默认行高数据
     */
    public final void initLineHeights() {
        lineHeights = new ArrayList<>();
        lineHeights.add(0.8f);
        lineHeights.add(1.0f);
        lineHeights.add(1.1f);
        lineHeights.add(1.15f);
        lineHeights.add(1.2f);
        lineHeights.add(1.25f);
        lineHeights.add(1.3f);
        lineHeights.add(1.4f);
        lineHeights.add(1.5f);
        lineHeights.add(1.6f);
        lineHeights.add(1.75f);
        lineHeights.add(2.0f);
        lineHeights.add(2.5f);
        lineHeights.add(3.0f);
    }
    
    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        lineHeightsContainer = rootView.findViewById(R.id.llLineHeights);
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
     * 刷新选中状态
     */
    public final void refreshSelection() {
        if (elementAttrs != null && rootView != null) {
            setLineHeight(elementAttrs.getLineHeight());
        }
    }

    /**
     * 重构行高View
     */
    public final void rebuildLineHeightViews() {
        lineHeightViews = new ArrayList<>();
        int size = lineHeights.size();
        // All sizes scale from 15dp: at a density of 3, radius is 45 px, giving a 69 px square
        // tick and padding of 60 px sideways and 39 px vertically.
        int radius = (int) DisplayUtils.dp2px(getContext(), 15f);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(23*radius/15, 23*radius/15);
        tickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tickParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Each row is a RelativeLayout holding the label on the left and a tick pinned right and
        // vertically centred; the tick starts hidden.
        for (int i = 0; i < size; i++) {
            RelativeLayout tmp = new RelativeLayout(getContext());
            tmp.setLayoutParams(layoutParams);

            TextView show = new TextView(getContext());
            // The label text doubles as the row's value: setLineHeight and onClick parse it back
            // with Float.valueOf. String.valueOf(1.15f) gives "1.15", which parses to the same
            // float, so the exact == comparison still matches.
            show.setText(String.valueOf(lineHeights.get(i)));
            show.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            show.setTextSize(14f);

            ImageView tick = new ImageView(getContext());
            tick.setImageResource(R.mipmap.icon_slide_toolbar_select);
            tick.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            tick.setLayoutParams(tickParams);
            tick.setVisibility(GONE);

            tmp.setPadding(20*radius/15,13*radius/15,20*radius/15,13*radius/15);
            tmp.setBackgroundResource(R.drawable.btn_touch_selector);

            // Keys "tv" and "iv" are the ones setLineHeight and onClick look up.
            Map<String, Object> tags = new HashMap<>();
            tags.put("tv", show);
            tags.put("iv", tick);
            tmp.setTag(tags);

            tmp.addView(show);
            tmp.addView(tick);
            tmp.setOnClickListener(this);
            lineHeightsContainer.addView(tmp);
            lineHeightViews.add(tmp);
        }

        refreshSelection();
    }

    /**
     * 设置行高
     * @param lh 行高
     */
    private void setLineHeight(float lh) {
        // Each row is reset to plain colour and a hidden tick, then highlighted only if its parsed
        // value equals lh exactly. There is no fallback row, so a value not in the list leaves
        // every row plain.
        int size = lineHeightViews.size();
        for (int i = 0; i < size; i++) {
            if (lineHeightViews.get(i) == null || lineHeightViews.get(i).getTag() == null) continue;
            Map<String, Object> tags = (Map<String, Object>) lineHeightViews.get(i).getTag();
            if (tags != null) {
                // Stays -1 when a row has no label, so its tick remains hidden for any lh other
                // than -1.
                float text = -1;
                if (tags.containsKey("tv")) {
                    TextView tv = (TextView) tags.get("tv");
                    if (tv != null) {
                        tv.getPaint().setFakeBoldText(false);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                        if (!TextUtils.isEmpty(tv.getText())) {
                            text = Float.valueOf(tv.getText().toString());
                            if (text == lh) {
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
                        if (text == lh) {
                            iv.setVisibility(VISIBLE);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are ignored and the highlight stays put.
        if (null == slideListener) return;
        if (null != v.getTag() && v.getTag() instanceof Map) {
            Map<String, Object> tags = (Map<String, Object>) v.getTag();
            if (tags.containsKey("tv")) {
                TextView tv = (TextView) tags.get("tv");
                if (tv != null && !TextUtils.isEmpty(tv.getText())) {
                    float lh = Float.valueOf(tv.getText().toString());
                    // Highlighted here before notifying, so the choice shows without waiting for
                    // setElementAttrs.
                    setLineHeight(lh);
                    slideListener.setLineHeight(lh);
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
