/*
 * Draws three circles in a row and animates their size so they shrink and grow one after another.
 * drawIndicator reads the shared scales array on every frame. createAnimators builds one looping
 * animator per circle, and each animator writes its own slot in scales and asks for a redraw.
 * Indicator attaches those update listeners when the animators start.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * 缩放的圆圈
 */
public class BallPulseIndicator extends Indicator {

    /**
     * Full size, so the circles are drawn unscaled before any animator runs.
     */
    public static final float UNIT_SCALE = 1.0f;

    /**
     * One scale factor per circle. Slot i is written only by animator i and is read on each draw.
     */
    public float[] scales = new float[]{UNIT_SCALE, UNIT_SCALE, UNIT_SCALE};

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float circleSpacing = 5;
        // Three diameters and two 5px gaps fit the smaller side: radius = (min - 10) / 6. For a
        // 100x100 bound, radius = 15.
        float radius = (Math.min(getIndicatorWidth(), getIndicatorHeight()) - circleSpacing * 2) / 6;
        // Centre of the first circle, one diameter plus one gap left of the middle. With width 100
        // that gives x = 50 - 35 = 15, so the centres fall at 15, 50 and 85.
        float x = getIndicatorWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getIndicatorHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            // Moving the origin to the circle's centre lets the scale below shrink the circle
            // around its own centre instead of around the canvas origin.
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each pass goes from full size down to 30% and back, so a looped cycle starts and
            // ends at the same size with no jump.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            // The 120ms steps offset the circles so the pulse travels from left to right.
            scaleAnim.setStartDelay(delays[i]);
            // The listener is only stored here. startAnimators adds it to the animator on start,
            // and stopAnimators removes it on stop.
            bindListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
