/*
 * Paints a circle behind the text each time the view draws: the fill first, then a 2-pixel outline
 * over it, then the text on top. setPaintColor sets both colours and redraws. Until it is called,
 * both paints keep their default colour.
 */
package org.privevio.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn as a filled circle with an outline, for picking a colour.
 */
public class CircleShapTextView extends AppCompatTextView {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleShapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2);
    }

    public void setPaintColor(int fillColor, int lineColor) {
        fill.setColor(fillColor);
        line.setColor(lineColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 2 less than half the shorter side so the outline, which is centred on the
        // circle's edge, fits inside the view. A 100x80 view gives a radius of 38.
        float r = Math.min(getWidth(), getHeight()) / 2f - 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fill);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, line);
        super.onDraw(canvas);
    }
}
