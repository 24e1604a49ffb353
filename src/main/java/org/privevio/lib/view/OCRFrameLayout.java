/*
 * Stacks all children on one another, measuring each against the full size this view is given and
 * laying each out to cover it.
 */
package org.privevio.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class OCRFrameLayout extends ViewGroup {
    public OCRFrameLayout(Context context) {
        super(context);
    }

    public OCRFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
    }

    public OCRFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(attrs);
    }

    private void parseAttrs(AttributeSet attrs) {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child fills this view's whole area, in this view's own coordinates.
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets default dimensions, which setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        int cWidth = MeasureSpec.getSize(widthMeasureSpec);
        int cHeight = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // measureChild combines these exact specs with each child's layout params and padding,
            // so a wrap_content child may measure smaller, yet onLayout still stretches it to full
            // size.
            measureChild(child, MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cHeight, MeasureSpec.EXACTLY));
        }
        // The spec size is used whatever its mode, so under AT_MOST 1080 this view reports 1080,
        // filling the space rather than wrapping.
        setMeasuredDimension(resolveSize(cWidth, widthMeasureSpec), resolveSize(cHeight, heightMeasureSpec));
    }
}
