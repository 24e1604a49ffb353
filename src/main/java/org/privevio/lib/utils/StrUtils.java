/*
 * Returns the MD5 digest of a string's default-charset bytes as lowercase hex, two characters per
 * byte, or an empty string for empty input.
 */
package org.privevio.lib.utils;

import com.longtu.base.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StrUtils {

    public static String md5(String str) {
        if (StringUtils.isEmpty(str)) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(str.getBytes());
            String hexString = "";
            for (byte b : bs) {
                // Masking with 0xFF turns byte -1 into "ff", not "ffffffff".
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hexString += hex;
            }
            return hexString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
