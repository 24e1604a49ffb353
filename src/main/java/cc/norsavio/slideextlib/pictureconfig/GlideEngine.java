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
 * ActivityCompatHelper.a(context) is false.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Return loading image engine
     *
     * @return the shared instance
     */
    static public GlideEngine getInstance() {
        // The holder class is initialised on first access. JVM class initialisation makes the
        // instance get created exactly once.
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
    public void a(Context context, String imagePath, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.with(context)
                .load(imagePath)
                .into(imageView);
    }

    @Override
    public void b(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void c(Context context) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    @Override
    public void d(
            Context context,
            String url,
            ImageView imageView
    ) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Decoded at 180x180 and then scaled by 0.5, so roughly 90x90 pixels, then center-cropped
        // with 8px rounded corners.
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
    public void e(
            Context context,
            ImageView imageView,
            String url,
            int maxWidth,
            int maxHeight
    ) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    @Override
    public void f(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // A fixed 200x200 center-cropped load. The placeholder shows until the image arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * Because the constructor is public, instances other than the shared one can still be created.
     */
    public GlideEngine() {
    }
}
