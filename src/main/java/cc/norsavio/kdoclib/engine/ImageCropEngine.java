/*
 * Starts the UCrop screen from a fragment using the options held in cropOptions, and gives UCrop a
 * Glide-based loader for its images. cropOptions has to be set, through setCropOptions or
 * setOptionsAspectRatio, before onStartCrop, which passes it to withOptions unchanged. The
 * liveness helpers let the thumbnail loader skip requests whose context belongs to a finishing or
 * destroyed activity.
 */
package cc.norsavio.kdoclib.engine;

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
 * Description: 切图引擎<br>
 *
 */
public class ImageCropEngine implements CropFileEngine {

    public UCrop.Options cropOptions;

    /**
     * Unwraps only one level. A wrapper whose base context is itself a wrapper counts as alive,
     * and so does any non-activity context such as the application.
     */
    public final boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            return !ImageCropEngine.this.isActivityGone((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !ImageCropEngine.this.isActivityGone((Activity) (contextWrapper.getBaseContext()));
            }
        }
        return true;
    }

    public final boolean isActivityGone(Activity activity) {
        if (activity == null) return true;
        return activity.isFinishing() || activity.isDestroyed();
    }


    @Override
    public void onStartCrop(Fragment fragment, Uri sourceUri, Uri destinationUri, ArrayList<String> sources, int requestCode) {
        UCrop uCrop = UCrop.of(sourceUri, destinationUri, sources);
        uCrop.withOptions(cropOptions);

        // 设置裁剪页面的图片加载引擎
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                if (!ImageCropEngine.this.isContextAlive(context)) return;
                // Thumbnails load at a fixed 180x180, whatever the size of the view.
                Glide.with(context).load(url).override(180, 180).into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight)
                        .into(new CustomTarget<Bitmap>() {
                            // Glide calls onLoadCleared when it clears the target, so the callback
                            // can receive null even after a bitmap has already been delivered.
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
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // has to run while the fragment is attached. The crop result comes back to the fragment
        // under requestCode.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * Stores the reference without copying, so later changes to the same object show up in the
     * next crop.
     */
    public void setCropOptions(UCrop.Options options) {
        this.cropOptions = options;
    }

    /**
     * Mutates the passed options in place and keeps them. If these are the shared
     * PictureSelectorConfig options, the next buildCropOptions call resets withAspectRatio to -1, -1.
     */
    public void setOptionsAspectRatio(UCrop.Options options, float x, float y) {
        options.withAspectRatio(x, y);
        this.cropOptions = options;
    }


}
