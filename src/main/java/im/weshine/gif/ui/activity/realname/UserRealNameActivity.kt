/*
 * Runs real-name certification through Alipay. The user enters a name and an ID number, and the
 * submit button is enabled only when both pass local checks. The view model returns a URL, which
 * is opened in Alipay. The result comes back through UserPreference.bizContent, which
 * CertificationCallbackActivity fills from the callback link. When that value is not empty, it is
 * sent for verification. On success the screen returns RESULT_OK to the caller and closes. Errors
 * from both steps are shown in a single MessageDialog.
 */
package im.weshine.gif.ui.activity.realname

import android.app.Activity
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import im.weshine.gif.R
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.ui.activity.phoneBind.MessageDialog
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ext.hideKeyboard
import im.weshine.gif.utils.ext.observeError
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.afterTextChanged
import im.weshine.gif.utils.ext.onClick
import kotlinx.android.synthetic.main.activity_user_realname.*
import java.net.URLEncoder

class UserRealNameActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any observer or click handler can use it.
     */
    lateinit var viewModel: UserRealNameViewModel
    private var messageDialog: MessageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_realname)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // ViewModelProviders gives back the same instance after a configuration change, so
        // requests already running keep updating the same LiveData.
        viewModel = ViewModelProviders.of(this).get(UserRealNameViewModel::class.java)

        // Each edit rechecks the button, so its state depends only on the current text of both
        // fields.
        etRealName.afterTextChanged { updateSubmitButton() }
        etIdCode.afterTextChanged { updateSubmitButton() }

        // The dialog does not stop setup: the observers below are still registered, and only the
        // button closes the screen.
        if (!isAlipayInstalled()) {
            AlertDialog.Builder(this)
                    .setMessage("请安装支付宝后进行认证")
                    .setPositiveButton("确定") { _, _ ->
                        finish()
                    }
                    .create()
                    .show()
        }

        vSubmit.onClick {
            viewModel.submitCertification(etRealName.text.toString(), etIdCode.text.toString())
        }

        // An empty URL starts nothing.
        viewModel.certificationUrl.observeSuccess(this) {
            if (it.isNotEmpty()) {
                openAlipay(it)
            }
        }
        viewModel.certificationUrl.observeError(this) { showMessageDialog(it) }

        viewModel.certificationResult.observeSuccess(this) {
            ToastUtils.show("认证成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.certificationResult.observeError(this) { showMessageDialog(it) }

        // An empty value means no pending callback. The view model clears it when verification
        // starts, so the same content is not verified twice.
        UserPreference.bizContent.observeValue(this) {
            if (it.isNotEmpty()) {
                viewModel.verifyCertificationCallback(it)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        hideKeyboard(this)
    }

    /**
     * The old dialog is dismissed first, so at most one is ever shown.
     */
    private fun showMessageDialog(message: String) {
        messageDialog?.dismiss()
        messageDialog = MessageDialog(this).apply {
            setMessage(message)
            show()
        }
    }

    /**
     * The request URL is percent-encoded into the url parameter of an alipays: link. If nothing
     * resolves that scheme at this point, the call does nothing.
     */
    fun openAlipay(requestUrl: String) {
        if (isAlipayInstalled()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                    "alipays://platformapi/startapp?appId=20000067&url=${URLEncoder.encode(requestUrl)}")
            startActivity(intent)
        }
    }

    /**
     * Returns true when at least one activity can handle an alipays: link; a null list counts as
     * none.
     */
    fun isAlipayInstalled(): Boolean {
        val packageManager = packageManager

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alipays://")

        val list = packageManager.queryIntentActivities(intent, 64)
        return list != null && list.size > 0
    }

    private fun updateSubmitButton() {
        vSubmit.isEnabled = isIdCodeValid() && isRealNameValid()
    }

    // 15 or 18 digit ID number; the 18th character may also be X
    private fun isIdCodeValid(): Boolean {
        // The whole text must match one branch. For example, 17 digits then x passes, but 16
        // digits fails.
        return etIdCode.text.matches(Regex("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)"))
    }

    /**
     * Text made only of spaces counts as blank.
     */
    private fun isRealNameValid() = !etRealName.text.isNullOrBlank()

    companion object Launcher {

        // The caller gets requestCode back with RESULT_OK only when certification succeeded.
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, UserRealNameActivity::class.java),
                    requestCode)
        }
    }
}
