// Stand-in for com.longtu.base.util.FileUtils, written from the project's callers; it is not the library's code.
// Paths are plain file-system paths. makeDirs and makeFolders create the folder that holds the given path (for a path
// ending in "/", that folder itself); readFile gives null for a missing file and joins lines with "\r\n".
package com.longtu.base.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

public class FileUtils {
    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean isFolderExist(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) return false;
        File dir = new File(directoryPath);
        return dir.exists() && dir.isDirectory();
    }

    public static boolean makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        int index = filePath.lastIndexOf(File.separator);
        if (index <= 0) return index == 0;
        File folder = new File(filePath.substring(0, index));
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    public static boolean makeFolders(String filePath) {
        return makeDirs(filePath);
    }

    /**
     * Deletes a file, or a folder with everything in it. A blank path or a path that does not exist counts as deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return true;
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        if (!isFileExist(sourceFilePath) || TextUtils.isEmpty(destFilePath)) return false;
        makeDirs(destFilePath);
        try (InputStream in = new FileInputStream(sourceFilePath);
             OutputStream out = new FileOutputStream(destFilePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static StringBuilder readFile(String filePath, String charsetName) {
        if (!isFileExist(filePath)) return null;
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charsetName))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (content.length() > 0) content.append("\r\n");
                content.append(line);
            }
            return content;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes content to the file, creating its folder; false for empty content or a failed write.
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath)) return false;
        makeDirs(filePath);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath, append), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the bitmap to the file, creating its folder: PNG for a ".png" path, JPEG otherwise.
     */
    public static boolean writeFile(String filePath, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) return false;
        makeDirs(filePath);
        Bitmap.CompressFormat format = filePath.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's length in bytes, or -1 when it does not exist.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) return -1;
        File file = new File(path);
        return file.exists() && file.isFile() ? file.length() : -1;
    }
}
