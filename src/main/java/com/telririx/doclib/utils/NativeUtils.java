/*
 * Exposes native toDecrypt, loaded from the doc-lib library on first class use.
 */
package com.telririx.doclib.utils;

/**
 * 用于解密
 */
public class NativeUtils {

    static {
        System.loadLibrary("doc-lib");
    }

    public static native String toDecrypt(final String data, final String key);
}
