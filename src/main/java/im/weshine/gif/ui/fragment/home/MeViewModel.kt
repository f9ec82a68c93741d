package im.weshine.gif.ui.fragment.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.ext.io
import im.weshine.gif.utils.ext.subscribeBy
import im.weshine.gif.utils.ext.ui

class MeViewModel : ViewModel() {

    val userInfo = UserPreference.userInfoLiveData
    private val stringState = MutableLiveData<String>()

    fun loadMyProfile() {
        if (UserPreference.getToken().isNullOrBlank()) {
            userInfo.value = null
            return
        }

        val profile = RetrofitClient.getApiServiceProvider().myProfile()
        val x = profile.io().doOnNext { UserPreference.saveUserInfo(it) }.ui()
        x.subscribeBy({}, {})
    }

    fun refreshProfile(refresh: Boolean) {
        if (refresh) {
            loadMyProfile()
        }
    }
}
