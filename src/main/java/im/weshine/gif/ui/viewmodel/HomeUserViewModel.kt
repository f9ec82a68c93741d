package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeUserViewModel : ViewModel() {

    val userName = MutableLiveData<String>()

    fun setUserName(name: String?) {
        if (userName.value != name) userName.value = name
    }
}
