/*
 * Provides a Drawable base for animated loading indicators. A subclass supplies drawIndicator and
 * createAnimators. On the first start(), createAnimators builds the animators, and each one
 * registers its update listener through bindListener. startAnimators then attaches those listeners
 * and starts every animator. stop() ends the animators and removes their listeners, so a later
 * start() reattaches the stored ones without adding duplicates. The bounds stay as an empty Rect
 * until onBoundsChange copies in the real ones, and subclasses read their size from them.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class Indicator extends Drawable implements Animatable {
    public abstract void drawIndicator(Canvas canvas, Paint paint);

    /**
     * Holds the listener for each animator apart from the animator itself. stop() clears an
     * animator's listeners, and this map lets the next start attach them again.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();

    public Paint paint;
    public int alpha = 255;
    public static final Rect DEFAULT_BOUNDS = new Rect();
    /**
     * Shared empty Rect, so width and height read 0 until the first onBoundsChange.
     */
    public Rect bounds = DEFAULT_BOUNDS;
    /**
     * Guards initAnimators, so createAnimators runs once per instance and any sizes a subclass
     * captures there come from the bounds at the first start().
     */
    public boolean animatorsCreated;

    public Indicator() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * 创建由 start() 启动的动画
     */
    public abstract ArrayList<ValueAnimator> createAnimators();

    public void bindListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    @Override
    public void draw(Canvas canvas) {
        drawIndicator(canvas, paint);
    }

    /**
     * 只在第一次开始时进行初始化
     */
    public final void initAnimators() {
        if (!this.animatorsCreated) {
            animators = createAnimators();
            this.animatorsCreated = true;
        }
    }

    public int getCenterX() {
        // Uses the copied bounds rather than getBounds(), so it matches what the subclasses draw
        // with.
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    public float getExactCenterX() {
        return bounds.exactCenterX();
    }

    public float getExactCenterY() {
        return bounds.exactCenterY();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public int getColor() {
        return paint.getColor();
    }

    public Rect getIndicatorBounds() {
        return bounds;
    }

    // 只检查第一个动画
    @Override
    public boolean isRunning() {
        // Null before the first start(), when no animators have been created yet.
        if (animators == null) {
            return false;
        }
        Iterator<ValueAnimator> iterator = animators.iterator();
        // All animators are started together, so the first one stands for the whole set. An empty
        // list counts as not running.
        if (iterator.hasNext()) {
            return iterator.next().isRunning();
        }
        return false;
    }

    public int getIndicatorHeight() {
        return bounds.height();
    }

    public int getIndicatorWidth() {
        return bounds.width();
    }

    // 只检查第一个动画
    public final boolean isAnimatorStarted() {
        Iterator<ValueAnimator> iterator = animators.iterator();
        if (iterator.hasNext()) {
            return iterator.next().isStarted();
        }
        return false;
    }

    public void invalidate() {
        invalidateSelf();
    }

    public ArrayList<ValueAnimator> animators;

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void setIndicatorBounds(int left, int top, int right, int bottom) {
        // Stores a new Rect instead of keeping the framework's instance, so any later change to
        // that Rect elsewhere does not alter the indicator's size.
        this.bounds = new Rect(left, top, right, bottom);
    }

    public void updateBounds(Rect bounds) {
        setIndicatorBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public final void startAnimators() {
        // Listeners are attached before start(), so the first frame already updates the subclass
        // state.
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    public final void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Only started animators are touched. end() moves each one to its final value, and
                // removing the listeners first keeps that jump from writing into the subclass
                // state.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void start() {
        initAnimators();
        // Guards against a subclass whose createAnimators returns null.
        if (animators == null)
            return;
        //检测当前动画是否已经开始
        if (isAnimatorStarted())
            return;
        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }
}
