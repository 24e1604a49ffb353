// Stand-in for the Doodle library (cn.hzw.doodle.DoodleView), written from the project's callers; it is not the library's code.
// Shows the given bitmap fitted into the view and records the strokes drawn over it, each with the pen, colour and size
// chosen when it started (sizes in bitmap pixels). undo/redo move whole strokes; save() draws the strokes onto a copy of
// the bitmap at its own size and hands it to IDoodleListener.onSaved.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleView extends FrameLayout implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private IDoodleTouchDetector touchDetector;

    private IDoodlePen pen = DoodlePen.BRUSH;
    private IDoodleShape shape = DoodleShape.HAND_WRITE;
    private int color = Color.RED;
    private float size;

    private float scale = 1f;
    private float translateX;
    private float translateY;
    private boolean ready;

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        setWillNotDraw(false);
        size = getUnitSize() * 6;
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    /**
     * The shape is stored here but never read, so every stroke follows the finger; the library's
     * shapes (line, arrow and others) draw differently.
     */
    @Override
    public void setShape(IDoodleShape shape) {
        this.shape = shape;
    }

    /**
     * Colours that are not a DoodleColor are ignored in this stub, whereas the library's view
     * keeps any IDoodleColor it is given.
     */
    @Override
    public void setColor(IDoodleColor color) {
        if (color instanceof DoodleColor) {
            this.color = ((DoodleColor) color).color;
        }
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getUnitSize() {
        return getResources().getDisplayMetrics().density / scale;
    }

    public boolean undo() {
        if (strokes.isEmpty()) return false;
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        return true;
    }

    public boolean redo(int step) {
        if (undone.isEmpty()) return false;
        for (int i = 0; i < step && !undone.isEmpty(); i++) {
            strokes.add(undone.remove(undone.size() - 1));
        }
        invalidate();
        return true;
    }

    public int getItemCount() {
        return strokes.size();
    }

    public void save() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (listener != null) {
            listener.onSaved(this, result, new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        translateX = (w - bitmap.getWidth() * scale) / 2f;
        translateY = (h - bitmap.getHeight() * scale) / 2f;
        if (!ready) {
            ready = true;
            if (listener != null) listener.onReady(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null && touchDetector.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }

    void startStroke(float viewX, float viewY) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        if (pen == DoodlePen.ERASER) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(color);
        }
        current = new Stroke(paint);
        current.path.moveTo(toBitmapX(viewX), toBitmapY(viewY));
        current.path.lineTo(toBitmapX(viewX), toBitmapY(viewY));
        strokes.add(current);
        undone.clear();
        invalidate();
    }

    void moveStroke(float viewX, float viewY) {
        if (current == null) return;
        current.path.lineTo(toBitmapX(viewX), toBitmapY(viewY));
        invalidate();
    }

    void endStroke() {
        current = null;
    }

    private float toBitmapX(float viewX) {
        return (viewX - translateX) / scale;
    }

    private float toBitmapY(float viewY) {
        return (viewY - translateY) / scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restore();
    }
}
