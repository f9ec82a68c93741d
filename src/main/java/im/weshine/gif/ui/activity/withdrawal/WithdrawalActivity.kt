/*
 * Shows the user's withdrawable and total bonus and sends a tap on the Alipay row either to
 * real-name verification or to the withdrawal form. WithdrawalViewModel supplies the userInfo
 * LiveData, and each emitted value rewrites the two amount labels and the verification tip. The
 * two child screens are started with request codes 0x101 and 0x102, and onActivityResult uses the
 * same codes to pick which confirmation dialog to show.
 */
package im.weshine.gif.ui.activity.withdrawal

import android.app.Activity
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.TextView
import im.weshine.gif.R
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.ui.activity.realname.UserRealNameActivity
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ext.formatMoney
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.onClick
import im.weshine.gif.utils.ext.resString
import java.math.BigDecimal

class WithdrawalActivity : BaseActivity() {

    private lateinit var viewModel: WithdrawalViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        immersionBar.keyboardEnable(true).init()

        viewModel = ViewModelProviders.of(this)[WithdrawalViewModel::class.java]

        this.findViewById<ConstraintLayout>(R.id.vWithdrawalAlipay).onClick {
            // needsRealName is also true while no profile is cached yet, so a tap before any user
            // info exists opens verification rather than the form.
            if (viewModel.needsRealName()) {
                UserRealNameActivity.start(this, 0x101)
            } else {
                // A null money is treated as zero, which shows the no-money toast instead of
                // opening the form.
                val money = viewModel.userInfo.value?.money ?: BigDecimal.ZERO

                // compareTo ignores scale, so "0.00" also counts as no money
                if (money.compareTo(BigDecimal.ZERO) == 0) {
                    ToastUtils.show(R.string.noMoney)
                } else {
                    WithdrawalActionActivity.start(this, 0x102)
                }
            }
        }

        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // Every new value is written to all three views, so the amounts and the tip always come
        // from the same UserInfo object.
        viewModel.userInfo.observeValue(this) { userInfo ->
            this.findViewById<TextView>(R.id.tvMoney).run {
                // A missing amount is displayed as a formatted zero rather than left blank.
                text = (userInfo.money ?: BigDecimal.ZERO).formatMoney()
            }
            this.findViewById<TextView>(R.id.tvTotalMoney).run {
                text = (userInfo.totalMoney ?: BigDecimal.ZERO).formatMoney()
            }
            this.findViewById<TextView>(R.id.withdrawalTip).run {
                // The tip uses the same needIdentity check that needsRealName applies to the
                // cached preference value.
                text = if (userInfo.needIdentity()) {
                    R.string.needRealName.resString()
                } else {
                    R.string.realNameSuccess.resString()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // beginPage and endPage get the same page label, so each resume/pause pair reports one
        // page visit.
        MTAReportUtil.beginPage(this, "我的-奖金")
    }

    override fun onPause() {
        super.onPause()
        MTAReportUtil.endPage(this, "我的-奖金")
    }

    /**
     * Only RESULT_OK for one of the two request codes shows a dialog; a cancelled child screen or
     * any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            AlertDialog.Builder(this).setTitle("认证成功")
                .setMessage("可立即提现").create().show()
        } else if (requestCode == 0x102 && resultCode == Activity.RESULT_OK) {
            AlertDialog.Builder(this).setTitle("提现成功")
                .setMessage("奖金将在15个工作日内到账").create().show()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Uses the fragment's host activity as the Intent context.
         */
        fun start(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.activity, WithdrawalActivity::class.java))
        }

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, WithdrawalActivity::class.java))
        }
    }
}
