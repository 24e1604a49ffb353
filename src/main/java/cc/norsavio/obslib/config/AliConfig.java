/*
 * OSS image style strings: 750-wide sharpened WebP, and 300-wide, quality-75, blurred WebP.
 */
package cc.norsavio.obslib.config;

public class AliConfig {
    public static final String IMAGE_STYLE_LARGE_WEBP = "image/resize,w_750/sharpen,100/format,webp";
    public static final String IMAGE_STYLE_SMALL_WEBP = "image/resize,w_300/quality,q_75/blur,r_8,s_8/format,webp";
}
