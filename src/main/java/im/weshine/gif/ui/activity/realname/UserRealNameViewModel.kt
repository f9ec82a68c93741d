/*
 * Sends the name and ID number to the certification API and turns the reply into the Alipay
 * request URL. Later it sends the callback content back for checking. The map is serialized with a
 * lenient Gson and encrypted before sending. Both chains feed a Resource LiveData through
 * subscribeToResource, and the activity observes success and error separately. Verification clears
 * UserPreference.bizContent as soon as it subscribes and saves the returned UserInfo. It then
 * reduces the result to true.
 */
package im.weshine.gif.ui.activity.realname

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.GsonBuilder
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.UserInfo
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.EncryptUtils
import im.weshine.gif.utils.ext.applyMain
import im.weshine.gif.utils.ext.subscribeToResource
import im.weshine.gif.utils.ext.unwrapResp
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.disposables.Disposable

class UserRealNameViewModel : ViewModel() {

    private val gson = GsonBuilder().setLenient().create()
    val certificationUrl = MutableLiveData<Resource<String>>()
    val certificationResult = MutableLiveData<Resource<Boolean>>()

    fun submitCertification(name: String, idCardNo: String) {
        // These keys become the JSON field names, e.g. {"real_name":…,"identity_card":…}, before
        // encryption.
        val map = mapOf(
                Pair("real_name", name),
                Pair("identity_card", idCardNo)
        )

        RetrofitClient.apiService
                .submitCertification(EncryptUtils.base64Encrypted(gson.toJson(map)))
                .unwrapResp()
                .map { it.request_url }
                .applyMain()
                .subscribeToResource(certificationUrl)
    }

    /**
     * The bizContent string is passed to the API unchanged.
     */
    fun verifyCertificationCallback(it: String) {
        RetrofitClient.apiService
                .certificationCallback(it)
                .unwrapResp()
                .doOnSubscribe(ClearBizContentAction)
                .doOnNext(SaveUserInfoAction)
                .map(AlwaysTrueMapper)
                .applyMain()
                .subscribeToResource(certificationResult)
    }

    private object ClearBizContentAction : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            // postValue is used because the thread this runs on is not fixed. Clearing the value
            // stops the activity's observer from starting this check again.
            UserPreference.bizContent.postValue("")
        }
    }

    private object AlwaysTrueMapper : Function<UserInfo, Boolean> {
        /**
         * The value itself carries no meaning. Reaching this step means a UserInfo came back.
         */
        override fun apply(t: UserInfo) = true
    }

    private object SaveUserInfoAction : Consumer<UserInfo> {
        override fun accept(t: UserInfo) {
            UserPreference.saveUserInfo(t)
        }
    }
}
