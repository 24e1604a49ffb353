/*
 * Provides a title bar with a back button, title text and an optional right-hand action that shows
 * either text or an icon. Construction inflates the layout, binds the views with the action
 * hidden, applies XML attributes through the same public setters callers use, then wires the
 * clicks. Later setter calls overwrite what the attributes set. Back and action taps both go to
 * one listener, and taps are ignored while no listener is set.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

/**
 * 自定义头部标题栏
 *
 */
public class TopTitleView extends RelativeLayout implements View.OnClickListener {


    public RelativeLayout titleBar;
    public RelativeLayout backLayout;
    public TextView titleView;
    public RelativeLayout moreLayout;
    public TextView moreTextView;
    public ImageView moreIcon;
    public ImageView backIcon;

    public OnTopTitleListener titleListener;

    public TopTitleView(Context context){
        this(context, null);
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Order matters: setDatas and setClickListeners both use views bound here, and
        // setClickListeners dereferences backLayout and moreLayout without null checks.
        LayoutInflater.from(getContext()).inflate(R.layout.top_title_view, this);
        bindViews();
        setDatas(attrs);
        setClickListeners();
    }

    /**
     * 调用setXX的方法配置的UI控制要比直接在xml中进行UI配置优先级更高
     * @param attributeSet xml参数
     */
    private void setDatas(AttributeSet attributeSet){
        // Views built in code skip this, so none of the colour or icon defaults below are applied
        // to them.
        if(attributeSet == null){
            return ;
        }
        TypedArray arr = getContext().getTheme()
                .obtainStyledAttributes(attributeSet, R.styleable.TopTitleView, 0, 0);
        try {
            String title = arr.getString(R.styleable.TopTitleView_title);
            String more = arr.getString(R.styleable.TopTitleView_more);
            boolean bold = arr.getBoolean(R.styleable.TopTitleView_titleBold, false);
            // Colours and the back icon have resource defaults and are always applied; title,
            // action text, sizes, bold and the action icon are applied only when given.
            int bgColor = arr.getColor(R.styleable.TopTitleView_bgcolor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            float titleSize = arr.getDimension(R.styleable.TopTitleView_titleSize, 0);
            float moreSize = arr.getDimension(R.styleable.TopTitleView_moreSize, 0);
            int iconColor = arr.getColor(R.styleable.TopTitleView_iconColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int titleColor = arr.getColor(R.styleable.TopTitleView_titleColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int moreColor = arr.getColor(R.styleable.TopTitleView_moreColor, ContextCompat.getColor(getContext(), R.color.titleMore));
            int backIconRes = arr.getResourceId(R.styleable.TopTitleView_iconBack, R.mipmap.icon_back);
            // -1 marks an absent action icon; only positive ids are applied below.
            int moreIconRes = arr.getResourceId(R.styleable.TopTitleView_iconMore, -1);

            // getDimension returns pixels, so dividing by scaledDensity gives sp for setTextSize
            // with COMPLEX_UNIT_SP; e.g. 36px at scaledDensity 2.0 becomes 18sp, which is drawn
            // again as 36px. A zero or missing size keeps the layout's size.
            if(titleSize > 0){
                titleSize = titleSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            }
            if(moreSize > 0){
                moreSize = moreSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            }
            //配置属性
            if(!TextUtils.isEmpty(title)){
                setAppTitle(title);
            }
            // Text is applied before the icon, so if both more and iconMore are set, the icon is
            // shown and the text is hidden.
            if(!TextUtils.isEmpty(more)){
                setAppMore(more);
            }
            if(bold){
                setTitleBold();
            }
            setAppTitleBackground(bgColor);
            setAppTitleColor(titleColor);
            setAppMoreColor(moreColor);
            if(titleSize > 0){
                setAppTitleSize(titleSize);
            }
            // The colour filter stays on the ImageViews, so it also tints an action icon that is
            // set afterwards.
            setIconColor(iconColor);
            setIconAppBack(backIconRes);
            if(moreIconRes > 0){
                setIconAppMore(moreIconRes);
            }
            if(moreSize > 0){
                setAppMoreSize(moreSize);
            }
        } finally {
            arr.recycle();
        }
    }

    public final void bindViews(){
        titleBar = (RelativeLayout) findViewById(R.id.rlAppTitle);
        backLayout = (RelativeLayout) findViewById(R.id.rlAppBack);
        backIcon = (ImageView) findViewById(R.id.ivAppBack);
        titleView = (TextView) findViewById(R.id.tvAppTitle);
        moreLayout = (RelativeLayout) findViewById(R.id.rlAppMore);
        moreTextView = (TextView) findViewById(R.id.tvAppMore);
        moreIcon = (ImageView) findViewById(R.id.ivAppMore);
        // The action area starts hidden; only setAppMore or setIconAppMore reveal it.
        moreLayout.setVisibility(GONE);
        moreTextView.setVisibility(GONE);
        moreIcon.setVisibility(GONE);
    }

    /**
     * Replaces the title's layout params entirely and drops any rules from the layout; rule is a
     * RelativeLayout verb such as CENTER_IN_PARENT or ALIGN_PARENT_LEFT, and the margins are in
     * pixels.
     */
    public void setTitleAlignment(int rule, int leftMargin, int rightMargin){
        if(titleView != null){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(rule);
            lp.setMargins(leftMargin, 0, rightMargin, 0);
            titleView.setLayoutParams(lp);
        }
    }

    public void setTitleBold(){
        if(titleView != null){
            titleView.getPaint().setFakeBoldText(true);
        }
    }

    public final void setClickListeners(){
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(titleListener == null){
            return ;
        }
        if(view.getId() == R.id.rlAppBack){
            titleListener.onBackClick();
        } else if(view.getId() == R.id.rlAppMore){
            titleListener.onMoreClick();
        }
    }

    /**
     * Switches the action to text mode (text shown, icon hidden, container shown); empty text
     * leaves the current mode unchanged.
     */
    public void setAppMore(String more){
        if(TextUtils.isEmpty(more)){
            return;
        }
        if(moreTextView != null){
            moreTextView.setText(more);
            moreTextView.setVisibility(VISIBLE);
        }
        if(moreIcon != null){
            moreIcon.setVisibility(GONE);
        }
        if(moreLayout != null){
            moreLayout.setVisibility(VISIBLE);
        }
    }

    public void setAppMoreColor(int moreColor){
        if(moreTextView != null){
            moreTextView.setTextColor(moreColor);
        }
    }

    /**
     * Size is in sp, matching the value setDatas converts to.
     */
    public void setAppMoreSize(float moreSize){
        if(moreTextView != null){
            moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, moreSize);
        }
    }

    public void setAppTitle(String title){
        if(TextUtils.isEmpty(title)){
            return;
        }
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void setAppTitleBackground(int color){
        if(titleBar != null){
            titleBar.setBackgroundColor(color);
        }
    }

    public void setAppTitleColor(int titleColor){
        if(titleView != null){
            titleView.setTextColor(titleColor);
        }
    }

    public void setAppTitleSize(float titleSize){
        if(titleView != null){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
    }

    public void setIconAppBack(int iconResId){
        if(backIcon != null){
            backIcon.setImageResource(iconResId);
        }
    }

    /**
     * Switches the action to icon mode and hides any text; whichever of this and setAppMore runs
     * last decides what is shown.
     */
    public void setIconAppMore(int iconResId){
        if(moreIcon != null){
            moreIcon.setImageResource(iconResId);
            moreIcon.setVisibility(VISIBLE);
        }
        if(moreTextView != null){
            moreTextView.setVisibility(GONE);
        }
        if(moreLayout != null){
            moreLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses a plain colour filter, replacing the icons' drawn colours with the given colour.
     */
    public void setIconColor(int iconColor){
        if(backIcon != null){
            backIcon.setColorFilter(iconColor);
        }
        if(moreIcon != null){
            moreIcon.setColorFilter(iconColor);
        }
    }

    public void setOnTopTitleListener(OnTopTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface OnTopTitleListener{
        void onMoreClick();
        void onBackClick();
    }
}
