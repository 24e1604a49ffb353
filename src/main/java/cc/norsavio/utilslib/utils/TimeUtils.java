/*
 * Converts between second-based timestamps and text with SimpleDateFormat, using either a
 * formatter the caller passes in or the shared "yyyy-MM-dd HH:mm:ss" one. The overloads that take
 * no formatter lock the shared instance and then delegate to the overloads that take one.
 * SimpleDateFormat keeps mutable parse and format state, so callers sharing that one instance must
 * not use it at the same time.
 */
package cc.norsavio.utilslib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static final SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long parseToSeconds(String dateTime) {
        synchronized (defaultFormat) {
            return parseToSeconds(dateTime, defaultFormat);
        }
    }

    public static long parseToSeconds(String dateTime, SimpleDateFormat dateFormat) {
        long seconds = 0;
        try {
            // Whole seconds come from dividing epoch milliseconds by 1000, which truncates. An
            // unparseable string leaves the result at 0.
            seconds = dateFormat.parse(dateTime).getTime() / 1000;
        } catch (ParseException e) {

        }
        return seconds;
    }

    public static String currentTimeString() {
        synchronized (defaultFormat) {
            return formatCurrentTime(defaultFormat);
        }
    }

    public static String formatCurrentTime(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String formatSeconds(long seconds) {
        synchronized (defaultFormat) {
            return formatSeconds(seconds, defaultFormat);
        }
    }

    public static String formatSeconds(long seconds, SimpleDateFormat dateFormat) {
        // A value with more than ten decimal digits is taken as milliseconds already. So
        // 1234567890 (ten digits) becomes 1234567890000, while a thirteen-digit value passes
        // through unchanged.
        long millis = String.valueOf(seconds).length() > 10 ? seconds : seconds * 1000;
        return dateFormat.format(millis);
    }
}
