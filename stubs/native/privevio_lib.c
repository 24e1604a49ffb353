/*
 * Stand-in for the native library "privevio-lib" that org.privevio.lib.utils.NativeUtils loads
 * with System.loadLibrary("privevio-lib"). The original unlocks hidden keys: toDecrypt(data, key)
 * gives the storage secret key and getRedisKey() the key of the authorize code sent with storage
 * records. This stand-in holds none of them and decodes nothing: both return null, and the notes
 * code takes its own path when no key comes back.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_org_privevio_lib_utils_NativeUtils_toDecrypt(JNIEnv *env, jclass cls, jstring data, jstring key) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_org_privevio_lib_utils_NativeUtils_getRedisKey(JNIEnv *env, jclass cls) {
    return NULL;
}
