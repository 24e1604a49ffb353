package org.privevio.lib.utils;

/**
 * The native library privevio-lib (a stand-in in stubs/native; see README). toDecrypt unlocks the
 * storage secret key and getRedisKey gives the key of the authorize code; the stand-in holds no
 * key and returns null.
 */
public class NativeUtils {

    static {
        System.loadLibrary("privevio-lib");
    }

    public static native String toDecrypt(String data, String key);

    public static native String getRedisKey();
}
