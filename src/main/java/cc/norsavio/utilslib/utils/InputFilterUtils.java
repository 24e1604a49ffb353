/*
 * Builds InputFilter instances for text fields: a length limit that warns with a toast when the
 * field is already full, a filter that blocks deletions near the start of the text, and a filter
 * that rejects input containing filename-unsafe characters. Each method returns a new anonymous
 * filter that captures its arguments.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterUtils {

    public static InputFilter lengthLimitFilter(Context context, int maxLength) {
        return new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keepOriginal is the length left after removing the range being replaced, so
                // unused is the room for new text. With max 10, a full field of 10 and an
                // insertion at the end, unused is 0 and the toast shows; deleting one character
                // gives unused 1 and no toast.
                int keepOriginal = dest.length() - (dend - dstart);
                int unused = getMax() - keepOriginal;
                if (unused <= 0) {
                    ToastUtils.showText(context, "输入内容限制" + getMax() + "字以内");
                }
                // The toast only warns; truncation is still done by LengthFilter, which cuts the
                // input to fit.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
    }

    public static InputFilter leadingCharsFilter(int maxLeadingLength) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source means a deletion. When it starts inside the first
                // maxLeadingLength characters, returning the deleted range itself puts it back, so
                // with a limit of 3 a deletion at index 1 has no effect. Any other edit returns
                // null and is accepted unchanged.
                return !(source.length() == 0 && dstart < maxLeadingLength) ? null : dest.subSequence(dstart, dend);
            }
        };
    }

    public static InputFilter illegalCharFilter(Context context) {
        return new InputFilter() {
            // The character class covers backtick, slash, colon, asterisk, question mark, double
            // quote, the angle brackets and the pipe.
            public String illegalCharsRegex = "[`\\/:*?\"<>|]";
            public Pattern illegalCharPattern = Pattern.compile(illegalCharsRegex);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher matcher = illegalCharPattern.matcher(source);
                // One forbidden character rejects the whole inserted chunk, for example an entire
                // paste, by returning an empty string; null accepts it as typed.
                if (matcher.find()) {
                    ToastUtils.showText(context, "输入内容不能含有此符号");
                    return "";
                }
                return null;
            }
        };
    }
}
