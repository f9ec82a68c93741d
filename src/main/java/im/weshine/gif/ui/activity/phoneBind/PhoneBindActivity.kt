/*
 * Binds a phone number by feeding the typed phone and code into PhoneBindViewModel, whose observed
 * state drives the views. The buttons call sendVerifyCode and bindPhone, while observers update
 * the countdown, button states and message dialogs. The result stays canceled unless bindSuccess
 * emits true, which finishes the screen with OK after one second.
 */
package im.weshine.gif.ui.activity.phoneBind

import android.app.Activity
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.widget.EditText
import android.widget.TextView
import im.weshine.gif.R
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.utils.ext.afterTextChanged
import im.weshine.gif.utils.ext.onClick
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.observeEvent

class PhoneBindActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PhoneBindActivity::class.java))
        }

        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, PhoneBindActivity::class.java),
                    requestCode)
        }
    }

    /**
     * Obtained from ViewModelProviders, so it survives configuration changes. It is assigned
     * before any listener or observer below uses it.
     */
    lateinit var viewModel: PhoneBindViewModel
    var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_phone_bind)

        viewModel = ViewModelProviders.of(this).get(PhoneBindViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Set first, so leaving by back or the toolbar reports canceled unless finishRunnable
        // runs.
        setResult(Activity.RESULT_CANCELED)

        findViewById<EditText>(R.id.etPhone).apply {
            afterTextChanged {
                viewModel.phone = it
            }
        }

        findViewById<EditText>(R.id.etCode).apply {
            afterTextChanged {
                viewModel.code = it
            }
        }

        findViewById<TextView>(R.id.vSendVerifyCode).onClick {
            viewModel.sendVerifyCode()
        }

        findViewById<TextView>(R.id.vSubmit).onClick {
            viewModel.bindPhone()
        }

        viewModel.countDown.observeValue(this) {
            // Shows the remaining seconds before a fixed suffix; for example, 30 gives "30s"
            // followed by that suffix.
            findViewById<TextView>(R.id.vSendVerifyCode).text = "${it}s重新获取"
        }

        viewModel.sendCodeEnabled.observeValue(this) {
            findViewById<TextView>(R.id.vSendVerifyCode).run {
                isEnabled = it
                // A disabled button keeps its countdown text, and only re-enabling restores the
                // default label.
                if (it) {
                    text = getString(R.string.getVerifyCode)
                }
            }
        }

        viewModel.codeSent.observeValue(this) {
            findViewById<TextView>(R.id.vSubmit).isEnabled = it
        }

        viewModel.message.observeEvent(this) {
            dialog?.dismiss()
            MessageDialog(this).apply { setMessage(it) }.also { it.show() }
                    .let {
                        dialog = it
                        // Removing before posting restarts the 1000 ms timer. A second message
                        // arriving after 600 ms stays up a full second instead of closing at 400
                        // ms.
                        findViewById<TextView>(R.id.vSubmit).removeCallbacks(dismissRunnable)
                        findViewById<TextView>(R.id.vSubmit).postDelayed(dismissRunnable, 1000)
                    }
        }

        viewModel.bindSuccess.observeValue(this) {
            // Only true schedules the finish. Removing the callback first keeps repeated emissions
            // to one pending finish.
            if (it == true) {
                findViewById<TextView>(R.id.vSubmit).removeCallbacks(finishRunnable)
                findViewById<TextView>(R.id.vSubmit).postDelayed(finishRunnable, 1000)
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing so its window does not outlive the activity.
        dialog?.dismiss()
    }

    val finishRunnable = Runnable {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Dismisses the most recent dialog held in the field; earlier ones were dismissed when it was
     * shown.
     */
    val dismissRunnable = Runnable {
        dialog?.dismiss()
    }
}
