/*
 * Holds the decoded photo and shows it centred and scaled to fit the view. crop maps a rectangle
 * from view pixels back to bitmap pixels by undoing that fit, using the same scale and centring
 * offset that FIT_CENTER uses. rotate replaces the held bitmap with a turned copy, so a later crop
 * works on the rotated photo.
 */
package org.privevio.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the photo to crop, scaled to fit the view; crop gives the part of the photo under a
 * rectangle of the view, rotate turns the photo.
 */
public class CropView extends FrameLayout {
    private final ImageView imageView;
    private Bitmap bitmap;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFilePath(String filePath) {
        // decodeFile returns null for an unreadable path, which leaves no photo: crop then returns
        // null and rotate does nothing.
        setBitmap(BitmapFactory.decodeFile(filePath));
    }

    public void rotate(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** The photo under the rectangle (in view coordinates), or null without a photo. */
    public Bitmap crop(Rect rect) {
        if (bitmap == null) {
            return null;
        }
        // Before layout the view has no size, so the bitmap's own size is used instead, which
        // gives a scale of 1 and no offset.
        int w = getWidth() > 0 ? getWidth() : bitmap.getWidth();
        int h = getHeight() > 0 ? getHeight() : bitmap.getHeight();
        // For example, a 1000x500 bitmap in a 500x500 view gives a scale of 0.5, left 0 and top
        // 125, so the view point (100, 175) maps to bitmap point (200, 100).
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float left = (w - bitmap.getWidth() * scale) / 2, top = (h - bitmap.getHeight() * scale) / 2;
        // x and y are kept at most one less than the bitmap's size, and the width and height at
        // least 1, so createBitmap always gets a non-empty area inside the bitmap.
        int x = clamp((int) ((rect.left - left) / scale), bitmap.getWidth() - 1);
        int y = clamp((int) ((rect.top - top) / scale), bitmap.getHeight() - 1);
        int right = clamp((int) ((rect.right - left) / scale), bitmap.getWidth());
        int bottom = clamp((int) ((rect.bottom - top) / scale), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, right - x), Math.max(1, bottom - y));
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }
}
