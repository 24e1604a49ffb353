/*
 * Builds one shared UCrop.Options for the picture selector's crop screen and keeps it in the
 * static cropOptions field. The first call sets crop behaviour, an output folder under the app's
 * files directory, and toolbar and status bar colors taken from the given selector style or from
 * grey and white defaults. Later calls return that same object, so the context and style of the
 * first call fix these values. Only the aspect ratio is set again on each call.
 */
package cc.norsavio.sheetextlib.config;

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
     * Null until the first buildCropOptions call. Every caller gets this one instance back, so a
     * change one caller makes to it is seen by the others.
     */
    public static UCrop.Options cropOptions;

    // 裁剪配置只创建一次，之后复用
    public static UCrop.Options buildCropOptions(Context context, PictureSelectorStyle selectorStyle) {
        // The context and selectorStyle of later calls are not read inside this block.
        if (cropOptions == null) {

            cropOptions = new UCrop.Options();
            cropOptions.setHideBottomControls(false);
            cropOptions.setFreeStyleCropEnabled(true);
            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);

            cropOptions.setCircleDimmedLayer(false);
            // With a files directory of /data/x/files, crops go to
            // /data/x/files/assets/norsavio/images/crop/. The folder is created before UCrop is
            // pointed at it.
            String outCropPath = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils.isDirectory(outCropPath)) {
                FileUtils.createParentDir(outCropPath);
            }
            cropOptions.setCropOutputPathDir(outCropPath);
            cropOptions.isCropDragSmoothToCenter(false);
            cropOptions.setSkipCropMimeType(PictureMimeType.ofGIF());
            cropOptions.isForbidCropGifWebp(true);
            cropOptions.isForbidSkipMultipleCrop(true);
            cropOptions.setMaxScaleMultiplier(100f);

			// The style's colors are used only when a style is given and getStatusBarColor() of its main style is
			// nonzero. Otherwise the grey and white defaults below are used.
			if (selectorStyle != null && (selectorStyle.getSelectMainStyle().getStatusBarColor() != 0)) {
                SelectMainStyle mainStyle = selectorStyle.getSelectMainStyle();
                boolean isChangeStatusBarFontColor = mainStyle.isDarkStatusBarBlack();
                int statusBarColor = mainStyle.getStatusBarColor();
                TitleBarStyle titleBarStyle = selectorStyle.getTitleBarStyle();

                // The crop screen takes its status bar text darkness from the selector style.
                cropOptions.isDarkStatusBarBlack(isChangeStatusBarFontColor);
                // When StyleUtils.checkStyleValidity rejects the color, grey is used instead.
                if (StyleUtils.checkStyleValidity(statusBarColor)) {
                    cropOptions.setStatusBarColor(statusBarColor);
                    cropOptions.setToolbarColor(statusBarColor);
                } else {
                    statusBarColor = ContextCompat.getColor(context, R.color.ps_color_grey);
                    cropOptions.setStatusBarColor(statusBarColor);
                    cropOptions.setToolbarColor(statusBarColor);
                }

                // Toolbar title and icon color comes from the title bar's title text color when it
                // is valid, otherwise white.
                if (StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                    cropOptions.setToolbarWidgetColor(titleBarStyle.getTitleTextColor());
                } else {
                    cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
                }

            } else {
                // Used when no style is given or its status bar color is 0.
                int color = ContextCompat.getColor(context, R.color.ps_color_grey);
                cropOptions.setStatusBarColor(color);
                cropOptions.setToolbarColor(color);
                cropOptions.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.ps_color_white));
            }

        }
        // This runs on every call, even when the cached options are reused. Any value set by an
        // earlier withAspectRatio call, such as from ImageCropEngine.setCropOptionsRatio, is replaced by -1, -1.
        cropOptions.withAspectRatio(-1f,-1f);
        return cropOptions;

    }
}
