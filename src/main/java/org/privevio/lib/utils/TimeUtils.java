/*
 * Converts between Unix timestamps in seconds and date strings in four fixed patterns, through
 * static formatters that are created once and shared by the methods and that use the default time
 * zone and locale.
 */
package org.privevio.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat OCRDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private static SimpleDateFormat historyOcrDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * 将字符串转为时间戳
     */
    public static long dateToTimestamp(String user_time) {
        try {
            Date d = simpleDateFormat.parse(user_time);
            // getTime is in milliseconds, so dividing by 1000 drops the sub-second part and yields
            // seconds.
            long l = d.getTime() / 1000;
            return l;
        } catch (ParseException e) {
            // Unparseable input returns 0, which cannot be told apart from the epoch itself.
            return 0;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getOcrDate(long timeStamp) {
        // Seconds become milliseconds, e.g. 90 becomes 90000.
        Date date = new Date(timeStamp * 1000);
        String tim = historyOcrDateFormat.format(date);
        return tim;
    }

    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        // This pattern gives twelve digits, with no separators or seconds.
        String tim = OCRDateFormat.format(date);
        return tim;
    }

    public static String timeToDate(long timeStamp) {
        long time_ = timeStamp * 1000;
        Date date = new Date(time_);
        String tim = DateFormat.format(date);
        return tim;
    }


    public static String timestampToDate(long timeStamp) {
        long time_ = timeStamp * 1000;
        Date date = new Date(time_);
        String tim = simpleDateFormat.format(date);
        return tim;
    }
}
