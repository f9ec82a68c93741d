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

    public static String rootDir = rootDir(GifApplication.getInstance()).getPath();
    public static String adCacheDir = rootDir + "/ads";
    public static String VIDEO_DIR = rootDir + "/video";

    private static File rootDir(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    public static void init() {
        new File(adCacheDir).mkdirs();
        new File(VIDEO_DIR).mkdirs();
    }
}
