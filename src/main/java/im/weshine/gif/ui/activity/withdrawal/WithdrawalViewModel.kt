/*
 * Exposes the user-info LiveData kept by UserPreference and, once per view model instance, fetches
 * the profile from the network. The fetched UserInfo is handed to UserPreference.saveUserInfo
 * before the subscriber sees it, and the subscriber itself ignores the value and only prints
 * errors.
 */
package im.weshine.gif.ui.activity.withdrawal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.bean.UserInfo
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.utils.ext.unwrapResp
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.subscribeBy
import io.reactivex.functions.Consumer

class WithdrawalViewModel : ViewModel() {

    val userInfo: MutableLiveData<UserInfo> = UserPreference.userInfo

    init {
        // Runs once per instance; a view model kept across a configuration change does not fetch
        // again.
        refreshProfile()
    }

    private fun refreshProfile() {
        RetrofitClient.apiService.myProfile()
            .unwrapResp()
            .doOnNext(UserInfoSaver)
            .applySchedulers()
            .subscribeBy(IgnoreUserInfo, PrintError)
    }

    /**
     * Returns true when no user info is cached, so an unknown state counts as needing
     * verification.
     */
    fun needsRealName() = UserPreference.userInfo.value?.needIdentity() ?: true

    private object UserInfoSaver : Consumer<UserInfo> {
        override fun accept(userInfo: UserInfo) {
            UserPreference.saveUserInfo(userInfo)
        }
    }

    private object IgnoreUserInfo : (UserInfo) -> Unit {
        override fun invoke(userInfo: UserInfo) {

        }
    }

    private object PrintError : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.printStackTrace()
        }
    }
}
