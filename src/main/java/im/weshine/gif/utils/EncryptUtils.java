package im.weshine.gif.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the values the API takes encoded (phone numbers, certification data) and reads the ones
 * it sends back encoded.
 */
public class EncryptUtils {

    public static String base64Encrypted(String text) {
        // NO_WRAP keeps long values on one line, with no line breaks inside.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptByPublicKey(String text) {
        // Null or empty input gives "" instead of an error; malformed Base64 still throws
        // IllegalArgumentException.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
