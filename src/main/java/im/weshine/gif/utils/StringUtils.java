package im.weshine.gif.utils;

/**
 * Text checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Empty, or white space only. */
    public static boolean isBlank(String text) {
        // trim removes all characters up to U+0020, so control characters count as blank; a
        // full-width space does not.
        return text == null || text.trim().isEmpty();
    }
}
