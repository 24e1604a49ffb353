/*
 * Directory path constants for downloaded and compressed images; both start and end with a slash.
 */
package cc.norsavio.baselib.config;

public class FileConfig
{
    public static final String IMAGE_DOWNLOAD_DIR = "/assets/images/down/";
    public static final String IMAGE_COMPRESS_DIR = "/assets/images/compress/";
}
