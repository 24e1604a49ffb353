/*
 * Starts uCrop for the picture selector and gives it a Glide-backed image engine for loading
 * thumbnails and the bitmap to be cropped. Callers set the crop options through e or f before
 * onStartCrop runs. The result returns to the given fragment under the caller's request code.
 */
package cc.norsavio.markextlib.engine;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

/**
 * @description: 自定义裁剪
 */
public class ImageCropEngine implements CropFileEngine {

    /**
     * Stays null until e or f is called. The crop started in onStartCrop uses whatever value it holds at
     * that moment.
     */
    public UCrop.Options options;

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri outUri, ArrayList<String> dataSource, int REQUEST_CROP) {
        // dataSource is handed to uCrop together with the source and output URIs, so a list of
        // items reaches the crop screen.
        UCrop uCrop = UCrop.of(srcUri, outUri, dataSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // Thumbnail loads are skipped when the owning activity is finishing or destroyed,
                // and are decoded at 180×180.
                if (!isEngineContextAlive(context)) {
                    return;
                }
                Glide.with(context).load(url).override(180, 180).into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                // The bitmap is decoded within maxWidth×maxHeight and handed to uCrop through the
                // callback. The callback receives null when Glide clears the target.
                Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        if (call != null) {
                            call.onCall(null);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (call != null) {
                            call.onCall(resource);
                        }
                    }
                });
            }
        });
        // Starting through the fragment routes the crop result back to that fragment with
        // REQUEST_CROP.
        uCrop.start(fragment.requireActivity(), fragment, REQUEST_CROP);
    }

    /**
     * 设置选项参数
     */
    public void e(UCrop.Options options) {
        this.options = options;
    }

    /**
     * 设置截取框比例
     */
    public void f(UCrop.Options options, float ratioX, float ratioY) {
        // The passed options object is changed in place before being stored, so the caller's
        // instance also carries the ratio, for example 1,1 for a square frame.
        options.withAspectRatio(ratioX, ratioY);
        this.options = options;
    }

    private boolean isEngineContextAlive(Context context) {
        // Activity is itself a ContextWrapper, so this test must come before the wrapper branch.
        // Otherwise the base context of the activity would be checked instead of the activity.
        if (context instanceof Activity) {
            return !isActivityFinishedOrDestroyed((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Only one wrapper level is unwrapped. For example, a wrapper directly around an
            // Activity is judged by that activity, while deeper wrappers and application contexts
            // count as alive.
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return !isActivityFinishedOrDestroyed((Activity) baseContext);
            }
        }
        return true; // 对于其他非典型Context，假设有效
    }

    private boolean isActivityFinishedOrDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

}
