/*
 * Draws a filled colour swatch with optional decorations. There is a faint outline when the fill
 * is near white, a diagonal line when enabled is true, and a ring in borderColor when selected is
 * true. The attributes and setters update the four fields, and onDraw draws each layer from them.
 * borderColor follows the fill colour unless the fill is near white or a border colour has been
 * set.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cc.norsavio.viewlib.R;

public class ColorCircleShapView extends View {

    /**
     * Default fill colour, used when no attribute or setter supplies one.
     */
    public int paintColor = 0xff181818;
    /**
     * Default border colour. setPaintColor also compares against this value to tell whether
     * borderColor has been set yet.
     */
    public int borderColor = 0xfff7ce04;
    /**
     * These fields only control drawing and do not pass through to the View's own selected and
     * enabled state.
     */
    public boolean selected = false, enabled = false;

    public ColorCircleShapView(Context context) {
        super(context);
    }

    public ColorCircleShapView(Context c, AttributeSet attrs) {
        super(c, attrs);
        readAttributes(c, attrs);
    }

    public ColorCircleShapView(Context c, AttributeSet attrs, int style) {
        super(c, attrs, style);
        readAttributes(c, attrs);
    }

    public final void readAttributes(Context c, AttributeSet attrs) {
        TypedArray t = c.obtainStyledAttributes(attrs, R.styleable.ColorCircleShapView);
        this.paintColor = t.getColor(R.styleable.ColorCircleShapView_paintColor, paintColor);
        this.borderColor = t.getColor(R.styleable.ColorCircleShapView_borderColor,
                isNearWhite(paintColor) ? borderColor : paintColor);
        this.selected = t.getBoolean(R.styleable.ColorCircleShapView_isSelected, selected);
        this.enabled = t.getBoolean(R.styleable.ColorCircleShapView_isEnabled, enabled);
        t.recycle();
    }

    public final boolean isNearWhite(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Near white means each of red, green and blue lies between the channels of #f7f7f7 and
        // #ffffff, that is 247 to 255. Alpha is ignored.
        int lowerRed = Color.red(Color.parseColor("#f7f7f7"));
        int lowerGreen = Color.green(Color.parseColor("#f7f7f7"));
        int lowerBlue = Color.blue(Color.parseColor("#f7f7f7"));
        int upperRed = Color.red(Color.parseColor("#ffffff"));
        int upperGreen = Color.green(Color.parseColor("#ffffff"));
        int upperBlue = Color.blue(Color.parseColor("#ffffff"));
        return red >= lowerRed && red <= upperRed &&
                green >= lowerGreen && green <= upperGreen &&
                blue >= lowerBlue && blue <= upperBlue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.FILL);
        float r;
        // Half the smaller measured side. For a 100x60 view, r = 30.
        r = (getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth()) / 2.0f;
        // The fill is inset 9px, leaving room outside it for the selection ring at r - 2. With r =
        // 30 the fill radius is 21.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, r - 9, paint);

        if (isNearWhite(paintColor)) {
            Paint bgP = new Paint();
            bgP.setAntiAlias(true);
            bgP.setStrokeWidth(2f);
            bgP.setColor(Color.parseColor("#0B000000"));
            bgP.setStyle(Paint.Style.STROKE);
            // Sits half a pixel outside the fill's edge so a near-white swatch stays visible
            // against a light background.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, r - 8.5f, bgP);
        }

        if (enabled) {
            Paint bgP = new Paint();
            bgP.setAntiAlias(true);
            bgP.setStrokeWidth(2.5f);
            bgP.setColor(Color.parseColor("#C0FF3300"));
            bgP.setStyle(Paint.Style.FILL);
            // (r - 9)/√2 puts both ends of the diagonal on the fill's edge. With r = 30 the half
            // length is about 14.85.
            float lineHalfLength = Float.valueOf("" + Math.sqrt((r - 9) * (r - 9) / 2)); // 根号2
            // Paint.Style does not affect drawLine. The line thickness comes from the 2.5f stroke
            // width.
            canvas.drawLine((getMeasuredWidth() / 2 - lineHalfLength + 0.3f), (getMeasuredHeight() / 2 - lineHalfLength),
                    (getMeasuredWidth() / 2 + lineHalfLength), (getMeasuredHeight() / 2 + lineHalfLength), bgP);
        }
        if (selected) {
            Paint bgP = new Paint();
            bgP.setAntiAlias(true);
            bgP.setStrokeWidth(2.5f);
            bgP.setColor(borderColor);
            bgP.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, r - 2, bgP);
        }
        // The decorations are drawn before super.onDraw, so anything the base View draws lands on
        // top.
        super.onDraw(canvas);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        postInvalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
        // borderColor is recomputed only while it still holds the default. Once a non-white fill
        // has copied into it, later fill changes leave the ring colour as it is.
        if (borderColor == 0xfff7ce04) {
            borderColor = isNearWhite(paintColor)
                    ? borderColor
                    : paintColor;
        }
        // postInvalidate lets this setter be called off the UI thread. The enabled and selected
        // setters use invalidate.
        postInvalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

}
