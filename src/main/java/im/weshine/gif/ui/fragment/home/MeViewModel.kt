package im.weshine.gif.ui.fragment.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.ext.io
import im.weshine.gif.utils.ext.subscribeBy
import im.weshine.gif.utils.ext.unwrapResp
import im.weshine.gif.utils.ext.applyMain

class MeViewModel : ViewModel() {

    val userInfo = UserPreference.userInfo
    private val stringState = MutableLiveData<String>()

    fun loadMyProfile() {
        if (UserPreference.getToken().isNullOrBlank()) {
            userInfo.value = null
            return
        }

        RetrofitClient.apiService.myProfile().unwrapResp().io().doOnNext { UserPreference.saveUserInfo(it) }.applyMain()
                .subscribeBy({}, {})
    }

    fun refreshProfile(refresh: Boolean) {
        if (refresh) {
            loadMyProfile()
        }
    }
}
