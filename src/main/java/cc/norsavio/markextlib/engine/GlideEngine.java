/*
 * Adapts Glide to the picture selector's ImageEngine interface, so the selector's thumbnails,
 * album covers and previews load through Glide. Callers share the single instance from
 * getInstance. Each load method first checks the context with
 * ActivityCompatHelper.assertValidRequest, then builds one Glide request that fits the view it
 * targets. The pause and resume pair acts on the same per-context Glide request manager that the
 * loads use.
 */
package cc.norsavio.markextlib.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * @description: Glide引擎
 */
public class GlideEngine implements ImageEngine {

    /**
     * JVM class initialization creates the instance once, the first time getInstance touches this
     * holder class, so no locking is needed here.
     */
    public static final class InstanceHolder {

        public static final GlideEngine instance = new GlideEngine();

    }

    public static GlideEngine getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every load method here returns without doing anything when the ActivityCompatHelper.assertValidRequest check
     * fails for the given context.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pausing holds back the Glide requests tied to this context until resumeRequests is
        // called with a valid context.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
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
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The 180×180 override is scaled by the 0.5 multiplier, so the cover decodes at about
        // 90×90. It is center-cropped before the 8 px corners are rounded, so the rounding applies
        // to the cropped square.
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
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // maxWidth and maxHeight set the decode size, so large sources are not decoded at full
        // resolution.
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
        // Grid cells decode at 200×200 and are center-cropped to fill the cell. The placeholder
        // shows until the image arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * The constructor is public, so extra instances can exist besides the shared one. They hold no
     * state, so they behave the same.
     */
    public GlideEngine() {
    }

}
