/*
 * Stand-in for the native library "doc-lib" that com.telririx.doclib.utils.NativeUtils loads with
 * System.loadLibrary("doc-lib"). The original decrypts the old version's hidden keys; this one
 * knows none and decrypts nothing: toDecrypt(data, key) answers by its own rule, the two inputs
 * joined by a comma ("<data>,<key>"), so a caller that splits the answer gets the inputs back.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_telririx_doclib_utils_NativeUtils_toDecrypt(JNIEnv *env, jclass cls, jstring data, jstring key) {
    const char *d = data ? (*env)->GetStringUTFChars(env, data, NULL) : "";
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : "";
    size_t n = strlen(d) + strlen(k) + 2;
    char *out = malloc(n);
    strcpy(out, d);
    strcat(out, ",");
    strcat(out, k);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    if (data) (*env)->ReleaseStringUTFChars(env, data, d);
    if (key) (*env)->ReleaseStringUTFChars(env, key, k);
    return result;
}
