/*
 * Converts between image files, decoded bitmaps, encoded byte arrays and base64 data URIs, and
 * reads or writes EXIF tags on image files. The bitmap encoders (toJpegBytes,
 * toFlattenedJpegBytes, toPngBytes) and readFileBytes are the building blocks that the data-URI
 * methods chain together. The data-URI methods choose a prefix by matching the upper-cased file
 * path against the extension constants, and getExtensionFromDataUri goes the other way. Failures
 * are reported as null, false or an empty map rather than thrown, so callers must check return
 * values.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImgUtils {

    /**
     * Extensions are upper-case because every path or URL is upper-cased before being compared
     * with them, so "photo.png" and "PHOTO.PNG" both match.
     */
    public static final String JPEG_EXTENSION = ".JPEG";
    public static final String JPG_EXTENSION = ".JPG";
    public static final String PNG_EXTENSION = ".PNG";
    public static final String WEBP_EXTENSION = ".WEBP";
    public static final String GIF_EXTENSION = ".GIF";
    /**
     * Data-URI prefixes are lower-case and are matched against lower-cased input; each one ends
     * with "base64," so the encoded payload can be appended directly.
     */
    public static final String JPEG_DATA_PREFIX = "data:image/jpeg;base64,";
    public static final String JPG_DATA_PREFIX = "data:image/jpg;base64,";
    public static final String PNG_DATA_PREFIX = "data:image/png;base64,";
    public static final String GIF_DATA_PREFIX = "data:image/gif;base64,";
    public static final String WEBP_DATA_PREFIX = "data:image/webp;base64,";
    /**
     * Lower-case digits indexed by nibble value; callers that compare hex headers upper-case the
     * result first.
     */
    public static final String[] HEX_DIGITS = new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
    };

    /**
     * Encodes at JPEG quality 100 into memory; returns null for a null bitmap or an IOException,
     * and the alpha channel is not preserved by this format.
     */
    public static byte[] toJpegBytes(Bitmap source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return outputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Hex-encodes exactly the first two bytes, so {0x12, 0x3A, ...} gives "123a"; an array shorter
     * than two bytes throws ArrayIndexOutOfBoundsException, which the data-URI callers catch and
     * turn into null.
     */
    public static String firstBytesToHex(byte[] data) {
        StringBuffer builder = new StringBuffer();
        int count = 0;
        while (count < 2) {
            builder.append(byteToHex(data[count]));
            count++;
        }
        return builder.toString();
    }

    public static String byteToHex(byte data) {
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example -1 becomes
        // 255, which prints as "ff".
        int value = data;
        if (value < 0) {
            value += 256;
        }
        return HEX_DIGITS[value / 16] + HEX_DIGITS[value % 16];
    }

    /**
     * Decodes the whole source file into a bitmap, compresses it to WebP at quality 70 in memory,
     * then writes it to targetPath, replacing any existing file. It returns false for empty paths,
     * an undecodable source, or an IOException while writing.
     */
    public static Boolean saveAsWebp(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        Bitmap originalBitmap = BitmapFactory.decodeFile(sourcePath);
        if (originalBitmap == null) {
            return false;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // WEBP_LOSSY exists only from API 30 (R), where plain WEBP is deprecated, so older
            // devices take the WEBP branch.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                originalBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 70, outputStream);
            } else {
                originalBitmap.compress(Bitmap.CompressFormat.WEBP, 70, outputStream);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(new File(targetPath))) {
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.flush();
            }
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Draws the source onto a new opaque white ARGB_8888 canvas of the same size before encoding
     * at quality 80, so transparent pixels come out white instead of undefined in a format without
     * alpha. The source bitmap is left untouched; only the temporary copy is recycled. It returns
     * null for a null source or any exception.
     */
    public static byte[] toFlattenedJpegBytes(Bitmap source) {
        Bitmap flattenedBitmap = null;
        ByteArrayOutputStream outputStream = null;
        if (source == null) {
            return null;
        }
        try {
            flattenedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(flattenedBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(source, 0.0f, 0.0f, null);
            canvas.save();
            canvas.restore();
            outputStream = new ByteArrayOutputStream();
            flattenedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            byte[] jpegBytes = outputStream.toByteArray();
            return jpegBytes;
        } catch (Exception e) {
            return null;
        } finally {
            // Recycling in finally frees the copy's pixel memory on both the success and the
            // failure path; the returned byte array no longer depends on it.
            if (flattenedBitmap != null) {
                flattenedBitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the alpha channel is kept, which is
     * why fileToPngDataUri uses this encoder rather than the flattened JPEG one.
     */
    public static byte[] toPngBytes(Bitmap source) {
        ByteArrayOutputStream outputStream = null;
        if (source == null) {
            return null;
        }
        try {
            outputStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Always returns a non-null map, which is empty when the path, file check or name list fails
     * or when the file cannot be opened as EXIF. Each requested name becomes a key, and its value
     * is null when the tag is absent; repeated names collapse into one entry.
     */
    public static Map<String, String> readExifAttributes(String filePath, List<String> attributeNames) {
        Map<String, String> attributeMap = new HashMap<>();
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFile(filePath) || attributeNames == null || attributeNames.size() == 0) {
            return attributeMap;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            for (int index = 0; index < attributeNames.size(); index++) {
                attributeMap.put(attributeNames.get(index), exifInterface.getAttribute(attributeNames.get(index)));
            }
            return attributeMap;
        } catch (IOException e) {
            return attributeMap;
        }
    }

    /**
     * Reads the file in 8 KB chunks into memory; returns null for an empty path, a path rejected
     * by FileUtils.isFile, or any IOException.
     */
    public static byte[] readFileBytes(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.isFile(path)) {
            return null;
        }
        try (FileInputStream fileInputStream = new FileInputStream(path);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Trims and lower-cases the input, then returns the extension of the first matching image
     * prefix. Empty or unknown input falls back to ".JPEG"; for example "
     * DATA:IMAGE/PNG;base64,..." yields ".PNG".
     */
    public static String getExtensionFromDataUri(String data) {
        if (TextUtils.isEmpty(data)) {
            return JPEG_EXTENSION;
        }
        if (data.toLowerCase().trim().startsWith(JPEG_DATA_PREFIX)) {
            return JPEG_EXTENSION;
        }
        if (data.toLowerCase().trim().startsWith(JPG_DATA_PREFIX)) {
            return JPG_EXTENSION;
        }
        if (data.toLowerCase().trim().startsWith(PNG_DATA_PREFIX)) {
            return PNG_EXTENSION;
        }
        if (data.toLowerCase().trim().startsWith(WEBP_DATA_PREFIX)) {
            return WEBP_EXTENSION;
        }
        if (data.toLowerCase().trim().startsWith(GIF_DATA_PREFIX)) {
            return GIF_EXTENSION;
        }
        return JPEG_EXTENSION;
    }

    /**
     * Drops everything from the first "?" onward and matches the upper-cased path part by suffix.
     * A ".jpeg" ending has no branch of its own and reaches the ".JPEG" default, as do unknown
     * suffixes. For example "a.png?v=2" yields ".PNG".
     */
    public static String getExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return JPEG_EXTENSION;
        }
        String[] parts = url.split("\\?");
        if (parts != null && !TextUtils.isEmpty(parts[0])) {
            if (parts[0].toUpperCase().trim().endsWith(JPG_EXTENSION)) {
                return JPG_EXTENSION;
            }
            if (parts[0].toUpperCase().trim().endsWith(PNG_EXTENSION)) {
                return PNG_EXTENSION;
            }
            if (parts[0].toUpperCase().trim().endsWith(WEBP_EXTENSION)) {
                return WEBP_EXTENSION;
            }
            if (parts[0].toUpperCase().trim().endsWith(GIF_EXTENSION)) {
                return GIF_EXTENSION;
            }
        }
        return JPEG_EXTENSION;
    }

    /**
     * Picks the prefix from the path's extension (JPEG when none matches) and base64-encodes the
     * raw file bytes without line breaks, so the file content is not re-encoded. A null path,
     * unreadable file or any exception gives null.
     */
    public static String fileToDataUri(String filePath) {
        try {
            String prefix = JPEG_DATA_PREFIX;
            if (filePath.toUpperCase().endsWith(JPEG_EXTENSION)) {
                prefix = JPEG_DATA_PREFIX;
            } else if (filePath.toUpperCase().endsWith(JPG_EXTENSION)) {
                prefix = JPG_DATA_PREFIX;
            } else if (filePath.toUpperCase().endsWith(PNG_EXTENSION)) {
                prefix = PNG_DATA_PREFIX;
            } else if (filePath.toUpperCase().endsWith(GIF_EXTENSION)) {
                prefix = GIF_DATA_PREFIX;
            } else if (filePath.toUpperCase().endsWith(WEBP_EXTENSION)) {
                prefix = WEBP_DATA_PREFIX;
            }
            byte[] fileBytes = readFileBytes(filePath);
            if (fileBytes == null) {
                return null;
            }
            return prefix + Base64.encodeToString(fileBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Files whose first two bytes read FFD8 or 8950 in hex are passed through unchanged with an
     * extension-based prefix. Anything else is decoded and re-encoded through toFlattenedJpegBytes
     * with the JPEG prefix. If decoding yields no bitmap, the null byte array makes the base64
     * call throw, and the catch returns null.
     */
    public static String fileToJpegDataUri(String filePath) {
        try {
            byte[] fileBytes = readFileBytes(filePath);
            if (fileBytes == null) {
                return null;
            }
            String header = firstBytesToHex(fileBytes).toUpperCase();
            if (header.equals("FFD8") || header.equals("8950")) {
                String prefix = JPEG_DATA_PREFIX;
                if (filePath.toUpperCase().endsWith(JPEG_EXTENSION)) {
                    prefix = JPEG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(JPG_EXTENSION)) {
                    prefix = JPG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(PNG_EXTENSION)) {
                    prefix = PNG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(GIF_EXTENSION)) {
                    prefix = GIF_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(WEBP_EXTENSION)) {
                    prefix = WEBP_DATA_PREFIX;
                }
                return prefix + Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
            return JPEG_DATA_PREFIX + Base64.encodeToString(toFlattenedJpegBytes(bitmap), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the same pass-through path as fileToJpegDataUri for the two hex headers, but other
     * decodable images are re-encoded as PNG, so their transparency survives. Undecodable data
     * ends in the catch and returns null.
     */
    public static String fileToPngDataUri(String filePath) {
        try {
            byte[] fileBytes = readFileBytes(filePath);
            if (fileBytes == null) {
                return null;
            }
            String header = firstBytesToHex(fileBytes).toUpperCase();
            if (header.equals("FFD8") || header.equals("8950")) {
                String prefix = JPEG_DATA_PREFIX;
                if (filePath.toUpperCase().endsWith(JPEG_EXTENSION)) {
                    prefix = JPEG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(JPG_EXTENSION)) {
                    prefix = JPG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(PNG_EXTENSION)) {
                    prefix = PNG_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(GIF_EXTENSION)) {
                    prefix = GIF_DATA_PREFIX;
                } else if (filePath.toUpperCase().endsWith(WEBP_EXTENSION)) {
                    prefix = WEBP_DATA_PREFIX;
                }
                return prefix + Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
            return PNG_DATA_PREFIX + Base64.encodeToString(toPngBytes(bitmap), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets every entry of the map on the file's EXIF data and rewrites the file in place with
     * saveAttributes. It silently does nothing when the inputs fail the checks or an IOException
     * occurs, so callers cannot tell whether the write happened.
     */
    public static void writeExifAttributes(String filePath, Map<String, String> attributeMap) {
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFile(filePath) || attributeMap == null || attributeMap.size() == 0) {
            return;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            for (String key : attributeMap.keySet()) {
                exifInterface.setAttribute(key, attributeMap.get(key));
            }
            exifInterface.saveAttributes();
        } catch (IOException ignored) {
        }
    }

    /**
     * Overwrites targetPath with data; a null array is a no-op and IOExceptions are swallowed.
     */
    public static void writeBytesToFile(byte[] data, String targetPath) {
        if (data == null) {
            return;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(targetPath)) {
            fileOutputStream.write(data);
        } catch (IOException ignored) {
        }
    }
}
