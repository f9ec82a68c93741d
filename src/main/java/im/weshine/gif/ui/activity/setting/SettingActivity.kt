/*
 * Shows a settings screen with the cache size and a button to clear it, links opened in an in-app
 * web view, phone binding and logout. onCreate binds the views, fills in the cache size and wires
 * up clicks, in that order, because the later two steps read the lateinit view fields. An observer
 * on the stored user keeps the phone row's text and enabled state current. onResume re-checks the
 * token to show or hide logout. All plain rows go through one onClick switch on view id, while the
 * phone row has its own handler.
 */
package im.weshine.gif.ui.activity.setting

import androidx.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import im.weshine.gif.GifApplication
import im.weshine.gif.R
import im.weshine.gif.cache.CacheManager
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.ui.activity.WebViewActivity
import im.weshine.gif.ui.activity.phoneBind.PhoneBindActivity
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.ThreadUtils
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ext.onClick
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), View.OnClickListener {

    // These lateinit fields are assigned only in initViews, so any method that touches them must
    // run after it.
    private lateinit var clearCacheView: LinearLayout
    private lateinit var qqFansView: View
    private lateinit var feedbackView: View
    private lateinit var orderView: View
    private lateinit var apiView: View
    private lateinit var cacheSizeView: TextView
    private lateinit var closeView: View
    private lateinit var logoutView: TextView
    private lateinit var aboutView: View

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initViews()

        initCacheSize()
        registerEvents()

        // The observer is tied to this activity's lifecycle, so it stops on destroy, and each new
        // user value rewrites the phone row.
        UserPreference.userInfo.observe(this, Observer { user ->
            if (user == null) {
                vBindPhone.isEnabled = false
                tvPhone.text = ""
            } else {
                vBindPhone.isEnabled = true
                val phone = user.phone
                // With no user the row is disabled and empty. A user without a phone can always
                // tap to bind.
                if (phone.isNullOrEmpty()) {
                    tvPhone.text = "未绑定"
                } else {
                    // Keeps the first three and the last characters, so 12345678901 becomes
                    // 123****8901.
                    tvPhone.text = phone.replaceRange(3, 7, "****")
                    // A user who already has a phone may change it only if canBind() allows it.
                    vBindPhone.isEnabled = user.canBind()
                }
            }
        })
    }

    private fun initViews() {
        clearCacheView = findViewById(R.id.btn_clear_cache)
        qqFansView = findViewById(R.id.btn_qq_fans)
        feedbackView = findViewById(R.id.btn_feedback)
        orderView = findViewById(R.id.btn_order)
        apiView = findViewById(R.id.btn_api)
        cacheSizeView = findViewById(R.id.text_cache_size)
        closeView = findViewById(R.id.btnClose)
        logoutView = findViewById(R.id.btn_logout)
        aboutView = findViewById(R.id.btn_about_weshine)
    }

    private fun initCacheSize() {
        // This sets the status bar color as well as the cache size text.
        setStatusBarColor(android.R.color.white)
        cacheSizeView.text = CacheManager.getCacheSize()
    }

    private fun registerEvents() {
        clearCacheView.setOnClickListener(this)
        qqFansView.setOnClickListener(this)
        feedbackView.setOnClickListener(this)
        orderView.setOnClickListener(this)
        apiView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        logoutView.setOnClickListener(this)
        aboutView.setOnClickListener(this)

        vBindPhone.onClick {
            // The current value is read at tap time, so the click follows the same user the
            // observer last saw.
            val userInfo = UserPreference.userInfo.value
            if (userInfo != null) {
                if (userInfo.phone.isNullOrEmpty()) {
                    PhoneBindActivity.start(this)
                }else{
                    // Replacing a bound number needs a confirmation first. "Cancel" only closes
                    // the dialog.
                    AlertDialog.Builder(this)
                            .setMessage("是否更换绑定手机号")
                            .setNegativeButton("取消") { _, _ -> }
                            .setPositiveButton("确定") { _, _ ->
                                PhoneBindActivity.start(this)
                            }.show()
                }
            }
        }
    }

    override fun onPause() {
        // The page-end analytics calls run before super.onPause, matching the page-start calls in
        // onResume.
        MobclickAgent.onPageEnd("Setting")
        MTAReportUtil.endPage(this, "设置")
        super.onPause()
    }

    override fun onResume() {
        MobclickAgent.onPageStart("Setting")
        MTAReportUtil.beginPage(this, "设置")
        super.onResume()

        // This is checked on every resume, so logout appears once a token exists after returning
        // from another screen.
        if (!TextUtils.isEmpty(UserPreference.getToken())) {
            logoutView.visibility = View.VISIBLE
        } else {
            logoutView.visibility = View.GONE
        }
    }

    public override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_qq_fans -> WebViewActivity.start(this, ApiUrls.QQ_FANS)

            R.id.btn_clear_cache ->
                ThreadUtils.execute(object : Thread() {
                    override fun run() {
                        CacheManager.clearCache()
                        cacheSizeView.post { cacheSizeView.text = "0K" }
                    }
                })

            R.id.btn_feedback -> WebViewActivity.start(this, ApiUrls.FEED_BACK)
            R.id.btnClose -> {
                finish()
            }
            R.id.btn_logout -> {
                val pushAgent = PushAgent.getInstance(GifApplication.getInstance())
                // The push alias is removed with the uid read before logout() runs. The callback
                // ignores the result.
                pushAgent.removeAlias(UserPreference.getUid(), "u", UTrack.ICallBack { _, _ -> })
                UserPreference.logout()
                // The button is hidden here directly, because onResume only re-checks the token on
                // the next resume.
                logoutView.visibility = View.GONE
                ToastUtils.show(resources.getString(R.string.logout_tips))
            }
            R.id.btn_about_weshine -> {
                WebViewActivity.start(this, ApiUrls.ABOUT_WESHINE)
            }
            R.id.btn_order -> {
                WebViewActivity.start(this, ApiUrls.ORDER)
            }
            R.id.btn_api -> WebViewActivity.start(this, "https://www.weshineapp.com/api")
        }
    }

    companion object Launcher {
        /**
         * Starts the screen with a plain intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
