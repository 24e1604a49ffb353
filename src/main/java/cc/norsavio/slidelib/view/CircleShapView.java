/*
 * Draws a filled color swatch circle sized to the view's smaller side and adds decorations on top
 * according to two flags. onDraw reads paintSelectColor, selected and highlighted. When
 * highlighted, the fill is replaced with a near-white color and a dark ring plus a red diagonal
 * line are added. When selected, an outer ring is drawn, and near-white fills get a faint border
 * so they stay visible. setPaintColor, setState and setSelected change those fields and request a
 * redraw, while XML attributes seed them only through the two- and three-argument constructors.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.utilslib.utils.DisplayUtils;

/**
 * 颜色拾取器的自定义圆形View
 */
public class CircleShapView extends View {
    public int paintSelectColor = Color.BLACK; //默认画笔颜色
    public boolean selected = false;
    public boolean highlighted = false;

    public CircleShapView(Context context) {
        super(context);
    }


    public CircleShapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleShapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads paintSelectColor and isSelected from the CircleShapView styleable and passes the
     * current field values as fallbacks, so a missing attribute keeps black and unselected. The
     * TypedArray is recycled after reading.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleShapView);
        paintSelectColor = a.getColor(R.styleable.CircleShapView_paintSelectColor, paintSelectColor);
        selected = a.getBoolean(R.styleable.CircleShapView_isSelected, selected);
        a.recycle();
    }


    /**
     * Returns true when every RGB channel is within 10 of 255, that is above 245; alpha is not
     * checked. Example: #FEFEFE gives 254,254,254, each 1 away, so true; #FFFFCC has blue 204, 51
     * away, so false.
     */
    public final boolean isNearWhite() {
        int red = Color.red(paintSelectColor);
        int green = Color.green(paintSelectColor);
        int blue = Color.blue(paintSelectColor);
        return Math.abs(MAX_U - red) < SELECT_RANGE && Math.abs(MAX_U - green) < SELECT_RANGE
                && Math.abs(MAX_U - blue) < SELECT_RANGE;
    }

    public void setState(boolean selected, boolean highlighted) {
        this.selected = selected;
        this.highlighted = highlighted;
        invalidate();
    }

    public int getPaintSelectColor() {
        return paintSelectColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(highlighted ? Color.parseColor(UNCOLORED) : paintSelectColor);
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the smaller measured side, so the circle fits a non-square view; for
        // example 60x40 gives outer 20 and a fill radius of 20 - 9 = 11 px. Centers use integer
        // division, so a 61-pixel width centers at 30.
        float outer = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() / 2f : getMeasuredWidth() / 2f;
        float inner = outer - CENTER_CIRCLE_PADDING;
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, inner, paint);
        float thickPx = DisplayUtils.dp2px(getContext(), CENTER_LINE_WIDTH);
        if (isNearWhite()) {
            // 白色颜色边框
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStrokeWidth(3);
            paint2.setColor(Color.parseColor("#20000000"));
            paint2.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, outer - BOARD_PX_12, paint2);
        }

        if (highlighted) {
            //画 无色圆
            Paint graySharkPaint = new Paint();
            graySharkPaint.setAntiAlias(true);
            graySharkPaint.setStrokeWidth(thickPx);
            graySharkPaint.setColor(Color.parseColor("#C0000000"));
            graySharkPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, outer - BOARD_PX_11_5, graySharkPaint);


            // The diagonal runs at 45 degrees from the fill circle's upper-left edge to its
            // lower-right edge. delta = inner/√2 is the offset on each axis; for example, inner 11
            // gives delta ≈ 7.78, so the line spans center ± 7.78 on both axes. The double is
            // turned into a Float through its string form.
            Paint linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(thickPx);
            linePaint.setColor(Color.parseColor("#C0FF3300"));
            linePaint.setStyle(Paint.Style.FILL);

            // √2为等腰直角三角形的比例关系, 由于x^2+y^2 = r^2和x=y
            Float delta = Float.valueOf("" + Math.sqrt(inner * inner / 2.0));
            // 矫正红色线条的位置
            canvas.drawLine(getMeasuredWidth() / 2 - delta + 0.3f, getMeasuredHeight() / 2 - delta,
                    getMeasuredWidth() / 2 + delta, getMeasuredHeight() / 2 + delta, linePaint);

        }

        //如果是选中状态，绘制一个环
        if (selected) {
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            // Near-white swatches get a 3 px ring in the select_tool_icon_color resource, and all
            // other swatches get a 2.5 px ring in their own color, in both cases 2 px inside the
            // outer radius.
            paint2.setStrokeWidth(isNearWhite() ? 3 : SELECT_BOARD_WIDTH);
            paint2.setColor(isNearWhite() ? ContextCompat.getColor(getContext(), R.color.select_tool_icon_color) : paintSelectColor);
            paint2.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, outer - BOARD_PX2, paint2);
        }

        super.onDraw(canvas);
    }

    public void setPaintColor(int newColor) {
        this.paintSelectColor = newColor;
        // postInvalidate queues the redraw through the view's message loop, so this may be called
        // off the UI thread, unlike setState and setSelected, which use invalidate.
        postInvalidate();
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Does not call super, so only this field and the drawn ring change, not the View's
        // built-in selected state.
        this.selected = isSelected;
        invalidate();
    }

    /**
     * These are raw pixel values except CENTER_LINE_WIDTH, which onDraw converts from dp;
     * BOARD_PX_12, BOARD_PX_11_5 and BOARD_PX2 are subtracted from the outer radius.
     */
    private static final String UNCOLORED = "#fcfcfc";
    private static final int MAX_U = 255;
    private static final int SELECT_RANGE = 10;
    private static final float SELECT_BOARD_WIDTH = 2.5f;
    private static final float CENTER_LINE_WIDTH = (float) 1.2;
    private static final float CENTER_CIRCLE_PADDING = 9;
    private static final float BOARD_PX_12 = 11;
    private static final float BOARD_PX_11_5 = 11.5f;
    private static final int BOARD_PX2 = 2;
}
