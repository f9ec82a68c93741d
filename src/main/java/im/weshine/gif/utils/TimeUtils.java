package im.weshine.gif.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting.
 */
public class TimeUtils {

    public static Date parse(String text, String pattern) throws ParseException {
        if (text == null) {
            // Null is reported as a ParseException at offset 0, so callers handle one exception
            // type.
            throw new ParseException("no date", 0);
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /** A duration in milliseconds, such as "mm:ss". */
    public static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // UTC keeps the length from being shifted by the local zone: 65000 with "mm:ss" gives
        // "01:05".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The time left, as hours:minutes:seconds. */
    public static String formatCountdown(long millis) {
        // Negative values show as zero; 3725000 gives "01:02:05", and hours go past 24 unwrapped.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A moment in milliseconds, as a local date and time. */
    public static String formatDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
