package im.weshine.gif.ui.activity;

import android.Manifest;

/**
 * Asks PostActivity's storage permission and calls it back: granted opens the gallery, refused
 * warns, refused for good says what no longer works.
 */
final class PostPermissionHelper {
    private static final int REQUEST_STORAGE = 8;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private PostPermissionHelper() {
    }

    static void requestStorage(final PostActivity activity) {
        PermissionHelper.request(activity, STORAGE, REQUEST_STORAGE, activity::openGallery, activity::runTask);
    }

    static void onRequestPermissionsResult(PostActivity activity, int requestCode, int[] grantResults) {
        PermissionHelper.onResult(activity, STORAGE[0], REQUEST_STORAGE, requestCode, grantResults,
                activity::openGallery, activity::showMediaPermissionWarning, activity::showMediaPermissionDenied);
    }
}
