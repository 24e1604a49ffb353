package com.telririx.doclib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The part of source inside clipPath, on a width x height bitmap whose top left is at
     * (offLeft, offTop) of source; outside the path it is transparent.
     */
    public static Bitmap clipPath(Bitmap source, Path clipPath, int width, int height, int offLeft, int offTop) {
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-offLeft, -offTop);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    /** The bitmap as JPEG bytes. */
    public static byte[] getBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
