package com.telririx.doclib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers of the scanner and the spreadsheet editor.
 */
public class ImgUtils {

    /**
     * How far a photo is turned according to its EXIF orientation (0, 90, 180 or 270), read from
     * the stream, or from the file at path when no stream is given.
     */
    public static int getPictureDegree(InputStream stream, String path) {
        try {
            ExifInterface exif = stream != null ? new ExifInterface(stream) : new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The bitmap turned clockwise by degree. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bytes of the file at path in Base64, or null when it cannot be read. */
    public static String toBase64(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture at path as a data URI (data:image/<suffix>;base64,...). */
    public static String toBase64Image(String path) {
        String base64 = toBase64(path);
        if (base64 == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        String suffix = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "png";
        return "data:image/" + ("jpg".equals(suffix) ? "jpeg" : suffix) + ";base64," + base64;
    }
}
