package cc.norsavio.utilslib.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodingUtils {

    /**
     * URL-encodes the text as UTF-8; null gives "".
     */
    public static String urlEncode(String text) {
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
