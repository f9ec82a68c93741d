package im.weshine.gif;

/**
 * The app under Robolectric: the same application, given the native library folder that a device
 * gives it (Robolectric leaves it unset), so that the image pipeline's loader can start.
 */
public class TestGifApplication extends GifApplication {
    @Override
    public void onCreate() {
        // Must be set before super.onCreate(), which starts the image pipeline that loads native
        // code from this folder.
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        super.onCreate();
    }
}
