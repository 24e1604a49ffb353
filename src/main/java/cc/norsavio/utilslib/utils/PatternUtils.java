/*
 * Regex helpers for newline cleanup and for detecting or stripping a leading list number such as
 * "1." from a line of text. Null and empty input are returned or rejected unchanged.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

    public static String normalizeNewlines(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Collapses each run of line breaks of any style into one "\n", so blank lines disappear:
        // "a\r\n\r\nb" becomes "a\nb".
        Pattern newlinePattern = Pattern.compile("(\\r\\n|\\r|\\n)+");
        Matcher matcher = newlinePattern.matcher(text);
        return matcher.replaceAll("\n");
    }

    public static String removeNumberPrefix(String text, boolean recursive) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Matches ASCII digits followed by a period, comma or ideographic comma at the very start.
        // With recursive true, "1.2、abc" becomes "abc"; with false it becomes "2、abc".
        Pattern numberPrefixPattern = Pattern.compile("^[0-9]+[.,、]");
        Matcher matcher = numberPrefixPattern.matcher(text);
        if (matcher.find() && matcher.start() == 0) {
            String stripped = text.substring(matcher.end());
            return recursive ? removeNumberPrefix(stripped, recursive) : stripped;
        }
        return text;
    }

    public static boolean hasNumberPrefix(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Uses the same pattern as removeNumberPrefix, so this is true exactly when that method
        // would strip something.
        Pattern numberPrefixPattern = Pattern.compile("^[0-9]+[.,、]");
        Matcher matcher = numberPrefixPattern.matcher(text);
        return matcher.find() && matcher.start() == 0;
    }
}
