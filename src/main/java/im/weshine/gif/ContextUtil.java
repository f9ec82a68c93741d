package im.weshine.gif;

import android.content.Context;

/**
 * The application's context for the classes that have none of their own.
 */
public class ContextUtil {

    /**
     * Static, so classes without a context of their own can reach one.
     */
    public static Context getInstance() {
        return GifApplication.getInstance();
    }
}
