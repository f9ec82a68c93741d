package im.weshine.gif.utils;

import android.util.Log;

import im.weshine.gif.BuildConfig;

/**
 * The app's log: messages go to logcat under one tag while logging is on.
 */
public class AppLogger {
    private static final String TAG = "GifApp";
    private static boolean enabled;

    public static void init() {
        // Logging is on in debug builds, or on any build whose device sets this tag's level to
        // DEBUG; before init nothing logs.
        enabled = BuildConfig.DEBUG || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(Object message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void trace(String message) {
        if (enabled) {
            // The Throwable is never thrown; it only carries the caller's stack into the log.
            Log.d(TAG, message, new Throwable(message));
        }
    }
}
