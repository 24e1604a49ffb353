/*
 * Turns a file's byte count into a short size string with three decimals, in MB above one mebibyte
 * and in KB otherwise. A missing file is created empty and reported at size 0.
 */
package org.privevio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FormatUtils {
    public static DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The pattern always prints three fractional digits, so 2.5 gives "2.500".
     */
    private static DecimalFormat df = new DecimalFormat("###.000");

    public static String getFileSizes(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                // available() on a fresh FileInputStream gives the bytes left to read, which here
                // is the whole file.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // The file is created so later use finds it, and size stays 0.
            f.createNewFile();
            System.out.println("文件不存在");
        }
        // Only strictly more than 1 MB switches units. 2,621,440 bytes gives "2.500MB", while
        // exactly 1,048,576 bytes gives "1024.000KB".
        if (Double.valueOf(size) / (double)1024 / (double)1024 > 1) {
            return df.format(Double.valueOf(size) / (double)1024 / (double)1024) + "MB";
        } else {
            return df.format(Double.valueOf(size) / (double)1024) + "KB";
        }
    }
}
