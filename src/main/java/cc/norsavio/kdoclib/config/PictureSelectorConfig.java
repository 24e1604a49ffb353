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

/**
 * Holds one shared UCrop.Options for all callers.
 */
public class PictureSelectorConfig {

    public static UCrop.Options cropOptions;

    @SuppressLint("SdCardPath")
    public static UCrop.Options buildCropOptions(Context context, PictureSelectorStyle styleBuilder) {
        // 如果cropOptions为null，则新建一个UCrop.Options()实例
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.A(false);

            cropOptions.z(true);
            cropOptions.H(true);
            cropOptions.I(true);
            cropOptions.k(false);
            // 裁剪输出目录
            String cropPath = context.getFilesDir().getPath() + "/assets/example/images/crop/";
            if(!FileUtils.isDirectory(cropPath)){
                FileUtils.createParentDir(cropPath);
            }
            cropOptions.x(cropPath);
            cropOptions.b(false);
            cropOptions.J(PictureMimeType.x());
            cropOptions.e(true);

            cropOptions.f(true);
            cropOptions.E(100);

            // 如果配置了 styleBuilder 样式的属性值，则进行关联
            if (styleBuilder != null && styleBuilder.c().T() != 0) {
                final SelectMainStyle mainStyle = styleBuilder.c();
                boolean isChangeStatusBarFontColor = mainStyle.W();
                int toolbarColor = mainStyle.T();
                cropOptions.c(isChangeStatusBarFontColor);
                // A color that StyleUtils.c rejects falls back to grey for both toolbar settings.
                if (StyleUtils.c(toolbarColor)) {
                    cropOptions.K(toolbarColor);
                    cropOptions.M(toolbarColor);
                } else {
                    cropOptions.K(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.M(ContextCompat.getColor(context, R.color.ps_color_grey));
                }

                TitleBarStyle titleBarStyle = styleBuilder.d();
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
        // Runs on every call, even when the cached options are returned. Any S values set earlier
        // on this shared instance, for example through setOptionsAspectRatio, are reset.
        cropOptions.S(-1, -1);
        return cropOptions;
    }
}
