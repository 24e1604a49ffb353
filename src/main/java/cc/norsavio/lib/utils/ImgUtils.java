/*
 * Loads remote images into ImageViews through Glide with rounded corners, and builds image URLs
 * that carry processing query suffixes. Each load method ignores a null context, a null view or an
 * empty URL, then builds its RequestOptions. The cover and item loaders first pass the URL through
 * one of the append*Query helpers, which pick a SharedUtils suffix by markers found in the URL.
 * When such a load fails and the original URL is not under SharedUtils.getImgBaseUrl, the listener
 * rebuilds it as base URL, cover folder and getFileName of the original, then posts a call to the
 * same method through the static Handler. The two share URL getters do that rebuild up front,
 * before appending their suffix.
 */
package cc.norsavio.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cc.norsavio.lib.R;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Every method is static; the only shared state is mainHandler, which each failure listener uses
 * to post its retry.
 */
public class ImgUtils {

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * initializes this class. Posting through it starts the retry request after Glide's failure
     * callback has returned, not from inside that callback.
     */
    public static Handler mainHandler = new Handler();

    /**
     * Accessor that every failure listener calls to post its retry.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 获取头像
     */
    public static void loadAvatar(Context context, String info, ImageView imageView, int cornerRadius) {
        // Each guard returns silently, so a null context or view or an empty URL leaves the
        // ImageView showing whatever it already had.
        if(context == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        if(imageView == null) {
            return;
        }

        // The corner radius arrives in dp; the int cast truncates the px value from
        // DisplayUtils.dp2px before RoundedCorners applies it to the decoded bitmap.
        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        // The memory cache is skipped while DiskCacheStrategy.DATA keeps the fetched source bytes
        // on disk. A repeat load therefore decodes and rounds again from disk instead of reusing a
        // bitmap from memory. The default avatar shows while loading and replaces the image on
        // failure.
        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.mipmap.icon_default_user_avatar)
                .placeholder(R.mipmap.icon_default_user_avatar);

        // There is no listener here, so a failed avatar is never retried against the base URL.
        Glide.with(context)
                .load(info)
                .apply(options)
                .into(imageView);
    }

    /**
     * 获取模板封面，加载失败时改用默认图片地址重试
     */
    public static void loadTemplateCover(Context context, String info, ImageView imageView, int cornerRadius) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        // override(800, 450) makes Glide decode at that fixed 16:9 size instead of the view's
        // measured size.
        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(800, 450)
                .error(R.mipmap.defalut_template_cover_bg)
                .placeholder(R.mipmap.defalut_template_cover_bg);

        // The suffix goes only on the loaded URL. The listener still tests and rebuilds from the
        // untouched info, so the file name it extracts carries no added query.
        String url = appendRevisionQuery(context, info);

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A retry happens only when the original URL lies outside the image base
                        // URL. The rebuilt URL starts with the base URL, so if that value is
                        // unchanged a second failure skips this branch and the chain stops after
                        // one retry. Example: an info ending in /x/y/c.jpg on another host becomes
                        // base URL + template/cover/c.jpg, and the retry appends the suffix again.
                        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + "template/cover/" + getFileName(info);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadTemplateCover(context, changeUrl, imageView, cornerRadius);
                                }
                            });
                        }
                        // Returning false lets Glide go on to show the error drawable; the posted
                        // retry then starts a new request on the same view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // False leaves Glide to set the drawable on the view as usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 根据类型获取封面，并按图片比例调整控件高度
     */
    public static void loadCoverByType(Context context, String info, ImageView imageView, int cornerRadius, int type) {
        // The listener captures these parameters, and the retry reuses them unchanged, so the same
        // view, radius and type get the second request.
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(800, 450)
                .error(R.mipmap.defalut_template_cover_bg)
                .placeholder(R.mipmap.defalut_template_cover_bg);

        // This loader uses the Full suffix getters, where loadTemplateCover uses FullCover.
        String url = appendSizeQuery(context, info);

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
                            // Type 2 picks the banner/cover/ folder and any other value picks
                            // template/cover/. The type is passed unchanged to the retry, so it
                            // rebuilds from the same folder.
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/") + getFileName(info);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCoverByType(context, changeUrl, imageView, cornerRadius, type);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // This runs before Glide sets the drawable, because returning false hands
                        // the drawable to the target afterwards.
                        if(resource != null) {
                            int viewWidth = imageView.getWidth();

                            ViewGroup.LayoutParams params = imageView.getLayoutParams();

                            // A view that has not been laid out reports width 0, and in that case
                            // the height is left as it is.
                            if (viewWidth > 0 && params != null) {
                                int imgHeight = resource.getIntrinsicHeight();
                                int imgWidth = resource.getIntrinsicWidth();

                                // The height keeps the drawable's aspect ratio at the view's
                                // width, and integer division truncates. A 1080 px wide view with
                                // an 800 x 450 drawable gives 1080 * 450 / 800 = 607.
                                params.height = viewWidth * imgHeight / imgWidth;
                                imageView.setLayoutParams(params);
                            }
                        }

                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 根据类型获取封面
     */
    public static void loadCoverByTypeAlt(Context context, String info, ImageView imageView, int cornerRadius, int type) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(800, 450)
                .error(R.mipmap.defalut_template_cover_bg)
                .placeholder(R.mipmap.defalut_template_cover_bg);

        // Same flow as loadCoverByType, but with the Half suffix getters and no height change on
        // success.
        String url = appendQualityQuery(context, info);

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/") + getFileName(info);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCoverByTypeAlt(context, changeUrl, imageView, cornerRadius, type);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 获取模板封面
     */
    public static void loadTemplateCoverAlt(Context context, String info, ImageView imageView, int cornerRadius) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(800, 450)
                .error(R.mipmap.defalut_template_cover_bg)
                .placeholder(R.mipmap.defalut_template_cover_bg);

        // Uses the HalfCover suffix getters; otherwise this mirrors loadTemplateCover.
        String url = appendCacheQuery(context, info);

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + "template/cover/" + getFileName(info);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadTemplateCoverAlt(context, changeUrl, imageView, cornerRadius);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 获取banner封面图
     */
    public static void loadBannerItem(Context context, BannerItemBean info, ImageView imageView, int cornerRadius) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        // The URL is read from the bean each time, which lets the retry pick up the URL written
        // back in the failure listener.
        if(info == null) {
            return;
        }

        if(TextUtils.isEmpty(info.getImgUrl())) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        // No placeholder or error image is set here, unlike the cover loaders.
        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // The bean's URL is loaded as it is, without any append*Query suffix.
        Glide.with(context)
                .load(info.getImgUrl())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(!info.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + "banner/cover/" + getFileName(info.getImgUrl());
                            // Writing the rebuilt URL into the bean is what makes the retry load
                            // it. The bean keeps that URL for later calls, which then start under
                            // the base URL and do not retry again.
                            info.setImgUrl(changeUrl);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadBannerItem(context, info, imageView, cornerRadius);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 获取模板item封面图
     */
    public static void loadTemplateItem(Context context, TemplateBean info, ImageView imageView, int cornerRadius) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(info == null) {
            return;
        }

        if(TextUtils.isEmpty(info.getImgUrl())) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        // Decodes at 450 x 540, a portrait size unlike the 800 x 450 covers, and uses the template
        // item default image.
        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(450, 540)
                .error(R.mipmap.defalut_template_bg)
                .placeholder(R.mipmap.defalut_template_bg);

        // The List suffix goes on a local copy; the bean still holds the plain URL until a failure
        // rewrites it.
        String url = appendThemeQuery(context, info.getImgUrl());

        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(!info.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
                            String changeUrl = SharedUtils.getImgBaseUrl(context) + "template/cover/" + getFileName(info.getImgUrl());
                            // Same write-back as loadBannerItem: the retry reads the rebuilt URL
                            // from the bean, and the bean keeps it afterwards.
                            info.setImgUrl(changeUrl);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadTemplateItem(context, info, imageView, cornerRadius);
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 加载圆角图片
     */
    public static void loadImage(Context context, String info, ImageView imageView, int cornerRadius) {
        if(context == null) {
            return;
        }

        if(imageView == null) {
            return;
        }

        if(TextUtils.isEmpty(info)) {
            return;
        }

        RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(context, cornerRadius));

        RequestOptions options = new RequestOptions()
                .transform(roundedCorners)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // A plain rounded load with no suffix, placeholder, error image or retry.
        Glide.with(context)
                .load(info)
                .apply(options)
                .into(imageView);
    }

    /**
     * 按图片域名追加图片处理参数
     */
    public static String appendQualityQuery(Context context, String info) {
        // Returns an empty string rather than null for a null context or an empty URL.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        // indexOf > 0 needs the marker to appear after the first character; a match at index 0 or
        // no match falls through. The first marker pair and the final else share one getter, so
        // only the second marker pair selects the other one.
        if(info.indexOf(".zd0.") > 0 || info.indexOf(".cytara.") > 0) {
            // The endsWith test keeps a URL that already ends with the suffix from getting it
            // twice, so passing this method its own output returns that output unchanged.
            // Otherwise a question mark and the suffix are added.
            if(!info.endsWith(SharedUtils.getImgQiniuHalfSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuHalfSuffix(context));
            }
        } else if(info.indexOf(".obj.") > 0 || info.indexOf(".zcool.") > 0) {
            if(!info.endsWith(SharedUtils.getImgAliHalfSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliHalfSuffix(context));
            }
        } else {
            if(!info.endsWith(SharedUtils.getImgQiniuHalfSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuHalfSuffix(context));
            }
        }

        return url;
    }

    /**
     * 按图片域名追加图片处理参数
     */
    public static String appendCacheQuery(Context context, String info) {
        // Same branching as appendQualityQuery, using the HalfCover suffix getters.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        if(info.indexOf(".zd0.") > 0 || info.indexOf(".cytara.") > 0) {
            if(!info.endsWith(SharedUtils.getImgQiniuHalfCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuHalfCoverSuffix(context));
            }
        } else if(info.indexOf(".obj.") > 0 || info.indexOf(".zcool.") > 0) {
            if(!info.endsWith(SharedUtils.getImgAliHalfCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliHalfCoverSuffix(context));
            }
        } else {
            if(!info.endsWith(SharedUtils.getImgQiniuHalfCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuHalfCoverSuffix(context));
            }
        }

        return url;
    }

    /**
     * 按图片域名追加图片处理参数
     */
    public static String appendSizeQuery(Context context, String info) {
        // Same branching, using the Full suffix getters; loadCoverByType is its caller here.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        if(info.indexOf(".zd0.") > 0 || info.indexOf(".cytara.") > 0) {
            if(!info.endsWith(SharedUtils.getImgQiniuFullSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuFullSuffix(context));
            }
        } else if(info.indexOf(".obj.") > 0 || info.indexOf(".zcool.") > 0) {
            if(!info.endsWith(SharedUtils.getImgAliFullSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliFullSuffix(context));
            }
        } else {
            if(!info.endsWith(SharedUtils.getImgQiniuFullSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuFullSuffix(context));
            }
        }

        return url;
    }

    /**
     * 按图片域名追加图片处理参数
     */
    public static String appendRevisionQuery(Context context, String info) {
        // Same branching, using the FullCover suffix getters; loadTemplateCover is its caller
        // here.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        if(info.indexOf(".zd0.") > 0 || info.indexOf(".cytara.") > 0) {
            if(!info.endsWith(SharedUtils.getImgQiniuFullCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuFullCoverSuffix(context));
            }
        } else if(info.indexOf(".obj.") > 0 || info.indexOf(".zcool.") > 0) {
            if(!info.endsWith(SharedUtils.getImgAliFullCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliFullCoverSuffix(context));
            }
        } else {
            if(!info.endsWith(SharedUtils.getImgQiniuFullCoverSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuFullCoverSuffix(context));
            }
        }

        return url;
    }

    /**
     * 按图片域名追加图片处理参数
     */
    public static String appendThemeQuery(Context context, String info) {
        // Same branching, using the List suffix getters; loadTemplateItem is its caller here.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        if(info.indexOf(".zd0.") > 0 || info.indexOf(".cytara.") > 0) {
            if(!info.endsWith(SharedUtils.getImgQiniuListSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuListSuffix(context));
            }
        } else if(info.indexOf(".obj.") > 0 || info.indexOf(".zcool.") > 0) {
            if(!info.endsWith(SharedUtils.getImgAliListSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliListSuffix(context));
            }
        } else {
            if(!info.endsWith(SharedUtils.getImgQiniuListSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuListSuffix(context));
            }
        }

        return url;
    }

    /**
     * 获取封面图片url，不在默认图片地址下时先改为默认地址
     */
    public static String getMpShareCoverUrl(Context context, String info, int type) {
        // Unlike the load methods, this rewrites to the base URL up front instead of waiting for a
        // failure.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        // Example with type 2: an info on another host whose path ends in c.jpg becomes base URL +
        // banner/cover/c.jpg. Any other type uses template/cover/.
        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
            String file = getFileName(info);

            String changeUrl = SharedUtils.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/") + file;

            url = changeUrl;
        }

        // The branches test the possibly rebuilt url, so the suffix follows the host markers of
        // the base URL rather than the original. Uses the MpShare suffix getters.
        if(url.indexOf(".zd0.") > 0 || url.indexOf(".cytara.") > 0) {
            if(!url.endsWith(SharedUtils.getImgQiniuMpShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuMpShareSuffix(context));
            }
        } else if(url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
            if(!url.endsWith(SharedUtils.getImgAliMpShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliMpShareSuffix(context));
            }
        } else {
            if(!url.endsWith(SharedUtils.getImgQiniuMpShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuMpShareSuffix(context));
            }
        }

        return url;
    }

    /**
     * 获取封面图片url，不在默认图片地址下时先改为默认地址
     */
    public static String getShareCoverUrl(Context context, String info, int type) {
        // Same rebuild-then-append flow as getMpShareCoverUrl, with the Share suffix getters.
        if(context == null || TextUtils.isEmpty(info)) {
            return "";
        }

        String url = info;

        if(!info.startsWith(SharedUtils.getImgBaseUrl(context))) {
            String file = getFileName(info);

            String changeUrl = SharedUtils.getImgBaseUrl(context) + (type == 2 ? "banner/cover/" : "template/cover/") + file;

            url = changeUrl;
        }

        if(url.indexOf(".zd0.") > 0 || url.indexOf(".cytara.") > 0) {
            if(!url.endsWith(SharedUtils.getImgQiniuShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuShareSuffix(context));
            }
        } else if(url.indexOf(".obj.") > 0 || url.indexOf(".zcool.") > 0) {
            if(!url.endsWith(SharedUtils.getImgAliShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgAliShareSuffix(context));
            }
        } else {
            if(!url.endsWith(SharedUtils.getImgQiniuShareSuffix(context))) {
                url += ("?" + SharedUtils.getImgQiniuShareSuffix(context));
            }
        }

        return url;
    }

    /**
     * 获取文件名称
     */
    public static String getFileName(String info) {
        // Null or empty input yields an empty string.
        if(TextUtils.isEmpty(info)) {
            return "";
        }

        // Takes everything after the last slash, so a/b/c.jpg gives c.jpg. With no slash,
        // lastIndexOf returns -1 and the whole string comes back. A trailing slash gives an empty
        // string, and any query after the name stays attached.
        return info.substring(info.lastIndexOf("/") + 1);
    }
}
