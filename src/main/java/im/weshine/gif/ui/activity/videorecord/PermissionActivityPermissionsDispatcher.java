package im.weshine.gif.ui.activity.videorecord;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the recorder's permissions (storage, camera, microphone) for PermissionActivity: all
 * granted finishes it with success, a refusal refreshes its marks, a refusal for good shows the
 * settings dialog.
 */
final class PermissionActivityPermissionsDispatcher {
    private static final int REQUEST = 9;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private PermissionActivityPermissionsDispatcher() {
    }

    static void requestPermissionsWithCheck(PermissionActivity activity) {
        if (allGranted(activity)) {
            activity.finishWithSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST);
        }
    }

    static void onRequestPermissionsResult(PermissionActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST) {
            return;
        }
        boolean granted = grantResults.length == PERMISSIONS.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            activity.finishWithSuccess();
            return;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                activity.showPermissionDialog();
                return;
            }
        }
        activity.refreshPermissions();
    }

    private static boolean allGranted(PermissionActivity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
