/*
 * Shows a TextView with a solid bar at its left padding that switches between shown and hidden. It
 * reads the bar's size, colour and interval from XML attributes. A self-reposting Runnable flips
 * cursorVisible and redraws, running from window attach until detach. onDraw paints the bar over
 * the text only while that flag is true.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class BlinkingCursorTextView extends AppCompatTextView {
    public float cursorWidth; // 光标宽度
    public float cursorHeight; // 光标高度
    public int cursorColor; // 光标颜色
    public Paint cursorPaint;
    public boolean cursorVisible = true; // 光标是否可见
    public long blinkInterval = 500; // 闪烁间隔时间（毫秒）

    public BlinkingCursorTextView(Context context) {
        super(context);
        // Without attributes, width and height stay 0 and cursorPaint stays null, so nothing is
        // drawn until setCursorColor creates the paint and the size setters are called.
        initAttributes(null);
    }

    public BlinkingCursorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BlinkingCursorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public final void initAttributes(@Nullable AttributeSet attributeSet) {
        if (attributeSet == null) return;
        // 获取自定义属性
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.BlinkingCursorTextView, 0, 0);
        try {
            cursorWidth = a.getDimension(R.styleable.BlinkingCursorTextView_cursorWidth, 5);
            // The height defaults to the text size at this moment. A later text size change does
            // not update it.
            cursorHeight = a.getDimension(R.styleable.BlinkingCursorTextView_cursorHeight, getTextSize());
            cursorColor = a.getColor(R.styleable.BlinkingCursorTextView_cursorColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            blinkInterval = a.getInt(R.styleable.BlinkingCursorTextView_blinkInterval, 500);
            // 初始化画笔
            cursorPaint = new Paint();
            cursorPaint.setColor(cursorColor);
        } finally {
            // Releasing the TypedArray in finally frees it even if reading an attribute throws.
            a.recycle();
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 启动闪烁任务
        postDelayed(blinkRunnable, blinkInterval);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止闪烁任务
        removeCallbacks(blinkRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursorVisible && cursorPaint != null) {
            // 计算光标的位置
            float x = getPaddingLeft();
            // Centres the bar vertically. For a view 60px high and a 40px bar, y = 10 and the bar
            // spans 10 to 50.
            float y = (getHeight() - cursorHeight) / 2;
            // 绘制光标
            canvas.drawRect(x, y, x + cursorWidth, y + cursorHeight, cursorPaint);
        }
    }

    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            cursorVisible = !cursorVisible;
            invalidate();
            // blinkInterval is read again on every tick, so setBlinkInterval takes effect from the
            // next toggle.
            postDelayed(this, blinkInterval);
        }
    };

    // 设置光标宽度
    public void setCursorWidth(int dp) {
        // The argument is stored unconverted and drawn as that many pixels.
        cursorWidth = (float) dp;
        invalidate();
    }

    // 设置光标高度(默认字体高度)
    public void setCursorHeight(int dp) {
        cursorHeight = (float) dp;
        invalidate();
    }

    // 设置光标颜色
    public void setCursorColor(@ColorInt int color) {
        // cursorPaint is created here when the view was not built from XML attributes.
        if (cursorPaint == null) cursorPaint = new Paint();
        cursorPaint.setColor(color);
        invalidate();
    }

    // 设置光标闪烁时长
    public void setBlinkInterval(long interval) {
        // The current delay is already queued, so the new interval applies only after the next
        // toggle.
        blinkInterval = interval;
        invalidate();
    }
}
