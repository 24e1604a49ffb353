/*
 * Base layout for the editor's tool panels: it holds the click listener and a highlight color, and
 * offers no-op hooks that each panel overrides for the parts it shows. The shown subclasses
 * inflate their own layout and route taps through onClick to markListener.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;

import java.util.List;

import org.json.JSONArray;

/**
 * 用于自定义交互的基本布局视图
 *
 */
public class MarkBaseView extends LinearLayout implements View.OnClickListener {

    /**
     * Initialised after the LinearLayout constructor has run, so getContext is available;
     * subclasses use it as the highlight tint.
     */
    public int defaultColor = ContextCompat.getColor(getContext(), R.color.default_save_yellow);
    /**
     * May stay null; every shown subclass onClick returns early when it is.
     */
    public OnMarkListener markListener;//监听器

    public MarkBaseView(Context context) {
        this(context, null);
    }

    public void setOnMarkListener(OnMarkListener markListener) {
        this.markListener = markListener;
    }

    public MarkBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public View findToolView(@IdRes int id) {
        return findViewById(id);
    }

    public void updateSaveButton(int drawableId, String text) {

    }

    public void updateMenuSelection(Type tb, Boolean value) {

    }

    /**
     * Only stores the color; icons already tinted keep the old one until a subclass retints them.
     */
    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    @Override
    public void onClick(View v) {

    }

    public void setWordsNum(long num) {

    }

    public void setStyles(JSONArray styles) {

    }

    public void setShow(Type type) {

    }

    public void setHide(Type type) {

    }

    public void setExtNav(List<View> navViews) {

    }

    /**
     * 工具类型
     */
    public enum Type {
        WORDSNUM, //字符数显示
        UNDO, //撤销
        REDO, //重复
        AI, //AI
        MORE, //更多
        HISTORY, //历史记录
        NAV, //导航
        SOFTKEYBOARD, //软键盘
        TYPEFACE, //字体设置
        PARAGRAPH, //段落设置
        ADDIMAGE, //添加图片
        ALBUM, //相册设置
        CAMERA,//相机
        SCAN,//扫描
        DRAW,//画笔
        ALL,//所有
        NONE;//无

        /**
         * Builds a new array on each call, in declaration order, including the ALL and NONE
         * markers.
         */
        public static Type[] getAllTypes() {
            return new Type[]{WORDSNUM, UNDO, REDO, AI, MORE, HISTORY, NAV, SOFTKEYBOARD,
                    TYPEFACE, PARAGRAPH, ADDIMAGE, ALBUM, CAMERA, SCAN, DRAW, ALL, NONE};
        }
    }
}
