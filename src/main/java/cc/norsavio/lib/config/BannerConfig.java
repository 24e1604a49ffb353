/*
 * Constant banner type numbers 4, 5 and 6, and two string keys for home and doc data.
 */
package cc.norsavio.lib.config;

public class BannerConfig {
    public static final int bannerTypeFour = 4;
    public static final int bannerTypeFive = 5;
    public static final int bannerTypeSix = 6;
    public static final String homeDataKey = "home_data_key";
    public static final String docDataKey = "doc_data_key";
}
