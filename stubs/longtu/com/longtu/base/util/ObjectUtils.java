// Stand-in for com.longtu.base.util.ObjectUtils, written from the project's callers; it is not the library's code.
package com.longtu.base.util;

public class ObjectUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }
}
