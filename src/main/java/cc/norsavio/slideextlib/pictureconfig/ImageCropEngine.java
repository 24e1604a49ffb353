/*
 * Starts a uCrop session for the picture selector from a fragment, using the options held in this
 * object and a Glide-based loader for the images uCrop shows. onStartCrop passes the source URI,
 * destination URI and data source list to uCrop, attaches the loader, and starts the crop screen
 * with the given request code. Options must be set first, through the field, setOptions or
 * setOptionsWithAspectRatio. They are read again on every onStartCrop call, so later changes
 * affect the next crop.
 */
package cc.norsavio.slideextlib.pictureconfig;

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

public class ImageCropEngine implements CropFileEngine {

    /**
     * Passed unchanged to uCrop.withOptions on every crop. Nothing in this class supplies a default when it
     * is unset.
     */
    public UCrop.Options options;

    @Override
    public void onStartCrop(
            Fragment fragment,
            Uri srcUri,
            Uri destinationUri,
            ArrayList<String> dataSource,
            int requestCode
    ) {
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(
                new UCropImageEngine() {
                    @Override
                    public void loadImage(
                            Context context,
                            String url,
                            ImageView imageView
                    ) {
                        // Thumbnail loads are skipped once the owning activity is finishing or
                        // destroyed, and they are capped at 180 by 180.
                        if (!isContextAlive(context)) {
                            return;
                        }
                        Glide.with(context)
                                .load(url)
                                .override(180, 180)
                                .into(imageView);
                    }

                    @Override
                    public void loadImage(
                            Context context,
                            Uri url,
                            int maxWidth,
                            int maxHeight,
                            OnCallbackListener<Bitmap> call
                    ) {
                        // This loader has no liveness check. The bitmap is bounded to maxWidth by
                        // maxHeight and delivered through call.
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .override(maxWidth, maxHeight)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                        // When Glide clears the target, the callback receives
                                        // null, so call can see null as well as a bitmap.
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
                }
        );
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * Activity is checked before ContextWrapper because an Activity is itself a ContextWrapper.
     * Only one level of wrapping is opened, so an application context or a more deeply wrapped
     * activity counts as alive.
     */
    private boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            return !isActivityFinished((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            if (wrapper.getBaseContext() instanceof Activity) {
                return !isActivityFinished((Activity) wrapper.getBaseContext());
            }
        }
        return true;
    }

    private boolean isActivityFinished(Activity activity) {
        // A null activity counts as finished.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public void setOptions(UCrop.Options options) {
        this.options = options;
    }

    /**
     * Changes the passed options in place before storing them, and a null options throws
     * NullPointerException. If the object is PictureSelectorConfig.cropOptions, the next
     * getCropOptions call resets the ratio to -1, -1.
     */
    public void setOptionsWithAspectRatio(UCrop.Options options, float widthRatio, float heightRatio) {
        options.withAspectRatio(widthRatio, heightRatio);
        this.options = options;
    }
}
