/*
 * Implements the picture selector's image-loading interface with Glide, shared through a lazily
 * created singleton. Each loader builds one Glide request tied to the given context. The loaders
 * differ only in sizing and transforms: full size, bounded, fixed 200px grid thumbnails and small
 * rounded album covers.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * A Glide-backed image engine. Every method returns without loading anything when
 * ActivityCompatHelper.assertValidRequest(context) is false.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Return loading image engine
     *
     * @return the shared instance
     */
    static public GlideEngine getInstance() {
        // InstanceHolder is loaded, and INSTANCE built, only on the first getInstance call. The
        // JVM's class initialization ensures that creation happens once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static inner class holder
     *
     */
    public static final class InstanceHolder {
        public static final GlideEngine INSTANCE = new GlideEngine();
    }

    @Override
    public void loadImage(Context context, String imagePath, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(imagePath)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pauses every request in the Glide request manager for this context, not only requests
        // started by this engine; resumeRequests below works the same way.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void loadAlbumCover(
            Context context,
            String url,
            ImageView imageView
    ) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The bitmap is bounded to 180 by 180, then sizeMultiplier halves that to 90 by 90.
        // CenterCrop runs before RoundedCorners, so the 8px corners are cut on the final cropped
        // square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadImage(
            Context context,
            ImageView imageView,
            String url,
            int maxWidth,
            int maxHeight
    ) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Scales within maxWidth by maxHeight, with no placeholder or crop, unlike the grid and
        // cover loaders.
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells get a 200 by 200 center-cropped image, and the library's placeholder shows
        // while it loads.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * The constructor is public, so instances other than the shared one can also be created.
     */
    public GlideEngine() {
    }
}
