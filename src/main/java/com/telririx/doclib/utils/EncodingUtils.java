/*
 * Patches URLEncoder and URLDecoder, which use HTML form rules, so that their results match the
 * JavaScript functions.
 */
package com.telririx.doclib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * JavaScript's encodeURIComponent and decodeURIComponent for URL parameters.
 */
public class EncodingUtils {

    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes a space as "+" and escapes ! ' ( ) ~, so "a b!" becomes "a+b%21"
            // and then "a%20b!".
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20").replace("%21", "!").replace("%27", "'")
                    .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decodeURIComponent(String s) {
        try {
            // URLDecoder would turn "+" into a space, so it is re-escaped first and "a+b" stays
            // "a+b".
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
