/*
 * Shows a full-screen screen that reports whether storage, camera and microphone permissions are
 * granted, each by enabling or disabling its own frame view. The request button hands the work to
 * PermissionActivityPermissionsDispatcher, and the system's permission result is forwarded to that
 * dispatcher too. The public methods let code outside the class end the screen with RESULT_OK,
 * recheck the permission views, or show a dialog that leads to the app settings. Leaving by back
 * press or by the dialog's cancel button reports RESULT_CANCELED to the caller.
 */
package im.weshine.gif.ui.activity.videorecord

import android.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.widget.Button
import android.widget.FrameLayout
import im.weshine.gif.R

class PermissionActivity : AppCompatActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws, so this
        // order matters.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.frag_dialog)
        ViewModelProviders.of(this).get(VideoRecorderViewModel::class.java)
        updatePermissionStates()
        findViewById<Button>(R.id.vRequestPermission).setOnClickListener { PermissionActivityPermissionsDispatcher.requestPermissionsWithCheck(this@PermissionActivity) }
    }

    private fun updatePermissionStates() {
        // The list order fixes the result indices below: 0 is storage, 1 is camera and 2 is
        // microphone. Reordering it would light up the wrong view.
        val permissions = listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val results = permissions.map { androidx.core.content.ContextCompat.checkSelfPermission(this, it) }
        findViewById<FrameLayout>(R.id.vPicture).isEnabled = results[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
        findViewById<FrameLayout>(R.id.vCamera).isEnabled = results[1] == android.content.pm.PackageManager.PERMISSION_GRANTED
        findViewById<FrameLayout>(R.id.vMic).isEnabled = results[2] == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    /**
     * The dispatcher receives only the request code and grant results, not the permission names.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun finishWithSuccess() {
        setResult(android.app.Activity.RESULT_OK)
        finish()
    }

    fun refreshPermissions() {
        updatePermissionStates()
    }

    fun showPermissionDialog() {
        // The message says shooting and saving cannot be used and asks the user to turn on camera
        // and album permissions in the device settings.
        AlertDialog.Builder(this).setMessage("无法使用拍摄和保存功能\n请在设备的[设置]-->[隐私]-->[相机]和[相册]中开启示例应用的相机和相册权限")
                .setNegativeButton("取消") { _, _ ->
                    setResult(android.app.Activity.RESULT_CANCELED)
                    // Cancelling the dialog closes this screen and reports a cancelled result.
                    finish()
                }
                .setPositiveButton("去打开") { _, _ -> openAppSettings() }
                .show()
    }

    private fun openAppSettings() {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package" scheme with this app's package name opens this app's own details page in
        // system settings.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * Sets the cancelled result before super finishes the activity, so the caller sees a
     * cancellation.
     */
    override fun onBackPressed() {
        setResult(android.app.Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

}
