// Stand-in for com.longtu.base.util.StringUtils, written from the project's callers; it is not the library's code.
package com.longtu.base.util;

public class StringUtils {
    /**
     * True for null and for a sequence of length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
