/*
 * Hashes text to a lowercase hex MD5 string of 32 characters.
 */
package cc.norsavio.utilslib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; a null text counts as "".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0-255 and %02x pads to two digits, e.g. 10 becomes 0a.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            // Failures return an empty string instead of throwing.
            return "";
        }
    }
}
