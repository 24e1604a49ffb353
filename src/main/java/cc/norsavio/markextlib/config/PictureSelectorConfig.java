/*
 * Builds the UCrop options used when cropping images picked through PictureSelector. The options
 * are created once, cached in a static field and returned on every later call. The context and
 * style given on the first call decide the output folder and toolbar colors. Later calls reuse
 * that cached object unchanged, except for the aspect ratio, which is reset each time.
 */
package cc.norsavio.markextlib.config;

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

    /**
     * Shared mutable cache. Any caller that changes the returned object changes it for all later
     * callers.
     */
    public static UCrop.Options cropOptions;

    public static UCrop.Options getCropOptions(Context context, PictureSelectorStyle style) {
        // 首次调用时创建并缓存裁剪配置
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.setHideBottomControls(false);
            cropOptions.setFreeStyleCropEnabled(true);
            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);
            cropOptions.setCircleDimmedLayer(false);
            // Crop results go into a folder under the app's internal files directory. The folder
            // is prepared through FileUtils when isDirectory reports it missing.
            String cropDirPath = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils.isDirectory(cropDirPath)) {
                FileUtils.createParentDir(cropDirPath);
            }
            cropOptions.setCropOutputPathDir(cropDirPath);
            cropOptions.isCropDragSmoothToCenter(false);
            // GIF images skip cropping, and cropping GIF or WebP is also turned off.
            cropOptions.setSkipCropMimeType(PictureMimeType.ofGIF());
            cropOptions.isForbidCropGifWebp(true);

            cropOptions.isForbidSkipMultipleCrop(true);
            cropOptions.setMaxScaleMultiplier(100.0f);

            // Style colors are used only when a style exists and its status bar color is non-zero.
            // Otherwise both bars take the library's grey resource and the toolbar widgets take
            // its white resource.
            if (style != null && style.getSelectMainStyle().getStatusBarColor() != 0) {
                // 获取SelectMainStyle配置样式
                SelectMainStyle selectMainStyle = style.getSelectMainStyle();
                boolean isSelectStatusBarColor = selectMainStyle.isDarkStatusBarBlack();
                int statusBarColor = selectMainStyle.getStatusBarColor();
                cropOptions.isDarkStatusBarBlack(isSelectStatusBarColor);
                // A color that fails the style check falls back to grey for the status bar and
                // toolbar. The title text color falls back to white the same way below.
                if (StyleUtils.checkStyleValidity(statusBarColor)) {
                    cropOptions.setStatusBarColor(statusBarColor);
                    cropOptions.setToolbarColor(statusBarColor);
                } else {
                    cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                TitleBarStyle titleBarStyle = style.getTitleBarStyle();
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
        // Applied on every call, not just on creation, so a ratio changed on the shared object
        // between calls is overwritten to these values.
        cropOptions.withAspectRatio(-1.0f, -1.0f);
        return cropOptions;
    }
}
