package im.weshine.gif.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import permissions.request.Task;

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
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.openGallery();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            activity.runTask(new Task() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
        }
    }

    static void onRequestPermissionsResult(PostActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.openGallery();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            activity.showMediaPermissionWarning();
        } else {
            activity.showMediaPermissionDenied();
        }
    }
}
