package im.weshine.gif.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting.
 */
public class TimeUtils {

    public static Date parse(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }
}
