/*
 * Builds one UCrop.Options object, created lazily on the first buildCropOptions call and kept in a
 * static field. Later calls return that same instance, so styleBuilder and context shape the
 * options only on the first call. The first build also makes the crop output folder under the app
 * files dir, turns on free-style cropping with frame and grid, skips GIFs, and takes toolbar
 * colors either from the selector style or from grey and white defaults. The aspect ratio is reset
 * on every call.
 */
package cc.norsavio.kdoclib.config;

import android.annotation.SuppressLint;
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
     * Null until the first buildCropOptions call. It is public and static, so one instance is
     * shared by every caller, and assigning it directly replaces what later calls return.
     */
    public static UCrop.Options cropOptions;

    @SuppressLint("SdCardPath")
    public static UCrop.Options buildCropOptions(Context context, PictureSelectorStyle styleBuilder) {
        // 如果cropOptions为null，则新建一个UCrop.Options()实例
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.setHideBottomControls(false);

            cropOptions.setFreeStyleCropEnabled(true);
            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);
            cropOptions.setCircleDimmedLayer(false);
            // 裁剪输出目录
            String cropPath = context.getFilesDir().getPath() + "/assets/example/images/crop/";
            if(!FileUtils.isDirectory(cropPath)){
                FileUtils.createParentDir(cropPath);
            }
            // The output folder is fixed at the first build, so a context passed to a later call
            // does not change it.
            cropOptions.setCropOutputPathDir(cropPath);
            cropOptions.isCropDragSmoothToCenter(false);
            cropOptions.setSkipCropMimeType(PictureMimeType.ofGIF());
            cropOptions.isForbidCropGifWebp(true);

            cropOptions.isForbidSkipMultipleCrop(true);
            // Lets the user zoom the image up to 100 times its base scale.
            cropOptions.setMaxScaleMultiplier(100);

            // 如果配置了 styleBuilder 样式的属性值，则进行关联
            if (styleBuilder != null && styleBuilder.getSelectMainStyle().getStatusBarColor() != 0) {
                final SelectMainStyle mainStyle = styleBuilder.getSelectMainStyle();
                boolean isChangeStatusBarFontColor = mainStyle.isDarkStatusBarBlack();
                int toolbarColor = mainStyle.getStatusBarColor();
                cropOptions.isDarkStatusBarBlack(isChangeStatusBarFontColor);
                // A color that StyleUtils.checkStyleValidity rejects falls back to grey for both toolbar settings.
                if (StyleUtils.checkStyleValidity(toolbarColor)) {
                    cropOptions.setStatusBarColor(toolbarColor);
                    cropOptions.setToolbarColor(toolbarColor);
                } else {
                    cropOptions.setStatusBarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.setToolbarColor(ContextCompat.getColor(context, R.color.ps_color_grey));
                }

                TitleBarStyle titleBarStyle = styleBuilder.getTitleBarStyle();
                // The title color is checked on its own, so a valid status bar color paired with
                // an invalid title color still gives white toolbar widgets.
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
        // Runs on every call, even when the cached options are returned. Any withAspectRatio values set earlier
        // on this shared instance, for example through setOptionsAspectRatio, are reset.
        cropOptions.withAspectRatio(-1, -1);
        return cropOptions;
    }
}
