/*
 * Reports the connection type through a ConnectivityManager fetched from the app context and kept
 * in a static field. It also returns the installed version code and makes a short vibration.
 * getNetworkType fetches the manager on first use if init was not called, so ContextExt must hold
 * a context before either one runs.
 */
package im.weshine.gif.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.weshine.gif.utils.ext.ContextExt;

/**
 * App version and the current network type: 0 none, 1 Wi-Fi, 2 mobile.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static ConnectivityManager connectivityManager;

    public static void init() {
        connectivityManager = (ConnectivityManager) ContextExt.Companion.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static int getAppVersion() {
        Context context = ContextExt.Companion.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the build's version code if the package lookup fails.
            return AppConstants.versionCode;
        }
    }

    /** A short vibration, as for a long press. */
    public static void performFeedback(Context context) {
        android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Vibrates for 30 milliseconds; skipped when the device has no vibrator.
            vibrator.vibrate(30);
        }
    }

    public static boolean isConnected() {
        return getNetworkType() != NETWORK_NONE;
    }

    public static int getNetworkType() {
        if (connectivityManager == null) {
            init();
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
