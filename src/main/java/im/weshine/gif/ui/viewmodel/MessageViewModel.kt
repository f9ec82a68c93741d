package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import im.weshine.gif.bean.ActivityMessage
import im.weshine.gif.bean.BaseBean
import im.weshine.gif.bean.MessageNum
import im.weshine.gif.bean.Resource
import im.weshine.gif.common.UiTask
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.network.RequestBuilder
import im.weshine.gif.utils.ThreadUtils

class MessageViewModel : ViewModel() {
    val messagesResult = MutableLiveData<Resource<Array<ActivityMessage>>>()
    val numResult = MutableLiveData<Resource<MessageNum>>()
    val unreadState = MutableLiveData<Boolean>()

    private var page = 0
    private var pagination: BaseBean<*>.Pagination? = null
    private var loading = false
    private var messages: Array<ActivityMessage>? = null
    private val numRequester by lazy {
        val numRequester = object : RequestBuilder<MessageNum>() {

        }
        numRequester.type(object : TypeToken<BaseBean<MessageNum>>() {}.type)
            .callback(object : RequestBuilder.RequestCallback<MessageNum> {

                override fun onSuccess(data: MessageNum?, pagination: BaseBean<*>.Pagination?) {
                    data ?: return
                    val newFollow = data.comment_num + data.fans_num + data.like_num
                    val totalUnread = newFollow + data.system_num
                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            numResult.value = Resource.success(data)
                            unreadState.value = totalUnread > 0
                        }
                    })

                }

                override fun onFailure(e: Exception?) {
                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            numResult.value = Resource.error(e?.message.toString())
                        }
                    })
                }

            })

        numRequester
    }

    val refreshing = MutableLiveData<Boolean>()

    init {
        refreshing.value = false
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun getPage(): Int {
        return page
    }

    fun loadUnreadNum() {
        val request = ApiRequest(ApiUrls.MESSAGE_NUM)
        request.addCommonParams()

        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                numResult.value = Resource.loading(0, 1)
            }
        })
        numRequester.cancel()
        numRequester.url(request.build()).execute()
    }

    fun refresh() {
        page = 0
        loadMessages(page)
        loadUnreadNum()
    }

    fun loadMore() {
        loadMessages(page)
    }

    private fun loadMessages(pageIndex: Int) {
        if (loading) {
            return
        }

        loading = true
        val p = pagination
        if (p != null && p.offset == p.totalCount && pageIndex != 0) {
            loading = false
            return
        }

        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                messagesResult.value = Resource.loading<Array<ActivityMessage>>(0, 1)
            }
        })

        val previousRefreshing = refreshing.value
        if (pageIndex == 0) {
            refreshing.value = false
        }

        val request = ApiRequest(ApiUrls.MESSAGE_LIST).addCommonParams().addParam("limit", 10.toString())
        val offset = if (pageIndex == 0) 0.toString() else pagination?.offset.toString()
        request.addParam("offset", offset)
        RequestBuilder<Array<ActivityMessage>>()
            .url(request.build())
            .type(object : TypeToken<BaseBean<Array<ActivityMessage>>>() {}.type)
            .callback(object : RequestBuilder.RequestCallback<Array<ActivityMessage>> {
                override fun onFailure(e: Exception?) {
                    loading = false
                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            messagesResult.setValue(Resource.error(e?.message.toString()))
                            refreshing.setValue(previousRefreshing)
                        }
                    })
                }

                override fun onSuccess(
                    newMessages: Array<ActivityMessage>?,
                    newPagination: BaseBean<*>.Pagination?
                ) {
                    pagination = newPagination

                    val s = messages
                    if (s == null || pageIndex == 0) {
                        messages = newMessages
                    } else {
                        if (newMessages != null) {
                            messages = s + newMessages
                        }
                    }

                    ThreadUtils.runOnUiThread(object : UiTask() {
                        override fun run() {
                            messagesResult.setValue(Resource.success(messages))
                            setPage(page + 1)
                            pagination?.let { p ->
                                if (p.offset == p.totalCount) {
                                    refreshing.setValue(true)
                                }
                            }
                            loading = false
                        }
                    })
                }
            })
            .execute()
    }

    override fun onCleared() {
        super.onCleared()
    }

    companion object
}
