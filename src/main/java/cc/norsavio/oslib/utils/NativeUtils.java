/*
 * Declares Java entry points to routines in the native "os-lib" library. These include AES
 * encryption and decryption of strings, key and IV retrieval as raw bytes, and several
 * config-state lookups that take a string. Only the signatures exist in Java; the work is done in
 * native code.
 */
package cc.norsavio.oslib.utils;

public class NativeUtils {

    public static native byte[] getAesIv(String iv);
    public static native byte[] getAesObsKey();
    public static native byte[] getAesObsIv();
    public static native String appAesDecrypt(String key,String data);
    public static native String getAppState(String key,String appid);
    public static native String aesEncryptData(String data, String key);
    public static native String aesDecryptData(String data, String key);
    public static native String aesEncrypt(String data, String key, String iv);
    public static native String aesDecrypt(String data, String key, String iv);
    public static native String aesDecryptOBS(String data);
    public static native String getSafeConfigState(String data);
    public static native String getForwardConfigState(String data);
    public static native String getObjConfigState(String data);

    static {
        // Runs once when the class is first initialized, so any call to a native method above
        // first loads the library; if the library cannot be found, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("os-lib");
    }

}
