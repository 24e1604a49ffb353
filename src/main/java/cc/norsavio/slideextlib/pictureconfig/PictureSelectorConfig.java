/*
 * Builds and caches one set of uCrop options for the picture selector. These give free-style
 * cropping with grid and frame, output to a crop folder under the app's files directory, GIFs
 * skipped, and colors taken from the selector style when it supplies them. The first call decides
 * everything except the aspect ratio. Later calls return the same static object whatever context
 * or style they pass.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cc.norsavio.utilslib.utils.FileUtils;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.StyleUtils;
import com.yalantis.ucrop.UCrop;

public class PictureSelectorConfig {

    public static UCrop.Options getCropOptions(Context context, PictureSelectorStyle selectorStyle) {
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.setHideBottomControls(false);
            cropOptions.setFreeStyleCropEnabled(true);
            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);
            cropOptions.setCircleDimmedLayer(false);
            // The output folder comes from the first caller's context and is created if missing
            // before it is handed to uCrop.
            String categoryDir = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils.isDirectory(categoryDir))
                FileUtils.createParentDir(categoryDir);
            cropOptions.setCropOutputPathDir(categoryDir);
            cropOptions.isCropDragSmoothToCenter(false);
            // GIF is set as the mime type to skip, both forbid flags are set to true, and scaling
            // is allowed up to 100 times.
            cropOptions.setSkipCropMimeType(PictureMimeType.ofGIF());
            cropOptions.isForbidCropGifWebp(true);
            cropOptions.isForbidSkipMultipleCrop(true);
            cropOptions.setMaxScaleMultiplier(100F);
            // The style branch runs only when the main style's getStatusBarColor() color is non-zero. A null
            // selectorStyle or a zero color falls back to grey bars and white.
            if (selectorStyle != null && selectorStyle.getSelectMainStyle().getStatusBarColor() != 0) {
                SelectMainStyle mainStyle = selectorStyle.getSelectMainStyle();
                boolean isDarkStatusBar = mainStyle.isDarkStatusBarBlack();
                cropOptions.isDarkStatusBarBlack(isDarkStatusBar);
                int toolbarColor = mainStyle.getStatusBarColor();
                if (StyleUtils.checkStyleValidity(toolbarColor)) {
                    cropOptions.setStatusBarColor(toolbarColor);
                    cropOptions.setToolbarColor(toolbarColor);
                } else {
                    cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                TitleBarStyle titleBarStyle = selectorStyle.getTitleBarStyle();
                if (StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                    cropOptions.setToolbarWidgetColor(titleBarStyle.getTitleTextColor());
                } else {
                    cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
                }
            } else {
                cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
            }
        }
        // Applied on every call, including for the cached object. It follows any earlier withAspectRatio call on
        // this shared instance, such as one made by setOptionsWithAspectRatio.
        cropOptions.withAspectRatio(-1, -1);
        return cropOptions;
    }

    /**
     * Public, static and shared by every caller. Whatever is assigned or changed here is what the
     * next getCropOptions call returns, apart from its aspect-ratio reset. Setting it to null
     * makes the next call build a new object.
     */
    public static UCrop.Options cropOptions;

}
