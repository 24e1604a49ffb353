/*
 * Stand-in for the native library "os-lib" that cc.norsavio.oslib.utils.NativeUtils loads with
 * System.loadLibrary("os-lib"). The original library's keys are unknown; this one computes request
 * states, keys and IVs by its own rule, which the stand-in server shares (stubs/server/backend/
 * NativeRule.java is its Java copy). It holds no key of the original and decodes no hidden string.
 * The crypto runs in the JDK (MessageDigest, Cipher, Base64), called through JNI.
 *
 * The rule (all strings UTF-8, hex lowercase, base64 standard without line breaks):
 *   getAppState(pkg, ts)        = hex SHA-256("state:" + pkg + ":" + ts)
 *   getForwardConfigState(ts)   = hex SHA-256("forward:" + ts)
 *   getSafeConfigState(ts)      = hex SHA-256("safe:" + ts)
 *   getObjConfigState(ts)       = hex SHA-256("obj:" + ts)
 *   getAesIv(key)               = first 16 bytes of SHA-256("iv:" + key)
 *   getAesObsKey()              = first 16 bytes of SHA-256("obs-key")
 *   getAesObsIv()               = first 16 bytes of SHA-256("obs-iv")
 *   AES is AES/CBC/PKCS5Padding. A key string is used as its bytes when they are 16, 24 or 32 long,
 *   else as the first 16 bytes of its SHA-256; an IV string as its bytes when they are 16 long, else
 *   as the first 16 bytes of its SHA-256.
 *   aesEncrypt(data, key, iv)   = base64 of AES(data) ; aesDecrypt(data, key, iv) its inverse
 *   aesEncryptData(key, data)   = aesEncrypt with IV getAesIv(key). The caller (ReportActivity) passes
 *                                 the key name first and the text second, whatever the Java names say.
 *   aesDecryptData(data, key)   = its inverse, in the declared order (no caller)
 *   appAesDecrypt(pkg, data)    = AES decrypt with key first 16 bytes of SHA-256("app:" + pkg) and IV
 *                                 getAesIv(pkg)
 *   aesDecryptOBS(data)         = AES decrypt with getAesObsKey() / getAesObsIv()
 * The decrypt functions return "" when the input cannot be decrypted.
 */
#include <jni.h>
#include <string.h>

#define DECRYPT_MODE 2
#define ENCRYPT_MODE 1

/* Each helper returns NULL and does nothing more while a Java exception is pending. */
#define PENDING(env) ((*(env))->ExceptionCheck(env))

static jbyteArray utf8(JNIEnv *env, jstring s) {
    if (PENDING(env)) return NULL;
    if (s == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, jbyteArray b) {
    if (PENDING(env) || b == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, m, b, (*env)->NewStringUTF(env, "UTF-8"));
}

static jbyteArray ascii(JNIEnv *env, const char *text) {
    if (PENDING(env)) return NULL;
    jsize n = (jsize) strlen(text);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) text);
    return out;
}

static jbyteArray concat(JNIEnv *env, jbyteArray a, jbyteArray b) {
    if (PENDING(env) || a == NULL || b == NULL) return NULL;
    jsize an = (*env)->GetArrayLength(env, a);
    jsize bn = (*env)->GetArrayLength(env, b);
    jbyteArray out = (*env)->NewByteArray(env, an + bn);
    if (out == NULL) return NULL;
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    if (p == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, out, 0, an, p);
    (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    p = (*env)->GetByteArrayElements(env, b, NULL);
    if (p == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, out, an, bn, p);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    return out;
}

/* ASCII prefix + UTF-8 bytes of s. */
static jbyteArray prefixed(JNIEnv *env, const char *prefix, jstring s) {
    return concat(env, ascii(env, prefix), utf8(env, s));
}

static jbyteArray sha256(JNIEnv *env, jbyteArray in) {
    if (PENDING(env) || in == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, "SHA-256"));
    if (PENDING(env) || md == NULL) return NULL;
    jmethodID digest = (*env)->GetMethodID(env, cls, "digest", "([B)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, md, digest, in);
}

static jbyteArray first16(JNIEnv *env, jbyteArray in) {
    if (PENDING(env) || in == NULL) return NULL;
    jbyte buf[16];
    (*env)->GetByteArrayRegion(env, in, 0, 16, buf);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    if (out == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, out, 0, 16, buf);
    return out;
}

static jstring hex(JNIEnv *env, jbyteArray in) {
    if (PENDING(env) || in == NULL) return NULL;
    static const char digits[] = "0123456789abcdef";
    jbyte buf[32];
    char text[65];
    (*env)->GetByteArrayRegion(env, in, 0, 32, buf);
    for (int i = 0; i < 32; i++) {
        text[2 * i] = digits[(buf[i] >> 4) & 0x0f];
        text[2 * i + 1] = digits[buf[i] & 0x0f];
    }
    text[64] = '\0';
    return (*env)->NewStringUTF(env, text);
}

static jstring state(JNIEnv *env, const char *prefix, jstring s) {
    return hex(env, sha256(env, prefixed(env, prefix, s)));
}

static jbyteArray aes_iv(JNIEnv *env, jstring key) {
    return first16(env, sha256(env, prefixed(env, "iv:", key)));
}

static jbyteArray derive_key(JNIEnv *env, jstring key) {
    jbyteArray b = utf8(env, key);
    if (PENDING(env) || b == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, b);
    if (n == 16 || n == 24 || n == 32) return b;
    return first16(env, sha256(env, b));
}

static jbyteArray derive_iv(JNIEnv *env, jstring iv) {
    jbyteArray b = utf8(env, iv);
    if (PENDING(env) || b == NULL) return NULL;
    if ((*env)->GetArrayLength(env, b) == 16) return b;
    return first16(env, sha256(env, b));
}

static jbyteArray aes(JNIEnv *env, jint mode, jbyteArray key, jbyteArray iv, jbyteArray in) {
    if (PENDING(env) || key == NULL || iv == NULL || in == NULL) return NULL;
    jclass keyCls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jmethodID keyInit = (*env)->GetMethodID(env, keyCls, "<init>", "([BLjava/lang/String;)V");
    jobject keySpec = (*env)->NewObject(env, keyCls, keyInit, key, (*env)->NewStringUTF(env, "AES"));
    if (PENDING(env)) return NULL;
    jclass ivCls = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    jmethodID ivInit = (*env)->GetMethodID(env, ivCls, "<init>", "([B)V");
    jobject ivSpec = (*env)->NewObject(env, ivCls, ivInit, iv);
    if (PENDING(env)) return NULL;
    jclass cipherCls = (*env)->FindClass(env, "javax/crypto/Cipher");
    jmethodID get = (*env)->GetStaticMethodID(env, cipherCls, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherCls, get,
            (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding"));
    if (PENDING(env) || cipher == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cipherCls, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V");
    (*env)->CallVoidMethod(env, cipher, init, mode, keySpec, ivSpec);
    if (PENDING(env)) return NULL;
    jmethodID doFinal = (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, in);
}

static jstring base64_encode(JNIEnv *env, jbyteArray in) {
    if (PENDING(env) || in == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/util/Base64");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getEncoder", "()Ljava/util/Base64$Encoder;");
    jobject enc = (*env)->CallStaticObjectMethod(env, cls, get);
    if (PENDING(env) || enc == NULL) return NULL;
    jclass encCls = (*env)->FindClass(env, "java/util/Base64$Encoder");
    jmethodID m = (*env)->GetMethodID(env, encCls, "encodeToString", "([B)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, enc, m, in);
}

static jbyteArray base64_decode(JNIEnv *env, jstring in) {
    if (PENDING(env)) return NULL;
    if (in == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/util/Base64");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getDecoder", "()Ljava/util/Base64$Decoder;");
    jobject dec = (*env)->CallStaticObjectMethod(env, cls, get);
    if (PENDING(env) || dec == NULL) return NULL;
    jclass decCls = (*env)->FindClass(env, "java/util/Base64$Decoder");
    jmethodID m = (*env)->GetMethodID(env, decCls, "decode", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, dec, m, in);
}

static jstring encrypt_text(JNIEnv *env, jbyteArray key, jbyteArray iv, jstring data) {
    return base64_encode(env, aes(env, ENCRYPT_MODE, key, iv, utf8(env, data)));
}

/* Decrypts base64 data to text; "" when any step fails. */
static jstring decrypt_text(JNIEnv *env, jbyteArray key, jbyteArray iv, jstring data) {
    jstring out = utf8_string(env, aes(env, DECRYPT_MODE, key, iv, base64_decode(env, data)));
    if (PENDING(env) || out == NULL) {
        (*env)->ExceptionClear(env);
        return (*env)->NewStringUTF(env, "");
    }
    return out;
}

#define FRAME 64
#define BEGIN if ((*env)->PushLocalFrame(env, FRAME) != 0) return NULL
#define END(result) return (*env)->PopLocalFrame(env, (result))

JNIEXPORT jbyteArray JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getAesIv(JNIEnv *env, jclass cls, jstring key) {
    BEGIN;
    END(aes_iv(env, key));
}

JNIEXPORT jbyteArray JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getAesObsKey(JNIEnv *env, jclass cls) {
    BEGIN;
    END(first16(env, sha256(env, ascii(env, "obs-key"))));
}

JNIEXPORT jbyteArray JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getAesObsIv(JNIEnv *env, jclass cls) {
    BEGIN;
    END(first16(env, sha256(env, ascii(env, "obs-iv"))));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_appAesDecrypt(JNIEnv *env, jclass cls, jstring pkg, jstring data) {
    BEGIN;
    jbyteArray key = first16(env, sha256(env, prefixed(env, "app:", pkg)));
    END(decrypt_text(env, key, aes_iv(env, pkg), data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getAppState(JNIEnv *env, jclass cls, jstring pkg, jstring ts) {
    BEGIN;
    jbyteArray all = concat(env, concat(env, prefixed(env, "state:", pkg), ascii(env, ":")), utf8(env, ts));
    END(hex(env, sha256(env, all)));
}

/* Declared as (data, key); ReportActivity passes (key name, text), and the caller's order is used. */
JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_aesEncryptData(JNIEnv *env, jclass cls, jstring key, jstring data) {
    BEGIN;
    END(encrypt_text(env, derive_key(env, key), aes_iv(env, key), data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_aesDecryptData(JNIEnv *env, jclass cls, jstring data, jstring key) {
    BEGIN;
    END(decrypt_text(env, derive_key(env, key), aes_iv(env, key), data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_aesEncrypt(JNIEnv *env, jclass cls, jstring data, jstring key, jstring iv) {
    BEGIN;
    END(encrypt_text(env, derive_key(env, key), derive_iv(env, iv), data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_aesDecrypt(JNIEnv *env, jclass cls, jstring data, jstring key, jstring iv) {
    BEGIN;
    END(decrypt_text(env, derive_key(env, key), derive_iv(env, iv), data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_aesDecryptOBS(JNIEnv *env, jclass cls, jstring data) {
    BEGIN;
    jbyteArray key = first16(env, sha256(env, ascii(env, "obs-key")));
    jbyteArray iv = first16(env, sha256(env, ascii(env, "obs-iv")));
    END(decrypt_text(env, key, iv, data));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getSafeConfigState(JNIEnv *env, jclass cls, jstring ts) {
    BEGIN;
    END(state(env, "safe:", ts));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getForwardConfigState(JNIEnv *env, jclass cls, jstring ts) {
    BEGIN;
    END(state(env, "forward:", ts));
}

JNIEXPORT jstring JNICALL
Java_cc_norsavio_oslib_utils_NativeUtils_getObjConfigState(JNIEnv *env, jclass cls, jstring ts) {
    BEGIN;
    END(state(env, "obj:", ts));
}
