package cc.norsavio.kdoclib.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * Glide加载引擎
 */
public class GlideEngine implements ImageEngine {

    public GlideEngine() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final GlideEngine instance = new GlideEngine();
    }

    public static GlideEngine getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void a(Context context, String url, ImageView imageView) {
        // Every method here returns without loading when ActivityCompatHelper.a rejects the
        // context, so Glide never sees that context.
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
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
    public void d(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Thumbnail: the 180x180 request scaled by 0.5 decodes at 90x90. It is then center-cropped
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
    public void e(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Caps the decoded size at maxWidth x maxHeight, whereas a loads at whatever size the view
        // needs.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void f(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.a(context)) {
            return;
        }
        // Fixed 200x200 center crop, with no size multiplier, so it decodes larger than the d
        // thumbnail.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }
}
