package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import im.weshine.gif.bean.ActivitiesData
import im.weshine.gif.bean.ActivityInfo
import im.weshine.gif.bean.BaseBean
import im.weshine.gif.bean.Resource
import im.weshine.gif.common.UiTask
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.network.RequestBuilder
import im.weshine.gif.utils.ThreadUtils

class ActivitiesViewModel : ViewModel() {

    val listResult = MutableLiveData<Resource<ArrayList<ActivityInfo>>>()
    private val pageIndex = MutableLiveData<Int>()
    private val pageCount = MutableLiveData<Int>()
    //即将开始
    val waitResult = MutableLiveData<Resource<ArrayList<ActivityInfo>>>()
    //进行中
    val underwayResult = MutableLiveData<Resource<ArrayList<ActivityInfo>>>()
    //已结束
    val endResult = MutableLiveData<Resource<ArrayList<ActivityInfo>>>()


    private var pagination: BaseBean<*>.Pagination? = null
    private var loading = false   // 是否正在加载

    val refreshing = MutableLiveData<Boolean>()

    init {
        refreshing.value = false
        pageIndex.value = 0
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun refresh() {
        requestActivities(true)
    }

    // 把已结束的进行中活动移到已结束，把已开始的即将开始活动移到进行中
    fun filterActivities() {
        val timeStamp = System.currentTimeMillis() / 1000
        val underway= underwayResult.value?.data?.iterator()
        underway?.apply {
            while (hasNext()){
                val info=next()
                if (info.end_datetime<=timeStamp){
                    remove()
                    endResult.value?.data?.add(0,info)
                }
            }
        }
        val wait=waitResult.value?.data?.iterator()
        wait?.apply {
            while(hasNext()){
                val info=next()
                if (info.start_datetime<=timeStamp){
                    remove()
                    underwayResult.value?.data?.add(0,info)
                }
            }
        }
        underwayResult.postValue(underwayResult.value)
        waitResult.postValue(waitResult.value)
        endResult.postValue(endResult.value)
    }

    private fun requestActivities(refresh: Boolean) {
        if (loading)
            return
        loading = true
        val p = pagination

        //不在刷新，且当前所有话题已被加载完成
        if (!refresh && p != null && p.offset == p.totalCount) {
            loading = false
            return
        }

        //表示正在加载数据,配合refresh livedata加载动画
        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                listResult.setValue(Resource.loading(0, 1))
            }
        })

        val currentRefresh: Boolean? = refreshing.getValue()
        if (refresh) {
            refreshing.setValue(false)
        }
        RequestBuilder<ActivitiesData>()
            .url(ApiRequest(ApiUrls.ACTIVITIES).build())
            .type(object : TypeToken<BaseBean<ActivitiesData>>() {

            }.type).callback(object : RequestBuilder.RequestCallback<ActivitiesData> {
                override fun onFailure(e: Exception?) {
                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            listResult.setValue(Resource.error(e?.message.toString()))
                            refreshing.setValue(currentRefresh)
                            setLoading(false)
                        }
                    })
                }

                override fun onSuccess(data: ActivitiesData?, pagination: BaseBean<*>.Pagination?) {
                    this@ActivitiesViewModel.pagination = pagination
                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            underwayResult.value=Resource.success(data?.underway)
                            endResult.value=Resource.success(data?.end)
                            waitResult.value=Resource.success(data?.wait)
                            if (pagination != null && pagination.offset == pagination.totalCount) {
                                refreshing.value = true
                            }
                            listResult.value = Resource.success(null)

                            setLoading(false)
                        }
                    })
                }
            })
            .execute()
    }


    override fun onCleared() {
        super.onCleared()
    }
}
