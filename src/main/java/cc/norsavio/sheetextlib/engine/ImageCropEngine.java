/*
 * Starts UCrop's crop screen for the picture selector with the options stored in this engine, and
 * gives UCrop a Glide-based image loader. onStartCrop reads the cropOptions field on each call, so
 * it uses whatever options were stored by then. The String loader skips loading for a finishing or
 * destroyed Activity, found either directly or as the base of a ContextWrapper. The Uri loader
 * decodes a bitmap and hands it to UCrop's callback.
 */
package cc.norsavio.sheetextlib.engine;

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
 * Launches UCrop with cropOptions. One of the setters must be called before onStartCrop, or withOptions receives null.
 */
public class ImageCropEngine implements CropFileEngine {

    /**
     * Holds the reference passed in, not a copy. Later changes made to that object elsewhere take
     * effect here too.
     */
    public UCrop.Options cropOptions;

    public ImageCropEngine() {

    }

    public void setCropOptions(UCrop.Options options) {
        this.cropOptions = options;
    }

    /**
     * The ratio is written into the given options object itself, for example width 16 and height 9
     * for a 16:9 crop. That same object is then stored.
     */
    public void setCropOptionsRatio(UCrop.Options options, float width, float height) {
        options.withAspectRatio(width,height);
        this.cropOptions = options;
    }

    /**
     * UCrop 裁剪
     * @param fragment 上下文
     * @param srcUri 要裁剪资源
     * @param destinationUri 裁剪输出文件地址
     * @param requestCode 结果返回 code
     */
    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.withOptions(cropOptions);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                if (!isContextUsable(context)) {
                    return;
                }
                // Images for this loader are requested at 180x180.
                Glide.with(context).load(url).override(180, 180).into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                // Unlike the String loadImage, this has no context check. The callback gets the bitmap on success,
                // and null when the target is cleared.
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .override(maxWidth, maxHeight)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (call != null) {
                                    call.onCall(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                if (call != null) {
                                    call.onCall(null);
                                }
                            }
                        });
            }
        });
        // requireActivity throws if the fragment is not attached. The crop result comes back to
        // this fragment under requestCode.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * Returns false only for a finishing or destroyed Activity, either direct or one level inside
     * a ContextWrapper. Any other context, including null, counts as usable, because null fails
     * both instanceof checks.
     */
    private boolean isContextUsable(Context context) {
        if (context instanceof Activity) {
            return !isActivityDestroyed((Activity) context);
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                return !isActivityDestroyed((Activity) ((ContextWrapper) context).getBaseContext());
            }
        }
        return true;
    }

    private boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        } else {
            // An Activity counts as gone as soon as it is finishing, before it is actually
            // destroyed.
            return activity.isFinishing() || activity.isDestroyed();
        }
    }
}
