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

    /**
     * Builds the options once and caches them in the static field. On later calls the context and
     * style arguments are ignored.
     */
    public static UCrop.Options getCropOptions(Context context, PictureSelectorStyle selectorStyle) {
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.A(false);
            cropOptions.z(true);
            cropOptions.H(true);
            cropOptions.I(true);
            cropOptions.k(false);
            String categoryDir = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils.isDirectory(categoryDir))
                FileUtils.createParentDir(categoryDir);
            cropOptions.x(categoryDir);
            cropOptions.b(false);
            cropOptions.J(PictureMimeType.x());
            cropOptions.e(true);
            cropOptions.f(true);
            cropOptions.E(100F);
            // The style branch runs only when the main style's T() color is non-zero. A null
            // selectorStyle or a zero color falls back to grey bars and white.
            if (selectorStyle != null && selectorStyle.c().T() != 0) {
                SelectMainStyle mainStyle = selectorStyle.c();
                boolean isDarkStatusBar = mainStyle.W();
                cropOptions.c(isDarkStatusBar);
                int toolbarColor = mainStyle.T();
                if (StyleUtils.c(toolbarColor)) {
                    cropOptions.K(toolbarColor);
                    cropOptions.M(toolbarColor);
                } else {
                    cropOptions.K(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.M(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                TitleBarStyle titleBarStyle = selectorStyle.d();
                if (StyleUtils.c(titleBarStyle.q())) {
                    cropOptions.Q(titleBarStyle.q());
                } else {
                    cropOptions.Q(ContextCompat.getColor(context, R.color.ps_color_white));
                }
            } else {
                cropOptions.K(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.M(ContextCompat.getColor(context, R.color.ps_color_grey));
                cropOptions.Q(ContextCompat.getColor(context, R.color.ps_color_white));
            }
        }
        // Applied on every call, including for the cached object. It follows any earlier S call on
        // this shared instance, such as one made by setOptionsWithAspectRatio.
        cropOptions.S(-1, -1);
        return cropOptions;
    }

    /**
     * Null until the first getCropOptions call.
     */
    public static UCrop.Options cropOptions;

}
