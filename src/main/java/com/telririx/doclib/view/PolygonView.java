/*
 * Keeps four corner points in a list and draws them as a closed outline with a filled circle per
 * corner. A touch that starts near a corner moves that corner. Callers read the edited corners
 * back through getPointLists, which hands out the live list rather than a copy.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The scanner's crop frame over the photo: four corner handles (0 top left, 1 top right, 2 bottom
 * left, 3 bottom right) joined by lines; a handle follows the finger that drags it. Points are the
 * handles' top-left positions; each handle is 26dp wide.
 */
public class PolygonView extends FrameLayout {
    private final List<PointF> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the handle width in pixels (13dp). Added to a stored top-left point it gives the
     * handle's centre: at density 2, point (100,50) is drawn centred at (126,76).
     */
    private final float half;
    /**
     * Index of the corner being dragged, or -1 while no drag is under way.
     */
    private int dragging = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the frame would never be painted.
        setWillNotDraw(false);
        half = 13 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#0188fb"));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(Color.parseColor("#0188fb"));
    }

    public void setPoints(Map<Integer, PointF> pointMap) {
        points.clear();
        for (int i = 0; i < 4; i++) {
            points.add(new PointF(pointMap.get(i).x, pointMap.get(i).y));
        }
        invalidate();
    }

    public List<PointF> getPointLists() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() < 4) {
            return;
        }
        // Visiting 0, 1, 3, 2 and back to 0 runs top left, top right, bottom right, bottom left,
        // so the edges form a loop instead of crossing diagonals.
        int[] order = {0, 1, 3, 2, 0};
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(order[i]);
            PointF b = points.get(order[i + 1]);
            canvas.drawLine(a.x + half, a.y + half, b.x + half, b.y + half, linePaint);
        }
        for (PointF p : points) {
            canvas.drawCircle(p.x + half, p.y + half, half, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = -1;
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                // A touch within two half-widths of a handle's centre on both axes picks that
                // handle; when several handles match, the last one in the list wins.
                if (Math.abs(event.getX() - p.x - half) <= 2 * half && Math.abs(event.getY() - p.y - half) <= 2 * half) {
                    dragging = i;
                }
            }
            return dragging >= 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging >= 0) {
            // The finger marks the handle's centre, so half is subtracted to store the top-left
            // point.
            points.get(dragging).set(event.getX() - half, event.getY() - half);
            invalidate();
            return true;
        }
        dragging = -1;
        return super.onTouchEvent(event);
    }
}
