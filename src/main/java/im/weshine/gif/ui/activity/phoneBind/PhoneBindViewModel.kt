/*
 * Sends a verification code to a phone number and then binds that number to the account, reporting
 * each outcome through LiveData that the view observes. The view sets phone and code, then calls
 * sendVerifyCode and later bindPhone. Both requests pass the phone through
 * EncryptUtils.base64Encrypted, and local checks stop a request before it is made. The send button
 * is disabled when a send starts. It is re-enabled either on a failed send or when the 60-step
 * countdown that follows a successful send ends. A successful bind stores the returned user info
 * before bindSuccess is set.
 */
package im.weshine.gif.ui.activity.phoneBind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.EncryptUtils
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ext.io
import im.weshine.gif.utils.ext.applyMain
import im.weshine.gif.utils.ext.isInvalidPhone
import im.weshine.gif.utils.ext.subscribeOnNext
import im.weshine.gif.utils.ext.subscribeBy
import im.weshine.gif.utils.ext.unwrapResp

class PhoneBindViewModel : ViewModel() {
    val countDown = MutableLiveData<Int>()
    val sendCodeEnabled = MutableLiveData<Boolean>()
    val codeSent = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val bindSuccess = MutableLiveData<Boolean>()

    /**
     * Both are read when a request method is called, so the view must update them before each
     * call.
     */
    var phone = ""
    var code = ""


    fun sendVerifyCode() {
        // The local copy makes the check and the request use the same value.
        val phone = phone

        if (phone.isInvalidPhone) {
            message.value = "请输入正确手机号"
            return
        }

        // Errors go to a toast, not to message. The button is turned back on here only on failure,
        // because on success the countdown controls it.
        RetrofitClient.apiService
                .getVerifyCode(EncryptUtils.base64Encrypted(phone))
                .io()
                .applyMain()
                .doOnSubscribe { sendCodeEnabled.value = false }
                .subscribeBy(onNext = {
                    startCountDown()
                    codeSent.value = true
                }, onError = {
                    sendCodeEnabled.value = true
                    ToastUtils.show(it.message)
                })
    }

    fun bindPhone() {
        val code = code

        // matches needs the whole string to be digits, so "12345" and "123456a" both fail and no
        // request is made.
        if (!code.matches(Regex("\\d{6}"))) {
            message.value = "请输入6位验证码"
            return
        }

        // saveUserInfo runs in doOnNext before applyMain, so the user info is stored before
        // message and bindSuccess change.
        RetrofitClient.apiService
                .bindPhoneNumber(EncryptUtils.base64Encrypted(phone), code)
                .io()
                .unwrapResp()
                .doOnNext { t -> UserPreference.saveUserInfo(t) }
                .applyMain()
                .subscribeBy(onNext = {
                    message.value = "手机实名认证成功"
                    bindSuccess.value = true
                }, onError = {
                    message.value = it.message
                })
    }

    /**
     * The button stays off while the ticks arrive, and doFinally turns it back on once the
     * countdown completes or fails.
     */
    private fun startCountDown() {
        // qualified so that the top-level function is called rather than the countDown property
        im.weshine.gif.utils.ext.countDown(60)
                .applyMain()
                .doOnSubscribe { sendCodeEnabled.value = false }
                .doFinally { sendCodeEnabled.value = true }
                .subscribeOnNext { t -> countDown.value = t.toInt() }
    }
}
