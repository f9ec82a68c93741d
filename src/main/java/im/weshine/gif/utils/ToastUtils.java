/*
 * Shows toasts with the application context held by ContextExt. ThreadUtils runs each one at once
 * when called on the main thread and posts it there otherwise.
 */
package im.weshine.gif.utils;

import android.text.TextUtils;
import android.widget.Toast;

import im.weshine.gif.common.UiTask;
import im.weshine.gif.utils.ext.ContextExt;

/**
 * Short toasts from any thread.
 */
public class ToastUtils {

    public static void show(final String message) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            protected void run() {
                Toast.makeText(ContextExt.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLong(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            protected void run() {
                Toast.makeText(ContextExt.Companion.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void show(int resId) {
        // The resource's text goes through show, so an empty string resource shows nothing.
        show(ContextExt.Companion.getContext().getString(resId));
    }
}
