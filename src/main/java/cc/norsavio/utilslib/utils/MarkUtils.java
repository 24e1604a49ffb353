/*
 * Normalises and inspects marked-up text. toNormalizedLines strips trailing whitespace or
 * line-break tags found in the shared separators list, then rejoins the lines with "\n".
 * extractMarkdownImages collects markdown image matches, and stripMarkupAndPunctuation removes
 * images, HTML tags, line breaks and punctuation in that order.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkUtils {

    /**
     * Public and mutable; the order matters because getTrailingSeparator returns the first entry
     * that matches, and any change here alters toNormalizedLines.
     */
    public static List<String> separators = new ArrayList<>();

    static {
        separators.add(" ");
        // The second entry is a full-width space, distinct from the ASCII space above it.
        separators.add("　");
        separators.add("\t");
        separators.add("\n");
        separators.add("\r");
        separators.add("<br>");
        separators.add("<br/>");
    }

    public static String toNormalizedLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String cleaned = text;
        String separator = getTrailingSeparator(cleaned);
        // Each pass removes one trailing separator, so the text shrinks and the loop ends; for
        // example "a\r\nb <br>" loses "<br>", then " ", leaving "a\r\nb", which is joined as
        // "a\nb". Blank lines in the middle are kept.
        while (!TextUtils.isEmpty(separator)) {
            cleaned = cleaned.substring(0, cleaned.length() - separator.length());
            separator = getTrailingSeparator(cleaned);
        }
        List<String> lines = splitLines(cleaned);
        // If only separators were present, the cleaned text is empty and splitLines returns null,
        // so the result is "".
        return (lines == null || lines.size() <= 0) ? "" : String.join("\n", lines);
    }

    /**
     * Each result map holds the whole match under key 0, the bracket text under 1 and the
     * parenthesised target under 2. When includeDuplicates is true, a match is skipped if its
     * bracket text, or its target when the bracket text is empty, was already seen. When it is
     * false every match is kept. A null text or null flag throws inside the try and returns
     * whatever was collected, which is empty.
     */
    public static List<Map<Integer, String>> extractMarkdownImages(String text, Boolean includeDuplicates) {
        List<Map<Integer, String>> result = new ArrayList<>();
        try {
            Pattern pattern = Pattern.compile("!\\[(.*?)\\]\\((.*?)\\)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            Map<String, Boolean> addedImageKeys = new HashMap<>();
            while (matcher.find()) {
                Boolean shouldAdd = true;
                if (includeDuplicates) {
                    if (!TextUtils.isEmpty(matcher.group(1))) {
                        if (addedImageKeys.containsKey(matcher.group(1))) {
                            shouldAdd = false;
                        } else {
                            addedImageKeys.put(matcher.group(1), shouldAdd);
                        }
                    } else if (!TextUtils.isEmpty(matcher.group(2))) {
                        if (addedImageKeys.containsKey(matcher.group(2))) {
                            shouldAdd = false;
                        } else {
                            addedImageKeys.put(matcher.group(2), shouldAdd);
                        }
                    }
                }
                if (shouldAdd) {
                    Map<Integer, String> item = new HashMap<>();
                    item.put(0, matcher.group());
                    item.put(1, matcher.group(1));
                    item.put(2, matcher.group(2));
                    result.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns null rather than an empty list for empty input. The -1 limit keeps trailing empty
     * strings, so "a\n" gives ["a", ""]. The list comes from Arrays.asList and cannot change size.
     */
    public static List<String> splitLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return Arrays.asList(text.split("\r\n|\n|\r", -1));
    }

    /**
     * Returns "" when nothing matches, never null, which is what ends the loop in
     * toNormalizedLines.
     */
    public static String getTrailingSeparator(String text) {
        for (String separator : separators) {
            if (text.endsWith(separator)) {
                return separator;
            }
        }
        return "";
    }

    public static String stripMarkupAndPunctuation(String text) {
        String source = TextUtils.isEmpty(text) ? "" : text;
        // Images are removed before tags so that a tag inside an image's alt text or target cannot
        // break the image pattern first.
        source = Pattern.compile("!\\[(.*?)\\]\\((.*?)\\)", Pattern.CASE_INSENSITIVE).matcher(source).replaceAll("");
        source = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(source).replaceAll("");
        source = Pattern.compile("\r\n|\n|\r", Pattern.CASE_INSENSITIVE).matcher(source).replaceAll("");
        // One character class removes the space, ASCII punctuation and several full-width
        // punctuation marks; the pipe and slash characters placed between entries are themselves
        // members of the class.
        source = Pattern.compile("[\\ |\\~|\\`|\\!|\\@|\\#|\\$|\\%|\\^|\\&|\\*|\\(|\\)|\\-|\\" +
                        "_|\\+|\\=|\\||\\\\|\\[|\\]|\\{|\\}|\\;|\\:|\\\"|\\'|\\,|\\" +
                        "<|\\.|\\>|\\/|\\?/，/。/；/：/“/”/》/《/|/{/}/、/!/~/`]",
                        Pattern.CASE_INSENSITIVE
                )
                .matcher(source)
                .replaceAll("");
        return source;
    }
}
