package im.weshine.gif.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class HomeUserViewModel : ViewModel() {

    val userName = MutableLiveData<String>()

    fun setUserName(name: String?) {
        if (userName.value != name) userName.value = name
    }
}
