/*
 * Builds a SpannableString that marks each non-overlapping, case-insensitive match of a keyword in
 * orange bold.
 */
package cc.norsavio.lib.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpannableUtils {

	/**
	 * 高亮Text关键字
	 */
	public static SpannableString highlight(String text, String keyword) {
		// Spans go on this copy of the original text, so the uppercasing below affects only the
		// search, not what is shown.
		SpannableString ss = new SpannableString(text);
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword))
			return ss;
		text = text.toUpperCase();
		keyword = keyword.toUpperCase();
		// indexOf treats -1 as 0, so the first search starts at the beginning of the text.
		int plasti = -1;
		while (text.indexOf(keyword, plasti) > -1) {
			plasti = text.indexOf(keyword, plasti);
			int start = plasti;
			int end = plasti + keyword.length();
			ForegroundColorSpan spancolor = new ForegroundColorSpan(Color.parseColor("#faa107"));
			ss.setSpan(spancolor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
			ss.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Resuming at end skips overlaps: "AA" in "AAA" matches only at 0.
			plasti = end;
		}
		return ss;
	}

}
