package im.weshine.gif.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import permissions.request.Task;

/**
 * Asks MainActivity's storage permission and calls it back: granted prepares storage, refused
 * warns, refused for good says what no longer works.
 */
final class PermissionHelper {
    private static final int REQUEST_STORAGE = 7;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionHelper() {
    }

    static void requestStorage(final MainActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.prepareStorage();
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

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.prepareStorage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            activity.showStoragePermissionWarning();
        } else {
            activity.showStoragePermissionDenied();
        }
    }
}
