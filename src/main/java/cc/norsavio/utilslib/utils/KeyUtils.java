/*
 * Generates file names, timestamped strings and hashed random keys from a shared date formatter
 * and random letter or alphanumeric strings.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Random;

public class KeyUtils {

    /**
     * SimpleDateFormat is not thread-safe, so every use goes through formatDate, which locks on
     * this instance; the pattern yields 14 digits in the default time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static String formatDate(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(time);
        }
    }

    public static String buildFileName(String prefix) {
        return buildFileNameWithExtension(prefix, "");
    }

    /**
     * Builds prefix, three random capitals, a 14-digit timestamp, a number from 1000 to 9999 and
     * the suffix, with a dot added when the extension lacks one. For example prefix "IMG" and
     * "jpg" give something like "IMGQWE202401011230005821.jpg".
     */
    public static String buildFileNameWithExtension(String prefix, String extension) {
        long now = System.currentTimeMillis();
        String suffix = !TextUtils.isEmpty(extension) && !extension.startsWith(".") ? "." + extension : extension;
        return prefix
                + randomUpperLetters(3)
                + formatDate(now)
                + ((int) (Math.random() * 9000) + 1000)
                + suffix;
    }

    public static String appendTimestamp(String text) {
        return text + formatDate(System.currentTimeMillis());
    }

    /**
     * Mixes the text with random alphanumerics, two random four-digit numbers and the current
     * milliseconds before hashing with MD5Utils.md5, so equal inputs give different keys on each
     * call.
     */
    public static String generateMd5Key(String text) {
        long now = System.currentTimeMillis();
        return MD5Utils.md5(text
                + randomAlphanumeric(6)
                + ((int) (Math.random() * 9000) + 1000)
                + now
                + randomAlphanumeric(5)
                + ((int) (Math.random() * 9000) + 1000));
    }

    /**
     * Each character is drawn independently and uniformly from the 62 letters and digits; a length
     * of 0 or less gives an empty string.
     */
    public static String randomAlphanumeric(int length) {
        String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer builder = new StringBuffer();
        for (int index = 0; index < length; index++) {
            builder.append(source.charAt(random.nextInt(source.length())));
        }
        return builder.toString();
    }

    public static String randomUpperLetters(int length) {
        String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer builder = new StringBuffer();
        for (int index = 0; index < length; index++) {
            builder.append(source.charAt(random.nextInt(source.length())));
        }
        return builder.toString();
    }
}
