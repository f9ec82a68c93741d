/*
 * Loads a list of video posts around a starting post in three directions: initial, "up" and
 * "down". Each request asks for seven posts, and each direction publishes to its own LiveData.
 * Call configure first; it seeds the ids and picks the endpoint, which is the author's posts when
 * an author id is given and the general post list otherwise. All three loads go through loadPosts,
 * which shares one loading flag, so only one request runs at a time whatever its direction. After
 * each non-empty page, the ids at the edges of the loaded range move, and the firstPage and
 * lastPage flags in the pagination turn off further loading in each direction.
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
import im.weshine.gif.utils.StringUtils
import im.weshine.gif.utils.ThreadUtils

class UserVideoViewModel : ViewModel() {

    /**
     * Keeping a separate LiveData per direction tells observers whether a page belongs above or
     * below what is already shown.
     */
    val upPostsLiveData = MutableLiveData<Resource<Array<PostData>?>>()
    val downPostsLiveData = MutableLiveData<Resource<Array<PostData>?>>()
    val initialPostsLiveData = MutableLiveData<Resource<Array<PostData>?>>()
    /**
     * Both flags start true and are only ever set to false here, so once a direction ends it stays
     * ended.
     */
    val canLoadDown = MutableLiveData<Boolean>()
    val canLoadUp = MutableLiveData<Boolean>()

    private var lastPagination: BaseBean<*>.Pagination? = null
    /**
     * The id sent with "up" requests; it moves to the last post of each "up" or initial page.
     */
    private var postId: String? = null
    /**
     * The id sent with "down" requests; it moves to the first post of each "down" or initial page.
     */
    private var anchorPostId: String? = null
    private var requestUrl: String? = null
    private var authorId: String? = null
    /**
     * The id sent with the initial request; it can be read from outside but is only set by
     * configure.
     */
    var userId: String? = null
        private set
    private var loading: Boolean = false

    init {
        canLoadDown.value = true
        canLoadUp.value = true
    }

    /**
     * 设置 postId
     */
    fun configure(id: String?, aId: String?) {
        requestUrl = requestUrl
        anchorPostId = id
        postId = id
        userId = id
        authorId = aId
        // An id that is blank after trimming counts as absent; for example, " " selects
        // MVIDEO_POST_LIST.
        requestUrl = if (aId != null && !StringUtils.isEmpty(aId.trim())) {
            ApiUrls.MVIDEO_AUTHOR_POSTS
        } else {
            ApiUrls.MVIDEO_POST_LIST
        }
    }

    /**
     * 初始加载
     */
    fun loadInitial() {
        loadPosts(null)
    }

    /**
     * 向上加载
     */
    fun loadUp() {
        loadPosts("up")
    }

    /**
     * 向下加载
     */
    fun loadDown() {
        loadPosts("down")
    }

    /**
     * 加载视频
     */
    private fun loadPosts(direct: String?) {
        if (loading) {
            return
        }
        loading = true

        val canLoad: Boolean?
        val liveData: MutableLiveData<Resource<Array<PostData>?>>
        val id: String?
        when (direct) {
            "up" -> {
                liveData = upPostsLiveData
                canLoad = canLoadUp.value
                id = postId
            }
            "down" -> {
                liveData = downPostsLiveData
                canLoad = canLoadDown.value
                id = anchorPostId
            }
            else -> {
                liveData = initialPostsLiveData
                // The initial load ignores both direction flags.
                canLoad = true
                id = userId
            }
        }

        // Only an explicit false stops the load; a null flag value lets it go ahead.
        if (canLoad != null && !canLoad) {
            loading = false
            return
        }

        // The error is posted and no request is sent without an address and an id.
        if (requestUrl?.trim() == null || StringUtils.isEmpty(requestUrl?.trim()) || id == null || StringUtils.isEmpty(id.trim())) {
            ThreadUtils.runOnUiThread(object : UiTask() {
                override fun run() {
                    liveData.value = Resource.error("数据不存在")
                }
            })
            loading = false
            return
        }

        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                liveData.value = Resource.loading(0, 1)
            }
        })

        val apiRequest = ApiRequest(requestUrl)
                .addCommonParams()
                .addParam("limit", 7.toString())
                .addParam("direct", direct)
                .addParam("post_id", id)

        // author_id is added only for the author endpoint, which configure picks only when a
        // non-blank author id was given.
        if (requestUrl == ApiUrls.MVIDEO_AUTHOR_POSTS) {
            apiRequest.addParam("author_id", authorId)
        }

        if (direct != null) {
            apiRequest.addParam("direct", direct)
        }

        RequestBuilder<Array<PostData>>()
                .url(apiRequest.build())
                .type(PostsTypeToken().type)
                .callback(object : RequestBuilder.RequestCallback<Array<PostData>> {
                    override fun onFailure(e: Exception?) {
                        loading = false
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                liveData.value = Resource.error(e?.message.toString())
                            }
                        })
                    }

                    override fun onSuccess(datas: Array<PostData>?, pagination: BaseBean<*>.Pagination?) {
                        lastPagination = pagination
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                datas?.run {
                                    // An empty page leaves the ids unchanged, so repeating the
                                    // request asks from the same post, but the empty success is
                                    // still published.
                                    if (isNotEmpty()) {
                                        when (direct) {
                                            "up" -> {
                                                // For example, an "up" page [a, b, c] makes the next
                                                // "up" request send c's id.
                                                postId = datas[lastIndex].id
                                            }
                                            "down" -> {
                                                // For example, a "down" page [x, y, z] makes the
                                                // next "down" request send x's id.
                                                anchorPostId = datas[0].id
                                            }
                                            else -> {
                                                anchorPostId = datas[0].id
                                                postId = datas[lastIndex].id
                                            }
                                        }
                                    }
                                    liveData.value = Resource.success(this)
                                }

                                pagination?.run {
                                    // lastPage ends "up" loading and firstPage ends "down"
                                    // loading; the != false check skips publishing a value that is
                                    // already false, and a null value is treated as not false.
                                    if (this.lastPage && canLoadUp.value != false) {
                                        canLoadUp.value = false
                                    }

                                    if (this.firstPage && canLoadDown.value != false) {
                                        canLoadDown.value = false
                                    }
                                }

                                // Cleared last, after the ids above have moved, so the next load
                                // in either direction uses the updated ids.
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

    class PostsTypeToken : TypeToken<BaseBean<Array<PostData>>>()

}
