/*
 * Converts CSS-like color strings (rgb/rgba, hsl/hsla and # hex forms) into #RRGGBB or alpha-first
 * #AARRGGBB strings, and formats them back as RGB(...) or RGBA(...) text. normalizeColor
 * lowercases and strips whitespace, then hands rgb and hsl forms to rgbToHex or hslToHex and
 * reorders # forms itself; toRgbString and toRgbaString feed its result to Color.parseColor. Input
 * that fails a check yields an empty string.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * color转换
 * <p>
 * rgb to rgba、rgb
 * hsl to rgba、rgb
 * #RGB to rgba、rgb
 */
public class ColorUtils {
    /**
     * 如果不符合样式规则，返回空字符串
     * #RGB
     * #RGBA
     * #RRGGBB
     * #RRGGBBAA
     *
     * @param color #颜色
     * @return 标准的color
     */
    public static String normalizeColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        //全部小写并去除空格
        String clippedColor = color.toLowerCase().replaceAll("\\s+", "");
        if (clippedColor.startsWith("rgb(") || clippedColor.startsWith("rgba(")) {
            // rgbToHex does its own lowercasing and whitespace removal, so passing the raw color
            // gives the same result as passing clippedColor.
            return rgbToHex(color);
        }
        if (clippedColor.startsWith("hsl(") || clippedColor.startsWith("hsla(")) {
            return hslToHex(clippedColor);
        }
        if (clippedColor.startsWith("#")) {
            if (clippedColor.length() == 3) {
                clippedColor = clippedColor.substring(0, 1)
                        + clippedColor.substring(1, 2) + clippedColor.substring(1, 2)
                        + clippedColor.substring(1, 2) + clippedColor.substring(2, 3)
                        + clippedColor.substring(2, 3) + clippedColor.substring(2, 3);
            } else if (clippedColor.length() == 4) {
                // #rgb doubles each digit: "#f80" becomes "#ff8800".
                clippedColor = clippedColor.substring(0, 1) +
                        clippedColor.substring(1, 2) + clippedColor.substring(1, 2) +
                        clippedColor.substring(2, 3) + clippedColor.substring(2, 3) +
                        clippedColor.substring(3, 4) + clippedColor.substring(3, 4);
            } else if (clippedColor.length() == 5) {
                // #rgba doubles each digit and moves alpha to the front, as Color.parseColor
                // expects: "#f808" becomes "#88ff8800".
                clippedColor = clippedColor.substring(0, 1) +
                        clippedColor.substring(4, 5) + clippedColor.substring(4, 5) +
                        clippedColor.substring(1, 2) + clippedColor.substring(1, 2) +
                        clippedColor.substring(2, 3) + clippedColor.substring(2, 3) +
                        clippedColor.substring(3, 4) + clippedColor.substring(3, 4);
            } else if (clippedColor.length() == 9) {
                // #rrggbbaa is rotated to #aarrggbb: "#ff880080" becomes "#80ff8800".
                clippedColor = clippedColor.substring(0, 1) + clippedColor.substring(7, 9)
                        + clippedColor.substring(1, 7);
            }
            // Only the 7- and 9-character forms are kept; something like "#12345" returns an empty
            // string.
            if (clippedColor.length() == 7 || clippedColor.length() == 9) {
                return clippedColor;
            }
            return "";
        }
        //不符合规则，返回空字符串
        return "";
    }

    /**
     * color转RGB（rgb(r,g,b)）
     *
     * @param color color
     * @return rgb(r,g,b)
     */
    public static String toRgbString(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        String normalizeColor = normalizeColor(color);
        if (TextUtils.isEmpty(normalizeColor)) {
            return "";
        }
        // normalizeColor returns only #RRGGBB or #AARRGGBB, both read by Color.parseColor; alpha
        // is dropped from this output.
        int colorValue = Color.parseColor(normalizeColor);
        return String.format("RGB(%d,%d,%d)", Color.red(colorValue),
                Color.green(colorValue), Color.blue(colorValue));
    }

    /**
     * color转RGBAN（rgba(r,g,b,n)）
     *
     * @param color color
     * @return rgba(r,g,b,n)
     */
    public static String toRgbaString(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        String normalizeColor = normalizeColor(color);
        if (TextUtils.isEmpty(normalizeColor)) {
            return "";
        }
        int colorValue = Color.parseColor(normalizeColor);
        // Alpha is printed as a two-decimal fraction: 0x80 gives 128 / 255 = 0.50, and a six-digit
        // color gives 1.00.
        float alpha = Color.alpha(colorValue) / 255.0f;
        return String.format("RGBA(%d,%d,%d,%.2f)", Color.red(colorValue),
                Color.green(colorValue), Color.blue(colorValue), alpha);
    }

    /**
     * hsl/hsla转#RRGGBB、#AARRGGBB
     *
     * @param hsl `hsl(h, s%, l%)`、`hsla(h, s%, l%, alpha)`
     * @return hex顺序为 AARRGGBB
     */
    public static String hslToHex(String hsl) {
        if (TextUtils.isEmpty(hsl)) {
            return "";
        }
        //小写，并清空空格
        String clippedHsl = hsl.toLowerCase().replaceAll("\\s+", "");
        // hsla( is tested first, after which the hsl( test no longer matches; the last character
        // is cut off as the closing parenthesis.
        if (clippedHsl.startsWith("hsla(")) {
            clippedHsl = clippedHsl.substring(5, clippedHsl.length() - 1);
        }
        if (clippedHsl.startsWith("hsl(")) {
            clippedHsl = clippedHsl.substring(4, clippedHsl.length() - 1);
        }
        if (TextUtils.isEmpty(clippedHsl)) {
            return "";
        }
        String[] hslVal = clippedHsl.split(",");
        if (hslVal == null || hslVal.length < 3) {
            return "";
        }
        // Accepts an optional sign, digits and an optional fraction; "1e3" or ".5" fail and make
        // the method return an empty string.
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$"); // 判断是否是一个小数或者整数
        //h
        if (!pattern.matcher(hslVal[0]).matches()) {
            return "";
        }
        float h = Float.parseFloat(hslVal[0]);
        //第一个参数如果是0-360，则为自然值，没有百分比
        //s
        float s;
        // Saturation and lightness take either a percentage, divided by 100, or a bare fraction:
        // "50%" and "0.5" both give 0.5.
        if (hslVal[1].indexOf("%") > -1) {
            if (!pattern.matcher(hslVal[1].substring(0, hslVal[1].length() - 1)).matches()) {
                return "";
            }
            //第二个参数如果是以%结尾的，则为百分比（0%-100%），化为0-1的值
            s = Float.parseFloat(hslVal[1].substring(0, hslVal[1].length() - 1)) / 100.f;
        } else {
            if (!pattern.matcher(hslVal[1]).matches()) {
                return "";
            }
            s = Float.parseFloat(hslVal[1]); //否则为自然值
        }
        //l
        float l;
        if (hslVal[2].indexOf("%") > -1) {
            if (!pattern.matcher(hslVal[2].substring(0, hslVal[2].length() - 1)).matches()) {
                return "";
            }
            //第三个参数如果是以%结尾的，则为百分比（0%-100%），化为0-1的值
            l = Float.parseFloat(hslVal[2].substring(0, hslVal[2].length() - 1)) / 100.f;
        } else {
            if (!pattern.matcher(hslVal[2]).matches()) {
                return "";
            }
            l = Float.parseFloat(hslVal[2]); //否则为自然值
        }
        //hsl2hex，先转为hsv，再使用android的hsv公式
        float v = l + s * Math.min(l, 1 - l);
        float sv = v == 0 ? 0 : 2 * (1 - l / v);
        // A fourth value counts only if numeric; it is scaled to 0..255 and truncated, so 0.5
        // gives 127 (0x7F). Without it HSVToColor uses full alpha.
        if (hslVal.length == 4 && pattern.matcher(hslVal[3]).matches()) {
            int alpha = (int) (Float.parseFloat(hslVal[3]) * 255.f);
            return String.format("#%08X", Color.HSVToColor(alpha, new float[]{h, sv, v}));
        }
        return String.format("#%08X", Color.HSVToColor(new float[]{h, sv, v}));
    }

    /**
     * rgb/rgba转#RRGGBB、#AARRGGBB
     * `rgb(r,g,b)`、`rgba(r,g,b,alpha)`
     *
     * @param rgb 符合规则，若不符合规则，返回空串
     * @return hex顺序为 AARRGGBB
     */
    public static String rgbToHex(String rgb) {
        if (TextUtils.isEmpty(rgb)) {
            return "";
        }
        //小写，并清空空格
        String clippedRgb = rgb.toLowerCase().replaceAll("\\s+", "");
        if (clippedRgb.startsWith("rgba(")) {
            clippedRgb = clippedRgb.substring(5, clippedRgb.length() - 1);
        }
        if (clippedRgb.startsWith("rgb(")) {
            clippedRgb = clippedRgb.substring(4, clippedRgb.length() - 1);
        }
        if (TextUtils.isEmpty(clippedRgb)) {
            return "";
        }
        String[] rgbVal = clippedRgb.split(",");
        if (rgbVal == null || rgbVal.length < 3) {
            return "";
        }
        // Channels must be plain unsigned digits; "12.5" or "-1" makes the method return an empty
        // string.
        Pattern pattern = Pattern.compile("^[0-9]+$"); // 判断是否是自然值
        if (!pattern.matcher(rgbVal[0]).matches() || !pattern.matcher(rgbVal[1]).matches() || !pattern.matcher(rgbVal[2]).matches()) {
            return "";
        }
        int r = Integer.parseInt(rgbVal[0]);
        int g = Integer.parseInt(rgbVal[1]);
        int b = Integer.parseInt(rgbVal[2]);
        //rgb2hex，alpha不是浮点数时忽略
        if (rgbVal.length == 4 && Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$").matcher(rgbVal[3]).matches()) {
            // Alpha, placed first, uses the same fraction scaling as hslToHex: rgba(255,128,0,0.5)
            // gives "#7FFF8000", while rgb(255,128,0) gives "#FF8000".
            int alpha = (int) (Float.parseFloat(rgbVal[3]) * 255.f);
            return String.format("#%02X%02X%02X%02X", alpha, r, g, b);
        }
        return String.format("#%02X%02X%02X", r, g, b);
    }
}
