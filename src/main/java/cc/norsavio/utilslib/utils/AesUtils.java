/*
 * Encrypts strings to Base64 text, and scrambles byte arrays by encrypting one 32-byte window, all
 * with AES/CBC/PKCS5Padding. Every method uses the key string's UTF-8 bytes as the AES key and the
 * IV returned by getIv, so both sides of a pair must pass the same key. encrypt pairs with decrypt
 * and scrambleBytes with restoreBytes; failures are swallowed and reported as an empty string or
 * null.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesUtils {
    public static final int BLOCK_SIZE = 16;

    /**
     * aes字符串加密
     *
     * @param key      aes密码
     * @param original 原文
     * @return base64加密后的字符串
     */
    public static String encrypt(String key, String original) {
        try {
            // AES accepts only 16-, 24- or 32-byte keys, so any other UTF-8 length makes init
            // throw and the method return an empty string.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            return Base64.encodeToString(cipher.doFinal(original.getBytes()), Base64.NO_WRAP);
        } catch (Exception ce) {
            return "";
        }
    }

    /**
     * aes字符串解密
     *
     * @param key    aes密码
     * @param base64 base64加密的字符串
     * @return 原文
     */
    public static String decrypt(String key, String base64) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] original = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
            return new String(original, "UTF-8");
        } catch (Exception ce) {
            return "";
        }
    }

    /**
     * 字节集分段加密
     *
     * @param key         aes密码
     * @param originBytes 原文字节集
     * @return 分段加密后的字节集
     */
    public static byte[] scrambleBytes(String key, byte[] originBytes) {
        if (TextUtils.isEmpty(key) || originBytes == null) {
            return null;
        }

        try {
            int length = originBytes.length;
            // Arrays under 64 bytes are returned as the same array; restoreBytes applies the same
            // threshold to its 16-byte-longer input, so such data passes through both untouched.
            if (length < 4 * BLOCK_SIZE) {
                return originBytes;
            }
            int total = 0;
            for (int i = 0; i < BLOCK_SIZE; i++) {
                total += originBytes[i] & 0xFF;
            }
            // The window start is the sum of the first 16 bytes rounded up to the next multiple of
            // 16: a sum of 200 gives (12 + 1) * 16 = 208. It is at least 16, so those 16 bytes
            // stay plain and restoreBytes can recompute the same start.
            int start = (total / BLOCK_SIZE + 1) * BLOCK_SIZE;
            // The window plus its 48-byte ciphertext must fit, so start is clamped to length - 48:
            // length 100 turns 208 into 52.
            if (3 * BLOCK_SIZE + start > length) {
                start = length - 3 * BLOCK_SIZE;
            }
            byte[] ecb = new byte[2 * BLOCK_SIZE];
            System.arraycopy(originBytes, start, ecb, 0, 2 * BLOCK_SIZE);

            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encryptBytes = cipher.doFinal(ecb);
            int restLength = length - start - 2 * BLOCK_SIZE;
            // PKCS5 adds a full block to the 32-byte window, so the output is prefix, 48
            // ciphertext bytes and tail: 52 + 48 + 16 = 116 bytes for the example.
            byte[] bytes = new byte[encryptBytes.length + start + restLength];
            System.arraycopy(originBytes, 0, bytes, 0, start);
            System.arraycopy(encryptBytes, 0, bytes, start, encryptBytes.length);
            System.arraycopy(originBytes, start + 2 * BLOCK_SIZE, bytes, start + encryptBytes.length, restLength);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字节集分段解密
     *
     * @param key         aes密码
     * @param scrambBytes 加密后的字节集
     * @return 解密后的字节集
     */
    public static byte[] restoreBytes(String key, byte[] scrambBytes) {
        if (TextUtils.isEmpty(key) || scrambBytes == null) {
            return null;
        }

        try {
            int length = scrambBytes.length;
            if (length < 4 * BLOCK_SIZE) {
                return scrambBytes;
            }
            int total = 0;
            for (int i = 0; i < BLOCK_SIZE; i++) {
                total += scrambBytes[i] & 0xFF;
            }
            int start = (total / BLOCK_SIZE + 1) * BLOCK_SIZE;
            // On the 16-byte-longer input this is the same test scrambleBytes made, so length 116
            // gives start 116 - 64 = 52 again, and decrypting the 48-byte window yields the
            // original 32 bytes.
            if (4 * BLOCK_SIZE + start > length) {
                start = length - 4 * BLOCK_SIZE;
            }
            byte[] ecb = new byte[3 * BLOCK_SIZE];
            System.arraycopy(scrambBytes, start, ecb, 0, 3 * BLOCK_SIZE);

            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] dataBytes = cipher.doFinal(ecb);
            int restLength = length - start - 3 * BLOCK_SIZE;
            byte[] bytes = new byte[dataBytes.length + start + restLength];
            System.arraycopy(scrambBytes, 0, bytes, 0, start);
            System.arraycopy(dataBytes, 0, bytes, start, dataBytes.length);
            System.arraycopy(scrambBytes, start + 3 * BLOCK_SIZE, bytes, start + dataBytes.length, restLength);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls a static getAesIv(String) method on another class through reflection; any lookup or
     * call failure gives null, which makes IvParameterSpec throw so callers return their empty or
     * null result.
     */
    public static byte[] getIv(String key) {
        try {
            Class<?> nativeUtilsCls = Class.forName("cc.norsavio.oslib.utils.NativeUtils");
            Method method = nativeUtilsCls.getDeclaredMethod("getAesIv", String.class);
            return (byte[]) method.invoke(null, key);
        } catch (Exception ce) {
            return null;
        }
    }
}
