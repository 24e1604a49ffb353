package org.privevio.lib.utils;

/**
 * Values the notes screens share: the platform sent to the server, how long an OCR token is used
 * (milliseconds, set from the token's expire_in) and where downloaded script assets are kept.
 */
public class CommonUtils {
    public static final String ANDROID = "1";
    public static long OCR_EXPIRE_IN = 0;
    public static String assetesFilePath;
    public static final String jsPath = "js/";
}
