package im.weshine.gif.utils;

import android.content.res.Resources;

/**
 * Screen density and dp conversion.
 */
public class DensityUtils {
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dp(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
