/*
 * Converts dp to pixels using the system display density, read once when the class loads. It also
 * reads the display sizes and the system's status and navigation bar heights.
 */
package im.weshine.gif.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen density and dp conversion.
 */
public class DensityUtils {
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dp(float dp) {
        // Rounds to the nearest pixel. At density 2.75, 10dp gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /** The screen has a navigation bar: the real display is larger than the app's window. */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        // Any extra height or width of the real display over the app's window counts as a bar,
        // whatever took that space.
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    private static int dimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // A missing system resource gives id 0, so the height is reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
