package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's copy of the rule of the stand-in os-lib (stubs/native/os_lib.c), so the
 * server can check the "state" headers the app sends and encrypt what the app decrypts. It is that
 * stand-in's own rule, not the original library's; the two files must change together.
 *
 * <p>States are lowercase hex SHA-256 of UTF-8 text; AES is AES/CBC/PKCS5Padding with base64
 * (standard, no line breaks) text. A key string is used as its bytes when they are 16, 24 or 32 long,
 * else as the first 16 bytes of its SHA-256; an IV string as its bytes when they are 16 long, else as
 * the first 16 bytes of its SHA-256. Decrypting returns "" when the input cannot be decrypted.
 */
public final class NativeRule {

    private NativeRule() {
    }

    /** NativeUtils.getAppState(pkg, timestamp): the "state" header of HeaderUtils and ReportActivity. */
    public static String appState(String pkg, String timestamp) {
        return hex(sha256(utf8("state:" + pkg + ":" + timestamp)));
    }

    /** NativeUtils.getForwardConfigState(timestamp): the "LLM-State" header. */
    public static String forwardState(String timestamp) {
        return hex(sha256(utf8("forward:" + timestamp)));
    }

    /** NativeUtils.getSafeConfigState(timestamp): the "state" header of BaseKdocActivity. */
    public static String safeState(String timestamp) {
        return hex(sha256(utf8("safe:" + timestamp)));
    }

    /** NativeUtils.getObjConfigState(timestamp). */
    public static String objState(String timestamp) {
        return hex(sha256(utf8("obj:" + timestamp)));
    }

    /** NativeUtils.getAesIv(key). */
    public static byte[] aesIv(String key) {
        return first16(sha256(utf8("iv:" + key)));
    }

    /** NativeUtils.getAesObsKey(). */
    public static byte[] obsKey() {
        return first16(sha256(utf8("obs-key")));
    }

    /** NativeUtils.getAesObsIv(). */
    public static byte[] obsIv() {
        return first16(sha256(utf8("obs-iv")));
    }

    /** NativeUtils.aesEncrypt(data, key, iv). */
    public static String encrypt(String data, String key, String iv) {
        return encrypt(deriveKey(key), deriveIv(iv), data);
    }

    /** NativeUtils.aesDecrypt(data, key, iv). */
    public static String decrypt(String data, String key, String iv) {
        return decrypt(deriveKey(key), deriveIv(iv), data);
    }

    /** What NativeUtils.aesEncryptData(key, data) returns (the app passes the key first). */
    public static String encryptData(String data, String key) {
        return encrypt(deriveKey(key), aesIv(key), data);
    }

    /** NativeUtils.aesDecryptData(data, key); also reads what aesEncryptData sent. */
    public static String decryptData(String data, String key) {
        return decrypt(deriveKey(key), aesIv(key), data);
    }

    /** Encrypts text so that NativeUtils.appAesDecrypt(pkg, result) returns it. */
    public static String appEncrypt(String pkg, String text) {
        return encrypt(appKey(pkg), aesIv(pkg), text);
    }

    /** NativeUtils.appAesDecrypt(pkg, data). */
    public static String appDecrypt(String pkg, String data) {
        return decrypt(appKey(pkg), aesIv(pkg), data);
    }

    /** Encrypts text so that NativeUtils.aesDecryptOBS(result) returns it. */
    public static String obsEncrypt(String text) {
        return encrypt(obsKey(), obsIv(), text);
    }

    /** NativeUtils.aesDecryptOBS(data). */
    public static String obsDecrypt(String data) {
        return decrypt(obsKey(), obsIv(), data);
    }

    private static byte[] appKey(String pkg) {
        return first16(sha256(utf8("app:" + pkg)));
    }

    private static byte[] deriveKey(String key) {
        byte[] bytes = utf8(key);
        if (bytes.length == 16 || bytes.length == 24 || bytes.length == 32) return bytes;
        return first16(sha256(bytes));
    }

    private static byte[] deriveIv(String iv) {
        byte[] bytes = utf8(iv);
        if (bytes.length == 16) return bytes;
        return first16(sha256(bytes));
    }

    private static String encrypt(byte[] key, byte[] iv, String text) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, utf8(text)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(byte[] key, byte[] iv, String data) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(data)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] first16(byte[] bytes) {
        return Arrays.copyOf(bytes, 16);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }
}
