package im.weshine.gif.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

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
        request(activity, STORAGE, REQUEST_STORAGE, activity::prepareStorage, activity::runTask);
    }

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        onResult(activity, STORAGE[0], REQUEST_STORAGE, requestCode, grantResults, activity::prepareStorage,
                activity::showStoragePermissionWarning, activity::showStoragePermissionDenied);
    }

    /** Runs granted at once, or asks for the permission, through runTask when a rationale is due. */
    static void request(Activity activity, String[] permission, int code, Runnable granted,
                        Consumer<Task> runTask) {
        if (ContextCompat.checkSelfPermission(activity, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            granted.run();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[0])) {
            runTask.accept(new Task() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permission, code);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permission, code);
        }
    }

    /** Answers the request with the given code: granted, refused (warn) or refused for good (denied). */
    static void onResult(Activity activity, String permission, int code, int requestCode, int[] grantResults,
                         Runnable granted, Runnable warn, Runnable denied) {
        if (requestCode != code) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted.run();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            warn.run();
        } else {
            denied.run();
        }
    }
}
