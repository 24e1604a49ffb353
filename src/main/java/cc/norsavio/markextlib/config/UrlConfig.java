/*
 * Holds fixed remote addresses as constants: one for PDF font data and two for animated GIF
 * images.
 */
package cc.norsavio.markextlib.config;

public class UrlConfig {

    public static final String PDF_FONTS_URL = "https://files.example/fonts/1.0.7/pdf-fonts/vfs_fonts.js";

    public static final String IMAGE_URL_1 = "https://files.example/images/anim_1.gif";
    public static final String IMAGE_URL_2 = "https://files.example/images/anim_2.gif";

}
