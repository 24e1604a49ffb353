// Stand-in for the ucrop library (lucksiege fork, com.yalantis.ucrop), written from the project's callers; it is not the library's code.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Crop request builder. This stand-in shows no crop screen: {@link #start(Context, Fragment, int)}
 * copies the source image unchanged to the destination Uri and hands that copy back to the
 * fragment as the crop result, the way PictureSelector's crop engine callers read it.
 */
public class UCrop {
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    private static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    private static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    private static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    private static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";

    private final Uri source;
    private final Uri destination;
    private final Bundle optionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> totalSource) {
        if (totalSource == null || totalSource.size() <= 0) {
            throw new IllegalArgumentException("Missing required parameters, count cannot be less than 1");
        }
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        optionsBundle.putAll(options.optionBundle);
        return this;
    }

    /**
     * Kept for the caller; the stand-in loads no image, so the engine is not used.
     */
    public void setImageEngine(UCropImageEngine engine) {
    }

    /**
     * Delivers the result to fragment.onActivityResult on the main thread, after the current call
     * returns: RESULT_OK with the output Uri (a copy of the source) and its size, or RESULT_ERROR
     * with the exception when the copy fails.
     */
    @SuppressWarnings("deprecation")
    public void start(Context context, Fragment fragment, int requestCode) {
        Intent result = new Intent();
        int resultCode;
        try {
            copy(context, source, destination);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(destination)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Only the Uri and the size are put here, not the aspect ratio and offsets that the
            // library's crop screen adds. The size is that of the uncropped copy, whereas the
            // library reports the size of the cropped image.
            result.putExtra(EXTRA_OUTPUT_URI, destination);
            result.putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, bounds.outWidth);
            result.putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, bounds.outHeight);
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putExtra(EXTRA_ERROR, e);
            resultCode = RESULT_ERROR;
        }
        final int code = resultCode;
        // The library starts its crop screen with fragment.startActivityForResult, so its result
        // comes only after the user acts and can be RESULT_CANCELED. Here onActivityResult is
        // called on the fragment directly, with no screen, and the result is only ever RESULT_OK
        // or RESULT_ERROR.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(requestCode, code, result);
            }
        });
    }

    private static void copy(Context context, Uri from, Uri to) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = context.getContentResolver().openOutputStream(to)) {
            if (in == null || out == null) {
                throw new java.io.FileNotFoundException(in == null ? String.valueOf(from) : String.valueOf(to));
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Crop screen settings. The stand-in shows no crop screen, so they are only stored.
     */
    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public Options() {
        }

        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".FreeStyleCrop", enabled);
        }

        public void setShowCropFrame(boolean show) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".ShowCropFrame", show);
        }

        public void setShowCropGrid(boolean show) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".ShowCropGrid", show);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".CircleDimmedLayer", isCircle);
        }

        public void setCropOutputPathDir(String dir) {
            optionBundle.putString(EXTRA_PREFIX + ".CropOutputDir", dir);
        }

        public void isCropDragSmoothToCenter(boolean isDragCenter) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".DragSmoothToCenter", isDragCenter);
        }

        public void setSkipCropMimeType(String... mimeTypes) {
            if (mimeTypes != null && mimeTypes.length > 0) {
                optionBundle.putStringArrayList(EXTRA_PREFIX + ".SkipCropMimeType", new ArrayList<>(Arrays.asList(mimeTypes)));
            }
        }

        public void isForbidCropGifWebp(boolean isForbidCropGifWebp) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".ForbidCropGifWebp", isForbidCropGifWebp);
        }

        public void isForbidSkipMultipleCrop(boolean isForbidSkipCrop) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".ForbidSkipCrop", isForbidSkipCrop);
        }

        public void setCompressionQuality(int compressQuality) {
            optionBundle.putInt(EXTRA_PREFIX + ".CompressionQuality", compressQuality);
        }

        public void setMaxScaleMultiplier(float maxScaleMultiplier) {
            optionBundle.putFloat(EXTRA_PREFIX + ".MaxScaleMultiplier", maxScaleMultiplier);
        }

        public void isDarkStatusBarBlack(boolean isDarkStatusBarBlack) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".isDarkStatusBarBlack", isDarkStatusBarBlack);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".StatusBarColor", color);
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".ToolbarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".UcropToolbarWidgetColor", color);
        }

        public void withAspectRatio(float x, float y) {
            optionBundle.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
            optionBundle.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
        }

        public void withMaxResultSize(int width, int height) {
            optionBundle.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
            optionBundle.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
        }
    }
}
