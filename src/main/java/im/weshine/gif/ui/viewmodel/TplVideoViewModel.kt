/*
 * Pages through the video posts of one template, ten per request, and publishes each page through
 * postsLiveData. Call setTargetId before the first loadMore, because the id goes into every
 * request as is. The loading flag drops calls that overlap a request still in flight. Between
 * requests, the offset and pagination from the last server reply decide where the next page starts
 * and whether to stop, and hasMoreLiveData turns false once that offset reaches the total.
 */
package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import im.weshine.gif.bean.BaseBean
import im.weshine.gif.bean.PostData
import im.weshine.gif.bean.Resource
import im.weshine.gif.common.UiTask
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.network.RequestBuilder
import im.weshine.gif.utils.ThreadUtils

class TplVideoViewModel : ViewModel() {

    /**
     * Each success carries only the page just fetched, not a running list, so observers must
     * append it themselves.
     */
    val postsLiveData = MutableLiveData<Resource<Array<PostData>?>>()
    val hasMoreLiveData = MutableLiveData<Boolean>()
    /**
     * Holds the pagination from the last successful reply; it is null before the first one, so the
     * first loadMore always sends a request.
     */
    private var pagination: BaseBean<*>.Pagination? = null
    private var targetId: String? = null
    /**
     * Sent as the "offset" parameter; after each success it is copied from the server's pagination
     * rather than counted up locally.
     */
    private var offset: Int = 0
    private var loading: Boolean = false

    init {
        hasMoreLiveData.value = true
    }

    /**
     * 设置模板 id
     */
    fun setTargetId(targetId: String?) {
        this.targetId = targetId
    }

    fun loadMore() {
        if (loading) {
            return
        }
        loading = true

        pagination?.run {
            // If the last reply reported, for example, offset 30 and totalCount 30, no request is
            // sent.
            if (this@TplVideoViewModel.offset == totalCount) {
                // The flag has to be cleared on this early return, or every later loadMore would
                // be dropped.
                loading = false
                return
            }
        }

        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                postsLiveData.value = Resource.loading(0, 1)
            }
        })

        val apiRequest = ApiRequest(ApiUrls.TPL_VIDEOS)
                .addCommonParams()
                .addParam("limit", 10.toString())
                .addParam("id", targetId)
                .addParam("offset", offset.toString())

        RequestBuilder<Array<PostData>>()
                .url(apiRequest.build())
                .type(PostsTypeToken().type)
                .callback(object : RequestBuilder.RequestCallback<Array<PostData>> {
                    override fun onFailure(e: Exception?) {
                        loading = false
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                postsLiveData.value = Resource.error(e?.message.toString())
                            }
                        })
                    }

                    override fun onSuccess(datas: Array<PostData>?, newPagination: BaseBean<*>.Pagination?) {

                        pagination = newPagination
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                // A null page publishes no success, but the steps below still run,
                                // so the flag is still cleared.
                                datas?.run {
                                    postsLiveData.value = Resource.success(this)
                                }

                                newPagination?.run {
                                    this@TplVideoViewModel.offset = this.offset
                                    if (this@TplVideoViewModel.offset == totalCount) {
                                        hasMoreLiveData.value = false
                                    }
                                }

                                // The flag is cleared only after the offset is updated, so the
                                // next loadMore asks from the new offset.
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

    /**
     * The subclass keeps the generic type BaseBean<Array<PostData>> at runtime so Gson can rebuild
     * the response, which erasure would otherwise lose.
     */
    class PostsTypeToken : TypeToken<BaseBean<Array<PostData>>>()
}
