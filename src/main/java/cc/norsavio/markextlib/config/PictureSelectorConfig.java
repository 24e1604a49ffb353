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

    public static UCrop.Options cropOptions;

    public static UCrop.Options getCropOptions(Context context, PictureSelectorStyle style) {
        // 首次调用时创建并缓存裁剪配置
        if (cropOptions == null) {
            cropOptions = new UCrop.Options();
            cropOptions.A(false);
            cropOptions.z(true);
            cropOptions.H(true);
            cropOptions.I(true);
            cropOptions.k(false);
            String cropDirPath = context.getFilesDir().getPath() + "/assets/norsavio/images/crop/";
            if (!FileUtils.isDirectory(cropDirPath)) {
                FileUtils.createParentDir(cropDirPath);
            }
            cropOptions.x(cropDirPath);
            cropOptions.b(false);
            cropOptions.J(PictureMimeType.x());
            cropOptions.e(true);

            cropOptions.f(true);
            cropOptions.E(100.0f);

            if (style != null && style.c().T() != 0) {
                // 获取SelectMainStyle配置样式
                SelectMainStyle selectMainStyle = style.c();
                boolean isSelectStatusBarColor = selectMainStyle.W();
                int statusBarColor = selectMainStyle.T();
                cropOptions.c(isSelectStatusBarColor);
                if (StyleUtils.c(statusBarColor)) {
                    cropOptions.K(statusBarColor);
                    cropOptions.M(statusBarColor);
                } else {
                    cropOptions.K(ContextCompat.getColor(context, R.color.ps_color_grey));
                    cropOptions.M(ContextCompat.getColor(context, R.color.ps_color_grey));
                }
                TitleBarStyle titleBarStyle = style.d();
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
        cropOptions.S(-1.0f, -1.0f);
        return cropOptions;
    }
}
