/*
 * Computes MD5 hashes for files, file paths, streams and byte arrays. The file and path methods
 * open a FileInputStream and hand it to d or e, which feed MessageDigest chunk by chunk and format
 * the 16-byte result as 32 lowercase hex characters. h and i hash an in-memory array and return
 * hex or raw bytes. Every method catches its exceptions and returns null instead of throwing.
 */
package com.android.dingtalk.share.ddsharemodule.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5 {
    // MD5 of at most the first 100 KB of the file
    public static String a(File file) {
        return b(file, 102400);
    }
    // MD5 of at most the first md5Len bytes of the file, null on failure
    public static String b(File file, int md5Len) {
        String md5Result = null;
        // A null file or a non-positive length returns null without opening anything.
        if (!(file == null || md5Len <= 0)) {
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    long fileSize = file.length();
                    long readSize = (long) md5Len;
                    // readSize is clamped to the file size, so a 300-byte file with md5Len 102400
                    // gives 300. A zero-length file gives 0, and d then returns null because its
                    // lens must be positive.
                    if (readSize > fileSize) {
                        readSize = file.length();
                    }
                    md5Result = d(fileInputStream, (int) readSize);
                    fileInputStream.close();
                } catch (Exception e) {
                    md5Result = null;
                } finally {
                    // The finally block closes the stream on the failure path as well.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return md5Result;
    }
    // MD5 of len bytes of the file starting at offset start, null on failure
    public static String c(File file, int start, int len) {
        String md5Result = null;
        if (!(file == null || !file.exists() || start < 0 || len <= 0)) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Here 102400 is the read buffer size passed as lens; start and len alone select
                // the hashed range.
                md5Result = e(fileInputStream, 102400, start, len);
                fileInputStream.close();
            } catch (Exception e) {
                md5Result = null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return md5Result;
    }
    // Hex MD5 of the whole stream, read in chunks of lens bytes
    public static final String d(FileInputStream fileInputStream, int lens) {
        String result = null;
        if (!(fileInputStream == null || lens <= 0)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                StringBuilder md5StrBuff = new StringBuilder(32);
                // The array named digest holds raw file chunks of lens bytes, not the hash.
                byte[] digest = new byte[lens];
                while (true) {
                    int byteArrayInputStream = fileInputStream.read(digest);
                    if (byteArrayInputStream == -1) {
                        break;
                    }
                    // Only the count returned by read is hashed, so a short final chunk does not
                    // add stale buffer bytes.
                    md.update(digest, 0, byteArrayInputStream);
                }
                byte[] tmpDigest = md.digest();
                for (int i = 0; i < tmpDigest.length; i++) {
                    // Adding 256 forces three hex digits, and substring(1) keeps the last two, so
                    // leading zeros survive. For example, byte 0x0a gives 266, then "10a", then
                    // "0a".
                    md5StrBuff.append(Integer.toString((tmpDigest[i] & 255) + 256, 16).substring(1));
                }
                result = md5StrBuff.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }
    // Hex MD5 of len bytes of the stream after skipping start bytes
    public static final String e(FileInputStream fileInputStream, int lens, int start, int len) {
        String result = null;
        if (!(fileInputStream == null || lens <= 0 || start < 0 || len <= 0)) {
            try {
                // If fewer than start bytes can be skipped, result stays null.
                if (fileInputStream.skip((long) start) >= ((long) start)) {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    StringBuilder md5StrBuff = new StringBuilder(32);
                    byte[] digest = new byte[lens];
                    int readdata = 0;
                    while (true) {
                        int byteArrayInputStream = fileInputStream.read(digest);
                        // The loop stops at end of stream or once len bytes have been counted. If
                        // the stream ends first, the hash covers only the bytes that were
                        // available.
                        if (byteArrayInputStream != -1 && readdata < len) {
                            if (byteArrayInputStream + readdata <= len) {
                                md.update(digest, 0, byteArrayInputStream);
                                readdata += byteArrayInputStream;
                            } else {
                                // For example, with len 150000 and lens 102400, the first read
                                // hashes 102400 bytes. The second read is trimmed to 47600, and
                                // the next pass breaks because readdata equals len.
                                md.update(digest, 0, len - readdata);
                                readdata = len;
                            }
                        } else {
                            break;
                        }
                    }
                    byte[] tmpDigest = md.digest();
                    for (int i = 0; i < tmpDigest.length; i++) {
                        md5StrBuff.append(Integer.toString((tmpDigest[i] & 255) + 256, 16).substring(1));
                    }
                    result = md5StrBuff.toString();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * Returns null for a null path or a missing file; otherwise it behaves like a().
     */
    public static String f(String path) {
        String md5Result = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                md5Result = b(file, 102400);
            }
        }
        return md5Result;
    }
    /**
     * Forwards to c, which checks existence again and validates start and len.
     */
    public static String g(String path, int start, int len) {
        String md5Result = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                md5Result = c(file, start, len);
            }
        }
        return md5Result;
    }
    // Lowercase hex MD5 of the data
    public static final String h(byte[] data) {
        String s = null;
        // This lookup table maps each 4-bit value to a lowercase hex digit.
        char[] toDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5Engine = MessageDigest.getInstance("MD5");
            md5Engine.update(data);
            byte[] digest = md5Engine.digest();
            char[] output = new char[(digest.length * 2)];
            int i = 0;
            int k = 0;
            while (i < digest.length) {
                byte b = digest[i];
                int k3 = k + 1;
                // The byte is sign-extended before the shift, and & 15 strips the extra bits. For
                // example, 0xA3 gives 10 for 'a' and 3 for '3', so the output is "a3". k advances
                // by two for each byte.
                output[k] = toDigits[(b >>> 4) & 15];
                k = k3 + 1;
                output[k3] = toDigits[b & 15];
                i++;
            }
            s = new String(output);
        } catch (Exception e) {
        }
        return s;
    }
    // Raw MD5 digest of the data
    public static final byte[] i(byte[] data) {
        // Any exception leaves the result null instead of propagating.
        byte[] digest = null;
        try {
            MessageDigest md5Engine = MessageDigest.getInstance("MD5");
            md5Engine.update(data);
            digest = md5Engine.digest();
        } catch (Exception e) {
        }
        return digest;
    }
}
