package im.weshine.gif.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import im.weshine.gif.BuildConfig;
import im.weshine.gif.GifApplication;

/**
 * App-wide constants and the storage folders, which {@link #init()} creates once storage may be
 * written.
 */
public class AppConstants {
    public static final String CHANNEL = BuildConfig.FLAVOR;
    public static int versionCode = BuildConfig.VERSION_CODE;
    public static String versionName = BuildConfig.VERSION_NAME;

    /**
     * This runs at class load and reads GifApplication.getInstance(), so the class must not be
     * touched before the application instance exists.
     */
    public static String rootDir = rootDir(GifApplication.getInstance()).getPath();
    public static String adCacheDir = rootDir + "/ads";
    public static String VIDEO_DIR = rootDir + "/video";
    public static File tempDir = new File(rootDir, "temp");

    /** A template that is online (its status). */
    public static final int TPL_STATUS_ONLINE = 1;

    /** The search hot words' current offset, moved on by each refresh. */
    public static int searchOffset = 0;
    /** The user allowed playing video over mobile data in this run. */
    public static boolean mobileDataAllowed = false;

    private static File rootDir(Context context) {
        // The external app folder is used only while storage is mounted, and getExternalFilesDir
        // can still return null, so both cases fall back to internal files.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    public static void init() {
        // The paths are fixed at class load, but the folders exist only after this call.
        new File(adCacheDir).mkdirs();
        new File(VIDEO_DIR).mkdirs();
        tempDir.mkdirs();
    }
}
