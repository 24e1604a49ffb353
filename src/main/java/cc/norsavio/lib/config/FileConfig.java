/*
 * Asset paths. The json and compressed pic paths sit under docPath, and each ends in a slash so a
 * file name can be appended directly.
 */
package cc.norsavio.lib.config;

public class FileConfig {

    public static final String docPath = "/assets/doc/";
    public static final String jsonPath = "/assets/doc/json/";
    public static final String compressedPicPath = "/assets/doc/pic/compress/";
}
