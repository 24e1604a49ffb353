/*
 * File-system helpers for hashing, sizing, copying, moving, deleting, reading and writing files,
 * plus path and directory checks. The stream writers share one pipeline: copyStream and
 * copyStreamTo build a File for writeStream, which creates the parent directory through
 * ensureParentDir and getParentPath, copies the data and closes both streams; copyFile and
 * moveFile fall back to that pipeline below API 26. Errors are mostly swallowed and reported as
 * null, false or partial results, some after printing.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * bytes转hex String
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, zero-padded: 0x0A gives "0a" and -1 gives
        // "ff"; an empty array gives an empty string.
        if (bytes == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

    /**
     * 获取sha1
     *
     * @param filePath 文件路径
     * @return 对应文件的sha1值
     */
    public static String getSha1(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String hex = null;
        FileInputStream fis = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            fis = new FileInputStream(new File(filePath));
            int len;
            byte[] buffer = new byte[4096];
            // Hashes in 4 KB chunks so memory use does not grow with file size; the result is 40
            // lowercase hex digits, or null when the path is empty or reading fails.
            while ((len = fis.read(buffer)) != -1) {
                sha1.update(buffer, 0, len);
            }
            byte[] bytes = sha1.digest();
            hex = bytesToHex(bytes);
        } catch (IOException | NoSuchAlgorithmException ignored) {
        } finally {
            FileUtils.closeQuietly(fis);
        }
        return hex;
    }

    /**
     * 获取文件大小
     *
     * @param filePath 文件路径
     * @return 对应文件的大小
     */
    public static String getFileSize(String filePath) {
        try {
            File f = new File(filePath);
            long s = 0;
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f)) {
                    // available() is taken as the file size; a missing file counts as 0 bytes.
                    s = fis.available();
                }
            }
            // 转化为KB
            double fileS = (double) s / 1024;
            double fileM = fileS / 1024;
            // Megabytes are used only above 1 MB, so exactly 1048576 bytes prints as "1024.0KB";
            // 1536 bytes gives "1.5KB" and 3145728 bytes "3.0MB".
            if (fileM > 1) {
                return SIZE_FORMAT.format(fileM) + "MB";
            }
            return SIZE_FORMAT.format(fileS) + "KB";
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * 拷贝文件
     *
     * @param sourcePath 源文件路径
     * @param distPath   目标文件路径
     * @return 拷贝是否成功
     */
    public static boolean copyFile(String sourcePath, String distPath) {
        try {
            // On API 26 and later Files.copy overwrites an existing target but does not create
            // parent directories; the older branch goes through copyStream, which creates them and
            // closes the input stream it opens here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.copy(new File(sourcePath).toPath(), new File(distPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } else {
                return copyStream(distPath, new FileInputStream(sourcePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 删除文件是否成功
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty or nonexistent path counts as already deleted and returns true.
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            //文件
            return file.delete();
        } else if (file.isDirectory()) {
            //文件夹
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            // Children are deleted depth first with their results ignored; the final directory
            // delete returns false if any child survived.
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }
            return file.delete();
        }
        return false;
    }

    /**
     * 获取最后的/前面部分
     *
     * @param path 文件路径
     * @return 父目录
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Only File.separator is searched: "/a/b.txt" gives "/a", "b.txt" gives "", and "/b.txt"
        // also gives "" because the separator sits at index 0.
        int index = path.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        }
        return path.substring(0, index);
    }

    /**
     * 判断目标路径是否文件
     *
     * @param path 目标路径
     * @return 目标路径是否文件
     */
    public static boolean isFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() && dir.isFile();
    }

    /**
     * 判断目标路径是否文件夹
     *
     * @param path 目标路径
     * @return 目标路径是否文件夹
     */
    public static boolean isDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * 判断目标文件的父目录是否存在，不存在则创建
     *
     * @param destFilePath 文件路径
     * @return 目标目录是否存在，文件夹是否创建成功
     */
    public static boolean ensureParentDir(String destFilePath) {
        String destDir = getParentPath(destFilePath);
        // With no parent part, as for "b.txt" or "/b.txt", this returns false without touching the
        // disk.
        if (TextUtils.isEmpty(destDir)) {
            return false;
        }
        File dir = new File(destDir);
        // True if the directory already exists or mkdirs creates it; a regular file at that path
        // makes both checks fail.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /**
     * 判断目标文件的父目录是否存在，不存在则创建
     *
     * @param destFilePath 文件路径
     * @return 文件夹是否创建成功
     */
    public static boolean createParentDir(String destFilePath) {
        return ensureParentDir(destFilePath);
    }

    /**
     * 移动文件
     *
     * @param sourcePath 源文件路径
     * @param distPath   目标文件路径
     * @return 移动是否成功
     */
    public static boolean moveFile(String sourcePath, String distPath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later Files.move replaces the target; older versions copy and then
                // delete the source, so success there also means the source was removed.
                Files.move(new File(sourcePath).toPath(), new File(distPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } else {
                if (copyStream(distPath, new FileInputStream(sourcePath))) {
                    return new File(sourcePath).delete();
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读文件
     *
     * @param filePath    文件路径
     * @param charsetName 字符集
     * @return 文件内容
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        StringBuilder fileContent = new StringBuilder("");
        File file = new File(filePath);
        // A missing path or a directory yields an empty builder, not null.
        if (!file.isFile()) {
            return fileContent;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), charsetName))) {
            char[] buf = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1) {
                fileContent.append(buf, 0, len);
            }
        } catch (IOException ignored) {
        }
        // Read errors, including an unsupported charset name, are swallowed, leaving whatever was
        // appended before the failure.
        return fileContent;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * One fixed decimal place; as a static field it is initialised when the class loads, before
     * any method that uses it runs.
     */
    public static DecimalFormat SIZE_FORMAT = new DecimalFormat("###.0");

    public static boolean writeStream(File destFile, InputStream inputStream, boolean append) {
        FileOutputStream fileOutputStream = null;
        try {
            // The result is not checked; if the directory could not be made, the FileOutputStream
            // constructor throws and the method returns false.
            ensureParentDir(destFile.getAbsolutePath());
            fileOutputStream = new FileOutputStream(destFile, append);
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks; append decides whether the target is extended or truncated
            // first.
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(fileOutputStream);
            // The caller's input stream is closed here too, on success and on failure, so it
            // cannot be reused after this call.
            closeQuietly(inputStream);
        }
        return false;
    }

    public static boolean saveBitmap(String destFilePath, Bitmap bitmap) {
        boolean ret = true;
        File destFile = new File(destFilePath);
        ensureParentDir(destFile.getAbsolutePath());
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            // Always writes JPEG at quality 100 whatever the file extension; the result is
            // compress's own success flag unless an IO error occurs.
            ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            closeQuietly(os);
        }
        return ret;
    }

    public static boolean copyStream(String destFilePath, InputStream inputStream) {
        boolean pathAppend = false;
        // Always overwrites, since append is false.
        return copyStreamTo(destFilePath, inputStream, pathAppend);
    }

    public static boolean copyStreamTo(String destFilePath, InputStream inputStream, boolean pathAppend) {
        File destFile = null;
        if (destFilePath != null) {
            destFile = new File(destFilePath);
        }
        return writeStream(destFile, inputStream, pathAppend);
    }

    public static boolean writeText(String filePath, String content, boolean append) {
        Writer writer = null;
        try {
            ensureParentDir(filePath);
            // FileWriter encodes with the platform default charset and either appends or
            // truncates.
            writer = new FileWriter(filePath, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
