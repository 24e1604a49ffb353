/*
 * Holds a fixed list of WOFF2 font download URLs, filled once by the static initializer when the
 * class is first loaded.
 */
package cc.norsavio.slideextlib.config;

import java.util.ArrayList;
import java.util.List;

public class FontConfig {

    /**
     * The list is public, mutable and shared process-wide, so any caller can add or remove
     * entries. If it is passed to FontDownLoader.downloadFonts, the text after each URL's last
     * slash becomes the local file name. Two URLs with the same last segment would therefore map
     * to one file.
     */
    public static final List<String> fontUrls = new ArrayList<>();

    static {
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/思源黑体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/思源宋体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/思源柔黑.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/阿里巴巴普惠体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/站酷快乐体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/站酷小薇体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/站酷文艺体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/站酷高端黑.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/包图小白体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/千图小兔体.woff2");
        fontUrls.add("https://registry.npmmirror.com/norsavio-fonts/1.0.2/files/woff2/摄图摩登小方体.woff2");
    }

}
