/*
 * Collects a phone number and an Alipay account for a withdrawal, checks them on click and hands
 * them to WithdrawalActionViewModel. Each text edit is pushed into the view model's phone or
 * alipayId, whose changes drive buttonEnabled, which this activity mirrors on the withdraw button.
 * withdrawResult is observed for its loading, finish, success and error states. Success returns
 * RESULT_OK to whoever launched the screen through start().
 */
package im.weshine.gif.ui.activity.withdrawal

import android.app.Activity
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import im.weshine.gif.R
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.ui.activity.phoneBind.MessageDialog
import im.weshine.gif.utils.EncryptUtils
import im.weshine.gif.utils.ext.afterTextChanged
import im.weshine.gif.utils.ext.hideKeyboard
import im.weshine.gif.utils.ext.isInvalidPhone
import im.weshine.gif.utils.ext.observeError
import im.weshine.gif.utils.ext.observeFinish
import im.weshine.gif.utils.ext.observeLoading
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.onClick
import im.weshine.gif.utils.ext.toast
import kotlinx.android.synthetic.main.frag_withdrawal.*

class WithdrawalActionActivity : BaseActivity() {
    companion object {
        /**
         * Launches for a result with the caller's request code; the caller gets RESULT_OK only
         * after a successful withdrawal, because no other path calls setResult.
         */
        fun start(activity: Activity, code: Int) {
            activity.startActivityForResult(
                Intent(activity, WithdrawalActionActivity::class.java),
                code
            )
        }
    }

    private lateinit var viewModel: WithdrawalActionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frag_withdrawal)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        viewModel = ViewModelProviders.of(this).get(WithdrawalActionViewModel::class.java)

        etPhone.afterTextChanged {
            viewModel.phone = it
        }

        etAliPay.afterTextChanged {
            viewModel.alipayId = it
        }

        // Checks run in order: phone first, then Alipay. Each failure shows a dialog and returns
        // before withdraw is called. Values are read from the fields, not from the view model.
        vWithdrawal.onClick {
            val phone = etPhone.text.toString()
            if (phone.isInvalidPhone) {
                MessageDialog(this).apply {
                    setMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7")
                    show()
                }
                return@onClick
            }

            if (isAliPayEmpty()) {
                MessageDialog(this).apply {
                    setMessage("\u8bf7\u8f93\u652f\u4ed8\u5b9d\u8d26\u53f7")
                    show()
                }
                return@onClick
            }

            val finalPhone = etPhone.text.toString()
            val finalAliPay = etAliPay.text.toString()
            viewModel.withdraw(finalPhone, finalAliPay)
        }

        viewModel.userInfo.observeValue(this) {
            if (it.realName.isNullOrBlank()) {
                etRealName.setText("")
            } else {
                // Decrypts the stored real name and masks its first character, so a decrypted
                // "ABC" is shown as "*BC".
                etRealName.setText(EncryptUtils.decryptByPublicKey(it.realName).replaceRange(0, 1, "*"))
            }
        }

        //监听按钮状态
        viewModel.buttonEnabled.observeValue(this) {
            vWithdrawal.isEnabled = it
        }

        //提现结果
        viewModel.withdrawResult.observeLoading(this) {
            // Loading is made non-cancelable, so the dialog stays up until the finish state hides
            // it.
            setLoadingCancelable(false)
            showLoading()
        }
        viewModel.withdrawResult.observeFinish(this) {
            hideLoading()
        }
        viewModel.withdrawResult.observeSuccess(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.withdrawResult.observeError(this) {
            toast(it)
        }
    }

    private fun isAliPayEmpty(): Boolean {
        return etAliPay.text.isNullOrBlank()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model can outlive this activity through configuration changes. Clearing the
        // stored result means a recreated activity does not receive the last success or error
        // again.
        viewModel.withdrawResult.removeObservers(this)
        viewModel.withdrawResult.value = null
    }

}
