package org.privevio.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The scan frame over the photo: a rectangle inset by a tenth of the view on each side.
 */
public class FrameOverlayView extends FrameLayout {
    private final Paint paint = new Paint();

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFFFFFFFF);
    }

    public Rect getFrameRect() {
        int dx = getWidth() / 10, dy = getHeight() / 10;
        return new Rect(dx, dy, getWidth() - dx, getHeight() - dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(getFrameRect(), paint);
    }
}
