package org.privevio.lib.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An image file as Base64 text, as the OCR service and the preview take it.
 */
public class ImageUtil {

    /** The file's bytes in Base64 without line breaks; "" when it cannot be read. */
    public static String toBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
