/*
 * Holds the withdrawal form state and runs the withdrawal request. phone and alipayId post
 * buttonEnabled true only when both are non-empty. withdraw maps the API result to true, zeroes
 * the cached balance on completion, and publishes every state into withdrawResult.
 */
package im.weshine.gif.ui.activity.withdrawal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.bean.Resource
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.subscribeToResource
import java.math.BigDecimal
import kotlin.properties.Delegates

class WithdrawalActionViewModel : ViewModel() {
    //true----提现成功
    val withdrawResult = MutableLiveData<Resource<Boolean>>()
    //按钮可点击状态true---可点击，false---不可点击
    val buttonEnabled = MutableLiveData<Boolean>()
    val userInfo = UserPreference.userInfo
    /**
     * The state is posted only when the value actually changes. For example, alipayId "a" with an
     * empty phone posts false, and a later phone "1" posts true.
     */
    var alipayId: String by Delegates.observable("", { property, oldValue, newValue -> if (oldValue != newValue) buttonEnabled.postValue(newValue.isNotEmpty() && phone.isNotEmpty()) })
    var phone: String by Delegates.observable("", { property, oldValue, newValue ->
        if (oldValue != newValue) buttonEnabled.postValue(newValue.isNotEmpty() && alipayId.isNotEmpty())
    })

    init {
        // Starts false so the button is disabled before any input arrives.
        buttonEnabled.value = false
    }

    fun withdraw(phone: String, alipay: String) {
        val face =
            RetrofitClient.apiService.withdrawal(phone, alipay).applySchedulers()
                .map {
                    true
                }.doOnComplete {
                    // Runs only when the request completes, not on error. It sets the cached money
                    // to zero and saves it, so other screens that read UserPreference see an empty
                    // balance.
                    val userInfo = UserPreference.userInfo.value
                    userInfo?.money = BigDecimal.ZERO
                    UserPreference.saveUserInfo(userInfo)
                }
        face.subscribeToResource(withdrawResult)
    }
}
