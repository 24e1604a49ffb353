package com.telririx.doclib.utils;

public class ColorUtils {

    /** A colour channel as hexadecimal, left-padded with zeros to len digits (31 -> "1f"). */
    public static String toHex(int value, int len) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value));
        while (hex.length() < len) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }
}
