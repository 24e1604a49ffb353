/*
 * Draws three circles across the width and bounces each one up and down in turn. createAnimators
 * reads the bounds once to work out the bounce range. Each looping animator writes one vertical
 * position into offsets, and drawIndicator places the circles at those heights on every frame.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseSyncIndicator extends Indicator {
    /**
     * Vertical centre of each circle. These are 0 until the animators first run, so any draw
     * before then puts the circles at the top edge.
     */
    public float[] offsets = new float[3];

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Spacing and radius both scale with width: spacing = w/5 and radius = (w - 2w/5)/6 =
        // w/10. For width 100 that is spacing 20 and radius 10.
        float circleSpacing = getIndicatorWidth() / 5;
        float radius = (getIndicatorWidth() - 2 * circleSpacing) / 6;
        // Centre of the first circle. With width 100, x = 50 - 40 = 10, so the centres fall at 10,
        // 50 and 90.
        float x = getIndicatorWidth() / 2 - (2 * radius + circleSpacing);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateY = offsets[i];
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, translateY);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // This repeats the radius formula from drawIndicator. It is read only when the animators
        // are created, so the bounds must already be set by the first start().
        float circleSpacing = getIndicatorWidth() / 5;
        float radius = (getIndicatorWidth() - 2 * circleSpacing) / 6;
        int[] delays = new int[]{70, 140, 210};

        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each circle moves from mid-height up by one diameter and back down. With a 100x100
            // bound and radius 10, the centre goes 50, 30, 50. The range is fixed at creation, so
            // later bound changes do not affect it.
            ValueAnimator translateAnim = ValueAnimator.ofFloat(getIndicatorHeight() / 2, getIndicatorHeight() / 2 - radius * 2, getIndicatorHeight() / 2);
            translateAnim.setDuration(500);
            translateAnim.setRepeatCount(-1);
            // The 70ms offsets make the bounce ripple from left to right.
            translateAnim.setStartDelay(delays[i]);
            bindListener(translateAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offsets[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animators.add(translateAnim);
        }
        return animators;
    }
}
