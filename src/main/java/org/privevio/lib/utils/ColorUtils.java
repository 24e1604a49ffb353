package org.privevio.lib.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours as the editor page reports them ("rgb(255, 51, 0)" or "#ff3300"), as upper-case hex.
 */
public class ColorUtils {
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");

    public static String getTextColor(String color) {
        Matcher m = RGB.matcher(color);
        if (m.find()) {
            return String.format(Locale.ROOT, "#%02X%02X%02X", Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return color.toUpperCase(Locale.ROOT);
    }
}
